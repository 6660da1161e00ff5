/*
 * Live view tests on top of LiveTestBase: playback start and the info bar, rotation and back, the
 * mode popups of both firmware kinds, and state reports the camera pushes through MessageService.
 * They also cover a burst ending, and the screen closing when Wi-Fi drops or when the camera stops
 * answering under KeepAliveService. Private state of MainActivity and HiCamPlayer is read through
 * field. The last test drives PopupWindowMode on a bare Activity without opening the camera. The
 * language table file one test fetches is held in table and deleted by dropTable.
 */
package com.selnelor.dv.live;

import static com.selnelor.dv.CameraTestSupport.read;
import static com.selnelor.dv.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.net.KeepAliveService;
import com.selnelor.dv.net.MessageService;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

/** The live view, its state sync, losing the camera, the work-mode popup and the mode picker. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends LiveTestBase {
    /**
     * Set only by the new-mode test; dropTable deletes it afterwards.
     */
    private File table;

    @Test
    public void liveViewPlaysFillsInfoBarHidesOverlayKeepsStateOnRotationAndLeaves() throws Exception {
        open(false);
        SurfaceView surface = view(R.id.surfaceView);
        // The fake surface is reported created by hand; the player is expected to start playing
        // after this.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        // player is a static field of MainActivity, so it is read with a null instance; it stays
        // null until playback has been set up.
        waitFor(() -> field(MainActivity.class, null, "player") != null
                && ((HiCamPlayer) field(MainActivity.class, null, "player")).isPlaying(), 5000);
        // dataSource is private in HiCamPlayer; it must be the RTSP URL that G.dv builds from its
        // IP.
        String url = (String) field(HiCamPlayer.class, field(MainActivity.class, null, "player"), "dataSource");
        assertEquals(G.dv.getVideoRtspURL(), url);
        assertTrue(url, url.startsWith("rtsp://" + G.dv.ip));

        // These values come from the camera's starting state through the first status poll.
        assertEquals("1080P", text(R.id.tvResolution));
        assertEquals("3.5G/16.0G", text(R.id.tvStorageAvailable));
        assertEquals(R.drawable.level_battery, drawableRes(view(R.id.ivBatteryCapacity)));
        assertEquals(80, level(view(R.id.ivBatteryCapacity)));

        // After 5 s of looper time the info bar is hidden; a touch down shows it again, and the up
        // ends the gesture.
        idle(5000);
        assertEquals(View.INVISIBLE, vis(R.id.layoutInfoBar));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, vis(R.id.layoutInfoBar));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));

        // After switching to landscape the portrait layout is gone and the landscape one shows the
        // same values, so frag moves over for later lookups.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle(10);
        assertEquals(View.GONE, frag.getVisibility());
        frag = view(R.id.layoutFragLand);
        assertEquals(View.VISIBLE, frag.getVisibility());
        assertEquals("1080P", text(R.id.tvResolution));
        assertEquals(20, level(view(R.id.ivModeMenu)));

        // Back is sent straight to onKeyDown and must finish the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oldModeRowsSwitchTheCameraAndTheScreenShowsTheNewMode() throws Exception {
        open(false);
        // The mark starts on normal video; tapping the Photo tab shows the photo group and hides
        // the video group.
        view(R.id.layoutSetMode).performClick();
        View menu = latestPopup().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ivMarkVideoNormal).getVisibility());
        menu.findViewById(R.id.tvMasterModePhoto).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.modeGroupPhoto).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.modeGroupVideo).getVisibility());

        synchronized (camera) { // the camera answers after the popup closed, as over Wi-Fi
            menu.findViewById(R.id.slaveModePhotoTimer).performClick();
            assertFalse(latestPopup().isShowing());
        }
        // The mode code in G.dv is checked first, then the camera's stored name and the icon
        // level.
        waitFor(() -> G.dv.Nomode == 1, 5000);
        assertEquals("TimerPhoto", camera.value("workmode"));
        waitFor(() -> level(view(R.id.ivModeMenu)) == 1, 5000);
        assertEquals(View.VISIBLE, vis(R.id.layoutSetCapture));
        // The timer mode brings the capture row back with the timer text for 5.
        assertEquals(string(R.string.format_timer, 5), text(R.id.tvCaptureInfo));

        view(R.id.layoutSetMode).performClick();
        // The slow-video row is in the video group; reopening the popup shows its mark.
        latestPopup().getContentView().findViewById(R.id.slaveModeVideoSlow).performClick();
        waitFor(() -> G.dv.Nomode == 24, 5000);
        assertEquals("SlowRec", camera.value("workmode"));
        view(R.id.layoutSetMode).performClick();
        assertEquals(View.VISIBLE, latestPopup().getContentView().findViewById(R.id.ivMarkVideoSlow).getVisibility());
    }

    @Test
    public void newModeListShowsTheCameraModesByLanguageTableAndSwitches() throws Exception {
        Locale before = Locale.getDefault();
        // German is set before open so the mode name is taken from the German table entry; finally
        // restores the locale even when an assertion fails.
        Locale.setDefault(Locale.GERMAN);
        try {
            // Cleared so the wait below only passes once this run has filled it.
            CameraParmeras.VideoModel = null;
            open(true);
            // The file name follows the camera's softversion, which open makes unique per process.
            table = new File("/storage/emulated/0/ActionCam/", CameraParmeras.VersionNo + ".txt");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Fetches the language table; the wait ends when the modes are known and the written
            // file holds its closing tag.
            FileUtils.getInstance().getLanguageXml(activity);
            waitFor(() -> CameraParmeras.VideoModel != null && read(table).contains("</language>"), 8000);

            view(R.id.layoutSetMode).performClick();
            PopupWindow popup = latestPopup();
            View menu = popup.getContentView();
            assertEquals(View.GONE, menu.findViewById(R.id.layout_old_layout).getVisibility());
            RecyclerView list = menu.findViewById(R.id.item_recycler);
            // The RecyclerView creates its row holders only after measure and layout, which
            // findViewHolderForAdapterPosition needs.
            menu.measure(0, 0);
            menu.layout(0, 0, 600, 2000);
            assertEquals(CameraParmeras.VideoModel.length, list.getAdapter().getItemCount());
            View normal = list.findViewHolderForAdapterPosition(0).itemView;
            View loop = list.findViewHolderForAdapterPosition(1).itemView;
            // Row 1 shows the German name from the table, and only row 0 carries the selected
            // mark.
            assertEquals("Schleife", ((TextView) loop.findViewById(R.id.tvModelName)).getText().toString());
            assertEquals(View.VISIBLE, normal.findViewById(R.id.ivModelSelected).getVisibility());
            assertEquals(View.INVISIBLE, loop.findViewById(R.id.ivModelSelected).getVisibility());

            // Tapping the loop row sets the camera's workmode to CarMode; after dismiss the mode
            // icon shows the car-mode drawable.
            loop.performClick();
            waitFor(() -> "CarMode".equals(G.dv.Strmode), 5000);
            assertEquals("CarMode", camera.value("workmode"));
            popup.dismiss();
            assertEquals(R.drawable.ic_image_carmode, drawableRes(view(R.id.ivModeMenu)));
        } finally {
            Locale.setDefault(before);
        }
    }

    // State sync: the report read on resume and the pushed ones reach the screen; playback mode leaves.
    @Test
    public void stateReportsReachTheLiveView() throws Exception {
        // The event value set before open is read on resume and shown as the AC-plugged toast.
        open(false, "event", "17");
        waitFor(() -> string(R.string.event_ac_plugged).equals(ShadowToast.getTextOfLatestToast()), 5000);
        start(MessageService.class);
        // A pushed report of four values; the screen takes it as workState 5 and Nomode 22, with
        // the record-start toast.
        camera.push("22", "1", "9", "4");
        waitFor(() -> G.dv.workState == 5 && G.dv.Nomode == 22, 8000);
        assertEquals(string(R.string.event_record_start), ShadowToast.getTextOfLatestToast());

        camera.push("30", "4", "0", "0");
        Intent[] started = new Intent[1];
        // The started intent is polled, since the report reaches the screen asynchronously.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 8000);
        assertEquals(DeviceManageActivity.class.getName(), started[0].getComponent().getClassName());
    }

    // A burst: the camera reports by itself that it works and, a second later, that it ended.
    @Test
    public void oldBurstEndsSavedWithTheButtonsBack() throws Exception {
        burstEndsSavedWithTheButtonsBack(false, "mode", "10");
    }

    @Test
    public void newBurstEndsSavedWithTheButtonsBack() throws Exception {
        burstEndsSavedWithTheButtonsBack(true, "workmode", "Burst");
    }

    private void burstEndsSavedWithTheButtonsBack(boolean newFirmware, String... mode) throws Exception {
        open(newFirmware, mode);
        start(MessageService.class);
        // The camera must have a reader of its pushed reports before the click, or its start and
        // end reports would go unread.
        waitFor(camera::hasReader, 5000);
        assertEquals("setcommand.cgi?-cmd=burst", clickForRequest(view(R.id.ivCommand), "setcommand.cgi"));
        // isBursting is private; while it holds, the command button is disabled until the end
        // report enables it again and the prompt reads saved.
        waitFor(() -> (Boolean) field(MainActivity.class, activity, "isBursting"), 5000);
        assertFalse(view(R.id.ivCommand).isEnabled());
        waitFor(() -> view(R.id.ivCommand).isEnabled(), 5000);
        assertEquals(string(R.string.saved), text(R.id.tvPrompt));
    }

    @Test
    public void stateReportsOfTheNewFirmwareSetTheModeByName() throws Exception {
        open(true);
        start(MessageService.class);
        camera.push("VideoLapse", "20", "0", "3");
        // workStateStr is compared with == to the constant, so it must be that very string object,
        // not an equal copy.
        waitFor(() -> "VideoLapse".equals(G.dv.Strmode)
                && G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR, 8000);
        assertEquals(string(R.string.recording_timelapse), text(R.id.tvPrompt));
    }

    // Losing the camera: Wi-Fi loss, or a camera that stops answering, closes the screen.
    @Test
    public void wifiDroppingClosesTheLiveView() throws Exception {
        open(false);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // A DISCONNECTED Wi-Fi network-state broadcast; idle(0) runs the receiver's work without
        // advancing the clock.
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCameraThatStopsAnsweringClosesTheLiveView() throws Exception {
        open(false);
        // getdeviceattr requests are counted before the service starts, so the wait only passes on
        // the service's own check.
        long asked = attrChecks();
        start(KeepAliveService.class);
        waitFor(() -> attrChecks() > asked, 8000); // the service's first check reached the camera
        assertFalse(activity.isFinishing());
        camera.stop();
        // camera is set to null so tearDown does not stop it a second time.
        camera = null;
        waitFor(activity::isFinishing, 15000);
    }

    private long attrChecks() {
        return camera.requests().stream().filter(r -> r.startsWith("getdeviceattr.cgi")).count();
    }

    @After
    public void dropTable() {
        if (table != null) {
            table.delete();
        }
    }

    @Test
    public void modePickerRowStoresItsModeCode() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // deviceAttr.type is set before the popup is built; with argument 1 the photo row carries
        // the mark.
        G.dv.deviceAttr.type = "117";
        PopupWindowMode popup = new PopupWindowMode(host, 1);
        popup.showAtLocation(host.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        View menu = popup.getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ivModePhotoSelected).getVisibility());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.ivModeVideoSelected).getVisibility());
        // The loop video row stores 21 in G.dv.Nomode and closes the popup.
        menu.findViewById(R.id.layoutRowModeVideoLoop).performClick();
        assertEquals(21, G.dv.Nomode);
        assertFalse(popup.isShowing());
    }
}
