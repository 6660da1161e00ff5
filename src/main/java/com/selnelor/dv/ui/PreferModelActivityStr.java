/*
 * Builds the settings screen as two lists of rows: loadData reads both row sets on a worker thread
 * and hands them to the UI thread, where showItems inflates one row per item with its value view.
 * Clicks start work whose answers come back by three paths. EventBus events 3 and 4 carry a row
 * position, OnSetFinishListener carries a bare value that is matched to selectedDeviceItem, and
 * the Time Set switch updates its row directly. Subclasses choose through hasModeRows whether the
 * mode list exists.
 */
package com.selnelor.dv.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.SPUtils;
import com.selnelor.dv.ui.data.SetDataUIUtils;
import com.selnelor.dv.ui.data.SetDataUtils;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.model.SettingItemModel;
import com.selnelor.dv.ui.weight.WeChatSwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Camera settings of the new firmware: the rows of the current work mode and of the System menu,
 * read from the camera off the UI thread. A mode row opens the pick list of its allowed values
 * (event 3 refreshes it), a System row goes to SetDataUIUtils.setDeviceData (the pick list reports
 * through OnSetFinishListener, actions run there), a switch row sends its other value (event 4).
 * The Time Set switch is the phone's own setting (SPUtils); turning it on offers to set the
 * camera's clock now. The old firmware's PreferActivity shows the System rows alone.
 */
public class PreferModelActivityStr extends Activity {
    private LinearLayout llModeItems;
    private LinearLayout llDeviceItems;
    /**
     * Both lists start empty, so showItems works before loading ends or if a load gives null; the
     * position in these lists is the position that events 3 and 4 send back.
     */
    private ArrayList<SettingItemModel> modelItems = new ArrayList<SettingItemModel>();
    private ArrayList<SettingItemModel> deviceItems = new ArrayList<SettingItemModel>();
    /** The System row whose pick list is open; OnSetFinishListener gives only the value. */
    private SettingItemModel selectedDeviceItem;

