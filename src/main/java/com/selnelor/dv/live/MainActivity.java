/*
 * Shows a live RTSP preview from the camera in a SurfaceView and lets the user start and stop
 * capture, change the mode and per-mode settings, and put the camera to sleep or wake it. Network
 * calls run on the mBackgroundHandler thread or on short-lived threads, which report back to the
 * main thread through MsgHandler messages. CameraParmeras.IsNewAPP selects one of two parallel
 * paths: integer G.dv.Nomode and G.dv.workState, or string G.dv.Strmode and G.dv.workStateStr. The
 * 5-second UpdateStateTask poll, MessageReceiver sync broadcasts and command results all end in
 * updateUIByModeAndWorkState. Player start waits for surfaceCreated and is retried through
 * MSG_PLAYER_CONNECT.
 */
package com.selnelor.dv.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.biz.Common;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.filebrowser.PriviewImageActvity;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.KeepAliveService;
import com.selnelor.dv.net.MessageService;
import com.selnelor.dv.setting.PreferActivity;
import com.selnelor.dv.ui.PreferModelActivityStr;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.SPUtils;
import com.selnelor.dv.ui.data.SetDataUIUtils;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Rotation is handled in place: each call to findIncludedViews rebinds every control field to the
 * landscape or portrait fragment, so listeners, texts and visibility must be applied again
 * afterwards. doSleep and onWakeupSuccess also call the lifecycle methods directly, so each
 * registration and timer there is null-checked or guarded by G.dv.isSleeping.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    /**
     * Message codes that MsgHandler.handleMessage switches on. Several are cancelled by code with
     * removeMessages, so each value must stay distinct. MSG_PLAYER_CONNECT, MSG_HIDE_SAVED and
     * MSG_CHECK_WAKEUP are the ones most often sent with a delay and later removed.
     */
    private static final int MSG_COMMAND_RESULT = 0;//命令执行结果
    private static final int MSG_STATE_INFO = 1;
    private static final int MSG_HIDE_SAVED = 2;//提示消失标识
    private static final int MSG_PLAYER_CONNECT = 3;//播放器标识
    private static final int MSG_SETTING_CHANGED = 4;
    private static final int MSG_STOP_TIMER = 5;
    private static final int MSG_PREFERENCE_LOADED = 7;
    private static final int MSG_CONFIGURATION_CHANGED = 8;//旋转屏幕
    private static final int MSG_SLEEP = 9;
    private static final int MSG_CHECK_WAKEUP = 10;
    private static final int MSG_WAKEUP_SUCCESS = 11;
    private static final int MSG_WAKEUP_FAILED = 12;
    private static final int MSG_ENABLE_BUTTONS = 13;
    private static final int MSG_DESTROY_PLAYER = 14;
    private static final int MSG_BLACK_SURFACE = 15;
    private static final int MSG_DV_IS_SLEEPING = 16;

    /**
     * Two copies of the control overlay, one per orientation. findIncludedViews shows one, hides
     * the other and binds the control fields to the visible copy.
     */
    private RelativeLayout layoutFragLand = null;
    private RelativeLayout layoutFragPort = null;

    private SurfaceView surface;
    private SurfaceHolder holder;
    private View grayArea;

    /**
     * Filled on the first portrait call of resizeSurfaceView and reused for every later portrait
     * layout.
     */
    private DisplayMetrics mPortraitDM;

    /**
     * Written by SurfaceHolderCallback on the main thread and read inside initPlayerThread, hence
     * volatile. While it is false no player start goes ahead and onError schedules no reconnect.
     */
    private volatile boolean bSurfaceOK = false; // 表示SurfaceView是否创建完毕
    /**
     * Holds only a weak reference to this activity, so a message that arrives after the activity
     * is gone is logged and dropped instead of touching dead views.
     */
    private final MsgHandler handler = new MsgHandler(this);

    /**
     * Set false when FullScreenTask hides the bars and true again on any ACTION_DOWN.
     * processMsgConfigurationChanged reads it to give the newly bound bars the same visibility.
     */
    private boolean isShowOverlay = true; // 指示OSD是否显示

    private HomeKeyReceiver homeKeyReceiver;
    private MessageReceiver messageReceiver;

    /**
     * Recreated in each onStart while not sleeping and cancelled in onStop, so at most one poll
     * schedule runs at a time.
     */
    private Timer timer;
    /**
     * First SSID seen in a CONNECTED broadcast since onStop cleared it. WifiBroadcastReceiver
     * returns early for a later connection whose SSID differs.
     */
    private String mStrSSID;

    private WifiDisconnectReceiver disconnectReceiver;

    /**
     * Set once getDeviceAttr returns 0 and never cleared in this class, so device attributes load
     * successfully at most once per activity instance.
     */
    private boolean deviceAttrLoaded = false;
    /**
     * Reset in onStart, so preferences are fetched again after each return to the foreground.
     * Until UpdateStateTask sets it, updateInfoBar shows an empty resolution.
     */
    private boolean remotePreferLoaded = false; // 是否已获取过远端录像和拍照参数

    private WifiBroadcastReceiver wifiReceiver;

    /**
     * Runnable posted on handler to hide the bars. Most callers remove it before posting it again,
     * so only one hide is pending. ACTION_UP posts without removing, and the next ACTION_DOWN
     * clears every copy.
     */
    private FullScreenTask fullScreenTask = null;

    /**
     * The one popup currently in use. hidePopwinMenu dismisses it before a new one is assigned,
     * and sync reports dismiss it when the state changes.
     */
    private PopupWindow mWindow = null;

    /**
     * Guards a single shot. It is set when the shot command is sent and cleared by a runnable one
     * second later. A press in between only shows a toast.
     */
    private boolean isPhonging = false;//判断拍照标识
    /**
     * Set when a sync report says a burst started. A burst end shows the saved prompt and
     * re-enables the buttons only while this is true, so repeated end reports are ignored.
     */
    private boolean isBursting = false;//判断Burst标识

    /**
     * Backed by one HandlerThread, so capture commands and sleep requests posted here run one at a
     * time, in the order they were posted.
     */
    private Handler mBackgroundHandler; // 负责各种CGI

    private HandlerThread mHandlerThread;

    /**
     * The most recent player start thread. Each MSG_PLAYER_CONNECT can spawn a new one, so several
     * may be alive at once, waiting on lock.
     */
    private volatile Thread initPlayerThread = null;
    /**
     * Static monitor that serialises player create, reset, prepare and start across all start
     * threads.
     */
    private static final Object lock = new Object();
    /**
     * Static, so one player is shared by every instance of this activity. It is read on the main
     * thread and written both in start threads and by destroyPlayer, hence volatile.
     */
    private volatile static HiCamPlayer player;

    // 控制栏控件
    private RelativeLayout layoutSetMode;
    /**
     * These fields are reassigned by findViewsFromFrag after every rotation. Keep no copy of one
     * of these views elsewhere, because an old reference points into the hidden fragment.
     */
    private ImageView ivBrowseFile;
    private ImageView ivCommand;
    private RelativeLayout layoutSetCapture;
    private ImageView ivBatteryCapacity;
    private ImageView ivWifiSignal;
    private TextView tvResolution;
    private LinearLayout layoutInfoBar;
    private RelativeLayout layoutSettingBar;
    private RelativeLayout layoutCommandBar;

    private TextView tvCaptureInfo;
    private TextView tvStorageAvailable;
    private TextView tvRecordTime;
    private ImageView ivLoopRecording;
    private ImageView ivRecordSign;
    private ImageView ivModeMenu;
    private ImageView ivCaptureType;
    private ImageView ivSettings;
    /**
     * At most one timer exists. startSecondTimer ignores calls while this is set, and
     * stopSecondTimer cancels the timer and clears the field.
     */
    private SecondTimer secondTimer;
    private TextView tvPrompt;
    private TextView tvCountDownTime;
    private ImageView ivSavedSign;
    private ImageView ivCountDownBackground;

    // 休眠/唤醒按钮
    private View coverOnPowerOff;
    /**
     * A single power button toggles sleep and wake. Its click handler reads G.dv.isSleeping at
     * click time to choose the action.
     */
    private ImageView ivPower;

    private ProgressBar pbStorgeUsageVolume;

    /**
     * Views, services and the command thread are built before the EventBus registration, so
     * onMessageEvent can never run before the control views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        Log.d(TAG, "onCreate");
        initView();//各种控键初始化
        // In the string path the list of supported modes is fetched on a new thread. The UI is
        // refreshed one second later without waiting for that fetch and shows whatever has arrived
        // by then.
        if (CameraParmeras.IsNewAPP) {
            getWorkModelNewAPP();//获取支持的模式
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    updateUIByModeAndWorkState();
                }
            }, 1000);
        }
        EventBus.getDefault().register(this);

        // A flag stored through SPUtils decides whether SetDataUIUtils.setNoValueDevice is applied
        // to this activity with argument 1.
        boolean isSynec = SPUtils.getInstance().getData(this);
        if (isSynec) {
            SetDataUIUtils.getInstance().setNoValueDevice(1, this);
        }
    }

    /**
     * Local and fragment views must exist before listeners are set and before resizeSurfaceView
     * reads surface. The surface callback registered here is what triggers the first player
     * connect.
     */
    private void initView() {
        // 必须先查找后级View，然后在查找前级View，因为前级View的OnClick会调用后级View的方法,
        findLocalViews();
        //下面显示为分辨率、当前拍照/录像模式、屏幕旋转等等数据
        findIncludedViews();
        //需要传入监听事件的
        setButtonListeners();

        // Passing null makes it read the current configuration. In portrait the height starts at
        // 208 dp until a playing player reports its video size.
        resizeSurfaceView(null);
        holder = surface.getHolder();
        // surfaceCreated, arriving through this callback, sends the first MSG_PLAYER_CONNECT.
        holder.addCallback(new SurfaceHolderCallback());

        // 全屏任务
        fullScreenTask = new FullScreenTask();

        // MessageService broadcasts reach MessageReceiver once onStart registers it.
        // disconnectReceiver listens for KeepAliveService.DV_ISALIVE_ACTION from onResume on.
        startService(new Intent(this, MessageService.class)); // 启动TCP监听广播
        startService(new Intent(this, KeepAliveService.class)); // 启动Keep Alive服务

        // 启动命令后台线程
        mHandlerThread = new HandlerThread(
                "Thread for PHOTO/RECORD CGI");
        // Background looper for capture commands and sleep. It is quit in onDestroy, after which
        // tasks posted to mBackgroundHandler no longer run.
        mHandlerThread.start();
        mBackgroundHandler = new Handler(mHandlerThread.getLooper());

        // A fixed type string is stored before any device attributes are read. pressCommandButton
        // compares this field with "34220" to pick the normal-video codes, so the 10/11 pair is
        // used until the field changes.
        G.dv.deviceAttr.type = "117";
        // Cleared here so that, on first launch, onStart and onResume register the receivers and
        // the poll timer.
        G.dv.isSleeping = false;

        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, mHomeFilter);

        // 记录当前连接WiFi的BSSID
        WifiManager m_wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The BSSID is recorded only when connection info is available. WifiBroadcastReceiver
        // refreshes it on later connections to the same SSID.
        WifiInfo m_wifiInfo = m_wifiManager.getConnectionInfo();
        if (m_wifiInfo != null) {
            G.dv.macAddress = m_wifiInfo.getBSSID();
        }

    }

    /**
     * 获取所有支持模式
     */
    private void getWorkModelNewAPP() {
        // The fetch is a network call, so it runs on its own thread. Nothing waits for it, and its
        // return value is not used here.
        new Thread() {
            public void run() {
                super.run();
                HttpProxy.getAllWorkModelNewAPP();
            }
        }.start();
    }

    /**
     * The poll and the sync receiver are skipped while sleeping. onWakeupSuccess clears the flag
     * first and then calls this method again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        if (!G.dv.isSleeping) {
            remotePreferLoaded = false;

            // Daemon timer. Passing new Date() makes the first poll run at once, then every 5000
            // ms on the timer's own thread.
            timer = new Timer("updateStateTimer", true);
            timer.schedule(new UpdateStateTask(), new Date(), 5000); // 每5秒发送获取状态消息
            messageReceiver = new MessageReceiver();
            registerReceiver(messageReceiver, new IntentFilter(MessageService.MESSAGE_ACTION)); // 注册广播接收器
        }

        // The string path gets its refresh from the delayed runnable in onCreate and from later
        // messages instead.
        if (!CameraParmeras.IsNewAPP) {
            updateUIByModeAndWorkState();
        }
    }

    /**
     * Registers the Wi-Fi receivers and restarts the auto-hide only while awake. It always clears
     * the download cache and requests the current camera info on a new thread.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        if (!G.dv.isSleeping) {
            // 注册WiFi断开广播，在onPause的时候注销
            disconnectReceiver = new WifiDisconnectReceiver(this);
            // With Wi-Fi off the activity finishes at once. Returning here also skips the cache
            // clear and the info request below.
            if (!disconnectReceiver.mHiWifiManager.isWifiEnabled()) {
                disconnectReceiver = null;
                finish();
                return;
            }
            // mFilter feeds wifiReceiver (signal bars and SSID checks) and disFilter feeds
            // disconnectReceiver. Both receivers are unregistered in onPause, which runs before
            // the next onResume creates new ones.
            IntentFilter mFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
            mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

            IntentFilter disFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            disFilter.addAction(KeepAliveService.DV_ISALIVE_ACTION);
            registerReceiver(disconnectReceiver, disFilter);

            // 注册WIFI广播
            wifiReceiver = new WifiBroadcastReceiver();
            registerReceiver(wifiReceiver, mFilter);

            // 复位全屏定时器
            resetFullScreenTask();
        }
        //清空下載緩存
        FileListManager.clearDownloadCache();
        new Thread() {
            public void run() {
                super.run();

                // version is 2 for that exact version string, 1 for any other new-app version,
                // and 0 otherwise.
                int version = 0;
                if (CameraParmeras.IsNewAPP) {
                    if (CameraParmeras.VersionNo.equals("30.8.2.17b.20181026")) {
                        version = 2;
                    } else {
                        version = 1;
                    }
                } else {
                    version = 0;
                }
                HttpProxy.getCameraCurrentInfor(MainActivity.this, version);
            }
        }.start();
    }

    /**
     * doSleep also calls this. Every step is null-checked or can repeat, so a second call after
     * the system's own onStop only stops what is already stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");

        stopSecondTimer();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
        // Removes a pending hide while stopped. onResume schedules a fresh one.
        handler.removeCallbacks(fullScreenTask);

        // 3 is the value every stop path writes. It is the only value for which updateSettingBar
        // shows the settings button and updateCommandBar shows the browse and mode buttons.
        G.dv.workState = 3;
        // Clearing it lets the next CONNECTED broadcast set a new reference SSID.
        mStrSSID = null;
    }

    /**
     * doSleep also calls this. Each field is nulled after unregistering, so a repeated call skips
     * both receivers.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        //停止判断wifi信号状态
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }

        if (disconnectReceiver != null) {
            disconnectReceiver.release();
            unregisterReceiver(disconnectReceiver); // 注销WiFi断开广播
            disconnectReceiver = null;
        }
    }

    /**
     * Stops KeepAliveService, drops every pending UI message (reconnects, wake checks, prompt
     * hides) and quits the command thread, so nothing touches the views after destruction.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        stopService(new Intent(this, KeepAliveService.class));

        EventBus.getDefault().unregister(this);

        handler.removeCallbacksAndMessages(null);

        //后台线程退出不在接收数据
        mHandlerThread.quit();
        // quit above has already stopped the looper. Clearing the handler as well releases any
        // tasks and messages it still refers to.
        mBackgroundHandler.removeCallbacksAndMessages(null);

        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        super.onDestroy();
    }

    /**
     * Runs when the activity handles a configuration change itself. The surface is resized at
     * once, and view rebinding is deferred to a message. The message is removed first, so several
     * changes in a row cause only one rebind.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");

        resizeSurfaceView(newConfig);

        handler.removeMessages(MSG_CONFIGURATION_CHANGED);
        handler.sendEmptyMessage(MSG_CONFIGURATION_CHANGED);
    }

    /**
     * After findIncludedViews switches fragments, every listener and text has to be applied to the
     * new views. refreshUi writes the current timer value into the new record and countdown
     * fields.
     */
    private void processMsgConfigurationChanged() {
        findIncludedViews(); // 重新加载LAYOUT
        setButtonListeners(); // 设置按钮事件

        if (secondTimer != null) {
            secondTimer.refreshUi();
        }

        if (!isShowOverlay) {
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutSettingBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
        } else {
            layoutInfoBar.setVisibility(View.VISIBLE);
            layoutSettingBar.setVisibility(View.VISIBLE);
            layoutCommandBar.setVisibility(View.VISIBLE);
        }

        updateUIByModeAndWorkState();
        hidePopwinMenu();
        // The newly bound buttons start out enabled, whatever state the old fragment's buttons
        // were in.
        setCmdMsgEnable(true);
    }

    /**
     * Handles one integer sync report. In a playback mode it leaves for DeviceManageActivity.
     * Otherwise it converts the reported command to a local work state, applies it through
     * switchWorkState and then reacts to the event code.
     */
    private void processMsgSyncState(SyncStateMessage stateMessage) {
        int mode = stateMessage.mode;
        int event = stateMessage.event;
        int time = stateMessage.pasttime;

        // DEBUG
        Log.i(TAG, String.format("SyncMsg: {mode:%d, state(cmd):%d, event:%d, time:%d}", mode,
                stateMessage.state, event, time));

        // 回放模式下不能实时预览
        if (3 == (mode / 10)) {
            // Integer division groups modes by tens, so any mode from 30 to 39 (for example 31 /
            // 10 = 3) clears the task back to DeviceManageActivity instead of applying the report.
            ToastManager.displayToast(this, R.string.playback_mode_no_live_play);
            Intent intent = new Intent(MainActivity.this, DeviceManageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MainActivity.this.startActivity(intent);
        } else {
            // The default of 3 covers unknown commands and commands 9, 10 and 11, which only
            // trigger side effects. The mapping is 0→4, 1→0, 2→1, 3→2 and 8→5.
            int state = 3;
            // 将相机上报的命令转换为本地工作状态
            switch (stateMessage.state) {
                case 0:
                    state = 4;
                    break;
                case 1:
                    state = 0;
                    break;
                case 2:
                    state = 1;
                    break;
                case 3:
                    state = 2;
                    break;
                case 8:
                    state = 5;
                    break;
                case 9:
                    // Burst start: the buttons stay locked and the gray overlay stays shown until
                    // the matching burst end, command 10, arrives.
                    setCmdMsgEnable(false);
                    isBursting = true;
                    grayArea.setVisibility(View.VISIBLE);
                    promptTaking();// 正在拍摄
                    break;
                case 10:
                    // Only a burst that was seen starting gets the saved prompt. The
                    // MSG_HIDE_SAVED sent just before promptSaved never takes effect, because
                    // promptSaved removes that queued message and schedules its own hide.
                    if (isBursting) {
                        isBursting = false;
                        handler.sendEmptyMessage(MSG_HIDE_SAVED);// 拍完给个消失标识
                        promptSaved();
                        setCmdMsgEnable(true); // 拍完可以继续操作
                        grayArea.setVisibility(View.GONE);
                    }
                    break;
                case 11:
                    // 同步远端控制设置时，加载远端设置
                    new Thread() {
                        public void run() {
                            // Remote settings changed. Reloading them is network work, so it runs
                            // on this thread, and only the OSD refresh moves back with
                            // runOnUiThread.
                            G.dv.loadRemotePreferences();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 更新OSD
                                    if (CameraParmeras.IsNewAPP) {
                                        updateSettingBarStr();
                                    } else {
                                        updateSettingBar();
                                    }
                                }
                            });
                        }
                    }.start();
                    break;
                default:
                    state = 3;
                    break;
            }

            // Mode overrides: a mapped 0 becomes 5 in mode 22 and 4 in mode 21. For example,
            // command 1 reported in mode 21 maps to 0 and then to 4. Every mapped state is
            // non-negative, so only a negative pasttime skips switchWorkState below.
            if (22 == mode && state == 0) {
                state = 5;
            }

            if (21 == mode && state == 0) {
                state = 4;
            }

            // 先通过判断pastTime值是否为负数，来过滤不是相机产生的广播
            if (state >= 0 && time >= 0) {
                // 隐藏模式弹出菜单
                hidePopwinMenu();

                // 切换采集状态
                switchWorkState(mode, state, time);
            }

            // 提示事件发生，暂时采用Toast提示
            if (event > 0 && event < 19 && event != 16) {
                // Event codes 1 to 18, except 16, index Common.aEventStringRes directly, so that
                // array must have an entry at every index up to 18.
                ToastManager.displayToast(this, Common.aEventStringRes[event]);
            }

            // Events 5 and 6 drop the cached SD info. updateInfoBar then hides the storage bar,
            // and ivCommand shows the no-SD toast until the info is set again.
            switch (event) {
                case 5:
                case 6:
                    G.dv.sdCardInfo = null;
                    updateInfoBar();
                    break;

                // Events 17 and 18 switch the charging icon on or off. They are ignored while no
                // battery info has been polled yet.
                case 17:
                    if (G.dv.batteryInfo != null) {
                        G.dv.batteryInfo.bAC = true;
                        G.dv.batteryInfo.bCharging = true;
                        updateInfoBar();
                    }
                    break;
                case 18:
                    if (G.dv.batteryInfo != null) {
                        G.dv.batteryInfo.bAC = false;
                        G.dv.batteryInfo.bCharging = false;
                        updateInfoBar();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //新增支持Str模式的同步处理
    private void processMsgSyncStateStr(SyncStateMessageStr stateMessage) {
        // A string report carries the mode name and the state as sent. Unlike the integer path,
        // there is no playback check, no command mapping and no time filter, so every report is
        // applied.
        String mode = stateMessage.mode;
        int state = stateMessage.state;
        int event = stateMessage.event;
        int time = stateMessage.pasttime;

        // DEBUG
        Log.d("avbngscvx", "processMsgSyncStateStr:-------state----------  " + mode + "     " + event + "    " + time + "    " + state);

        // A working Burst report locks the buttons and shows the taking prompt. A later
        // non-working Burst report releases them and shows the saved prompt.
        if (state == CameraParmeras.CAMERA_STATE_WORKING_STR) {
            if (mode.equals(CameraParmeras.Burst)) {
                setCmdMsgEnable(false);
                isBursting = true;
                grayArea.setVisibility(View.VISIBLE);
                promptTaking();// 正在拍摄
            }
        } else {
            if (mode.equals(CameraParmeras.Burst)) {
                if (isBursting) {
                    isBursting = false;
                    handler.sendEmptyMessage(MSG_HIDE_SAVED);// 拍完给个消失标识
                    promptSaved();
                    setCmdMsgEnable(true); // 拍完可以继续操作
                    grayArea.setVisibility(View.GONE);
                }
            }

        }

        // Every string report dismisses any open mode or setting popup, because the state it was
        // built from may have changed.
        hidePopwinMenu();//移除
        // 切换采集状态
        switchWorkStateStr(mode, state, time);
        // 提示事件发生，暂时采用Toast提示
        if (event > 0 && event < 19 && event != 16) {
            // Uses the same event rules as the integer path, including the index bound on
            // Common.aEventStringRes.
            ToastManager.displayToast(this, Common.aEventStringRes[event]);
        }

        switch (event) {
            case 5:
            case 6:
                G.dv.sdCardInfo = null;
                updateInfoBar();
                break;

            case 17:
                if (G.dv.batteryInfo != null) {
                    G.dv.batteryInfo.bAC = true;
                    G.dv.batteryInfo.bCharging = true;
                    updateInfoBar();
                }
                break;
            case 18:
                if (G.dv.batteryInfo != null) {
                    G.dv.batteryInfo.bAC = false;
                    G.dv.batteryInfo.bCharging = false;
                    updateInfoBar();
                }
                break;
            default:
                break;
        }
    }

    // 复位全屏定时器
    private void resetFullScreenTask() {
        // Removing before posting keeps a single pending hide. The bars are shown now and hidden 5
        // seconds later, unless a touch or an open popup removes the task first.
        Log.d(TAG, "reset FullScreenTask");
        handler.removeCallbacks(fullScreenTask);
        handler.postDelayed(fullScreenTask, 5 * 1000); // 5秒钟

        layoutInfoBar.setVisibility(View.VISIBLE);
        layoutSettingBar.setVisibility(View.VISIBLE);
        layoutCommandBar.setVisibility(View.VISIBLE);
    }

    //切换录像模式和录像状态，是否处于正在录像或者延时拍摄
    private void switchWorkState(int newWorkMode, int newWorkState, int time) {
        // Applies an integer mode and local state. It handles the player for video timelapse,
        // clears the prompt, starts or stops the second timer with the reported elapsed time, and
        // then redraws.
        Log.i(TAG, String.format("switchWorkState,{mode:%d, local_state:%d, time:%d}", newWorkMode,
                newWorkState, time));

        // Local state 5 stops the live view. Any pending connect is cancelled and the player is
        // destroyed by message; initAndStartPlayer also refuses to run in this state.
        if (newWorkState == 5) { // 延时录像中
            handler.removeMessages(MainActivity.MSG_PLAYER_CONNECT);
            handler.sendEmptyMessage(MainActivity.MSG_DESTROY_PLAYER);
            tvPrompt.setText(R.string.recording_timelapse);
            grayArea.setVisibility(View.VISIBLE);
        } else {
            // A queued destroy is cancelled first. Leaving state 5 while still in mode 22 then
            // reconnects after 300 ms, so the destroy and the reconnect cannot both run.
            handler.removeMessages(MainActivity.MSG_DESTROY_PLAYER);
            if (newWorkMode == 22 //现在处于延时录像模式
                    && newWorkState != 5) {//停止延时录像
                handler.sendEmptyMessageDelayed(MainActivity.MSG_PLAYER_CONNECT, 300);
            }
            // The prompt is kept while it shows "saved", because its own 1.5 s hide clears it. It
            // is also kept in mode 10 (burst), so the taking prompt set at burst start survives
            // intermediate reports.
            if (!getString(R.string.saved).equals(tvPrompt.getText().toString())
                    && newWorkMode != 10) {
                grayArea.setVisibility(View.GONE);
                Log.d("avbngscvx", "handleMessage:  --------------2---------  赋空了");
                tvPrompt.setText("");
            }
        }

        // workState is stored before the switch, so the timer and the later redraw see it. The
        // state-to-mode table decides Nomode only when newWorkMode is negative: mode -1 with state
        // 4 leaves Nomode 21, while mode 20 with state 4 gives 20. startSecondTimer keeps a count
        // that is already running, so time only seeds a new timer.
        G.dv.workState = newWorkState;
        switch (newWorkState) {
            case 0:
                startSecondTimer(time);
                G.dv.Nomode = 20;
                break;
            case 1:
                startSecondTimer(time);
                G.dv.Nomode = 11;
                break;
            case 2:
                startSecondTimer(time);
                G.dv.Nomode = 1;
                break;
            case 4:
                startSecondTimer(time);
                G.dv.Nomode = 21;
                break;
            case 5:
                startSecondTimer(time);
                G.dv.Nomode = 22;
                break;

            default:
                stopSecondTimer();
                break;
        }

        if (newWorkMode >= 0) {
            G.dv.Nomode = newWorkMode;
        }

        updateUIByModeAndWorkState();
    }

    private void switchWorkStateStr(String newWorkMode, int newWorkState, int time) {
        // The mode is stored first because the timer choice below and every update method read
        // G.dv.Strmode.
        G.dv.Strmode = newWorkMode;
        Log.d("abcdef", "processMsgSyncStateStr:  --------------------   2");
        // Only VideoLapse while working drops the player, and ending it reconnects after 300 ms.
        // This mirrors state 5 in the integer path.
        if (newWorkState == CameraParmeras.CAMERA_STATE_WORKING_STR && newWorkMode.equals(CameraParmeras.VideoLapse)) {
            Log.d("avbngscvx", "processMsgSyncStateStr:  --------------------   正在延时摄影");
            handler.removeMessages(MainActivity.MSG_PLAYER_CONNECT);
            handler.sendEmptyMessage(MainActivity.MSG_DESTROY_PLAYER);
            tvPrompt.setText(R.string.recording_timelapse);
            tvPrompt.setVisibility(View.VISIBLE);

            grayArea.setVisibility(View.VISIBLE);
        } else {
            handler.removeMessages(MainActivity.MSG_DESTROY_PLAYER);
            if (newWorkState == CameraParmeras.CAMERA_STATE_WORKING_END && newWorkMode.equals(CameraParmeras.VideoLapse)) {//延时摄影已停止
                handler.sendEmptyMessageDelayed(MainActivity.MSG_PLAYER_CONNECT, 300);
                Log.d("avbngscvx", "processMsgSyncStateStr:  --------------------   已经停止延时摄影");
            }
            // 此处判断，只是为了不把动作完成的提示文字清空。
            if (!getString(R.string.saved).equals(tvPrompt.getText().toString())) {
                if (newWorkMode.equals(CameraParmeras.Burst) && newWorkState == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    grayArea.setVisibility(View.GONE);
                    Log.d("avbngscvx", "handleMessage:  --------------1---------  赋空了");
                    tvPrompt.setText("");
                } else {
                    grayArea.setVisibility(View.GONE);
                    Log.d("avbngscvx", "handleMessage:  --------------0---------  赋空了");
                    tvPrompt.setText("");
                }
            }
        }


        // The second timer runs only while working in one of the listed modes. NormalPhoto, Burst
        // or any idle state stop it.
        G.dv.workStateStr = newWorkState;
        if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
            if (G.dv.Strmode.equals(CameraParmeras.NormalVideo)
                    || G.dv.Strmode.equals(CameraParmeras.CarMode)
                    || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.SlowRec)
                    || G.dv.Strmode.equals(CameraParmeras.VideoPhoto)) {
                startSecondTimer(time);
            } else stopSecondTimer();
        } else stopSecondTimer();
        updateUIByModeAndWorkState();
    }

    // 设置按钮事件
    private void setButtonListeners() {
        // This runs on first build and after every rotation, because the fragment views are new
        // each time. Each set*Listener call replaces the previous listener on that view.
        layoutSetCapture.setOnClickListener(new CaptureSettingListener());

        ivBrowseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PriviewImageActvity.class);

                intent.putExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_DV);
                startActivity(intent);
            }
        });

        // Opening the mode menu cancels the pending hide, so the bars stay up while it is open.
        // ModeWindowDismissListener redraws and restarts the hide when it closes.
        layoutSetMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(fullScreenTask);

                hidePopwinMenu();//移除

                // 弹出工作模式菜单
                if (CameraParmeras.IsNewAPP) {
                    mWindow = new PopupWindowWorkMode(MainActivity.this, G.dv.Strmode);
                } else {
                    mWindow = new PopupWindowWorkMode(MainActivity.this, G.dv.Nomode);
                }

                mWindow.setOnDismissListener(new ModeWindowDismissListener());

                // Landscape anchors the menu at the right edge of the mode button, 32 px up from
                // the bottom. Portrait places it 32 px from the right, offset by the button's
                // bottom edge.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mWindow.showAtLocation(layoutSetMode, Gravity.RIGHT | Gravity.BOTTOM,
                            (int) layoutSetMode.getX() + layoutSetMode.getWidth(), 32);
                } else {
                    mWindow.showAtLocation(layoutSetMode, Gravity.RIGHT | Gravity.BOTTOM, 32,
                            (int) layoutSetMode.getY() + layoutSetMode.getHeight());
                }
            }
        });

        ivCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SD checks: no info, or state 2 or 3, blocks with no_sd_card. State 1 blocks only
                // while workState is 3, so a running recording on a full card can still be
                // stopped.
                if (G.dv.sdCardInfo == null
                        || 2 == G.dv.sdCardInfo.sdState
                        || 3 == G.dv.sdCardInfo.sdState) {
                    ToastManager.displayToast(MainActivity.this, R.string.no_sd_card);
                } else if (1 == G.dv.sdCardInfo.sdState
                        && 3 == G.dv.workState) {
                    ToastManager.displayToast(MainActivity.this, R.string.sd_full);
                } else {

                    // 防抖
                    setCmdMsgEnable(false);//点击之后禁止再次点击
                    // The buttons come back through the command result (at once, or after 1 s via
                    // MSG_ENABLE_BUTTONS). For a single shot they come back through the delayed
                    // runnable, because processMsgCommand leaves shot codes 2 and 3 alone on
                    // success.
                    if (CameraParmeras.IsNewAPP) {
                        // For a single shot, the saved prompt is timed locally, one second after
                        // sending, instead of waiting for the command result.
                        if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto)) { //立即拍摄
                            if (!isPhonging) {
                                isPhonging = true;
                                pressCommandButton();//执行命令

                                promptTaking(); // 正在拍摄

                                // 1秒后弹出已保存提示
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isPhonging = false;
                                        handler.sendEmptyMessage(MSG_HIDE_SAVED);
                                        promptSaved();
                                        setCmdMsgEnable(true); // 拍完可以继续操作
                                    }
                                }, 1000);
                            } else {
                                ToastManager.displayToast(MainActivity.this, getString(R.string.operation_photo));
                            }
                        } else {
                            pressCommandButton();
                        }
                    } else {
                        // Nomode 0 is the integer path's single shot and is handled the same way
                        // as NormalPhoto above.
                        if (G.dv.Nomode == 0) { //立即拍摄
                            if (!isPhonging) {
                                isPhonging = true;
                                pressCommandButton();//执行命令

                                promptTaking(); // 正在拍摄

                                // 1秒后弹出已保存提示
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isPhonging = false;
                                        handler.sendEmptyMessage(MSG_HIDE_SAVED);
                                        promptSaved();
                                        setCmdMsgEnable(true); // 拍完可以继续操作
                                    }
                                }, 1000);
                            } else {
                                ToastManager.displayToast(MainActivity.this, getString(R.string.operation_photo));
                            }
                        } else {
                            pressCommandButton();
                        }
                    }
                }
            }
        });

        //设置界面入口的点击事件
        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each path has its own settings activity.
                if (CameraParmeras.IsNewAPP) {
                    startActivity(new Intent(MainActivity.this, PreferModelActivityStr.class));
                } else {
                    startActivity(new Intent(MainActivity.this, PreferActivity.class));
                }
            }
        });

        // 增加触屏事件，通知OSD显示
        // 直接在控件的OnTouch()中调用本Activity的OnTouchEvent()
        layoutSetMode.setOnTouchListener(new OverlayTouchListener());
        // Child views consume touches before the activity sees them, so each one forwards the
        // touch to onTouchEvent to keep the bars visible. Returning false lets its click listener
        // still fire.
        ivCommand.setOnTouchListener(new OverlayTouchListener());
        ivBrowseFile.setOnTouchListener(new OverlayTouchListener());
        layoutSetCapture.setOnTouchListener(new OverlayTouchListener());
        ivSettings.setOnTouchListener(new OverlayTouchListener());

        // 休眠状态下，遮罩全部操作
        coverOnPowerOff.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch, so while the cover is visible nothing beneath it reacts.
                return true;
            }
        });

        // 电源按键
        ivPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button wakes or sleeps depending on G.dv.isSleeping at click time.
                if (G.dv.isSleeping) {
                    tryWakeup();
                } else {
                    doSleep();
                }
            }
        });
    }

    private void doSleep() {
        // The sleep request goes to the command thread, so it runs after any command still queued
        // there.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                G.dv.sleep();
            }
        });

        // 将DV设为休眠状态以停止本页面的消息处理
        G.dv.isSleeping = true;

        // The flag is set just before this call, so onError and the retry check in
        // initAndStartPlayer see it and do not reconnect after the release.
        destroyPlayer();

        // 停止定时获取DV信息、网络广播监听和同步广播处理
        onStop();
        // onStop just above and onPause here are called directly. They cancel the poll and second
        // timers and unregister the sync and Wi-Fi receivers; onStop also sets workState to 3.
        onPause();
        // Both services are started again in onWakeupSuccess.
        stopService(new Intent(this, MessageService.class));
        stopService(new Intent(this, KeepAliveService.class));

        // Redraws the setting bar so the sleep cover appears when wake/sleep is supported.
        if (CameraParmeras.IsNewAPP) {
            updateSettingBarStr();
        } else {
            updateSettingBar();
        }

        // 禁用唤醒按键一段时间避免重复点击
        ivPower.setClickable(false);
        // The power button stays unclickable for 3 s after sleeping, so a quick second tap cannot
        // send a wake at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivPower.setClickable(true);
            }
        }, 3000);
        ToastManager.displayToast(this, R.string.camera_off);
    }

    private void tryWakeup() {
        // 删除未完成的check任务
        handler.removeMessages(MSG_CHECK_WAKEUP);

        // 通知相机wake
        new Thread() {
            @Override
            public void run() {
                // wakeup blocks, so it runs off the main thread. The pending check was removed
                // above, so a second tap restarts the count.
                G.dv.wakeup();

                // 开始检查唤醒是否成功
                Log.d(TAG, "Wake up Start");
                // Checking starts 3 s after wakeup returns, with arg1 = 1 as the attempt counter.
                Message msg = handler.obtainMessage();
                msg.what = MSG_CHECK_WAKEUP;
                msg.arg1 = 1;
                handler.sendMessageDelayed(msg, 3000);
            }
        }.start();
        ToastManager.displayToast(this, R.string.camera_on);
    }

    private void processMsgCheckWakeup(Message msg) {
        // Each check first schedules the next one 500 ms later, then probes on a new thread.
        // Trace: arg1 1 to 19 each probe, and arg1 20 reports failure without probing. That gives
        // at most 19 probes, from about 3 s to 12 s after the wakeup call.
        final int count = msg.arg1;

        // 每500毫秒检查一次，最多检查20次
        if (count < 20) {
            Message msgAgain = handler.obtainMessage();
            msgAgain.what = MSG_CHECK_WAKEUP;
            msgAgain.arg1 = count + 1;
            handler.sendMessageDelayed(msgAgain, 500);
        } else {
            // 超时提示唤醒失败
            handler.sendEmptyMessage(MSG_WAKEUP_FAILED);
            return;
        }

        // 能获取到LED状态即表示唤醒成功
        new Thread() {
            @Override
            public void run() {
                if (G.dv.getLedState() != null) {
                    // Two overlapping probes can both send success. onWakeupSuccess acts only
                    // while still sleeping, so the second one has no effect.
                    handler.sendEmptyMessage(MSG_WAKEUP_SUCCESS);

                    // 停止后续检查
                    handler.removeMessages(MSG_CHECK_WAKEUP);
                }
            }
        }.start();
    }

    /**
     * Acts only while still marked sleeping. The flag is cleared first, because onStart and
     * onResume skip their work while it is set. They re-create the poll timer and receivers that
     * doSleep removed.
     */
    private synchronized void onWakeupSuccess() {
        if (G.dv.isSleeping) {
            G.dv.isSleeping = false;

            // 根据当前状态重新连接播放器
            handler.sendEmptyMessage(MainActivity.MSG_PLAYER_CONNECT);
            startService(new Intent(this, MessageService.class)); // 启动TCP监听广播
            startService(new Intent(this, KeepAliveService.class)); // 启动Keep Alive服务
            onStart();
            onResume();
            coverOnPowerOff.setVisibility(View.GONE);
        }
    }

    /**
     * Removes any earlier hide, so a previous 1.5 s countdown cannot clear this prompt early. It
     * also removes an immediate MSG_HIDE_SAVED that a caller queued just before.
     */
    private void promptSaved() {
        handler.removeMessages(MSG_HIDE_SAVED);

        tvPrompt.setText(R.string.saved);
        tvPrompt.setVisibility(View.VISIBLE);
        ivSavedSign.setVisibility(View.VISIBLE);
        grayArea.setVisibility(View.VISIBLE);

        handler.sendEmptyMessageDelayed(MSG_HIDE_SAVED, 1500); // 1.5秒后自动隐藏“已保存”
    }

    //设置正在拍摄状况
    private void promptTaking() {
        // 避免之前的隐藏消息提前清除提示
        handler.removeMessages(MSG_HIDE_SAVED);

        // No hide is scheduled here. The taking prompt stays until promptSaved or a state report
        // clears it.
        tvPrompt.setText(R.string.operation_photo);
        tvPrompt.setVisibility(View.VISIBLE);
        ivSavedSign.setVisibility(View.GONE);
        grayArea.setVisibility(View.VISIBLE);
    }

    /**
     * arg1 carries the setter result from a popup thread. 0 means success and refreshes the
     * capture info for the active path. Anything else, including the -1 that PopupWindowTime sends
     * when no setter ran, shows operation_failed.
     */
    private void processMsgSettingChanged(Message msg) {
        if (msg.arg1 == 0) {
            if (CameraParmeras.IsNewAPP) {
                updateSettingBarStr();
            } else {
                updateSettingBar();
            }
        } else {
            ToastManager.displayToast(this, R.string.operation_failed);
        }
    }

    /**
     * Known command error codes map to their own strings, and any other code falls back to
     * operation_failed. Two different codes share error_record_no_space.
     */
    private String commandError2String(int errorCode) {
        int errorStringRes = R.string.operation_failed;

        switch (errorCode) {
            case -1560182784:
                errorStringRes = R.string.error_no_sd;
                break;
            case -1560182783:
                errorStringRes = R.string.error_sd_full;
                break;
            case -1560182782:
                errorStringRes = R.string.error_sd_error;
                break;
            case -1560182781:
                errorStringRes = R.string.error_record_no_space;
                break;
            case -1610579967:
                errorStringRes = R.string.error_record_no_space;
                break;
            case -1560182780:
                errorStringRes = R.string.error_loop_no_space;
                break;
            case -1560182779:
                errorStringRes = R.string.error_snapshot_no_space;
                break;

            case -1560182778:
                errorStringRes = R.string.error_get_channel_state_fail;
                break;
            case -1560182776:
                errorStringRes = R.string.error_start_channel_fail;
                break;
            case -1560182774:
                errorStringRes = R.string.error_snapshot_param_error;
                break;
            case -1560182777:
                errorStringRes = R.string.error_channel_busy;
                break;
            case -1560182775:
                errorStringRes = R.string.error_stop_channel_fail;
                break;
            default:
                break;
        }

        return getString(errorStringRes);
    }

    //拍摄录像的命令是否可用
    private void setCmdMsgEnable(boolean bEnable) {
        // ivPower is not part of this set, so the power button stays usable while a command is in
        // flight.
        ivCommand.setEnabled(bEnable);
        ivSettings.setEnabled(bEnable);
        ivBrowseFile.setEnabled(bEnable);
        layoutSetCapture.setEnabled(bEnable);
        layoutSetMode.setEnabled(bEnable);
    }

    //拍摄录像发送命令后接受消息处理
    private void processMsgCommand(Message msg) {
        // msg.arg1 is the command code that executeCommandAndSendResult sent, and msg.obj is its
        // Common.Result. A returnCode of -1 means failure and re-enables the buttons at once.
        // Otherwise the code decides the sound, the new work state and the timer.
        Common.Result res = (Common.Result) msg.obj;

        if (res.returnCode == -1) {
            // 显示错误提示
            ToastManager.displayToast(this, commandError2String(res.errorCode));
            updateUIByModeAndWorkState();
            setCmdMsgEnable(true); // 有错误则可以继续操作
        } else {
            // 播放提示音
            if (G.dv.prefer.soundPrompt) {
                // Video start, stop and related codes play the record sound, and shot codes 2 and
                // 3 play the shutter sound. Codes 4 to 7 play nothing.
                switch (msg.arg1) {
                    case 0:
                    case 1:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        Utility.playSound(this, R.raw.sound_video_record);
                        break;

                    case 2:
                    case 3:
                        Utility.playSound(this, R.raw.sound_camera_click);
                        break;
                    default:
                        break;
                }
            }

            switch (msg.arg1) {
                case 0:
                case 10:
                case 12:
                case 16:
                case 18: // 开始录像
                    // Start codes set the working state; in the integer path, code 12 then
                    // overrides 0 with 4. startSecondTimer(0) counts from zero only if no timer is
                    // running. The buttons reopen after 1 s, so a second tap cannot follow within
                    // that second.
                    if (CameraParmeras.IsNewAPP) {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                    } else {
                        G.dv.workState = 0;
                    }
                    if (12 == msg.arg1) { // 循环录像
                        if (CameraParmeras.IsNewAPP) {
                            G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                        } else {
                            G.dv.workState = 4;
                        }
                    }
                    startSecondTimer(0);

                    handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                    break;

                case 1:
                case 11:
                case 13:
                case 17:
                case 19: // 停止录像
                    // Stop codes halt the timer, write the idle value and show the saved prompt.
                    stopSecondTimer();
                    if (CameraParmeras.IsNewAPP) {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                    } else {
                        G.dv.workState = 3;
                    }
                    promptSaved();

                    handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                    break;

                case 2:
                case 3:
                    // 单拍、连拍无需处理
                    break;

                case 4: // 开始定时拍摄
                    if (CameraParmeras.IsNewAPP) {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                    } else {
                        G.dv.workState = 1;
                    }
                    startSecondTimer(0);
                    setCmdMsgEnable(true);
                    break;

                case 5: // 停止定时拍摄
                    // Shows "saved" only if at least one interval has passed. 25 s at an interval
                    // of 10 gives 25 / 10 = 2 images; 7 s gives 0 and no prompt. This relies on
                    // timelapseInterval being non-zero.
                    int tTimelapse = 0;
                    if (secondTimer != null) {
                        tTimelapse = secondTimer.time;
                    }
                    int iImageNum = tTimelapse / G.dv.prefer.timelapseInterval;
                    if (iImageNum > 0) {
                        promptSaved();
                    }

                    stopSecondTimer();
                    if (CameraParmeras.IsNewAPP) {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                    } else {
                        G.dv.workState = 3;
                    }
                    setCmdMsgEnable(true);
                    break;

                case 6: // 开始延时拍照
                    if (CameraParmeras.IsNewAPP) {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                    } else {
                        G.dv.workState = 2;
                    }

                    // A timer photo counts down from the configured delay. SecondTimer decrements
                    // the count on each tick in state 2 or TimerPhoto.
                    int nTime = G.dv.prefer.timerCountDown;
                    startSecondTimer(nTime);

                    setCmdMsgEnable(true);
                    break;

                case 7: // 停止延时拍照
                    stopSecondTimer();
                    if (CameraParmeras.IsNewAPP) {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                    } else {
                        G.dv.workState = 3;
                    }
                    setCmdMsgEnable(true);
                    break;

                case 14: // 开始延时录像
                    if (CameraParmeras.IsNewAPP) {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                    } else {
                        G.dv.workState = 5;
                    }
                    startSecondTimer(0);

                    handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                    break;

                case 15: // 停止延时录像
                    stopSecondTimer();
                    if (CameraParmeras.IsNewAPP) {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                    } else {
                        G.dv.workState = 3;
                    }
                    promptSaved();
                    handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                    break;

                default:
                    // Any other code, including the -1 sent when no mode matched, just re-enables
                    // the buttons.
                    setCmdMsgEnable(true);
                    break;
            }

            // UI更新：底部按钮显示
            updateUIByModeAndWorkState();
        }
    }

    // 根据预览分辨率调整播放窗口
    private void resizeSurfaceView(Configuration newConfig) {
        // Landscape fills the parent. Portrait uses the full portrait width and a height of 208 dp
        // (624 px at density 3). Once the player reports a size, the height follows the video's
        // aspect ratio: a 1920x1080 stream on a 1080 px wide screen gives 1080 * 1080 / 1920 = 607
        // px.
        Configuration config = newConfig;
        if (null == config) {
            config = getResources().getConfiguration();
        }

        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surface.setLayoutParams(lp);
        } else {
            if (null == mPortraitDM) {
                // Portrait metrics are captured once, and later portrait calls reuse them.
                mPortraitDM = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(mPortraitDM);
            }

            int tScreenWidth = mPortraitDM.widthPixels;
            int tScreenHeight = mPortraitDM.heightPixels;
            lp.width = tScreenWidth;
            lp.height = (int) (mPortraitDM.density * 208.0f);

            if (player != null) {
                int tVideoHeight = player.getVideoHeight();
                int tVideoWidth = player.getVideoWidth();
                if (tVideoWidth > 0 && tVideoHeight > 0) {
                    lp.height = (int) (tScreenWidth * tVideoHeight * 1.0f / tVideoWidth);

                    Log.d(TAG, String.format("Screen:[%d,%d], Video:[%d,%d], Set Surface:[%d,%d]",
                            tScreenWidth, tScreenHeight, tVideoWidth, tVideoHeight, tScreenWidth,
                            lp.height));
                }
            }

            surface.setLayoutParams(lp);
        }
    }

    private void initAndStartPlayer() {
        // Quick checks on the main thread. The surface check is repeated under lock, because the
        // surface may be destroyed before the thread runs.
        if (!bSurfaceOK || G.dv.workState == 5) {
            Log.d(TAG, "initAndStartPlayer return. !bSurfaceOK || dv.workState == "
                    + "WORK_STATE_VIDEO_TIMELAPSE");
            return;
        }

        // 在新线程中启动播放器
        initPlayerThread = new Thread("initPlayerThread") {
            public void run() {
                Log.d(TAG, "initAndStartPlayer Thread BEGIN: " + Thread.currentThread().getId());

                // Several start threads can exist at once, one per MSG_PLAYER_CONNECT. The lock
                // together with the isPlaying check lets the first thread start the stream while
                // the rest return.
                synchronized (lock) {
                    // 避免多个线程反复启动播放器
                    if (!bSurfaceOK || (player != null && player.isPlaying())) {
                        Log.d(TAG, "!bSurfaceOK or player.isPlaying, skip restart");
                        return;
                    }

                    try {
                        // 创建或重置播放器
                        if (player != null) {
                            Log.d(TAG, "Reset Player");
                            // An existing player is reset and reused. Only the first start creates
                            // one.
                            player.reset();
                        } else {
                            Log.d(TAG, "Create Player");
                            player = new HiCamPlayer();
                        }

                        player.setHiCamPlayerListener(new AhPlayerListener());
                        // The source URL is read again on every start, so a changed URL takes
                        // effect on the next reconnect.
                        player.setDataSource(G.dv.getVideoRtspURL());
                        player.setDisplay(holder);
                        player.prepare();
                        // Waits one second between prepare and start while holding lock, so other
                        // start threads block for that time.
                        Thread.sleep(1000);
                        player.start();

                        // Connect requests queued while starting are dropped once playback begins.
                        handler.removeMessages(MainActivity.MSG_PLAYER_CONNECT);
                        Log.d(TAG, "Player Started");
                    } catch (Exception e) {
                        // Any failure is only logged. The finally block then decides on a retry.
                        e.printStackTrace();
                        Log.e(TAG, "Start Player Exception");
                    } finally {
                        // 启动成功则调整窗口，否则稍后重连
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // This check runs on the UI thread. The surface is resized only
                                // once playback runs, because the portrait height needs the
                                // video's width and height. A failed start schedules another
                                // attempt 1 s later, unless sleeping or in video timelapse.
                                if (player != null && player.isPlaying()) {
                                    resizeSurfaceView(null);
                                } else {
                                    Log.d(TAG, "start player failed, reconnect later");
                                    if (!G.dv.isSleeping && G.dv.workState != 5) {
                                        handler.sendEmptyMessageDelayed(MainActivity.MSG_PLAYER_CONNECT, 1000);
                                    }
                                }
                            }
                        });
                    }

                    Log.d(TAG, "initAndStartPlayer Thread END, tid: " + Thread.currentThread().getId());
                }
            }
        };

        initPlayerThread.start();
    }

    private void destroyPlayer() {
        // Runs on the main thread without taking lock. Clearing the field lets the next start
        // create a fresh player. Pending connects are removed, so the release is not followed
        // straight away by a restart.
        if (player != null) {
            Log.d(TAG, "Destroy Player ---");
            player.release();
            player = null;
            Log.d(TAG, "Destroy Player FINISH");

            handler.removeMessages(MainActivity.MSG_PLAYER_CONNECT);
        }
    }

    // 播放状态监听器
    class AhPlayerListener implements HiCamPlayer.HiCamPlayerStateListener {
        @Override
        public void onStateChange(HiCamPlayer player, HiCamPlayer.HiCamPlayerState newState) {
            // Any state change while not playing schedules a reconnect in 250 ms. MsgHandler
            // removes duplicate MSG_PLAYER_CONNECT messages before starting, so a burst of changes
            // leads to one attempt.
            if (!player.isPlaying()) {
                // 未在播放时尝试重新连接
                handler.sendEmptyMessageDelayed(MainActivity.MSG_PLAYER_CONNECT, 250);
            }
        }

        @Override
        public void onError(HiCamPlayer player, String what, int extra) {
            Log.e(TAG, "player onError " + what);

            // No retry during video timelapse, without a surface, or while sleeping.
            if (G.dv.workState != 5 && bSurfaceOK && !G.dv.isSleeping) {
                // 使用消息处理，避免极端情况下的无限循环
                handler.sendEmptyMessageDelayed(MainActivity.MSG_PLAYER_CONNECT, 500);
            }
        }

        @Override
        public void onASRChange(HiCamPlayer player) {
        }

        @Override
        public void onFinish(HiCamPlayer player) {
            // The end of the stream always schedules a reconnect, without any state check here.
            // initAndStartPlayer's own checks decide whether the reconnect goes ahead.
            handler.sendEmptyMessageDelayed(MainActivity.MSG_PLAYER_CONNECT, 250);
        }

        @Override
        public void onBufferingUpdate(HiCamPlayer player, int percent) {
        }
    }

    // 等待SurfaceView创建完成后再连接播放器
    class SurfaceHolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(TAG, String.format("surfaceChanged:%d,%d", width, height));
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "surfaceCreated");
            // Marked ready before the connect is queued, because initAndStartPlayer returns early
            // while this flag is false.
            bSurfaceOK = true;

            if (player == null || !player.isPlaying()) {
                handler.sendEmptyMessage(MainActivity.MSG_PLAYER_CONNECT);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "surfaceDestroyed");
            // Cleared first, so a start thread that has not yet taken lock sees it and skips. The
            // player is then released because it can no longer draw.
            bSurfaceOK = false;

            // Surface销毁后释放播放器
            destroyPlayer();
        }
    }

    private void findLocalViews() {
        // These views exist once, outside the orientation fragments, so they are looked up only at
        // creation.
        grayArea = findViewById(R.id.grayArea);
        surface = (SurfaceView) findViewById(R.id.surfaceView);
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);

        tvCountDownTime = (TextView) findViewById(R.id.tvCountDownTime);
        ivSavedSign = (ImageView) findViewById(R.id.ivSavedSign);
        ivCountDownBackground = (ImageView) findViewById(R.id.ivCountDownBackground);

        layoutFragLand = (RelativeLayout) findViewById(R.id.layoutFragLand);
        layoutFragPort = (RelativeLayout) findViewById(R.id.layoutFragPort);
    }

    private void findViewsFromFrag(RelativeLayout frag) {
        // Both fragments use the same view ids, so the same lookups serve either orientation.
        tvResolution = (TextView) frag.findViewById(R.id.tvResolution);
        tvCaptureInfo = (TextView) frag.findViewById(R.id.tvCaptureInfo);
        tvStorageAvailable = (TextView) frag.findViewById(R.id.tvStorageAvailable);
        tvRecordTime = (TextView) frag.findViewById(R.id.tvRecordTime);
        ivLoopRecording = (ImageView) frag.findViewById(R.id.ivLoopRecording);

        // “循环录像”标识只在循环录像模式下显示
        if (G.dv.Nomode != 21) {
            // The loop sign is only hidden here, never shown. updateVideoArea shows it while
            // recording in the loop mode.
            ivLoopRecording.setVisibility(View.INVISIBLE);
        }

        ivRecordSign = (ImageView) frag.findViewById(R.id.ivRecordSign);

        ivBatteryCapacity = (ImageView) frag.findViewById(R.id.ivBatteryCapacity);
        ivModeMenu = (ImageView) frag.findViewById(R.id.ivModeMenu);
        ivCaptureType = (ImageView) frag.findViewById(R.id.ivCaptureType);
        ivWifiSignal = (ImageView) frag.findViewById(R.id.ivWifiSignal);
        ivSettings = (ImageView) frag.findViewById(R.id.ivSettings);
        ivBrowseFile = (ImageView) frag.findViewById(R.id.ivBrowseFile);
        ivCommand = (ImageView) frag.findViewById(R.id.ivCommand);

        layoutSetCapture = (RelativeLayout) frag.findViewById(R.id.layoutSetCapture);
        layoutSetMode = (RelativeLayout) frag.findViewById(R.id.layoutSetMode);

        layoutInfoBar = (LinearLayout) frag.findViewById(R.id.layoutInfoBar);
        layoutSettingBar = (RelativeLayout) frag.findViewById(R.id.layoutSettingBar);
        layoutCommandBar = (RelativeLayout) frag.findViewById(R.id.layoutCommandBar);

        pbStorgeUsageVolume = (ProgressBar) frag.findViewById(R.id.pbStorgeUsageVolume);
        coverOnPowerOff = frag.findViewById(R.id.viewCoverOnPowerOff);
        ivPower = (ImageView) frag.findViewById(R.id.ivPower);
    }

    private void startSecondTimer(int time) {
        // A running timer is left alone, so the time argument only seeds a new one.
        if (secondTimer == null) {
            secondTimer = new SecondTimer(time);
            secondTimer.start();
        }
    }

    private void stopSecondTimer() {
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
    }

    //摄影和录像的点击事件
    private void pressCommandButton() {
        // The code stays -1 when no mode matches and is still sent. processMsgCommand's default
        // case then re-enables the buttons.
        int cmd = -1;
        if (CameraParmeras.IsNewAPP) {
            // Each recording mode has a start/stop pair, chosen by whether it is working: normal
            // video 10/11 (0/1 when the type is "34220"), car mode 12/13, video lapse 14/15, video
            // photo 16/17, slow 18/19, timer photo 6/7 and photo lapse 4/5. A single shot is 2 and
            // a burst is 3.
            if (G.dv.Strmode.equals(CameraParmeras.NormalVideo)) {
                if (G.dv.deviceAttr.type.equals("34220")) {
                    if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                        cmd = 1;
                    } else cmd = 0;
                } else {
                    if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                        cmd = 11;
                    } else {
                        cmd = 10;
                    }
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.CarMode)) {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    cmd = 13;
                } else {
                    cmd = 12;
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.VideoLapse)) {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    cmd = 15;
                } else {
                    cmd = 14;
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.VideoPhoto)) {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    cmd = 17;
                } else {
                    cmd = 16;
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.SlowRec)) {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    cmd = 19;
                } else {
                    cmd = 18;
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto)) {
                cmd = 2;
            } else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)) {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    cmd = 7;
                } else {
                    cmd = 6;
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.Burst)) {
                cmd = 3;
            } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)) {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    cmd = 5;
                } else {
                    cmd = 4;
                }
            }
        } else {
            // Integer modes use the same codes, keyed by workState. For example, Nomode 21 with
            // workState 4 or 0 sends 13 and any other state sends 12. Nomode 22 treats 5 or 0 as
            // running.
            switch (G.dv.Nomode) {
                case 0: //单拍
                    cmd = 2;
                    break;

                case 1: //延时拍照
                    if (G.dv.workState == 2) {
                        cmd = 7;
                    } else {
                        cmd = 6;
                    }
                    break;

                case 10: //连拍
                    cmd = 3;
                    break;

                case 11: //定时拍摄
                    if (G.dv.workState == 1) {
                        cmd = 5;
                    } else {
                        cmd = 4;
                    }
                    break;

                case 20://正常录像
                    if (G.dv.deviceAttr.type.equals("34220")) {
                        if (G.dv.workState == 0) {
                            cmd = 1;
                        } else cmd = 0;
                    } else {
                        if (G.dv.workState == 0) {
                            cmd = 11;
                        } else {
                            cmd = 10;
                        }
                    }
                    break;

                case 21: //循环录像
                    if (G.dv.workState == 4 || G.dv.workState == 0) {
                        cmd = 13;
                    } else {
                        cmd = 12;
                    }
                    break;

                case 22: //延时录像
                    if (G.dv.workState == 5 || G.dv.workState == 0) {
                        cmd = 15;
                    } else {
                        cmd = 14;
                    }
                    break;

                case 23:
                    if (G.dv.workState == 0) {
                        cmd = 17;
                    } else {
                        cmd = 16;
                    }
                    break;

                case 24:
                    if (G.dv.workState == 0) {
                        cmd = 19;
                    } else {
                        cmd = 18;
                    }
                    break;

                default:
                    break;
            }
        }

        executeCommandAndSendResult(cmd);
    }

    private void executeCommandAndSendResult(final int cmd) {
        // Runs on the command thread and posts the result back with arg1 = cmd, so
        // processMsgCommand knows which command it is answering.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Common.Result res = G.dv.executeCommand(cmd);
                //将返回结果传给主线程
                Message msg = handler.obtainMessage();
                msg.what = MSG_COMMAND_RESULT;
                msg.arg1 = cmd;
                msg.obj = res;
                handler.sendMessage(msg);
            }
        });
    }

    private void updateInfoBar() {
        // 分辨率
        String tResolutionDesc = G.dv.prefer.videoResolution;
        // Until the preferences have loaded, the resolution text is empty. With supportWorkMode,
        // the text is the per-mode modeConfig value. Otherwise it is the preferred resolution plus
        // the frame rate for video modes, or the field of view with a degree sign for photo modes:
        // "1080P" and "170" give "1080P/170°".
        if (remotePreferLoaded) {
            if (G.dv.supportWorkMode()) {
                String modeResolution = "";

                if (CameraParmeras.IsNewAPP) {
                    if (G.dv.Strmode.equals(CameraParmeras.NormalVideo)) {
                        modeResolution = G.dv.modeConfig.videoNormalResolution;
                    } else if (G.dv.Strmode.equals(CameraParmeras.CarMode)) {
                        modeResolution = G.dv.modeConfig.videoLoopResolution;
                    } else if (G.dv.Strmode.equals(CameraParmeras.VideoLapse)) {
                        modeResolution = G.dv.modeConfig.videoTimelapseResolution;
                    } else if (G.dv.Strmode.equals(CameraParmeras.VideoPhoto)) {
                        modeResolution = G.dv.modeConfig.videoPhotoVideoResolution;
                    } else if (G.dv.Strmode.equals(CameraParmeras.SlowRec)) {
                        modeResolution = G.dv.modeConfig.videoSlowResolution;
                    } else if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto)) {
                        modeResolution = G.dv.modeConfig.photoSingleResolution;
                    } else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)) {
                        modeResolution = G.dv.modeConfig.photoTimerResolution;
                    } else if (G.dv.Strmode.equals(CameraParmeras.Burst)) {
                        modeResolution = G.dv.modeConfig.multiBurstResolution;
                    } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)) {
                        modeResolution = G.dv.modeConfig.multiTimelapseResolution;
                    }

                } else {
                    switch (G.dv.Nomode) {
                        case 0:
                            modeResolution = G.dv.modeConfig.photoSingleResolution;
                            break;

                        case 1:
                            modeResolution = G.dv.modeConfig.photoTimerResolution;
                            break;

                        case 2:
                            modeResolution = G.dv.modeConfig.photoRawResolution;
                            break;

                        case 10:
                            modeResolution = G.dv.modeConfig.multiBurstResolution;
                            break;

                        case 11:
                            modeResolution = G.dv.modeConfig.multiTimelapseResolution;
                            break;

                        case 12:
                            modeResolution = G.dv.modeConfig.multiContinuousResolution;
                            break;

                        case 20:
                            modeResolution = G.dv.modeConfig.videoNormalResolution;
                            break;

                        case 21:
                            modeResolution = G.dv.modeConfig.videoLoopResolution;
                            break;

                        case 22:
                            modeResolution = G.dv.modeConfig.videoTimelapseResolution;
                            break;

                        case 23:
                            modeResolution = G.dv.modeConfig.videoPhotoVideoResolution;
                            break;

                        case 24:
                            modeResolution = G.dv.modeConfig.videoSlowResolution;
                            break;

                        default:
                            break;
                    }
                }

                // A mode without a matching branch leaves modeResolution empty.
                tvResolution.setText(modeResolution);
            } else if (CameraParmeras.IsNewAPP) {
                if (G.dv.Strmode.equals(CameraParmeras.NormalVideo) || G.dv.Strmode.equals(CameraParmeras.CarMode) || G.dv.Strmode.equals(CameraParmeras.VideoLapse)) {
                    tvResolution.setText(String.format("%s/%s", tResolutionDesc, G.dv.prefer.frameRate));
                } else if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto) || G.dv.Strmode.equals(CameraParmeras.TimerPhoto) || G.dv.Strmode.equals(CameraParmeras.Burst) || G.dv.Strmode.equals(CameraParmeras.PhotoLapse)) {
                    tvResolution.setText(String.format("%s/%s°", tResolutionDesc, G.dv.prefer.fieldOfView));
                }
            } else {
                switch (G.dv.Nomode) {
                    case 0:
                    case 1:
                    case 10:
                    case 11:
                        tvResolution.setText(String.format("%s/%s°", tResolutionDesc, G.dv.prefer.fieldOfView));
                        break;

                    case 20:
                    case 21:
                    case 22:
                        tvResolution.setText(String.format("%s/%s", tResolutionDesc, G.dv.prefer.frameRate));
                        break;

                    default:
                        break;
                }
            }
        } else {
            tvResolution.setText("");
        }

        // 电池电量
        if (G.dv.batteryInfo == null) {
            // With no battery info yet, the icon is cleared.
            ivBatteryCapacity.setImageBitmap(null); // 无电量显示
        } else if (G.dv.batteryInfo.bCharging) {
            ivBatteryCapacity.setImageResource(R.drawable.animation_charging); // 充电中
            // The cast relies on animation_charging being an AnimationDrawable. The animation
            // restarts on every redraw while charging.
            AnimationDrawable ad = (AnimationDrawable) ivBatteryCapacity.getDrawable();
            ad.start();
        } else if (G.dv.batteryInfo.bAC) {
            ivBatteryCapacity.setImageResource(R.drawable.top_icon_battery_5); // 电量充满显示
        } else {
            ivBatteryCapacity.setImageResource(R.drawable.level_battery);
            // level_battery picks its image from the level passed here.
            ivBatteryCapacity.setImageLevel(G.dv.batteryInfo.capactiy); // 剩余电量
        }

        // SD卡存储空间
        if (G.dv.sdCardInfo != null
                && (G.dv.sdCardInfo.sdState == 0 || G.dv.sdCardInfo.sdState == 1)
                && G.dv.sdCardInfo.total > 0
                && G.dv.sdCardInfo.used >= 0) {
            // Shown only for SD state 0 or 1 with a positive total. Used and total are divided by
            // 1000 for display: used 12500 and total 32000 show "12.5G/32.0G" and a progress of
            // 12500 out of 32000.
            pbStorgeUsageVolume.setVisibility(View.VISIBLE);
            tvStorageAvailable.setVisibility(View.VISIBLE);
            pbStorgeUsageVolume.setMax(G.dv.sdCardInfo.total);
            pbStorgeUsageVolume.setProgress(G.dv.sdCardInfo.used);
            tvStorageAvailable.setText(
                    String.format("%.1fG/%.1fG", G.dv.sdCardInfo.used / 1000.0f, G.dv.sdCardInfo.total / 1000.0f));
        } else {
            pbStorgeUsageVolume.setVisibility(View.INVISIBLE); // 无可用SD卡时不显示
            tvStorageAvailable.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void updateSettingBar() {
        // 设置按钮的可见性
        if (3 == G.dv.workState) {
            // The settings button and the capture-setting row are usable only in state 3.
            ivSettings.setVisibility(View.VISIBLE);
            layoutSetCapture.setEnabled(true);
        } else {
            ivSettings.setVisibility(View.INVISIBLE);
            layoutSetCapture.setEnabled(false);
        }

        // Every branch leaves ivPower invisible; only coverOnPowerOff changes. The cover becomes
        // visible while sleeping when wake/sleep is supported, and its touch listener then
        // swallows all input.
        if (G.dv.supportWakeSleep()) {
            if (G.dv.isSleeping) {
                ivPower.setVisibility(View.INVISIBLE);
                coverOnPowerOff.setVisibility(View.VISIBLE);
            } else if (isShowOverlay && G.dv.workState == 3) {
                ivPower.setVisibility(View.INVISIBLE);
                coverOnPowerOff.setVisibility(View.INVISIBLE);
            } else {
                ivPower.setVisibility(View.INVISIBLE);
                coverOnPowerOff.setVisibility(View.INVISIBLE);
            }
        } else {
            ivPower.setVisibility(View.INVISIBLE);
            coverOnPowerOff.setVisibility(View.INVISIBLE);
        }

        Log.e("updateInfoBar", "mode=" + G.dv.Nomode);
        // 拍摄模式
        switch (G.dv.Nomode) {
            // The capture row is shown only for modes 1, 10, 11 and 22, each with an icon level
            // equal to its mode number and its own info text. The other listed modes hide the row,
            // and unknown modes leave it as it was.
            case 0:
                layoutSetCapture.setVisibility(View.GONE); //单拍不显示设置内容
                break;

            case 1:
                layoutSetCapture.setVisibility(View.VISIBLE);//延时拍照
                ivCaptureType.setImageLevel(1);
                tvCaptureInfo.setText(getString(R.string.format_timer, G.dv.prefer.timerCountDown));
                break;

            case 10:
                layoutSetCapture.setVisibility(View.VISIBLE);//连拍
                ivCaptureType.setImageLevel(10);
                tvCaptureInfo.setText(getString(R.string.format_burst_rate, G.dv.prefer.burstCount));
                break;

            case 11:
                layoutSetCapture.setVisibility(View.VISIBLE);//定时拍摄
                ivCaptureType.setImageLevel(11);
                tvCaptureInfo.setText(getString(
                        R.string.format_timelpase, G.dv.prefer.timelapseInterval));
                break;

            case 20:
                layoutSetCapture.setVisibility(View.GONE);//普通视频不显示设置按钮
                break;

            case 21:
                layoutSetCapture.setVisibility(View.GONE);
                break;

            case 22:
                layoutSetCapture.setVisibility(View.VISIBLE);//延时录像
                ivCaptureType.setImageLevel(22);
                // A recordTimelapse of 0 or less is shown as "0.5". For example, 0 shows "0.5" and
                // 5 shows "5".
                String strRecTimelapse = "0.5";
                if (G.dv.prefer.recordTimelapse > 0)
                    strRecTimelapse = Integer.toString(G.dv.prefer.recordTimelapse);
                tvCaptureInfo.setText(getString(R.string.format_recordtimelapse, strRecTimelapse));
                break;

            case 23:
                layoutSetCapture.setVisibility(View.GONE);
                break;


            case 24:
                layoutSetCapture.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @SuppressLint("StringFormatMatches")
    private void updateSettingBarStr() {
        // 设置按钮的可见性
        if (CameraParmeras.CAMERA_STATE_WORKING_END == G.dv.workStateStr) {
            // Settings are usable only while workStateStr equals CAMERA_STATE_WORKING_END.
            ivSettings.setVisibility(View.VISIBLE);
            layoutSetCapture.setEnabled(true);
        } else {
            ivSettings.setVisibility(View.INVISIBLE);
            layoutSetCapture.setEnabled(false);
        }

        // Same visibility rule as updateSettingBar, keyed on CAMERA_STATE_WORKING_END instead of
        // 3.
        if (G.dv.supportWakeSleep()) {
            if (G.dv.isSleeping) {
                ivPower.setVisibility(View.INVISIBLE);
                coverOnPowerOff.setVisibility(View.VISIBLE);
            } else if (isShowOverlay && G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END) {
                ivPower.setVisibility(View.INVISIBLE);
                coverOnPowerOff.setVisibility(View.INVISIBLE);
            } else {
                ivPower.setVisibility(View.INVISIBLE);
                coverOnPowerOff.setVisibility(View.INVISIBLE);
            }
        } else {
            ivPower.setVisibility(View.INVISIBLE);
            coverOnPowerOff.setVisibility(View.INVISIBLE);
        }


        // 拍摄模式

        if (G.dv.Strmode.equals(CameraParmeras.NormalVideo)
                || G.dv.Strmode.equals(CameraParmeras.CarMode)
                || G.dv.Strmode.equals(CameraParmeras.VideoPhoto)
                || G.dv.Strmode.equals(CameraParmeras.SlowRec)
                || G.dv.Strmode.equals(CameraParmeras.NormalPhoto)) {
            layoutSetCapture.setVisibility(View.GONE);
        } else if (G.dv.Strmode.equals(CameraParmeras.VideoLapse)) {
            // For the four modes that have a setting popup, the icon resource is looked up by the
            // name "ic_image_" plus the lowercased mode string, so each such mode needs a drawable
            // with that name.
            layoutSetCapture.setVisibility(View.VISIBLE);
            ivCaptureType.setImageResource(this.getResources().getIdentifier("ic_image_" + G.dv.Strmode.toLowerCase(), "drawable", this.getPackageName()));
            String strRecTimelapse = "0.5";
            if (G.dv.prefer.recordTimelapse > 0) {
                strRecTimelapse = Integer.toString(G.dv.prefer.recordTimelapse);
            }
            tvCaptureInfo.setText(getString(R.string.format_recordtimelapse, strRecTimelapse));
        } else if (G.dv.Strmode.equals(CameraParmeras.Burst)) {
            layoutSetCapture.setVisibility(View.VISIBLE);
            ivCaptureType.setImageResource(this.getResources().getIdentifier("ic_image_" + G.dv.Strmode.toLowerCase(), "drawable", this.getPackageName()));
            tvCaptureInfo.setText(getString(R.string.format_burst_rate, G.dv.prefer.burstCount));
        } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)) {
            layoutSetCapture.setVisibility(View.VISIBLE);
            ivCaptureType.setImageResource(this.getResources().getIdentifier("ic_image_" + G.dv.Strmode.toLowerCase(), "drawable", this.getPackageName()));
            tvCaptureInfo.setText(getString(R.string.format_timelpase, G.dv.prefer.timelapseInterval));
        } else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)) {
            layoutSetCapture.setVisibility(View.VISIBLE);//延时拍照
            ivCaptureType.setImageResource(this.getResources().getIdentifier("ic_image_" + G.dv.Strmode.toLowerCase(), "drawable", this.getPackageName()));
            tvCaptureInfo.setText(getString(R.string.format_timer, G.dv.prefer.timerCountDown));
        }
    }

    //显示底部图片
    private void updateCommandBar() {
        // The browse and mode buttons hide while anything runs, so the mode cannot change in the
        // middle of a capture.
        if (3 == G.dv.workState) {
            ivBrowseFile.setVisibility(View.VISIBLE);
            layoutSetMode.setVisibility(View.VISIBLE);
        } else {
            ivBrowseFile.setVisibility(View.INVISIBLE);
            layoutSetMode.setVisibility(View.INVISIBLE);
        }

        // ivModeMenu's image level equals the integer mode number.
        ivModeMenu.setImageLevel(G.dv.Nomode);

        // 采集按钮文字和背景
        switch (G.dv.Nomode) {
            case 0:
                ivCommand.setImageResource(R.drawable.selector_capture);
                break;

            case 1:
                if (G.dv.workState == 2) {
                    ivCommand.setImageResource(R.drawable.selector_capture_stop);
                } else {
                    ivCommand.setImageResource(R.drawable.selector_capture);
                }
                break;

            case 10:
                ivCommand.setImageResource(R.drawable.selector_capture);
                break;

            case 11:
                if (G.dv.workState == 1) {
                    ivCommand.setImageResource(R.drawable.selector_capture_stop);
                } else {
                    ivCommand.setImageResource(R.drawable.selector_capture);
                }
                break;

            case 12:
                ivCommand.setImageResource(R.drawable.selector_capture);
                break;

            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                // States 0, 4 and 5 all count as recording for the record button in every video
                // mode.
                if (G.dv.workState == 0
                        || G.dv.workState == 5
                        || G.dv.workState == 4) {
                    ivCommand.setImageResource(R.drawable.selector_record_stop);
                } else {
                    ivCommand.setImageResource(R.drawable.selector_record_start);
                }
                break;

            default:
                break;
        }
    }

    private void updateCommandBarStr() {
        // In the string path, the browse and mode buttons are always shown, whatever the work
        // state.
        ivBrowseFile.setVisibility(View.VISIBLE);
        layoutSetMode.setVisibility(View.VISIBLE);


        if (G.dv.Strmode.equals(CameraParmeras.NormalVideo)
                || G.dv.Strmode.equals(CameraParmeras.CarMode)
                || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                || G.dv.Strmode.equals(CameraParmeras.VideoPhoto)
                || G.dv.Strmode.equals(CameraParmeras.SlowRec)) {
            ivModeMenu.setImageResource(this.getResources().getIdentifier("ic_image_" + G.dv.Strmode.toLowerCase(), "drawable", this.getPackageName()));
            if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                ivCommand.setImageResource(R.drawable.selector_record_stop);
            } else {
                ivCommand.setImageResource(R.drawable.selector_record_start);
            }
        } else if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto)) {
            ivCommand.setImageResource(R.drawable.selector_capture);
        } else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)) {
            if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                ivCommand.setImageResource(R.drawable.selector_capture_stop);
            } else {
                ivCommand.setImageResource(R.drawable.selector_capture);
            }
        } else if (G.dv.Strmode.equals(CameraParmeras.Burst)) {
            ivCommand.setImageResource(R.drawable.selector_capture);
        } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)) {
            if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                ivCommand.setImageResource(R.drawable.selector_capture_stop);
            } else {
                ivCommand.setImageResource(R.drawable.selector_capture);
            }
        }
        // The mode icon is set at the end for every mode, using the same ic_image_ name rule.
        ivModeMenu.setImageResource(this.getResources().getIdentifier("ic_image_" + G.dv.Strmode.toLowerCase(), "drawable", this.getPackageName()));
    }

    private void updateVideoArea() {
        if (CameraParmeras.IsNewAPP) {
            // Working video modes show the record sign and time, plus the loop sign for
            // VideoLapse. Working photo modes show only the time, which is hidden for Burst. When
            // idle, everything is hidden.
            if (G.dv.Strmode.equals(CameraParmeras.NormalVideo)
                    || G.dv.Strmode.equals(CameraParmeras.CarMode)
                    || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.VideoPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.SlowRec)) {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END) {
                    hideAllVideoOSD();
                } else {
                    tvCountDownTime.setVisibility(View.INVISIBLE);
                    ivCountDownBackground.setVisibility(View.INVISIBLE);
                    ivRecordSign.setVisibility(View.VISIBLE);
                    tvRecordTime.setVisibility(View.VISIBLE);
                    if (G.dv.Strmode.equals(CameraParmeras.VideoLapse)) {
                        ivLoopRecording.setVisibility(View.VISIBLE);
                    }
                    if (G.dv.Strmode.equals(CameraParmeras.Burst)) {
                        tvRecordTime.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.Burst)
                    || G.dv.Strmode.equals(CameraParmeras.PhotoLapse)) {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END) {
                    hideAllVideoOSD();
                } else {
                    tvCountDownTime.setVisibility(View.INVISIBLE);
                    ivCountDownBackground.setVisibility(View.INVISIBLE);
                    ivRecordSign.setVisibility(View.GONE);
                    ivLoopRecording.setVisibility(View.GONE);
                    if (G.dv.Strmode.equals(CameraParmeras.Burst)) {
                        tvRecordTime.setVisibility(View.INVISIBLE);
                    } else
                        tvRecordTime.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // 根据当前模式和状态显示视频区域的OSD
            switch (G.dv.Nomode) {
                // Single shot and burst show no video OSD.
                case 0:
                case 10:
                    hideAllVideoOSD();
                    break;

                case 1:
                    // Mode 1 while counting down (state 2) shows the countdown instead of the
                    // record time.
                    if (G.dv.workState == 2) {
                        tvCountDownTime.setVisibility(View.VISIBLE);
                        ivCountDownBackground.setVisibility(View.VISIBLE);
                        ivLoopRecording.setVisibility(View.GONE);
                        ivRecordSign.setVisibility(View.INVISIBLE);
                        tvRecordTime.setVisibility(View.INVISIBLE);
                    } else {
                        hideAllVideoOSD();
                    }
                    break;

                case 11:
                    if (G.dv.workState == 1) {
                        tvCountDownTime.setVisibility(View.INVISIBLE);
                        ivCountDownBackground.setVisibility(View.INVISIBLE);
                        ivRecordSign.setVisibility(View.GONE);
                        ivLoopRecording.setVisibility(View.GONE);
                        tvRecordTime.setVisibility(View.VISIBLE);
                    } else {
                        hideAllVideoOSD();
                    }
                    break;

                case 12:
                    hideAllVideoOSD();
                    break;

                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    // Recording in any video mode shows the sign and the time; only mode 21 adds
                    // the loop sign.
                    if (G.dv.workState == 0
                            || G.dv.workState == 5
                            || G.dv.workState == 4) {
                        tvCountDownTime.setVisibility(View.INVISIBLE);
                        ivCountDownBackground.setVisibility(View.INVISIBLE);
                        ivRecordSign.setVisibility(View.VISIBLE);
                        tvRecordTime.setVisibility(View.VISIBLE);
                        if (G.dv.Nomode == 21) {
                            ivLoopRecording.setVisibility(View.VISIBLE);
                        }
                    } else {
                        hideAllVideoOSD();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void findIncludedViews() {
        // Reads the current configuration to choose the fragment, then binds every control field
        // to that fragment.
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutFragPort.setVisibility(View.GONE);
            layoutFragLand.setVisibility(View.VISIBLE);
            findViewsFromFrag(layoutFragLand);
        } else {
            layoutFragLand.setVisibility(View.GONE);
            layoutFragPort.setVisibility(View.VISIBLE);
            findViewsFromFrag(layoutFragPort);
        }
    }

    private void updateUIByModeAndWorkState() {
        // Draws the info bar first, then the command and setting bars for the active path, then
        // the video area OSD. Each step reads the G.dv fields directly.
        updateInfoBar();
        if (CameraParmeras.IsNewAPP) {
            updateCommandBarStr();
            updateSettingBarStr();
        } else {
            updateCommandBar();
            updateSettingBar();
        }
        updateVideoArea();
    }

    // 将Surface刷成黑色
    private void setSurfaceBlack() {
        // Draws only while the surface exists. lockCanvas can still return null, in which case
        // nothing is drawn.
        if (this.bSurfaceOK) {
            SurfaceHolder sfh = surface.getHolder();

            Canvas canvas = sfh.lockCanvas();
            if (canvas != null) {
                canvas.drawARGB(255, 0, 0, 0);
                sfh.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void hideAllVideoOSD() {
        ivRecordSign.setVisibility(View.INVISIBLE);
        tvRecordTime.setVisibility(View.INVISIBLE);
        ivLoopRecording.setVisibility(View.GONE);

        ivCountDownBackground.setVisibility(View.INVISIBLE);
        tvCountDownTime.setVisibility(View.INVISIBLE);
    }

    private void hidePopwinMenu() {
        // Dismissing runs the popup's dismiss listener, which redraws or restarts the hide timer.
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls finish, and the event still goes on to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Log.d(TAG, "KeyEvent.KEYCODE_BACK4");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN shows the bars and removes every pending hide, including copies queued by earlier
        // UPs. UP schedules a hide 5 s later. Returning true is what keeps UP events arriving
        // after a DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://用户手指按在屏幕上
                isShowOverlay = true;
                handler.removeCallbacks(fullScreenTask);

                // Down事件一律刷新OSD
                layoutInfoBar.setVisibility(View.VISIBLE);
                layoutSettingBar.setVisibility(View.VISIBLE);
                layoutCommandBar.setVisibility(View.VISIBLE);
                if (CameraParmeras.IsNewAPP) {
                    updateSettingBarStr();
                } else {
                    updateSettingBar();
                }

                if (CameraParmeras.IsNewAPP) {
                    updateCommandBarStr();
                } else {
                    updateCommandBar();
                }
                updateInfoBar();

                break;
            case MotionEvent.ACTION_UP://用户手指离开屏幕的一刹那
                // 触发OSD自动隐藏的定时器
                handler.postDelayed(fullScreenTask, 5 * 1000); // 5秒钟

                break;
            default:
                break;
        }

        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel event) {
        // Runs on the main thread, as the subscription requests. Type 0 asks for a full redraw,
        // and other types are ignored.
        switch (event.getMESSAGE_TYPE()) {
            case 0:
                updateUIByModeAndWorkState();
                break;
            default:
                break;
        }
    }

    // 将控件的触摸事件转交给Activity处理，用于刷新OSD
    class OverlayTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false so the child still handles the touch and its click fires.
            onTouchEvent(event);
            return false;
        }
    }

    // 隐藏OSD
    class FullScreenTask implements Runnable {
        public void run() {
            // Marks the bars as hidden, so a rotation keeps them hidden, and hides the power
            // button as well.
            Log.d(TAG, "Set FullScreen");
            isShowOverlay = false;
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutSettingBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
            ivPower.setVisibility(View.INVISIBLE);
        }
    }

    class ModeWindowDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            Log.d(TAG, "Mode Window onDismiss()");
            // Does a full redraw after a mode change, then restarts the hide that the menu
            // cancelled when it opened.
            updateUIByModeAndWorkState();
            updateInfoBar();
            resetFullScreenTask();
        }
    }

    //连拍设置
    class PopupWindowBurst extends PopupWindow {
        /**
         * Rows and marks share indexes. Row tags hold the photo count, from 2 to 30.
         */
        private LinearLayout[] layoutBurstRows; // 连拍选项布局
        private ImageView[] ivSelectedMarks; // 选中标记
        private String[] values;

        @SuppressLint("InflateParams")
        public PopupWindowBurst(Context context, final int burstTime, int burstCount) {
            super(LayoutInflater.from(context).inflate(R.layout.menu_burst, null),
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            View contentView = getContentView();
            // 加载布局
            layoutBurstRows = new LinearLayout[8];
            ivSelectedMarks = new ImageView[8];
            layoutBurstRows[0] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_2);
            layoutBurstRows[1] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_3);
            layoutBurstRows[2] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_5);
            layoutBurstRows[3] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_10);
            layoutBurstRows[4] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_15);
            layoutBurstRows[5] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_20);
            layoutBurstRows[6] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_25);
            layoutBurstRows[7] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_30);

            layoutBurstRows[0].setTag(2);
            layoutBurstRows[1].setTag(3);
            layoutBurstRows[2].setTag(5);
            layoutBurstRows[3].setTag(10);
            layoutBurstRows[4].setTag(15);
            layoutBurstRows[5].setTag(20);
            layoutBurstRows[6].setTag(25);
            layoutBurstRows[7].setTag(30);


            layoutBurstRows[1] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_3);
            layoutBurstRows[2] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_5);
            layoutBurstRows[3] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_10);
            layoutBurstRows[4] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_15);
            layoutBurstRows[5] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_20);
            layoutBurstRows[6] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_25);
            layoutBurstRows[7] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_30);
            ivSelectedMarks[0] = (ImageView) contentView.findViewById(R.id.ivBurst12Selected);
            ivSelectedMarks[1] = (ImageView) contentView.findViewById(R.id.ivBurst13Selected);
            ivSelectedMarks[2] = (ImageView) contentView.findViewById(R.id.ivBurst15Selected);
            ivSelectedMarks[3] = (ImageView) contentView.findViewById(R.id.ivBurst110Selected);
            ivSelectedMarks[4] = (ImageView) contentView.findViewById(R.id.ivBurst115Selected);
            ivSelectedMarks[5] = (ImageView) contentView.findViewById(R.id.ivBurst120Selected);
            ivSelectedMarks[6] = (ImageView) contentView.findViewById(R.id.ivBurst125Selected);
            ivSelectedMarks[7] = (ImageView) contentView.findViewById(R.id.ivBurst130Selected);


            // 根据设备支持的取值显示对应选项
            new Thread() {
                public void run() {
                    // Runs on a new thread. A row becomes visible when its tag equals a listed
                    // value with "Photos" removed: "3Photos,10Photos" shows the rows tagged 3 and
                    // 10. Other rows keep their layout visibility.
                    String v = G.dv.modeConfig.multiBurstRateValues;
                    if (v != null) {
                        values = v.split(",");
                        for (String s : values) {
                            for (LinearLayout layout : layoutBurstRows) {
                                if (Integer.valueOf(s.replace("Photos", "")) == (int) layout.getTag()) {
                                    layout.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                    }
                }
            }.start();


            setOutsideTouchable(true);
            setTouchable(true);
            this.setBackgroundDrawable(new ColorDrawable(0));

            // 显示当前选中的项
            int iSelectIndex = 0;
            // Picks the row for the current setting from burstTime 1 and burstCount. An unmatched
            // pair marks the first row, count 2.
            if (burstTime == 1 && burstCount == 2)
                iSelectIndex = 0;
            if (burstTime == 1 && burstCount == 3)
                iSelectIndex = 1;
            else if (burstTime == 1 && burstCount == 5)
                iSelectIndex = 2;
            else if (burstTime == 1 && burstCount == 10)
                iSelectIndex = 3;
            else if (burstTime == 1 && burstCount == 15)
                iSelectIndex = 4;
            else if (burstTime == 1 && burstCount == 20)
                iSelectIndex = 5;
            else if (burstTime == 1 && burstCount == 25)
                iSelectIndex = 6;
            else if (burstTime == 1 && burstCount == 30)
                iSelectIndex = 7;

            ivSelectedMarks[iSelectIndex].setVisibility(View.VISIBLE);

            // 设置点击事件
            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row fixes burstTime 1 and its own count. An unknown view keeps the
                    // current values, so nothing is sent.
                    final int selectedTime;
                    final int selectedCount;

                    switch (v.getId()) {
                        case R.id.layoutRowBurst_1_2:
                            selectedTime = 1;
                            selectedCount = 2;
                            break;

                        case R.id.layoutRowBurst_1_3:
                            selectedTime = 1;
                            selectedCount = 3;
                            break;

                        case R.id.layoutRowBurst_1_5:
                            selectedTime = 1;
                            selectedCount = 5;
                            break;

                        case R.id.layoutRowBurst_1_10:
                            selectedTime = 1;
                            selectedCount = 10;
                            break;

                        case R.id.layoutRowBurst_1_15:
                            selectedTime = 1;
                            selectedCount = 15;
                            break;

                        case R.id.layoutRowBurst_1_20:
                            selectedTime = 1;
                            selectedCount = 20;
                            break;

                        case R.id.layoutRowBurst_1_25:
                            selectedTime = 1;
                            selectedCount = 25;
                            break;

                        case R.id.layoutRowBurst_1_30:
                            selectedTime = 1;
                            selectedCount = 30;
                            break;


                        default:
                            selectedTime = G.dv.prefer.burstTime;
                            selectedCount = G.dv.prefer.burstCount;
                            break;
                    }

                    // Only a changed choice is sent. The setter runs off the main thread, stores
                    // the new values only when it returns 0, and reports the result through
                    // MSG_SETTING_CHANGED.
                    if (selectedTime != G.dv.prefer.burstTime || selectedCount != G.dv.prefer.burstCount) {
                        // 网络访问不应该放在UI线程中
                        new Thread() {
                            @Override
                            public void run() {
                                int result = G.dv.setBurstInfo(selectedTime, selectedCount);
                                if (result == 0) {
                                    G.dv.prefer.burstTime = selectedTime;
                                    G.dv.prefer.burstCount = selectedCount;
                                }

                                Message msg = handler.obtainMessage();
                                msg.what = MSG_SETTING_CHANGED;
                                msg.arg1 = result;
                                handler.sendMessage(msg);
                            }
                        }.start();

                        PopupWindowBurst.this.dismiss();
                    } else {
                        PopupWindowBurst.this.dismiss();
                    }
                }
            };

            for (int i = 0; i < layoutBurstRows.length; i++) {
                layoutBurstRows[i].setOnClickListener(ocl);
            }
        }
    }

    //时间的选择
    class PopupWindowTime extends PopupWindow {
        /**
         * Rows and marks share indexes. Tags and map keys hold seconds, from 1 to 60.
         */
        private LinearLayout[] layoutTimeRows;
        private ImageView[] ivSelectedMarks;
        private String v;
        private String[] values;
        private TreeMap<String, Integer> map;

        @SuppressLint("InflateParams")
        public PopupWindowTime(Context context, final int time) {
            super(LayoutInflater.from(context).inflate(R.layout.menu_time, null),
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            View contentView = getContentView();
            // 加载布局
            layoutTimeRows = new LinearLayout[8];
            ivSelectedMarks = new ImageView[8];
            // Maps a time in seconds, as a string, to its row index. The time passed in must be
            // one of these eight keys so its mark can be found.
            map = new TreeMap<String, Integer>();
            // 时间值到选项下标的映射
            map.put("1", 0);
            map.put("3", 1);
            map.put("5", 2);
            map.put("10", 3);
            map.put("15", 4);
            map.put("30", 5);
            map.put("45", 6);
            map.put("60", 7);
            layoutTimeRows[0] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_1);
            layoutTimeRows[1] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_3);
            layoutTimeRows[2] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_5);
            layoutTimeRows[3] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_10);
            layoutTimeRows[4] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_15);
            layoutTimeRows[5] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_30);
            layoutTimeRows[6] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_45);
            layoutTimeRows[7] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_60);
            layoutTimeRows[0].setTag(1);
            layoutTimeRows[1].setTag(3);
            layoutTimeRows[2].setTag(5);
            layoutTimeRows[3].setTag(10);
            layoutTimeRows[4].setTag(15);
            layoutTimeRows[5].setTag(30);
            layoutTimeRows[6].setTag(45);
            layoutTimeRows[7].setTag(60);
            ivSelectedMarks[0] = (ImageView) contentView.findViewById(R.id.ivTime1Selected);
            ivSelectedMarks[1] = (ImageView) contentView.findViewById(R.id.ivTime3Selected);
            ivSelectedMarks[2] = (ImageView) contentView.findViewById(R.id.ivTime5Selected);
            ivSelectedMarks[3] = (ImageView) contentView.findViewById(R.id.ivTime10Selected);
            ivSelectedMarks[4] = (ImageView) contentView.findViewById(R.id.ivTime15Selected);
            ivSelectedMarks[5] = (ImageView) contentView.findViewById(R.id.ivTime30Selected);
            ivSelectedMarks[6] = (ImageView) contentView.findViewById(R.id.ivTime45Selected);
            ivSelectedMarks[7] = (ImageView) contentView.findViewById(R.id.ivTime60Selected);
            // 根据设备支持的取值显示对应选项
            new Thread() {
                public void run() {
                    if (CameraParmeras.IsNewAPP) {
                        // In the string path PhotoLapse uses the interval values and every other
                        // mode uses the timer values. The integer path chooses by Nomode 11.
                        v = G.dv.Strmode.equals(CameraParmeras.PhotoLapse) ? G.dv.modeConfig.multiTimelapseIntervalValues
                                : G.dv.modeConfig.photoTimerTimeValues;

                    } else {
                        if (G.dv.Nomode == 11) {
                            v = G.dv.modeConfig.multiTimelapseIntervalValues;
                        } else {
                            v = G.dv.modeConfig.photoTimerTimeValues;
                        }
                    }
                    if (v != null) {
                        values = v.split(",");
                        for (String s : values) {
                            for (LinearLayout layout : layoutTimeRows) {
                                // Values are normalised by stripping "S" and turning "1MIN" into
                                // "60": "5S,1MIN" shows the rows for 5 and 60.
                                if (Integer.valueOf(s.replace("S", "").replace("1MIN", "60")) == (int) layout.getTag()) {
                                    layout.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                    }
                }
            }.start();
            setOutsideTouchable(true);
            setTouchable(true);
            this.setBackgroundDrawable(new ColorDrawable(0));
            ivSelectedMarks[map.get(Integer.toString(time))].setVisibility(View.VISIBLE);//标记当前时间
            // 设置点击事件
            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newTime = 0;

                    switch (v.getId()) {
                        case R.id.layoutRowTime_1:
                            newTime = 1;
                            break;

                        case R.id.layoutRowTime_3:
                            newTime = 3;
                            break;

                        case R.id.layoutRowTime_5:
                            newTime = 5;
                            break;

                        case R.id.layoutRowTime_10:
                            newTime = 10;
                            break;

                        case R.id.layoutRowTime_15:
                            newTime = 15;
                            break;
                        case R.id.layoutRowTime_30:
                            newTime = 30;
                            break;
                        case R.id.layoutRowTime_45:
                            newTime = 45;
                            break;

                        case R.id.layoutRowTime_60:
                            newTime = 60;
                            break;

                        default:
                            // An unknown view keeps the current delay in mode 1, and the current
                            // interval otherwise.
                            if (G.dv.Nomode == 1) {
                                newTime = G.dv.prefer.timerCountDown;
                            } else {
                                newTime = G.dv.prefer.timelapseInterval;
                            }
                            break;
                    }

                    // Dismisses without a request when Nomode is 11 and the interval is unchanged,
                    // or when Nomode is 1 and the delay is unchanged. Any other case sends the new
                    // value.
                    if ((G.dv.Nomode == 11 && newTime == G.dv.prefer.timelapseInterval)
                            || (G.dv.Nomode == 1 && newTime == G.dv.prefer.timerCountDown)) {
                        PopupWindowTime.this.dismiss();
                    } else {
                        final int selectedTime = newTime;
                        // 网络访问不应该放在UI线程中
                        new Thread() {
                            @Override
                            public void run() {
                                // Stays -1 when no branch applies, so the result is reported as a
                                // failure. The string path uses HttpProxy setters that return a
                                // boolean, while the integer path uses setters that return 0 on
                                // success.
                                int result = -1;
                                if (CameraParmeras.IsNewAPP) {
                                    if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)) {
                                        boolean ISSUCCESS = HttpProxy.setTimePhoto(selectedTime);
                                        if (ISSUCCESS) {
                                            result = 0;
                                            G.dv.prefer.timerCountDown = selectedTime;
                                        }
                                    } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)) {
                                        boolean ISSUCCESS = HttpProxy.setTimelapseInfo(selectedTime);
                                        if (ISSUCCESS) {
                                            result = 0;
                                            G.dv.prefer.timelapseInterval = selectedTime;
                                        }
                                    }
                                } else {
                                    if (G.dv.Nomode == 11) {
                                        result = G.dv.setTimelapseInfo(selectedTime);
                                        if (result == 0) {
                                            G.dv.prefer.timelapseInterval = selectedTime;
                                        }
                                    } else if (G.dv.Nomode == 1) {
                                        result = G.dv.setTimerInfo(selectedTime);
                                        if (result == 0) {
                                            G.dv.prefer.timerCountDown = selectedTime;
                                        }
                                    }
                                }

                                // 由handler刷新界面
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_SETTING_CHANGED;
                                msg.arg1 = result;
                                handler.sendMessage(msg);
                            }
                        }.start();

                        PopupWindowTime.this.dismiss();
                    }
                }
            };

            for (int i = 0; i < layoutTimeRows.length; i++) {
                layoutTimeRows[i].setOnClickListener(ocl);
            }
        }
    }

    //延时录像间隔设置
    class PopupWindowRecordTimelapse extends PopupWindow {
        /**
         * Ten rows. Tags hold the interval, from 0 to 60, in the same index order as the marks.
         */
        private LinearLayout[] layoutTimeRows;
        private ImageView[] ivSelectedMarks;
        private String[] values;

        @SuppressLint("InflateParams")
        public PopupWindowRecordTimelapse(Context context, int time) {
            super(LayoutInflater.from(context).inflate(R.layout.menu_timelapse, null),
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            View contentView = getContentView();
            // 加载布局
            layoutTimeRows = new LinearLayout[10];
            ivSelectedMarks = new ImageView[10];
            layoutTimeRows[0] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_0);
            layoutTimeRows[1] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_1);
            layoutTimeRows[2] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_2);
            layoutTimeRows[3] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_3);
            layoutTimeRows[4] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_5);
            layoutTimeRows[5] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_10);
            layoutTimeRows[6] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_15);
            layoutTimeRows[7] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_30);
            layoutTimeRows[8] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_45);
            layoutTimeRows[9] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_60);

            layoutTimeRows[0].setTag(0);
            layoutTimeRows[1].setTag(1);
            layoutTimeRows[2].setTag(2);
            layoutTimeRows[3].setTag(3);
            layoutTimeRows[4].setTag(5);
            layoutTimeRows[5].setTag(10);
            layoutTimeRows[6].setTag(15);
            layoutTimeRows[7].setTag(30);
            layoutTimeRows[8].setTag(45);
            layoutTimeRows[9].setTag(60);

            ivSelectedMarks[0] = (ImageView) contentView.findViewById(R.id.ivTimelapse0Selected);
            ivSelectedMarks[1] = (ImageView) contentView.findViewById(R.id.ivTimelapse1Selected);
            ivSelectedMarks[2] = (ImageView) contentView.findViewById(R.id.ivTimelapse2Selected);
            ivSelectedMarks[3] = (ImageView) contentView.findViewById(R.id.ivTimelapse3Selected);
            ivSelectedMarks[4] = (ImageView) contentView.findViewById(R.id.ivTimelapse5Selected);
            ivSelectedMarks[5] = (ImageView) contentView.findViewById(R.id.ivTimelapse10Selected);
            ivSelectedMarks[6] = (ImageView) contentView.findViewById(R.id.ivTimelapse15Selected);
            ivSelectedMarks[7] = (ImageView) contentView.findViewById(R.id.ivTimelapse30Selected);
            ivSelectedMarks[8] = (ImageView) contentView.findViewById(R.id.ivTimelapse45Selected);
            ivSelectedMarks[9] = (ImageView) contentView.findViewById(R.id.ivTimelapse60Selected);


            // 根据设备支持的取值显示对应选项
            new Thread() {
                public void run() {
                    // Same rule as the burst menu, stripping "S": "0S,5S" shows the rows tagged 0
                    // and 5.
                    String v = G.dv.modeConfig.videoTimelapseIntervalValues;
                    if (v != null) {
                        values = v.split(",");
                        for (String s : values) {
                            for (LinearLayout layout : layoutTimeRows) {
                                if (Integer.valueOf(s.replace("S", "")) == (int) layout.getTag()) {
                                    layout.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                    }
                }
            }.start();
            setOutsideTouchable(true);
            setTouchable(true);
            this.setBackgroundDrawable(new ColorDrawable(0));

            // 显示当前选中的项
            for (int i = 0; i < ivSelectedMarks.length; i++) {
                // Marks the first row whose tag equals the current interval. A value that is not
                // in the list marks nothing.
                if (time == (int) layoutTimeRows[i].getTag()) {
                    ivSelectedMarks[i].setVisibility(View.VISIBLE);
                    break;
                }
            }

            // 设置点击事件
            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's tag is the new interval in seconds. The request is skipped only
                    // when Nomode is 22 and the value is unchanged.
                    int newTime = (int) v.getTag();
                    if (G.dv.Nomode == 22 && newTime == G.dv.prefer.recordTimelapse) {
                        PopupWindowRecordTimelapse.this.dismiss();
                    } else {
                        // 网络访问不应该放在UI线程中
                        new Thread() {
                            @Override
                            public void run() {
                                // The value is stored locally only after the setter returns 0.
                                int result = G.dv.setRecordTimelapseInfo(newTime);
                                if (result == 0) {
                                    G.dv.prefer.recordTimelapse = newTime;
                                }

                                // 由handler刷新界面
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_SETTING_CHANGED;
                                msg.arg1 = result;
                                handler.sendMessage(msg);
                            }
                        }.start();

                        PopupWindowRecordTimelapse.this.dismiss();
                    }
                }
            };

            for (int i = 0; i < layoutTimeRows.length; i++) {
                layoutTimeRows[i].setOnClickListener(ocl);
            }
        }
    }

    //设置内容点击事件
    class CaptureSettingListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Cancels the pending hide while the popup is open. The dismiss listener below
            // restarts it.
            handler.removeCallbacks(fullScreenTask);//移除

            hidePopwinMenu();//移除

            // In the string path, Burst, PhotoLapse, TimerPhoto and VideoLapse each get their own
            // menu, seeded with the current value. The integer path uses modes 10, 11, 22 and 1.
            if (CameraParmeras.IsNewAPP) {
                if (G.dv.Strmode.equals(CameraParmeras.Burst)) {
                    mWindow = new PopupWindowBurst(MainActivity.this,
                            G.dv.prefer.burstTime, G.dv.prefer.burstCount);
                } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)) {
                    mWindow = new PopupWindowTime(
                            MainActivity.this, G.dv.prefer.timelapseInterval
                    );
                } else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)) {
                    mWindow = new PopupWindowTime(
                            MainActivity.this, G.dv.prefer.timerCountDown
                    );
                } else if (G.dv.Strmode.equals(CameraParmeras.VideoLapse)) {
                    mWindow = new PopupWindowRecordTimelapse(
                            MainActivity.this, G.dv.prefer.recordTimelapse
                    );
                }
            } else {
                switch (G.dv.Nomode) {
                    case 10: //连拍
                        mWindow = new PopupWindowBurst(MainActivity.this,
                                G.dv.prefer.burstTime, G.dv.prefer.burstCount);
                        break;

                    case 11://定时拍摄
                        mWindow = new PopupWindowTime(
                                MainActivity.this, G.dv.prefer.timelapseInterval
                        );
                        break;

                    case 22://延时录像
                        mWindow = new PopupWindowRecordTimelapse(
                                MainActivity.this, G.dv.prefer.recordTimelapse
                        );
                        break;

                    case 1://延时拍照
                        mWindow = new PopupWindowTime(
                                MainActivity.this, G.dv.prefer.timerCountDown
                        );
                        break;

                    default:
                        break;
                }
            }


            mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Log.d(TAG, "PopupWindow onDismiss()");
                    resetFullScreenTask();
                }
            });

            // Landscape shows the popup to the right of the capture row, 32 px up from the bottom.
            // Portrait drops it below the row.
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                mWindow.showAtLocation(layoutSetCapture, Gravity.LEFT | Gravity.BOTTOM,
                        layoutSetCapture.getWidth(), 32);
            } else {
                mWindow.showAsDropDown(layoutSetCapture, 0, 0);
            }
        }
    }

    class UpdateStateTask extends TimerTask {

        @Override
        public void run() {
            // Runs every 5 s on the timer thread, and does nothing unless getLedState returns
            // non-null. It then fetches SD and battery info, device attributes until one load
            // succeeds and preferences once per onStart. MSG_STATE_INFO then asks the main thread
            // to redraw the info bar.
            if (G.dv.getLedState() != null) {
                G.dv.getSdCardInfo();
                G.dv.getBatteryInfo();
                if (!deviceAttrLoaded) {
                    if (G.dv.getDeviceAttr(G.dv.deviceAttr) == 0) {
                        deviceAttrLoaded = true;
                    }
                }

                if (!remotePreferLoaded) {
                    G.dv.loadRemotePreferences();
                    // Set after one load attempt, so preferences are fetched once per onStart.
                    remotePreferLoaded = true;
                    handler.sendEmptyMessage(MSG_PREFERENCE_LOADED);
                }

                handler.sendEmptyMessage(MSG_STATE_INFO);
            }
        }

    }

    //录像计时和拍照倒计时
    class SecondTimer extends CountDownTimer {
        /**
         * Tick period in milliseconds.
         */
        static final long INTERVAL = 1000; // million seconds
        /**
         * Seconds on display. The count goes up while recording or shooting at intervals, and down
         * during a timer-photo delay.
         */
        int time; // seconds

        public SecondTimer(int time) {
            // Using Long.MAX_VALUE as the length makes the timer tick every second until it is
            // cancelled, so onFinish is not reached in practice.
            super(Long.MAX_VALUE, INTERVAL);
            this.time = time;
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long arg0) {
            Log.d(TAG, String.format("SecondTimer  time=%d, workstate=%d", time, G.dv.workState));

            boolean bCacelTime = false;//是否停止计时标识

            if (CameraParmeras.IsNewAPP) {
                // In the string path every branch counts up except the working TimerPhoto branch,
                // which counts down.
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR && (!G.dv.Strmode.equals(CameraParmeras.TimerPhoto)) && !G.dv.Strmode.equals(CameraParmeras.PhotoLapse) && !G.dv.Strmode.equals(CameraParmeras.VideoLapse)) {
                    tvRecordTime.setText(Utility.time2String(time));
                    time++;
                } else if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR && G.dv.Strmode.equals(CameraParmeras.PhotoLapse) || G.dv.Strmode.equals(CameraParmeras.VideoLapse)) {
                    tvRecordTime.setText(String.format("%s", Utility.time2String(time)));
                    time++;
                } else if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR && G.dv.Strmode.equals(CameraParmeras.TimerPhoto)) {
                    // Countdown trace with a delay of 3: the ticks show 3, 2 and 1. At 0 the state
                    // returns to idle, the shutter sound and saved prompt play, and the timer
                    // stops. The first tick comes right after start, so the display begins at the
                    // full delay.
                    if (time <= 0) {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                        tvCountDownTime.setText("");
                        updateUIByModeAndWorkState();//延时拍照时间到，更新状态
                        if (G.dv.prefer.soundPrompt) {
                            Utility.playSound(MainActivity.this, R.raw.sound_camera_click);
                        }
                        promptSaved();
                        bCacelTime = true;
                    }
                    tvCountDownTime.setText(Integer.toString(time));
                    tvRecordTime.setText(Utility.time2String(time));
                    time--;
                }
            } else {
                switch (G.dv.workState) {
                    case 0:
                    case 4:
                    case 5://录像显示更新
                        tvRecordTime.setText(Utility.time2String(time));
                        time++;
                        break;

                    case 1://定时拍摄
                        // Shows the elapsed time and the shot number, time / interval + 1. For
                        // example, 25 s at an interval of 10 shows shot 3. This relies on a
                        // non-zero interval.
                        tvRecordTime.setText(String.format("%s/%dP",
                                Utility.time2String(time),
                                time / G.dv.prefer.timelapseInterval + 1));
                        time++;
                        break;

                    case 2://延时拍照

                        if (time <= 0) {
                            G.dv.workState = 3;
                            tvCountDownTime.setText("");
                            updateUIByModeAndWorkState();

                            if (G.dv.prefer.soundPrompt) {
                                Utility.playSound(MainActivity.this, R.raw.sound_camera_click);
                            }

                            promptSaved();

                            bCacelTime = true; // 不再计数了
                        }
                        tvCountDownTime.setText(Integer.toString(time));//延迟拍摄显示时间
                        time--;
                        break;

                    default:
                        bCacelTime = true;
                        break;
                }
            }
            // Stopping is posted as MSG_STOP_TIMER instead of being done inside onTick.
            // stopSecondTimer then cancels the timer and clears the field, so a later start
            // creates a new timer.
            if (bCacelTime) {
                handler.sendEmptyMessage(MSG_STOP_TIMER);
            }
        }

        /**
         * Writes the current value into the newly bound views after a rotation, without changing
         * the value.
         */
        public void refreshUi() {

            if (CameraParmeras.IsNewAPP) {
                if (G.dv.Strmode.equals(CameraParmeras.NormalVideo) || G.dv.Strmode.equals(CameraParmeras.CarMode) || G.dv.Strmode.equals(CameraParmeras.VideoLapse)) {
                    tvRecordTime.setText(Utility.time2String(time));
                } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)) {
                    tvRecordTime.setText(String.format("%s/%dP",
                            Utility.time2String(time),
                            time / G.dv.prefer.timelapseInterval));
                } else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)) {
                    tvCountDownTime.setText(Integer.toString(time));
                }
            } else {
                switch (G.dv.workState) {
                    case 0:
                    case 4:
                    case 5:
                        tvRecordTime.setText(Utility.time2String(time));
                        break;

                    case 1:
                        tvRecordTime.setText(String.format("%s/%dP",
                                Utility.time2String(time),
                                time / G.dv.prefer.timelapseInterval));
                        break;

                    case 2:
                        tvCountDownTime.setText(Integer.toString(time));
                        break;

                    default:
                        break;
                }
            }
        }

    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                    }
                }
            }
        }
    }

    class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // Signal strength is bucketed into levels 0 to 4 for ivWifiSignal's level drawable.
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                ivWifiSignal.setImageLevel(level);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.d(TAG, "networkInfo.getDetailedState:" + networkInfo.getDetailedState());
                if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    // disconnectReceiver is created before this receiver is registered in onResume
                    // and cleared after it is unregistered in onPause, so it is set whenever this
                    // code runs.
                    String strSSID = disconnectReceiver.mHiWifiManager.getConnectWifiName();
                    if (mStrSSID == null || mStrSSID.equals("")) {
                        mStrSSID = strSSID;
                    }

                    // 连接到了其他WiFi
                    if (strSSID != null && !mStrSSID.equals(strSSID)) {
                        Log.d(TAG, "startWifiSet");
                        return;
                    }

                    // 记录当前WiFi的BSSID
                    WifiInfo m_wifiInfo = wifiManager.getConnectionInfo();
                    if (m_wifiInfo != null) {
                        G.dv.macAddress = m_wifiInfo.getBSSID();
                    }
                }
            }
        }
    }

    //接收相机同步状态广播
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The sync payload is the "data" extra. The parser for the active path turns it into a
            // Message, or returns null, in which case the broadcast is dropped.
            String data = intent.getStringExtra("data");
            Log.d("4564132131", "onReceive:  ---------111---------   当前是收到了广播 " + data);
            Message msg;
            if (CameraParmeras.IsNewAPP) {
                Log.d("avbngscvx", "onReceive:  --------------- avbngscvx  ------------- CameraParmeras.IsNewAPP   " + data);
                msg = SyncMessageManager.parseSyncMessageStr(data);
            } else {
                Log.d("avbngscvx", "onReceive:  --------------- avbngscvx  ------------- CameraParmeras.OLDAPP  " + data);
                msg = SyncMessageManager.parseSyncMessage(data);
            }
            if (msg == null) {
                Log.d("avbngscvx", "onReceive:  ------------------   msg == null ");
                return;
            } else Log.d("avbngscvx", "onReceive:  ------------------   当前是收到了广播 " + msg.what);
            // Only MSG_SYNC_STATE is acted on. msg.obj is cast to the state type of the active
            // path.
            switch (msg.what) {
                case SyncMessageManager.MSG_SYNC_STATE:
                    if (CameraParmeras.IsNewAPP) {
                        Log.d("avbngscvx", "onReceive:  ------------SyncStateMessageStr------   当前是收到了广播 " + msg.what);
                        processMsgSyncStateStr((SyncStateMessageStr) msg.obj);//(新增模式)
                    } else
                        processMsgSyncState((SyncStateMessage) msg.obj);//旧广播数据
                    break;

                default:
                    break;
            }
        }
    }

    private static class MsgHandler extends Handler {
        private WeakReference<MainActivity> activity = null;

        public MsgHandler(MainActivity a) {
            activity = new WeakReference<MainActivity>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared reference means the activity has been collected, so the message is
            // dropped.
            MainActivity mainActivity = activity.get();
            if (mainActivity == null) {
                Log.d(TAG, "MsgHandler: weakReference is NULL, gave up handle message");
                return;
            }

            switch (msg.what) {
                case MSG_COMMAND_RESULT:
                    mainActivity.processMsgCommand(msg);
                    break;

                case MSG_STATE_INFO:
                    mainActivity.updateInfoBar();
                    break;

                case MSG_HIDE_SAVED:
                    Log.e("MSG_HIDE_SAVED","handleMessage");
                    Log.d("avbngscvx", "handleMessage:  --------------3---------  赋空了");
                    // Ends any prompt: the text, the saved sign and the gray overlay are cleared
                    // together, whatever set them.
                    mainActivity.tvPrompt.setText("");
                    mainActivity.ivSavedSign.setVisibility(View.GONE);
                    mainActivity.grayArea.setVisibility(View.INVISIBLE);
                    break;

                case MSG_PLAYER_CONNECT:
                    Log.i(TAG, "MSG_PLAYER_CONNECT");
                    // Drops duplicate connect requests queued by listeners and retries before
                    // starting, so each burst of requests spawns one start thread.
                    removeMessages(MSG_PLAYER_CONNECT);
                    mainActivity.initAndStartPlayer();
                    break;

                case MSG_SETTING_CHANGED:
                    mainActivity.processMsgSettingChanged(msg);
                    break;

                case MSG_STOP_TIMER:
                    mainActivity.stopSecondTimer();
                    break;

                case MSG_PREFERENCE_LOADED:
                    mainActivity.updateUIByModeAndWorkState();
                    break;

                case MSG_CONFIGURATION_CHANGED:
                    mainActivity.processMsgConfigurationChanged();
                    break;

                case MSG_SLEEP:
                    mainActivity.doSleep();
                    break;

                case MSG_CHECK_WAKEUP:
                    mainActivity.processMsgCheckWakeup(msg);
                    break;

                case MSG_WAKEUP_SUCCESS:
                    Log.d(TAG, "Wake up Success");
                    mainActivity.onWakeupSuccess();
                    // Stops further checks, in case one was scheduled after the successful probe.
                    removeMessages(MSG_CHECK_WAKEUP);
                    break;

                case MSG_WAKEUP_FAILED:
                    ToastManager.displayToast(mainActivity, R.string.wakeup_failed);
                    break;

                case MSG_ENABLE_BUTTONS:
                    mainActivity.setCmdMsgEnable(true);
                    break;

                case MSG_DESTROY_PLAYER:
                    mainActivity.destroyPlayer();
                    break;

                case MSG_BLACK_SURFACE:
                    mainActivity.setSurfaceBlack();
                    break;

                case MSG_DV_IS_SLEEPING:
                    mainActivity.doSleep();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

}
