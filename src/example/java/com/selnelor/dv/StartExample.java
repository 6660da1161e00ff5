package com.selnelor.dv;

import static com.selnelor.dv.CameraTestSupport.host;
import static com.selnelor.dv.CameraTestSupport.joinWifi;
import static com.selnelor.dv.CameraTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;

import camerastub.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;

/**
 * The README's start: does the host's part (the camera stand-in on this machine, the phone on its
 * Wi-Fi) and prints what the home screen and the live view show. Not part of the test run;
 * -Dcamera.newapp=false makes the camera an old firmware.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // parseBoolean gives true only for "true" in any case, so any other value, not just
        // "false", makes an old firmware.
        boolean newFirmware = Boolean.parseBoolean(System.getProperty("camera.newapp", "true"));
        CameraStandIn camera = new CameraStandIn(host(), newFirmware,
                Files.createTempDirectory("sdcard").toFile());
        camera.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            HomeActivity activity = home.get();
            System.out.println("Home screen open, camera tab: "
                    + text(activity, R.id.connect_state) + " / " + text(activity, R.id.enter_camera_btn));

            joinWifi("ActionCam-0001");
            // Being connected is judged by connect_state showing exactly the connected_camera_1
            // text.
            waitFor(() -> activity.getString(R.string.connected_camera_1).equals(text(activity, R.id.connect_state)), 10000);
            System.out.println("Network changed, camera at " + G.dv.ip + ": "
                    + text(activity, R.id.connect_state) + " / " + text(activity, R.id.enter_camera_btn)
                    + " (" + (CameraParmeras.IsNewAPP ? "new" : "old") + " firmware " + CameraParmeras.VersionNo + ")");

            activity.findViewById(R.id.enter_camera_btn).performClick();
            // A one-element array lets the lambda store the intent it polled, since a lambda can
            // only capture effectively final locals. getNextStartedActivity takes the intent off
            // the queue, so it must be kept where it is read.
            Intent[] started = new Intent[1];
            waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
            System.out.println("Enter camera pressed, started " + started[0].getComponent().getShortClassName());

            // Building from that same intent passes any extras the home screen set on to
            // MainActivity.
            ActivityController<MainActivity> live = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
            MainActivity main = live.get();
            // tvResolution getting text is taken as the sign that the live view has read the
            // camera.
            waitFor(() -> text(main, R.id.tvResolution).length() > 0, 10000);
            System.out.println("Live view: mode " + (CameraParmeras.IsNewAPP ? G.dv.Strmode : String.valueOf(G.dv.Nomode))
                    + ", state " + (CameraParmeras.IsNewAPP ? G.dv.workStateStr : G.dv.workState)
                    + ", info bar: resolution " + text(main, R.id.tvResolution)
                    + ", storage " + text(main, R.id.tvStorageAvailable)
                    + ", battery " + G.dv.batteryInfo.capactiy + "%"
                    + ", prompt \"" + text(main, R.id.tvPrompt) + "\"");

            live.pause().stop().destroy();
            home.pause().stop().destroy();
        } finally {
            camera.stop();
        }
    }

    /**
     * Throws ClassCastException when the view is not a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