    /**
     * Installed in onCreate as SetDataUIUtils' single static listener, so the value it reports
     * goes to whichever System row was clicked last.
     */
    private SetDataUIUtils.OnSetFinishListener onSetFinishListener = new SetDataUIUtils.OnSetFinishListener() {
        @Override
        public void onItemClick(final String value) {
            // Called on the worker thread that sent the value.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (selectedDeviceItem != null) {
                        showValue(selectedDeviceItem, value);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefer_model_str);
        ((TextView) findViewById(R.id.tvSettingTitle)).setText(R.string.camera_settings);
        findViewById(R.id.btnSettingBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llModeItems = (LinearLayout) findViewById(R.id.llModeItems);
        // Only the header is hidden; llModeItems is still kept and simply never gets rows.
        if (!hasModeRows()) {
            findViewById(R.id.tvModeItems).setVisibility(View.GONE);
        }
        llDeviceItems = (LinearLayout) findViewById(R.id.llDeviceItems);
        EventBus.getDefault().register(this);
        SetDataUIUtils.setOnSetFinishListener(onSetFinishListener);
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the static listener only if it is still this screen's, so a newer settings screen
        // that replaced it keeps its own.
        if (SetDataUIUtils.mOnSetFinishListener == onSetFinishListener) {
            SetDataUIUtils.setOnSetFinishListener(null);
        }
    }

    /** The rows of the current work mode; the old firmware has none. */
    protected boolean hasModeRows() {
        return true;
    }

    private void loadData() {
        // The camera is read on a plain thread so the UI thread is not blocked; views are touched
        // only in the runOnUiThread step.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String language = Locale.getDefault().getLanguage();
                // With no mode rows the mode list is never requested, and model stays null.
                final ArrayList<SettingItemModel> model = hasModeRows()
                        ? SetDataUtils.getInstance().getModelSetData(PreferModelActivityStr.this) : null;
                final ArrayList<SettingItemModel> device = SetDataUtils.getInstance().getDeviceSetData(PreferModelActivityStr.this);
                if (model != null) {
                    FileUtils.getInstance().replaceItemName(model, language);
                }
                if (device != null) {
                    FileUtils.getInstance().replaceItemName(device, language);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result keeps the current list, so a failed first read leaves that
                        // section empty.
                        if (model != null) {
                            modelItems = model;
                        }
                        if (device != null) {
                            deviceItems = device;
                        }
                        showItems();
                    }
                });
            }
        }.start();
    }

    private void showItems() {
        // Both containers are cleared first, so calling this again does not duplicate rows.
        llModeItems.removeAllViews();
        llDeviceItems.removeAllViews();
        for (int i = 0; i < modelItems.size(); i++) {
            final int position = i;
            addRow(llModeItems, modelItems.get(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onModelItemClick(position);
                }
            });
        }
        for (int i = 0; i < deviceItems.size(); i++) {
            final int position = i;
            addRow(llDeviceItems, deviceItems.get(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeviceItemClick(position);
                }
            });
        }
    }

    private View addRow(LinearLayout parent, SettingItemModel item) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_setting, parent, false);
        ((TextView) row.findViewById(R.id.tvItemName)).setText(item.getItemName());
        if (item.getView() != null) {
            ((FrameLayout) row.findViewById(R.id.flItemValue)).addView(item.getView());
        }
        parent.addView(row);
        return row;
    }

    private void onModelItemClick(final int position) {
        final SettingItemModel item = modelItems.get(position);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The allowed values are fetched from the camera on each click, by the row's
                // command string and off the UI thread; a null result means no dialog opens.
                final String[] values = SetDataUtils.getInstance().getModelSupportParms(item.getCMDStr());
                if (values != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The position is passed so that the event 3 reporting the choice can
                            // find this row in modelItems.
                            SetDataUIUtils.getInstance().showSelectItemDialog(PreferModelActivityStr.this, values,
                                    item.getItemName(), item.getCMDStr(), item.getCurrentValue(), position);
                        }
                    });
                }
            }
        }.start();
    }

    private void onDeviceItemClick(int position) {
        SettingItemModel item = deviceItems.get(position);
        // Type 3 rows are switches: they toggle in place instead of opening a pick list.
        if (item.getType() == 3) {
            if (item.getCMDStr().equals("Time Set")) {
                // Time Set flips the phone's stored setting, not a camera value. For example, a
                // stored false becomes true, the row shows ON and the clock dialog is offered.
                boolean isSynec = !SPUtils.getInstance().getData(this);
                SPUtils.getInstance().saveData(this, isSynec);
                showValue(item, isSynec ? "ON" : "OFF");
                if (isSynec) {
                    SetDataUIUtils.getInstance().showDeviceDialog(1, item.getItemName(), this);
                }
            } else {
                // Any value other than "ON" counts as off, so it becomes "ON". The row is not
                // changed here but by the event 4 that reports the result.
                String value = item.getCurrentValue().equals("ON") ? "OFF" : "ON";
                SetDataUIUtils.getInstance().setDeviceSwtichData(item, value, this, position);
            }
        } else {
            // Remembered before the dialog opens, so the listener, which gets only the value,
            // knows which row to update.
            selectedDeviceItem = item;
            SetDataUIUtils.getInstance().setDeviceData(this, item, this);
        }
    }

    /** Puts a value the camera (or the phone setting) has taken into its row. */
    private void showValue(SettingItemModel item, String value) {
        // The model is updated as well as the view, so the next switch toggle reads the new value.
        item.setCurrentValue(value);
        View view = item.getView();
        // Switch views show the ON/OFF state; text views show the value after passing it through
        // FileUtils.changeStr with the phone's language.
        if (view instanceof WeChatSwitchButton) {
            ((WeChatSwitchButton) view).setChecked(value.equals("ON"));
        } else if (view instanceof TextView) {
            ((TextView) view).setText(FileUtils.getInstance().changeStr(value, Locale.getDefault().getLanguage()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel event) {
        // 3: a mode row's pick list set a value; 4: a System switch row was turned.
        switch (event.getMESSAGE_TYPE()) {
            case 3:
                showValue(modelItems.get(event.getPosition()), event.getSelectValue());
                break;
            case 4:
                showValue(deviceItems.get(event.getPosition()), event.getSelectValue());
                break;
            default:
                break;
        }
    }
}
