/*
 * Drives the camera-settings screens. It shows choice lists, confirmations, a Wi-Fi form and an
 * update prompt, and turns each user pick into a background call through HttpProxy or G.dv. Each
 * worker thread reports back by posting a what-code to the shared handler: 0 for success, 1 for
 * failure, 2 for a finished Wi-Fi change and 3 for a time sync. The handler then shows a toast or
 * returns to HomeActivity. Each entry point overwrites the mContext field before starting its
 * thread, so the handler uses whichever context came in last. Mode-setting results also go out as
 * EventBus MessageEventModel events, and device-setting results go to the static
 * OnSetFinishListener.
 */
package com.selnelor.dv.ui.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gku.supermo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.dlg.CustomDialog;
import com.selnelor.dv.dlg.CustomDialogStr;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.setting.AboutCameraActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.model.SettingItemModel;

import org.greenrobot.eventbus.EventBus;

public class SetDataUIUtils {
    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static SetDataUIUtils instance;
    /**
     * Context from the most recent entry point. The handler reads it for string resources and to
     * start HomeActivity, so it must be set before a thread posts message 2 or 3.
     */
    private Context mContext;
    /**
     * Static, so one listener serves every caller. Only the private setDeviceData worker calls it,
     * and only after a successful device write.
     */
    public static OnSetFinishListener mOnSetFinishListener;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * first creates the singleton. Worker threads post here so that toasts and activity starts run
     * on that thread rather than on the worker.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Posted after any successful write whose type is not the time sync.
                case 0:
                    Log.d("yingxinquanabc", "handleMessage:  -------------   ????");
                    Toast.makeText(ActionCamApp.getContext(),"设置成功",Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(ActionCamApp.getContext(),"设置失败了",Toast.LENGTH_SHORT).show();
                    break;
                // Sent one second after a Wi-Fi change. It calls clearConfigure and
                // removeDeviceInfo on the SSID from getLastConnectDeviceInfo, then opens
                // HomeActivity with CLEAR_TOP so the activities stacked above it are finished.
                case 2:
                    HiWifiManager hiWifimanager = new HiWifiManager(mContext);
                    String strSSID = hiWifimanager.getLastConnectDeviceInfo();
                    hiWifimanager.clearConfigure(strSSID);
                    hiWifimanager.removeDeviceInfo(strSSID);
                    Intent switchIntentAct = new Intent(mContext, HomeActivity.class);
                    switchIntentAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(switchIntentAct);
                    break;
                // Posted only when setNoValueDevice succeeds with type 1, the time set command.
                case 3:
                    Toast.makeText(ActionCamApp.getContext(),mContext.getResources().getString(R.string.synec_time),Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    public static SetDataUIUtils getInstance(){
        if (instance==null){
            instance=new SetDataUIUtils();
        }
        return instance;
    }
    private SetDataUIUtils(){}

    /**
     * Shows a single-choice list for a work-mode setting with CurrentValue preselected. A pick
     * that differs from the current value is sent with TYPE 0, so success posts an event of kind 3
     * that carries position and the new value.
     */
    public void showSelectItemDialog(final Context mContext, final String[] itemValue, String title, final String cdmStr, final String CurrentValue, final int position){
        final CustomDialogStr.Builder builder=new CustomDialogStr.Builder(mContext);
        builder.setTitle(title);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCurSelected(CurrentValue);
        builder.setEntres(itemValue, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Picking the value that is already set sends no request.
                if (!itemValue[arg2].equals(CurrentValue)){
                    setModelData(cdmStr,itemValue[arg2],mContext,0, position);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Same list dialog, but for System-mode settings. A changed pick goes through the private
     * setDeviceData, which notifies mOnSetFinishListener instead of posting an event.
     */
    public void showDeviceSelectItemDialog(final Context mContext, final String[] itemValue, String title, final String cmdStr, final String CurrentValue){
        final CustomDialogStr.Builder builder=new CustomDialogStr.Builder(mContext);
        builder.setTitle(title);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCurSelected(CurrentValue);
        builder.setEntres(itemValue, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (!itemValue[arg2].equals(CurrentValue)){
                    setDeviceData(cmdStr,itemValue[arg2],mContext);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Sends itemName=value through HttpProxy.setModelPamarsStr on a new thread. TYPE chooses the
     * event kind: showSelectItemDialog passes 0 and setDeviceSwtichData passes 1. The event
     * carries position so that a subscriber can update that row. The event is posted before the
     * success message; on failure only message 1 is sent.
     */
    private void setModelData(final String itemName, final String value, Context mContext, final int TYPE, final int position){
        this.mContext=mContext;
        new Thread(){
            @Override
            public void run() {
                super.run();
                boolean b= HttpProxy.setModelPamarsStr(value,itemName,TYPE);
                if (b){
                    // For example, TYPE 0 gives event kind 3 and TYPE 1 gives event kind 4.
                    MessageEventModel messageEventModel=new MessageEventModel(TYPE==0?3:4);
                    messageEventModel.setPosition(position);
                    messageEventModel.setSelectValue(value);
                    EventBus.getDefault().post(messageEventModel);
                    handler.sendEmptyMessage(0);
                }else {
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Replaces any earlier listener for every caller; passing null stops the notifications.
     */
    public static void  setOnSetFinishListener(OnSetFinishListener mOnSetFinishListeners){
        mOnSetFinishListener=mOnSetFinishListeners;
    }

    public  interface OnSetFinishListener{
        void onItemClick(String value);
    };

    /**
     * Writes one device parameter on a worker thread, then posts the success toast and calls the
     * listener.
     */
    private void setDeviceData(final String itemName, final String value, Context mContext){
        this.mContext=mContext;
        new Thread(){
            @Override
            public void run() {
                super.run();
                boolean b= HttpProxy.setDevicePamarsStr(value,itemName);
                if (b){
                    handler.sendEmptyMessage(0);
                    // This runs on the worker thread, so the listener must switch to the UI thread
                    // itself before it touches any views.
                    if(mOnSetFinishListener!=null){
                        mOnSetFinishListener.onItemClick(value);
                    }
                }else {
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Routes a tapped device-setting row. Type 1 rows are actions chosen by their CMD string: the
     * Wi-Fi form, a confirmation dialog (1 for time set, 2 for factory reset, 3 for SD format) or
     * the about screen. Type 2 rows first fetch their allowed values, then show the choice list.
     * Any other type or command string does nothing.
     */
    public void setDeviceData(final Context mContext, final SettingItemModel itemMode, final Activity activity){
        this.mContext=mContext;
        if (itemMode.getType()==1){
            Log.d("45413212222", "setDeviceData:  ----------------   "+itemMode.getCMDStr());
            if (itemMode.getCMDStr().equals("Wi-Fi")){
                showWifiSetDialog(mContext);
            }else {
                if (itemMode.getCMDStr().equals("Time Set")){
                    showDeviceDialog(1,itemMode.getItemName(),mContext);
                }else if(itemMode.getCMDStr().equals("Factory Reset")){
                    showDeviceDialog(2,itemMode.getItemName(),mContext);
                }else if (itemMode.getCMDStr().equals("SD Format")){
                    showDeviceDialog(3,itemMode.getItemName(),mContext);
                }else if (itemMode.getCMDStr().equals("Information")){
                    mContext.startActivity(new Intent(mContext, AboutCameraActivity.class));
                }
            }
        }else if (itemMode.getType()==2){
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    // This is a blocking network call, which is why it runs on its own thread. A
                    // null result, from a non-200 reply or an empty list, means no dialog appears.
                    final String[] itemvalue=SetDataUtils.getInstance().getDeviceSupportParms(itemMode.getCMDStr());
                    if (itemvalue!=null){
                        // The dialog has to be built on the UI thread, so the thread switches
                        // through the activity.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDeviceSelectItemDialog(mContext,itemvalue,itemMode.getItemName(),itemMode.getCMDStr(),itemMode.getCurrentValue());
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Shows the SSID and password form. The window attributes are copied and set to WRAP_CONTENT
     * after show(), when the window exists. The form cannot be cancelled, so only its two buttons
     * close it.
     */
    private void showWifiSetDialog(final Context mContext){
        final Dialog mDialog=new Dialog(mContext);
        View dialogView= LayoutInflater.from(mContext).inflate(R.layout.dialog_modify_wifi,null);
        mDialog.setContentView(dialogView);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = mDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.show();
        window.setAttributes(lp);
        mDialog.setCancelable(false);
        final Button bt_confirm=(Button)dialogView.findViewById(R.id.btnDialogApply);
        Button bt_cancel=(Button)dialogView.findViewById(R.id.btnDialogCancel);
        final EditText SSIDED=(EditText)dialogView.findViewById(R.id.etSSID);
        final EditText PSWED=(EditText)dialogView.findViewById(R.id.etPassword);
        bt_confirm.setEnabled(true);
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either field is empty nothing is sent and the form stays open.
                if (SSIDED.getText().toString().equals("")||PSWED.getText().toString().equals("")){
                    Log.d("78524210", "onClick:-------------   空的 ");
                }else {
                    // A password shorter than 8 characters is rejected with a tip; for example, 7
                    // characters shows wifi_psd_tips. With 8 or more characters the values are
                    // sent and the form closes.
                    if (PSWED.getText().toString().length()<8){
                        Toast.makeText(mContext,R.string.wifi_psd_tips,Toast.LENGTH_SHORT).show();
                    }else{
                        String SSID=SSIDED.getText().toString();
                        String PSW=PSWED.getText().toString();
                        setDeviceWiFi(SSID,PSW);
                        mDialog.dismiss();
                    }
                }
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Switch rows reuse setModelData with TYPE 1, so a successful write posts event kind 4 for the
     * row at position.
     */
    public void setDeviceSwtichData(final SettingItemModel itemMode, final String value, Context mContext, final int position){
       setModelData(itemMode.getCMDStr(),value,mContext,1,position);
    }

    /**
     * type 1, 2 or 3 chooses the warning text; any other type leaves the message empty. OK passes
     * the same type on to setNoValueDevice.
     */
    public void showDeviceDialog(final int type, final String strTitle, final Context mContext){
        final CustomDialog.Builder builder=new CustomDialog.Builder(mContext);
        String tips="";
        if (type==1){
            tips=mContext.getString(R.string.set_datetime);
        }else if(type==2){
            tips=mContext.getString(R.string.restore_tip);
        }else if (type==3){
            tips=mContext.getString(R.string.format_tip);
        }
        builder.setMessage(tips);
        builder.setTitle(strTitle);
        builder.setPositiveButton(mContext.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setNoValueDevice(type,mContext);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Sends a command that needs no value, selected by type, on a worker thread. A successful time
     * set posts message 3, any other success posts 0, and a failure posts 1.
     */
    public void setNoValueDevice(final int type, Context context){
        this.mContext=context;
        new Thread(){
            @Override
            public void run() {
                super.run();
                boolean b=HttpProxy.setDevicePamarsStrNoValue(type);
                if (b){
                    Log.d("yingxinquanabc", "run:     -           - ------ - -- -     "+type);
                    if (type==1){
                        handler.sendEmptyMessage(3);
                    }else {
                        handler.sendEmptyMessage(0);
                    }
                }else {
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Posts message 2 one second after G.dv.setWifiSsidPassword returns. The handler's mContext is
     * still the one set by setDeviceData, because the Wi-Fi form is reached only through that
     * method.
     */
    private void setDeviceWiFi(final String SSID, final String PSW){
        new Thread(){
            @Override
            public void run() {
                super.run();
                Log.d("78524210", "run:  ---------------------  设置wifi");
                G.dv.setWifiSsidPassword(SSID,PSW);
                handler.sendEmptyMessageDelayed(2,1000);
            }
        }.start();
    }

    /**
     * Non-cancelable prompt. OK posts a MessageEventModel of kind 1 so that a subscriber can start
     * the update; cancel only dismisses the prompt.
     */
    public void showUpdateDialog(Context mContext,final boolean IsMustUpdate){
        this.mContext=mContext;
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.update_dialog_remind))
                .setMessage(mContext.getResources().getString(R.string.update_dialog_message))
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public  void onClick(DialogInterface dialog,int id){
                        EventBus.getDefault().post(new MessageEventModel(1));
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
}
