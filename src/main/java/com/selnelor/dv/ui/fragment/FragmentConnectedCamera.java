/*
 * Shows whether the phone is linked to the camera and lets the user either open the live view or
 * go to the system Wi‑Fi settings. onActivityCreated draws the state from DV.IsConnectCamera,
 * subscribes to EventBus and registers an "UpdateUI" broadcast receiver; onDestroyView undoes all
 * three. Broadcasts and update prompts reach the widgets through the handler: message 1 redraws
 * the state and message 0 opens the update dialog. Connecting runs a background thread that
 * queries the device and starts MainActivity once the camera is named and Wi‑Fi has an address. An
 * EventBus event of type 2 runs that connect again.
 */
package com.selnelor.dv.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gku.supermo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.SetDataUIUtils;
import com.selnelor.dv.ui.model.MessageEventModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentConnectedCamera extends Fragment {

    @Bind(R.id.camera_name)
    TextView cameraName;
    @Bind(R.id.camera_img_state)
    ImageView cameraImgState;
    @Bind(R.id.enter_camera_btn)
    Button enterCameraBtn;
    @Bind(R.id.camera_image)
    ImageView cameraImage;
    @Bind(R.id.connect_state)
    TextView ConnectState;
    /**
     * A new receiver is created on each register call; onDestroyView unregisters whichever one is
     * current.
     */
    private MyReceiver receiver;

    /**
     * The arguments bundle is empty; no state is passed in.
     */
    public static FragmentConnectedCamera newInstance() {
        FragmentConnectedCamera fragmentConnectedCamera = new FragmentConnectedCamera();
        Bundle bundle = new Bundle();
        fragmentConnectedCamera.setArguments(bundle);
        return fragmentConnectedCamera;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_connected_camera, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        EventBus.getDefault().register(this);
        register();
    }

    /**
     * A click goes to the camera only while DV.IsConnectCamera is true; otherwise it opens the
     * Wi‑Fi settings so the user can join the camera's network first.
     */
    private void initView() {
        enterCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DV.IsConnectCamera)
                    ConnectCamera();
                else
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        cameraImage.setImageResource(R.drawable.main_supermo);
        cameraName.setVisibility(View.GONE);
        // Same three widget updates as handler message 1; change both together.
        if (DV.IsConnectCamera) {
            cameraImgState.setImageResource(R.drawable.icon_tick);
            ConnectState.setText(R.string.connected_camera_1);
            enterCameraBtn.setText(R.string.enter_camera);
        } else {
            cameraImgState.setImageResource(R.drawable.icon_tan);
            ConnectState.setText(R.string.no_connected);
            enterCameraBtn.setText(R.string.connect_camera);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered in onActivityCreated, which runs again with each new view.
        EventBus.getDefault().unregister(this);
        // This must be the receiver that register() stored on this same activity; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
        ButterKnife.unbind(this);
    }

    /**
     * When CameraParmeras.MustUpdate is set, the dialog is shown instead of connecting, and a
     * connect then waits for a type-2 event in onMessageEvent.
     */
    private void ConnectCamera() {
        if (CameraParmeras.MustUpdate)
            // 0: show the update dialog
            handler.sendEmptyMessage(0);
        else
            connect();
    }

    /**
     * The Wi‑Fi state is read on the calling thread and captured by the worker thread. The device
     * query runs off the main thread, and a failure is reported back through runOnUiThread.
     */
    private void connect() {
        HomeActivity.scanFile();
        FileUtils.getInstance().getLanguageXml(getContext());
        WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wiInfo = wm.getConnectionInfo();
        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wiInfo.getSupplicantState());

        new Thread() {
            @Override
            public void run() {

                // -1 from getDeviceAttr means the device query failed: show a toast and stop.
                if (G.dv.getDeviceAttr(G.dv.deviceAttr) == -1) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastManager.displayToast(getContext(), R.string.do_not_find_devices);
                        }
                    });
                    return;
                } else {

                    // MainActivity starts only when all of these hold: camera info with a name,
                    // Wi‑Fi CONNECTED or OBTAINING_IPADDR, and a nonzero IP address. Otherwise the
                    // thread ends without any message.
                    if (DV.cameraInfors != null && DV.cameraInfors.getName() != null) {
                        if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                            if (wiInfo.getIpAddress() != 0) {
                                // The camera name is stored in the preferences before MainActivity
                                // starts.
                                G.dv.prefer.dvName = DV.cameraInfors.getName();
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        }.start();

    }



    /**
     * ThreadMode.MAIN delivers the event on the main thread, so connect() reads Wi‑Fi state there
     * as it does from a click; only type 2 is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel event) {
        switch (event.getMESSAGE_TYPE()) {
            // 2: camera update finished, connect again
            case 2:
                connect();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs the
     * fragment. The receiver and ConnectCamera post here instead of touching views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // show the update dialog
                case 0:
                    SetDataUIUtils.getInstance().showUpdateDialog(getContext(), CameraParmeras.MustUpdate);
                    break;
                // refresh the connection state
                case 1:
                    if (DV.IsConnectCamera) {
                        cameraImgState.setImageResource(R.drawable.icon_tick);
                        ConnectState.setText(R.string.connected_camera_1);
                        enterCameraBtn.setText(R.string.enter_camera);
                    } else {
                        cameraImgState.setImageResource(R.drawable.icon_tan);
                        ConnectState.setText(R.string.no_connected);
                        enterCameraBtn.setText(R.string.connect_camera);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Registers on the hosting activity for the custom action "UpdateUI"; any such broadcast,
     * whatever its extras, triggers message 1.
     */
    private void register() {
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UpdateUI");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * Non-static inner class so that it can reach the fragment's handler.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.sendEmptyMessage(1);
        }
    }
}
