package com.selnelor.dv.setting;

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
 * Camera settings of the old firmware: only the System menu rows (its capture options are set in
 * the live view's popups). The rows work as in PreferModelActivityStr: a text or action row goes
 * to SetDataUIUtils.setDeviceData, a switch row sends its other value (event 4), and the Time Set
 * switch is the phone's own setting (SPUtils).
 */
public class PreferActivity extends Activity {
    private LinearLayout llDeviceItems;
    private ArrayList<SettingItemModel> deviceItems = new ArrayList<SettingItemModel>();
    /** The row whose pick list is open; OnSetFinishListener gives only the value. */
    private SettingItemModel selectedDeviceItem;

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
        setContentView(R.layout.activity_prefer);
        ((TextView) findViewById(R.id.tvSettingTitle)).setText(R.string.camera_settings);
        findViewById(R.id.btnSettingBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llDeviceItems = (LinearLayout) findViewById(R.id.llDeviceItems);
        EventBus.getDefault().register(this);
        SetDataUIUtils.setOnSetFinishListener(onSetFinishListener);
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (SetDataUIUtils.mOnSetFinishListener == onSetFinishListener) {
            SetDataUIUtils.setOnSetFinishListener(null);
        }
    }

    private void loadData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                final ArrayList<SettingItemModel> device = SetDataUtils.getInstance().getDeviceSetData(PreferActivity.this);
                if (device != null) {
                    FileUtils.getInstance().replaceItemName(device, Locale.getDefault().getLanguage());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
        llDeviceItems.removeAllViews();
        for (int i = 0; i < deviceItems.size(); i++) {
            final int position = i;
            SettingItemModel item = deviceItems.get(i);
            View row = LayoutInflater.from(this).inflate(R.layout.item_setting, llDeviceItems, false);
            ((TextView) row.findViewById(R.id.tvItemName)).setText(item.getItemName());
            if (item.getView() != null) {
                ((FrameLayout) row.findViewById(R.id.flItemValue)).addView(item.getView());
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeviceItemClick(position);
                }
            });
            llDeviceItems.addView(row);
        }
    }

    private void onDeviceItemClick(int position) {
        SettingItemModel item = deviceItems.get(position);
        if (item.getType() == 3) {
            if (item.getCMDStr().equals("Time Set")) {
                boolean isSynec = !SPUtils.getInstance().getData(this);
                SPUtils.getInstance().saveData(this, isSynec);
                showValue(item, isSynec ? "ON" : "OFF");
                if (isSynec) {
                    SetDataUIUtils.getInstance().showDeviceDialog(1, item.getItemName(), this);
                }
            } else {
                String value = item.getCurrentValue().equals("ON") ? "OFF" : "ON";
                SetDataUIUtils.getInstance().setDeviceSwtichData(item, value, this, position);
            }
        } else {
            selectedDeviceItem = item;
            SetDataUIUtils.getInstance().setDeviceData(this, item, this);
        }
    }

    /** Puts a value the camera (or the phone setting) has taken into its row. */
    private void showValue(SettingItemModel item, String value) {
        item.setCurrentValue(value);
        View view = item.getView();
        if (view instanceof WeChatSwitchButton) {
            ((WeChatSwitchButton) view).setChecked(value.equals("ON"));
        } else if (view instanceof TextView) {
            ((TextView) view).setText(FileUtils.getInstance().changeStr(value, Locale.getDefault().getLanguage()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel event) {
        // 4: a switch row was turned on the camera.
        if (event.getMESSAGE_TYPE() == 4) {
            showValue(deviceItems.get(event.getPosition()), event.getSelectValue());
        }
    }
}
