package com.selnelor.dv;

import static com.selnelor.dv.CameraTestSupport.host;
import static com.selnelor.dv.CameraTestSupport.joinWifi;
import static com.selnelor.dv.CameraTestSupport.read;
import static com.selnelor.dv.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;

import camerastub.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The camera link: detection and entering the camera (state sync and losing it: live.LiveViewTest). */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {
    @Rule
    public TemporaryFolder sd = new TemporaryFolder();

    private CameraStandIn camera;
    /**
     * Holds every controller built by detect(), so tearDown can destroy them. A test that destroys
     * one itself must remove it from this list first.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private File languageTable;

    /**
     * These statics are written by the code under test and outlive a test. Resetting them makes
     * each test start with no camera connected, no device info and no pending update.
     */
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        G.dv = new DV();
        DV.IsConnectCamera = false;
        DV.cameraInfors = null;
        CameraParmeras.MustUpdate = false;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : activities) {
            c.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (camera != null) {
            camera.stop();
        }
        if (languageTable != null) {
            languageTable.delete();
        }
        CameraParmeras.IsNewAPP = false;
    }

    /**
     * newFirmware true makes detection set CameraParmeras.IsNewAPP, as the second test asserts;
     * false leaves it clear.
     */
    private void startCamera(boolean newFirmware) throws Exception {
        camera = new CameraStandIn(host(), newFirmware, sd.getRoot());
        // a version of this run's own, so the language table file is not another run's
        camera.set("softversion", camera.value("softversion") + "-" + ProcessHandle.current().pid());
        camera.start();
    }

    /** Opens the home screen and joins the camera's network; returns once the probe has answered. */
    private HomeActivity detect() {
        // setup() brings the home screen up before joinWifi sends the network broadcast, so the
        // change reaches a screen that is already shown.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        activities.add(c);
        HomeActivity home = c.get();
        joinWifi("TestCam-0001");
        TextView state = home.findViewById(R.id.connect_state);
        // The probe answers on a background thread. waitFor idles the main looper until the
        // connected text appears, or fails after 8 s.
        waitFor(() -> home.getString(R.string.connected_camera_1).equals(state.getText().toString()), 8000);
        return home;
    }

    @Test
    public void detectionShowsTheCameraAndWithoutItOpensWifiSettings() throws Exception {
        startCamera(false);
        HomeActivity home = detect();
        assertEquals(home.getString(R.string.enter_camera),
                ((TextView) home.findViewById(R.id.enter_camera_btn)).getText().toString());
        assertEquals("http://" + host() + "/cgi-bin/hi3510/", CameraParmeras.BaseUrl);
        assertFalse(CameraParmeras.IsNewAPP);

        camera.stop();
        camera = null;
        joinWifi("HomeNet");
        TextView state = home.findViewById(R.id.connect_state);
        waitFor(() -> home.getString(R.string.no_connected).equals(state.getText().toString()), 8000);
        TextView button = home.findViewById(R.id.enter_camera_btn);
        assertEquals(home.getString(R.string.connect_camera), button.getText().toString());
        button.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    /**
     * A new-firmware camera sets IsNewAPP. Entering it starts MainActivity and writes the language
     * table, named after VersionNo, in the background.
     */
    @Test
    public void enterCameraFetchesTheLanguageTableAndOpensTheLiveView() throws Exception {
        startCamera(true);
        HomeActivity home = detect();
        assertTrue(CameraParmeras.IsNewAPP);
        languageTable = new File("/storage/emulated/0/ActionCam/" + CameraParmeras.VersionNo + ".txt");
        // The file is deleted first, so its presence afterwards proves this click wrote it.
        languageTable.delete();
        home.findViewById(R.id.enter_camera_btn).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
        // array for the assertion that follows.
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null, 8000);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        // The closing tag is awaited because the file can exist before it is fully written; read
        // gives "" while the file cannot be read.
        waitFor(() -> languageTable.exists() && read(languageTable).contains("</language>"), 8000);
        assertTrue(read(languageTable).contains("<lanstr en=\"VideoLapse\""));
    }

    /**
     * A fixed must-update version replaces the pid-suffixed one. The click then shows a dialog,
     * and its OK finishes the home screen without starting anything. A fresh home screen still
     * detects the camera afterwards.
     */
    @Test
    public void aMustUpdateVersionShowsTheUpdateDialogWhoseOkClosesHomeThatOpensAgain() throws Exception {
        startCamera(false);
        camera.set("softversion", "30.8.2.16.20180927");
        HomeActivity home = detect();
        assertTrue(CameraParmeras.MustUpdate);
        home.findViewById(R.id.enter_camera_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The first home screen is destroyed here and taken off the list, so tearDown does not
        // destroy it again.
        activities.remove(0).pause().stop().destroy();
        // Cleared as setUp does, so the second detect() starts from no connection.
        DV.IsConnectCamera = false;
        detect(); // the app started again follows the next network change
    }
}
