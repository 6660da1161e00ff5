package com.selnelor.dv.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.net.KeepAliveService;

/**
 * Registered by the live view while it is shown: closes it when the phone's Wi-Fi disconnects or
 * KeepAliveService reports that the camera no longer answers.
 */
public class WifiDisconnectReceiver extends BroadcastReceiver {
    private static final String TAG = "WifiDisconnectReceiver";
    public HiWifiManager mHiWifiManager;
    private Activity mActivity;

    public WifiDisconnectReceiver(Activity activity) {
        mActivity = activity;
        mHiWifiManager = new HiWifiManager(activity);
    }

    /**
     * Called before unregistering: broadcasts still queued no longer close the activity.
     */
    public void release() {
        mActivity = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mActivity == null) {
            return;
        }
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null && info.getState() == NetworkInfo.State.DISCONNECTED) {
                Log.d(TAG, "Wi-Fi disconnected, closing the live view");
                mActivity.finish();
            }
        } else if (KeepAliveService.DV_ISALIVE_ACTION.equals(action)) {
            if (!intent.getBooleanExtra(KeepAliveService.EXTRA_IS_ALIVE, true)) {
                Log.d(TAG, "camera gone, closing the live view");
                mActivity.finish();
            }
        }
    }
}
