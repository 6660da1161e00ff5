/*
 * Runs the app's main screen. A bottom bar switches among a camera-connection page, video and
 * photo lists and, for APPVERSION 0 only, a user page; each page is a fragment in one FrameLayout,
 * added once and afterwards only shown or hidden. A handler rescans Wi-Fi every two seconds. Each
 * network-state broadcast makes ScanResultReceiver probe the guessed camera address over HTTP and
 * report the outcome as an "UpdateUI" broadcast, which MyReceiver turns into handler message
 * 10001. The first visit to videos or photos moves files from G.localDataPath into
 * G.localUpdateDataPath and records this in the "File" preferences, while EventBus carries
 * file-selection events between the title bar and other subscribers.
 */
package com.selnelor.dv.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gku.supermo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.dlg.Wifipasswdinputfrag;
import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.localimage.obj.MessageFileEvent;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.FileUtils;
import com.selnelor.dv.refesh.MediaScanTask;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.fragment.FragmentConnectedCamera;
import com.selnelor.dv.ui.fragment.FragmentPhotos;
import com.selnelor.dv.ui.fragment.FragmentUserCenter;
import com.selnelor.dv.ui.fragment.FragmentVideos;
import com.selnelor.dv.ui.model.CameraInfors;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.weight.BottomButtomItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends FragmentActivity {

    /**
     * Held by the timeout branch of handler and by NetworkStateReceiver while they read and clear
     * connection flags.
     */
    public static final Object mConnectLock = new Object();
    /**
     * Static list of local media, rebuilt by scanFile whenever a scan reports back; it is cleared
     * first, so repeated scans do not pile up entries.
     */
    public static ArrayList<MediaModel> list = new ArrayList<>();
    /**
     * Handler codes: MSG_SCAN_WIFI reschedules itself, and MSG_CONNECT_TIMEOUT is posted 13000 ms
     * after a connection attempt starts and removed once the connection is confirmed.
     */
    public static final int MSG_SCAN_WIFI = 5000;
    public static final int MSG_CONNECT_TIMEOUT = 5001;
    public static final int MSG_CONNECT_AP = 5002;
    /**
     * Static reference to the latest HomeActivity, assigned in onCreate and read by scanFile when
     * it builds the MediaScanTask.
     */
    public static Context mContext;
    /**
     * Last value read from the "sync" preference; synchronizationFile only acts while it is false.
     */
    boolean isSynchronization;
    /**
     * Set outside this class; onResume consumes it by clearing it and switching to the user page.
     */
    public static boolean IsOutLink;
    @Bind(R.id.layout_title)
    RelativeLayout titleLayout;
    @Bind(R.id.ic_back)
    ImageView icBack;
    @Bind(R.id.center_logo)
    ImageView centerLogo;
    @Bind(R.id.bottom_camera)
    BottomButtomItem bottomCamera;
    @Bind(R.id.bottom_video)
    BottomButtomItem bottomVideo;
    @Bind(R.id.bottom_photo)
    BottomButtomItem bottomPhoto;
    @Bind(R.id.bottom_user)
    BottomButtomItem bottomUser;
    @Bind(R.id.bottom_linear)
    LinearLayout bottomLinear;
    @Bind(R.id.iv_save)
    ImageView ivSave;
    @Bind(R.id.framelayout)
    FrameLayout framelayout;
    @Bind(R.id.bottom_rela)
    RelativeLayout bottomRela;
    @Bind(R.id.delete_files)
    Button deleteFiles;
    @Bind(R.id.select_all_files)
    Button selectAllFiles;
    @Bind(R.id.select_files_layout)
    LinearLayout selectFilesLayout;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Selected tab: 0 camera, 1 videos, 2 photos, 3 user. showProgressDialog uses 1 and 2 to
     * decide which list to open after syncing.
     */
    private int CurrentPosition;
    private FragmentManager supportFragmentManager;
    /**
     * Each page fragment is created on its first selection and kept afterwards; a null field means
     * that page was never added, which hideFragment and onViewClicked rely on.
     */
    private FragmentConnectedCamera fragmentConnectedCamera;
    private FragmentVideos fragmentVideos;
    private FragmentPhotos fragmentPhotos;
    private FragmentUserCenter fragmentUserCenter;
    ProgressDialog progressDialog;
    private MyReceiver receiver;
    private boolean NeedUpdateUI;
    private Wifipasswdinputfrag mWifi_passwdInput;
    private List<ScanResult> wifiScanList;
    private HiWifiManager mHiWifiManager;
    /**
     * connectingSSID and connectingKey describe an attempt started by startConnectThread; the
     * waitforToConnect pair describes one started by connectAP from a stored password. An empty
     * string means no attempt, which NetworkStateReceiver checks before comparing SSIDs.
     */
    private String connectingSSID = "";
    private String connectingKey = "";
    private String waitforToConnectSSID = "";
    private String waitforToConnectKey = "";
    private CustomDialog_Progress mProgressdlg;
    /**
     * True from the start of a connection until it is confirmed or aborted. NetworkStateReceiver
     * acts on connectingSSID only while this is set, so repeated connected broadcasts open
     * MainActivity once.
     */
    private boolean bConnecting = false;
    private NetworkStateReceiver networkStateReceiver;
    private ScanResultReceiver scanResultReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState stops the fragment manager from restoring old
        // fragments, so setDefault below adds the only camera fragment into an empty container.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // Must come after setContentView and before any of the calls below touch the bound views.
        ButterKnife.bind(this);
        scanFile();
        mContext = this;
        supportFragmentManager = getSupportFragmentManager();
        // setDefaultBottom resets every item before setDefault highlights the camera item;
        // guessDeviceIP stores the device address before any receiver or handler message needs it.
        setDefaultBottom();
        resetTitle();
        initBottomFileSelect();
        setDefault();
        guessDeviceIP();
        // mHiWifiManager must exist before checkWifi starts the scan loop, because the first
        // MSG_SCAN_WIFI calls startScan on it.
        mHiWifiManager = new HiWifiManager(this, true);
        scanResultReceiver = new ScanResultReceiver();
        // One receiver gets both actions, but only NETWORK_STATE_CHANGED_ACTION leads to work in
        // ScanResultReceiver.
        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(scanResultReceiver, intentFilter);
        checkWifi();

        // register adds MyReceiver for "UpdateUI"; onDestroy undoes it together with
        // scanResultReceiver and this EventBus subscription.
        register();
        EventBus.getDefault().register(this);

    }

    /**
     * Runs a MediaScanTask over FileUtils.getMediaPath() using the static mContext. The callback
     * turns each found item into a MediaModel, copying path and length and leaving the other two
     * fields as "" and 0.
     */
    public static void scanFile() {
        MediaScanTask scanTask = new MediaScanTask(mContext, FileUtils.getMediaPath(), 5);
        scanTask.setResultCallback(new MediaScanTask.CallBack() {
            @Override
            public void onScanResultCallback(List<AlbumItemModel> data) {
                // Clearing before the loop makes list reflect only the latest scan; an empty
                // result leaves it empty.
                if (list.size() != 0) {
                    list.clear();
                }
                for (int i = 0; i < data.size(); i++) {
                    Log.d("85423", "onScanResultCallback:  -------------------   扫描到本地文件 " + data.get(i).getPath());
                    list.add(new MediaModel(data.get(i).getPath(), "", 0, data.get(i).getLength()));
                }
                Log.d("85423", "onScanResultCallback:  -------------------   扫描到本地文件 " + list.size() + "  个 ");
            }
        });
        scanTask.execute();
    }

    /**
     * Sends the first MSG_SCAN_WIFI; from then on handler reschedules the scan itself every 2000
     * ms.
     */
    private void checkWifi() {
        handler.sendEmptyMessage(MSG_SCAN_WIFI);
    }

    /**
     * Every page goes into the same R.id.framelayout container; switching pages uses hide and show
     * rather than replace.
     */
    private void addViews(Fragment fg, FragmentTransaction fragmentTransaction) {
        fragmentTransaction.add(R.id.framelayout, fg);
    }

    /**
     * Adds the camera page as the first page and highlights the camera item. The highlight icon
     * follows APPVERSION, and any value other than 1 or 2 uses the same icon as 0.
     */
    private void setDefault() {
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
        addViews(fragmentConnectedCamera, fragmentTransaction);
        fragmentTransaction.commit();
        int image;
        if (CameraParmeras.APPVERSION == 0) {
            image = R.drawable.icon_camara_ing;
        } else if (CameraParmeras.APPVERSION == 1) {
            image = R.drawable.x9_main_menu_camera_select;
        } else if (CameraParmeras.APPVERSION == 2) {
            image = R.drawable.yutupro_main_menu_camera_select;
        } else {
            image = R.drawable.icon_camara_ing;
        }
        setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), image);
    }

    /**
     * The two buttons only post MessageFileEvent codes 0 and 1 for other subscribers; this
     * activity's own handler reacts only to codes 4 and 5.
     */
    private void initBottomFileSelect() {

        deleteFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFileEvent mesageEvent = new MessageFileEvent();
                mesageEvent.setMESSAGE_EVENT(0);
                EventBus.getDefault().post(mesageEvent);
            }
        });

        selectAllFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFileEvent mesageEvent = new MessageFileEvent();
                mesageEvent.setMESSAGE_EVENT(1);
                EventBus.getDefault().post(mesageEvent);
            }
        });
    }

    /**
     * Title setup for the camera and user pages: back button, logo and ivSave all end up
     * invisible. The logo image is still chosen by APPVERSION, and any value other than 0, 1 or 2
     * gets lamax_main_logo.
     */
    private void resetTitle() {
        icBack.setVisibility(View.INVISIBLE);
        titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2);
        if (CameraParmeras.APPVERSION == 0) {
            centerLogo.setImageResource(R.drawable.logo);
        } else if (CameraParmeras.APPVERSION == 1) {
            centerLogo.setImageResource(R.drawable.x9_main_logo);
        } else if (CameraParmeras.APPVERSION == 2) {
            centerLogo.setImageResource(R.drawable.yutupro_main_logo);
        } else {
            centerLogo.setImageResource(R.drawable.lamax_main_logo);
        }
        centerLogo.setVisibility(View.INVISIBLE);
        ivSave.setVisibility(View.INVISIBLE);
    }

    /**
     * Title setup for the video and photo pages, where ivSave becomes the selection-mode toggle;
     * each call replaces the previous listener.
     */
    private void changeTitle() {
        icBack.setVisibility(View.INVISIBLE);
        ivSave.setVisibility(View.VISIBLE);
        centerLogo.setVisibility(View.INVISIBLE);
        titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2_1);
        ivSave.setImageResource(R.drawable.menu_icon_detail);
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving selection mode restores the bottom bar and posts code 3. Entering it
                // posts code 2 and swaps the bottom bar for the delete and select-all buttons.
                // CameraParmeras.IsSelectFiles is the flag onViewClicked checks, so tabs cannot
                // change while it is true.
                if (CameraParmeras.IsSelectFiles) {
                    CameraParmeras.IsSelectFiles = false;
                    ivSave.setImageResource(R.drawable.menu_icon_detail);
                    selectFilesLayout.setVisibility(View.GONE);
                    bottomRela.setVisibility(View.VISIBLE);
                    MessageFileEvent mesageEvent = new MessageFileEvent();
                    mesageEvent.setMESSAGE_EVENT(3);
                    EventBus.getDefault().post(mesageEvent);
                } else {
                    CameraParmeras.IsSelectFiles = true;
                    MessageFileEvent mesageEvent = new MessageFileEvent();
                    mesageEvent.setMESSAGE_EVENT(2);
                    EventBus.getDefault().post(mesageEvent);
                    ivSave.setImageResource(R.drawable.icon_select_out);
                    selectFilesLayout.setVisibility(View.VISIBLE);
                    bottomRela.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @OnClick({R.id.bottom_camera, R.id.bottom_video, R.id.bottom_photo, R.id.bottom_user})
    public void onViewClicked(View view) {
        // Bottom bar taps are ignored while selection mode is on. Otherwise hideFragment hides
        // every page in its own transaction, and a second transaction adds or shows the chosen
        // one. setDefaultBottom clears all highlights first so only the chosen item stays
        // highlighted.
        if (!CameraParmeras.IsSelectFiles) {
            hideFragment();
            final FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            switch (view.getId()) {
                case R.id.bottom_camera:
                    resetTitle();
                    CurrentPosition = 0;
                    setDefaultBottom();
                    int image;
                    if (CameraParmeras.APPVERSION == 0) {
                        image = R.drawable.icon_camara_ing;
                    } else if (CameraParmeras.APPVERSION == 1) {
                        image = R.drawable.x9_main_menu_camera_select;
                    } else if (CameraParmeras.APPVERSION == 2) {
                        image = R.drawable.yutupro_main_menu_camera_select;
                    } else {
                        image = R.drawable.icon_camara_ing;
                    }
                    setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), image);
                    if (fragmentConnectedCamera == null) {
                        fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                        addViews(fragmentConnectedCamera, fragmentTransaction);
                    } else {
                        fragmentTransaction.show(fragmentConnectedCamera);
                    }
                    break;
                case R.id.bottom_video:

                    // On the first visit the page is not shown here: with "sync" false,
                    // synchronizationFile starts the one-time move or a permission request, and
                    // showProgressDialog opens the page after a successful move. Until then the
                    // second transaction is committed empty, leaving every page hidden.
                    CameraParmeras.CURRENT_PAGES = 1;
                    changeTitle();
                    // CurrentPosition is set before synchronizationFile so showProgressDialog
                    // knows which page to open afterwards.
                    CurrentPosition = 1;
                    sp = getSharedPreferences("File", MODE_PRIVATE);
                    editor = sp.edit();
                    isSynchronization = sp.getBoolean("sync", false);
                    if (!isSynchronization) {
                        synchronizationFile(isSynchronization);
                    } else {
                        setDefaultBottom();
                        int image_v;
                        if (CameraParmeras.APPVERSION == 0) {
                            image_v = R.drawable.icon_video_ing;
                        } else if (CameraParmeras.APPVERSION == 1) {
                            image_v = R.drawable.x9_main_menu_video_select;
                        } else if (CameraParmeras.APPVERSION == 2) {
                            image_v = R.drawable.yutupro_main_menu_video_select;
                        } else {
                            image_v = R.drawable.icon_video_ing;
                        }
                        setBottomClick(bottomVideo.getTextView(), bottomVideo.getImage(), image_v);
                        // At this point "sync" was just read as true, so checkSync does nothing
                        // further.
                        checkSync();
                        if (fragmentVideos == null) {
                            fragmentVideos = FragmentVideos.newInstance();
                            addViews(fragmentVideos, fragmentTransaction);
                        } else {
                            fragmentTransaction.show(fragmentVideos);
                        }
                    }
                    break;
                case R.id.bottom_photo:
                    CameraParmeras.CURRENT_PAGES = 2;
                    changeTitle();
                    CurrentPosition = 2;
                    sp = getSharedPreferences("File", MODE_PRIVATE);
                    editor = sp.edit();
                    isSynchronization = sp.getBoolean("sync", false);
                    if (!isSynchronization) {
                        synchronizationFile(isSynchronization);
                    } else {
                        setDefaultBottom();
                        int image_p;
                        if (CameraParmeras.APPVERSION == 0) {
                            image_p = R.drawable.icon_picture__ing;
                        } else if (CameraParmeras.APPVERSION == 1) {
                            image_p = R.drawable.x9_main_menu_photo_select;
                        } else if (CameraParmeras.APPVERSION == 2) {
                            image_p = R.drawable.yutupro_main_menu_photo_select;
                        } else {
                            image_p = R.drawable.icon_picture_ing;
                        }
                        setBottomClick(bottomPhoto.getTextView(), bottomPhoto.getImage(),image_p);
                        checkSync();
                        if (fragmentPhotos == null) {
                            fragmentPhotos = FragmentPhotos.newInstance();
                            addViews(fragmentPhotos, fragmentTransaction);
                        } else {
                            fragmentTransaction.show(fragmentPhotos);
                        }
                    }
                    break;
                // Only APPVERSION 0 has a user page; for other versions setDefaultBottom hides
                // this item with GONE.
                case R.id.bottom_user:
                    if (CameraParmeras.APPVERSION == 0) {
                        resetTitle();
                        CurrentPosition = 3;
                        setDefaultBottom();
                        setBottomClick(bottomUser.getTextView(), bottomUser.getImage(), R.drawable.icon_personal_ing);
                        if (fragmentUserCenter == null) {
                            fragmentUserCenter = FragmentUserCenter.newInstance();
                            addViews(fragmentUserCenter, fragmentTransaction);
                        } else {
                            fragmentTransaction.show(fragmentUserCenter);
                        }
                    }
                    break;
            }
            // commitAllowingStateLoss lets the page switch go through even after the activity
            // state was saved, at the cost of that switch not being in the saved state.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    /**
     * 隐藏Fragment
     */
    private void hideFragment() {
        // Hides each page that exists; null fields are skipped because those fragments were never
        // added.
        final FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        if (null != fragmentConnectedCamera) fragmentTransaction.hide(fragmentConnectedCamera);
        if (null != fragmentVideos) fragmentTransaction.hide(fragmentVideos);
        if (null != fragmentPhotos) fragmentTransaction.hide(fragmentPhotos);
        if (null != fragmentUserCenter) fragmentTransaction.hide(fragmentUserCenter);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Bottom被点击后的操作
     */
    private void setBottomClick(TextView mTextView, ImageView mImageView, int imageID) {
        // Highlights one bottom item by painting its label with a vertical gradient from y 0 to
        // the text size, light to deep color chosen by APPVERSION, and swapping its icon. CLAMP
        // repeats the end colors outside that band. Callers run setDefaultBottom first, because
        // the shader stays on the paint until reMoveShard clears it.
        LinearGradient mLinearGradient;
        if (CameraParmeras.APPVERSION == 0) {
            mLinearGradient = new LinearGradient(0, 0, 0, mTextView.getPaint().getTextSize(),
                    getResources().getColor(R.color.text_light_blue),
                    getResources().getColor(R.color.text_deep_blue),
                    Shader.TileMode.CLAMP);
        } else if (CameraParmeras.APPVERSION == 1) {
            mLinearGradient = new LinearGradient(0, 0, 0, mTextView.getPaint().getTextSize(),
                    getResources().getColor(R.color.x9_light_red),
                    getResources().getColor(R.color.x9_deep_red),
                    Shader.TileMode.CLAMP);
        } else if (CameraParmeras.APPVERSION == 2) {
            mLinearGradient = new LinearGradient(0, 0, 0, mTextView.getPaint().getTextSize(),
                    getResources().getColor(R.color.yutu_light_red),
                    getResources().getColor(R.color.yutu_deep_red),
                    Shader.TileMode.CLAMP);
        } else {
            mLinearGradient = new LinearGradient(0, 0, 0, mTextView.getPaint().getTextSize(),
                    getResources().getColor(R.color.lamax_light_black),
                    getResources().getColor(R.color.lamax_deep_black),
                    Shader.TileMode.CLAMP);
        }
        //对TextPaint进行着色。
        mTextView.getPaint().setShader(mLinearGradient);
        mImageView.setImageResource(imageID);
    }

    private void setTextNormalColor(TextView txtView) {
        txtView.setTextColor(getResources().getColor(R.color.gray_text));
    }

    /**
     * 移除着色
     */
    private void reMoveShard(TextView txtView) {
        txtView.getPaint().setShader(null);
    }

    /**
     * Returns every item to its unselected icon, label and gray text. Removing the shader is what
     * brings the gray back, since a paint shader takes precedence over the text color. For
     * APPVERSION other than 0 the user item is hidden instead.
     */
    private void setDefaultBottom() {
        bottomCamera.setImage(R.drawable.icon_camara_normal);
        bottomCamera.setBtnText(getResources().getString(R.string.camera));
        setTextNormalColor(bottomCamera.getTextView());
        reMoveShard(bottomCamera.getTextView());
        bottomVideo.setImage(R.drawable.icon_video_normal);
        bottomVideo.setBtnText(getResources().getString(R.string.videos));
        reMoveShard(bottomVideo.getTextView());
        setTextNormalColor(bottomVideo.getTextView());
        bottomPhoto.setImage(R.drawable.icon_picture__normal);
        bottomPhoto.setBtnText(getResources().getString(R.string.photos));
        setTextNormalColor(bottomPhoto.getTextView());
        reMoveShard(bottomPhoto.getTextView());
        if (CameraParmeras.APPVERSION == 0) {
            bottomUser.setImage(R.drawable.icon_personal_normal);
            bottomUser.setBtnText(getResources().getString(R.string.usercenter));
            setTextNormalColor(bottomUser.getTextView());
            reMoveShard(bottomUser.getTextView());
        } else {
            bottomUser.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the "sync" flag and starts synchronization only while it is still false.
     */
    private void checkSync() {
        sp = getSharedPreferences("File", MODE_PRIVATE);
        editor = sp.edit();
        isSynchronization = sp.getBoolean("sync", false);
        if (!isSynchronization) {
            synchronizationFile(isSynchronization);
        }
    }

    /**
     * Without write permission it requests it with code 6 and stops; onRequestPermissionsResult
     * calls back here once it is granted. With permission it goes straight to showProgressDialog.
     */
    private void synchronizationFile(boolean isSynchronization) {
        if (!isSynchronization) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.d("456464132", "synchronizationFile: --------同步没有存储权限-----------    申请权限");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
            } else {
                showProgressDialog();
            }
        }
    }

    /**
     * Runs the move on the calling thread between showing and dismissing the dialog. It writes
     * through editor, so a video or photo tap must already have assigned editor.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.sync_ing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (moveFile()) {
            progressDialog.dismiss();
            // commit writes synchronously, so the flag is stored before the page opens, and later
            // visits skip the move.
            editor.putBoolean("sync", true);
            editor.commit();
            try {
                // After the 1500 ms pause the page matching CurrentPosition is opened; the
                // checkSync calls inside now read true and do nothing.
                Thread.sleep(1500);
                Log.d("456464132", "synchronizationFile: --------同步-----------    同步文件完毕");
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                if (CurrentPosition == 1) {
                    setDefaultBottom();
                    setBottomClick(bottomVideo.getTextView(),bottomVideo.getImage(), R.drawable.icon_video_ing);
                    checkSync();
                    if (fragmentVideos == null) {
                        fragmentVideos = FragmentVideos.newInstance();
                        addViews(fragmentVideos, fragmentTransaction);
                    } else {
                        fragmentTransaction.show(fragmentVideos);
                    }
                } else if (CurrentPosition == 2) {
                    setDefaultBottom();
                    setBottomClick(bottomPhoto.getTextView(),bottomPhoto.getImage(), R.drawable.icon_picture__ing);
                    checkSync();
                    if (fragmentPhotos == null) {
                        fragmentPhotos = FragmentPhotos.newInstance();
                        addViews(fragmentPhotos, fragmentTransaction);
                    } else {
                        fragmentTransaction.show(fragmentPhotos);
                    }
                }
                fragmentTransaction.commitAllowingStateLoss();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            progressDialog.dismiss();
            Toast.makeText(this, getResources().getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
            syncTryAgain();
        }
    }

    /**
     * Returns true when both directories are known and the source can be listed, even if it is
     * empty. Each entry is moved into the target, with a trailing slash added to both paths.
     * Example: source /a/ holding x and y gives /b/x and /b/y.
     */
    private boolean moveFile() {
        boolean canMove = false;
        File data = G.localDataPath;
        if (data != null) {
            String path = data.getAbsolutePath() + "/";
            File updateData = G.localUpdateDataPath;
            if (updateData != null) {
                String toPath = updateData.getAbsolutePath() + "/";
                Vector<String> list = GetFileName(path);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        move(list.get(i), toPath);
                    }
                    canMove = true;
                } else {
                    // Shown only when listing fails; the method then returns false, and the caller
                    // also shows its failure toast.
                    Toast.makeText(HomeActivity.this, "没有可同步的文件", Toast.LENGTH_SHORT).show();
                }
            }
        }
        return canMove;
    }

    /**
     * 移动一个文件。
     *
     * @param oldPath 原始文件路径+文件名
     * @param newPath 移动到哪里去
     */
    public void move(String oldPath, String newPath) {
        // The destination is newPath plus the file name, so newPath must end with a separator,
        // which moveFile adds. An existing destination is left alone and the source stays where it
        // is. After a rename the media scanner is asked to index the new file.
        File oleFile = new File(oldPath);

        File fnewpath = new File(newPath);

        if (!fnewpath.exists()) {

            fnewpath.mkdirs();

        }

        File fnew = new File(newPath + oleFile.getName());

        if (!fnew.exists()) {
            oleFile.renameTo(fnew);

            Uri fileUri = Uri.fromFile(fnew);

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);

            sendBroadcast(intent);
        }

    }

    /**
     * Returns the absolute paths of the directory's direct children, files and folders alike, or
     * null when listFiles cannot list it, for example because it is missing or is not a directory.
     * An empty directory gives an empty Vector.
     */
    public Vector<String> GetFileName(String fileAbsolutePath) {
        Vector<String> vecFile = new Vector<String>();
        File file = new File(fileAbsolutePath);
        File[] subFile = file.listFiles();
        if (subFile == null) {
            return null;
        }

        for (int i = 0; i < subFile.length; i++) {
            String filename = subFile[i].getAbsolutePath();
            vecFile.add(filename);
        }
        return vecFile;
    }

    /**
     * Yes runs showProgressDialog again, which can lead back here on another failure. No only
     * closes the dialog, leaving "sync" false so the next video or photo tap tries again.
     */
    private void syncTryAgain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.sync_again))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /* 开启连接wifi线程 */
    private void startConnectThread() {
        // Disconnects and joins connectingSSID with connectingKey on a background thread, both
        // wrapped by Utility.doubleQuote; NetworkStateReceiver is registered on first use only.
        // The calling thread meanwhile arms the 13000 ms timeout and shows the wait dialog.
        new Thread() {
            public void run() {
                mHiWifiManager.disconnectWifi();
                mHiWifiManager.connectNetwork(Utility.doubleQuote(connectingSSID), Utility.doubleQuote(connectingKey));
                if (networkStateReceiver == null) {
                    networkStateReceiver = new NetworkStateReceiver();
                    IntentFilter stateFilter = new IntentFilter();
                    stateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    registerReceiver(networkStateReceiver, stateFilter);
                }
            }
        }.start();
        // Removing first keeps a timeout from an earlier attempt from firing early against this
        // one.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000);
        bConnecting = true;
        showWaitDialog();
    }


    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCAN_WIFI:
                    // Scans again every 2000 ms. The loop stops through
                    // removeCallbacksAndMessages(null) before finish() and in onDestroy().
                    mHiWifiManager.startScan(); // 下次扫描
                    sendEmptyMessageDelayed(MSG_SCAN_WIFI, 2000);
                    return;
                case MSG_CONNECT_TIMEOUT:
                    // Under mConnectLock, the timeout closes the dialog and shows the toast only
                    // while DV.IsConnectCamera is true, and clears that flag; otherwise nothing
                    // changes.
                    synchronized (mConnectLock) {
                        if (DV.IsConnectCamera) {
                            DV.IsConnectCamera = false;
                            closeWaitDialog();
                            ToastManager.displayToast(HomeActivity.this, R.string.connect_timeout);
                        }
                    }
                    return;
                case MSG_CONNECT_AP:
                    connectAP();
                    break;
                // obj carries the entered key, which is always stored. The connection starts only
                // when arg1 is also 0x02.
                case 0x02:
                    connectingKey = (String) msg.obj;
                    if (msg.arg1 == 0x02) {
                        startConnectThread();
                    }
                    break;
                // Posted by MyReceiver after each "UpdateUI" broadcast. All pages are hidden, the
                // camera page is added if needed and shown, and the camera item is highlighted,
                // replacing whichever tab was open.
                case 10001:
                    Log.d("4564641352", "handleMessage:  ------------------   显示已连接");
                    hideFragment();
                    FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                    setDefaultBottom();
                    int image;
                    if (CameraParmeras.APPVERSION == 0) {
                        image = R.drawable.icon_camara_ing;
                    } else if (CameraParmeras.APPVERSION == 1) {
                        image = R.drawable.x9_main_menu_camera_select;
                    } else if (CameraParmeras.APPVERSION == 2) {
                        image = R.drawable.yutupro_main_menu_camera_select;
                    } else {
                        image = R.drawable.icon_camara_ing;
                    }
                    if (null == fragmentConnectedCamera) {
                        fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                        addViews(fragmentConnectedCamera, fragmentTransaction);
                    }
                    fragmentTransaction.show(fragmentConnectedCamera);
                    fragmentTransaction.commitAllowingStateLoss();
                    setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), image);
                    break;
            }
        }
    };

    /**
     * Stores the SSID and key pair only when the manager and both strings are non-null; it is
     * called after a confirmed connection.
     */
    private void saveKey() {
        if (mHiWifiManager != null && connectingSSID != null && connectingKey != null) {
            mHiWifiManager.saveDeviceInfo(connectingSSID, connectingKey);
        }
    }

    /**
     * Resets the device IP to its default, then looks up a stored password for
     * waitforToConnectSSID. A null SSID or no stored password aborts and closes the dialog;
     * otherwise it connects like startConnectThread, with the same 13000 ms timeout.
     */
    protected void connectAP() {
        G.dv.setIP(G.dv.getDefaultIP());
        if (waitforToConnectSSID == null) {
            bConnecting = false;
            closeWaitDialog();
            return;
        }
        waitforToConnectKey = mHiWifiManager.getDevicePassword(waitforToConnectSSID);
        if (waitforToConnectKey == null) {
            bConnecting = false;
            closeWaitDialog();
        } else {
            new Thread() {
                public void run() {
                    mHiWifiManager.disconnectWifi();
                    mHiWifiManager.connectNetwork(Utility.doubleQuote(waitforToConnectSSID), Utility.doubleQuote(waitforToConnectKey));
                    if (networkStateReceiver == null) {
                        networkStateReceiver = new NetworkStateReceiver();
                        IntentFilter stateFilter = new IntentFilter();
                        stateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                        registerReceiver(networkStateReceiver, stateFilter);
                    }
                }
            }.start();
            handler.removeMessages(MSG_CONNECT_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000);
            bConnecting = true;
            showWaitDialog();
        }
    }

    /**
     * Skips while the activity is finishing. Clearing mProgressdlg makes showWaitDialog build a
     * new dialog next time.
     */
    private void closeWaitDialog() {
        if (mProgressdlg != null && !HomeActivity.this.isFinishing()) {
            mProgressdlg.dismiss();
            mProgressdlg = null;
        }
    }

    /**
     * Reuses an existing dialog. Touch and back cannot cancel it, but a back key down is passed to
     * onBackPressed, so two presses within 2000 ms still finish the activity.
     */
    private void showWaitDialog() {
        if (mProgressdlg == null) {
            CustomDialog_Progress.Builder builder = new CustomDialog_Progress.Builder(this);
            builder.setTitle(getString(R.string.device_connect));
            builder.setMessage(getString(R.string.please_wait));
            mProgressdlg = builder.create();
            mProgressdlg.setCanceledOnTouchOutside(false);
            mProgressdlg.setCancelable(false);
            mProgressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }

        mProgressdlg.show();
    }


    @Override
    protected void onDestroy() {
        // Unregisters what onCreate registered: the two receivers and the EventBus subscription.
        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver(scanResultReceiver);
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null); // also when the system ends the screen
    }

    /**
     * Parses date_str with format in the default time zone and returns epoch seconds as a string.
     * Integer division drops the milliseconds, so 1999 ms becomes "1". Any exception during
     * parsing yields "".
     */
    public String date2TimeStamp(String date_str, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return String.valueOf(sdf.parse(date_str).getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Broadcasts "UpdateUI" with the probe result; MyReceiver, registered in register, turns it
     * into handler message 10001.
     */
    private void sendInfor(boolean isConnected) {
        Intent intent = new Intent();
        intent.setAction("UpdateUI");
        intent.putExtra("isConnected", isConnected);
        this.sendBroadcast(intent);
    }

    private String guessDeviceIP() {
        WifiManager wifi_service = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiinfo = wifi_service.getConnectionInfo();
        int ipAddress = wifiinfo.getIpAddress();
        String ip = Formatter.formatIpAddress(ipAddress);
        int index = ip.lastIndexOf('.');
        String deviceIP = ip.substring(0, index) + ".1";

        G.dv.ip = deviceIP;
        G.DEFAULTE_IP = G.dv.ip;
        return deviceIP;
    }

    private void register() {
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UpdateUI");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // IsOutLink is a one-shot request: it is cleared before the switch to the user page, so
        // later resumes keep the current page.
        if (IsOutLink) {
            IsOutLink = false;
            hideFragment();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            HomeActivity.this.setDefaultBottom();
            if (null == fragmentUserCenter) {
                fragmentUserCenter = FragmentUserCenter.newInstance();
                addViews(fragmentUserCenter, fragmentTransaction);
            }
            fragmentTransaction.show(fragmentUserCenter);
            fragmentTransaction.commitAllowingStateLoss();
            setBottomClick(bottomUser.getTextView(), bottomUser.getImage(), R.drawable.icon_personal_ing);
        }

    }

    /**
     * Zero means no earlier press, so the first press always takes the toast branch.
     */
    private long lastBackPressedTime = 0;

    @Override
    public void onBackPressed() {
        long currentBackPressedTime = System.currentTimeMillis();
        // Example: presses at 10000 and 11500 ms are 1500 ms apart, under 2000, so the activity
        // finishes; a press at 12500 after one at 10000 only shows the toast again and restarts
        // the window.
        if (currentBackPressedTime - lastBackPressedTime < 2000) {
            handler.removeCallbacksAndMessages(null);
            finish();
        } else {
            ToastManager.displayToast(this, R.string.press_again_quit);
            lastBackPressedTime = currentBackPressedTime;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Request code 6 is the one synchronizationFile uses; when granted, the retry now reaches
        // showProgressDialog. A denial or any other code shows the reminder toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 6) {
            synchronizationFile(isSynchronization);
        } else {
            Toast.makeText(this, "你还有文件没有同步，请授予文件读写权限", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel event) {
        // Only MESSAGE_TYPE 1 is handled: it clears pending handler messages and finishes the
        // activity.
        switch (event.getMESSAGE_TYPE()) {
            case 1:
                handler.removeCallbacksAndMessages(null);
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent event) {
        // Code 4 refreshes the delete button count from CameraParmeras.deleteMap. Code 5 leaves
        // selection mode the way the ivSave toggle does, without posting code 3, and also
        // refreshes the count.
        if (event.getMESSAGE_EVENT() == 4) {
            Log.d("4531231032", "main:  ------------------  收到刷新Button    " + CameraParmeras.deleteMap.size());
            String delete = getResources().getString(R.string.delete);
            deleteFiles.setText(delete + "(" + CameraParmeras.deleteMap.size() + ")");
        } else if (event.getMESSAGE_EVENT() == 5) {
            CameraParmeras.IsSelectFiles = false;
            ivSave.setImageResource(R.drawable.menu_icon_detail);
            selectFilesLayout.setVisibility(View.GONE);
            bottomRela.setVisibility(View.VISIBLE);
            String delete = getResources().getString(R.string.delete);
            deleteFiles.setText(delete + "(" + CameraParmeras.deleteMap.size() + ")");
        }
    }

    /**
     * NeedUpdateUI records the isConnected extra, but message 10001 is sent for both values.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("4564641352", "HomeActivity:  ------------------    收到广播");
            if (intent.getBooleanExtra("isConnected", false)) {
                NeedUpdateUI = true;
            } else {
                NeedUpdateUI = false;
            }
            handler.sendEmptyMessage(10001);
        }
    }

    /**
     * Registered for both scan-result and network-state actions, but scan-result broadcasts pass
     * through onReceive without doing anything.
     */
    class ScanResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            WifiManager wifamanager = (WifiManager) HomeActivity.this.getSystemService(WIFI_SERVICE);
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    NetworkInfo.DetailedState state = info.getDetailedState();
                    switch (state) {
                        // A DISCONNECTED state turns Wi-Fi back on through setWifiEnabled(true).
                        case DISCONNECTED:
                            wifamanager.setWifiEnabled(true);
                            break;
                        default:
                            break;
                    }
                }
                // Runs on every network-state change, not only on connect: the camera address is
                // guessed again from the phone's own IP and then probed.
                wifiScanList = wifamanager.getScanResults();
                WifiInfo wifiInfo = wifamanager.getConnectionInfo();
                DeviceManageActivity.GridItem mgridItem = new DeviceManageActivity.GridItem();
                mgridItem.ssid = wifiInfo.getSSID().replace("\"", "");
                mgridItem.bssid = wifiInfo.getBSSID();
                String deviceIP = guessDeviceIP();
                String baseUrl = "http://" + deviceIP + "/cgi-bin/hi3510/";
                String url = baseUrl + "getdeviceattr.cgi";
                final String finalUrl = url;
                // The HTTP query runs off the main thread. Its result updates static DV and
                // CameraParmeras fields and is reported through sendInfor.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Log.d("41561231321", "run:  --------1111--------   " + finalUrl);
                        CameraInfors cameraInfors = HttpProxy.doForGetDeviceInfor(finalUrl);
                        if (cameraInfors != null) {
                            DV.cameraInfors = cameraInfors;
                            DV.IsConnectCamera = true;
                            String version = cameraInfors.getSoftversion();
                            // Either of the two listed software version strings sets
                            // CameraParmeras.MustUpdate; any other version clears it.
                            if (version.equals("30.8.2.16.20180927") || version.equals("30.8.2.15.20180914")) {
                                CameraParmeras.MustUpdate = true;
                            } else {
                                CameraParmeras.MustUpdate = false;
                            }
                            CameraParmeras.VersionNo = cameraInfors.getSoftversion();
                            // IsNewAPP is true only when the hardware version is exactly "NewAPP".
                            if (cameraInfors.getHardversion().equals("NewAPP")) {
                                CameraParmeras.IsNewAPP = true;
                            } else {
                                CameraParmeras.IsNewAPP = false;
                            }
                            CameraParmeras.BaseUrl = baseUrl;
                            Log.d("4564641352", "run:  ---------------------   camera 不为null");
                            sendInfor(true);
                        } else {
                            Log.d("4564641352", "run:  ---------------------   camera 为null");
                            DV.cameraInfors = null;
                            DV.IsConnectCamera = false;
                            sendInfor(false);
                        }
                    }
                }.start();
            }
        }
    }


    /**
     * Confirms connection attempts, accepting CONNECTED or OBTAINING_IPADDR. A stored-password
     * attempt counts as done as soon as the SSID matches; a user attempt also needs a nonzero IP
     * address.
     */
    class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo =
                        intent.getParcelableExtra (WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                if (state == NetworkInfo.DetailedState.CONNECTED
                        || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    String ssid = mHiWifiManager.getConnectWifiName();
                    // Stored SSIDs have their double quotes removed before being compared with the
                    // current network name. The stored-password attempt is checked first, and a
                    // match only ends it, without opening MainActivity.
                    if (!waitforToConnectSSID.equals("")&&ssid.equals(Utility.removeDoubleQuote(waitforToConnectSSID))) {
                        handler.removeMessages(MSG_CONNECT_TIMEOUT);
                        waitforToConnectSSID = "";
                        waitforToConnectKey = "";
                        bConnecting = false;
                        closeWaitDialog();
                    } else if(!connectingSSID.equals("") && ssid.equals(Utility.removeDoubleQuote(connectingSSID))
                            && mHiWifiManager.getConnectWifiInfo().getIpAddress() != 0){
                        // Under mConnectLock and only while bConnecting is true: the timeout is
                        // cancelled, the key saved, the device IP guessed again for the new
                        // network and MainActivity started. Clearing bConnecting first makes later
                        // broadcasts for the same network skip this block.
                        synchronized (mConnectLock) {
                            if (bConnecting) {
                                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                                bConnecting = false;
                                closeWaitDialog();
                                saveKey();
                                guessDeviceIP();
                                startActivity(new Intent(HomeActivity.this, MainActivity.class));
                            }
                        }
                    }
                }
            }
        }
    }
}
