package com.selnelor.dv.live;

import static com.selnelor.dv.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.gku.supermo.R;
import com.selnelor.dv.CameraTestSupport;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.net.MessageService;
import com.selnelor.dv.ui.config.CameraParmeras;

import camerastub.CameraStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Sleep and wake through the live view's power button (doSleep, tryWakeup and its checks).
 */
@RunWith(RobolectricTestRunner.class)
public class SleepWakeTest {
    @Rule
    public TemporaryFolder sd = new TemporaryFolder();

    private CameraStandIn camera;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View power;
    private View cover;

    private void open(boolean newFirmware) throws Exception {
        camera = new CameraStandIn(CameraTestSupport.host(), newFirmware, sd.getRoot());
        camera.start();
        CameraParmeras.IsNewAPP = newFirmware;
        CameraParmeras.BaseUrl = "http://" + CameraTestSupport.host() + "/cgi-bin/hi3510/";
        G.dv = new DV();
        G.dv.setIP(CameraTestSupport.host());
        CameraTestSupport.joinWifi("TestCam-0001");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        View frag = activity.findViewById(R.id.layoutFragPort);
        power = frag.findViewById(R.id.ivPower);
        cover = frag.findViewById(R.id.viewCoverOnPowerOff);
        waitFor(() -> G.dv.supportWakeSleep(), 8000); // the first status poll has run
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (camera != null) {
            camera.stop();
        }
        CameraParmeras.IsNewAPP = false;
    }

    private void goToSleep() {
        power.performClick();
        waitFor(() -> "1".equals(camera.value("sleeping")), 5000);
        assertTrue(G.dv.isSleeping);
        assertEquals(activity.getString(R.string.camera_off), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertFalse(power.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(power.isClickable());
    }

    /** Runs the clock in 0.5 s steps, giving the camera checks time to answer, until done holds. */
    private void runChecksUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(60);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void powerButtonPutsTheCameraToSleepAndWakesItAgain() throws Exception {
        open(false);
        // hidden, as the first commit has it
        assertEquals(View.INVISIBLE, power.getVisibility());
        goToSleep();
        Intent stopped;
        boolean messageServiceStopped = false;
        while ((stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            messageServiceStopped |= stopped.getComponent().getClassName().equals(MessageService.class.getName());
        }
        assertTrue(messageServiceStopped);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // forget the services started on opening
        }

        power.performClick();
        assertEquals(activity.getString(R.string.camera_on), ShadowToast.getTextOfLatestToast());
        runChecksUntil(() -> !G.dv.isSleeping);
        assertEquals("0", camera.value("sleeping"));
        assertTrue(cover.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, power.getVisibility());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void wakeUpGivesUpAfterTwentyChecksWhenTheCameraDoesNotAnswer() throws Exception {
        open(true);
        goToSleep();
        camera.stop();
        camera = null;
        long clicked = SystemClock.uptimeMillis();
        power.performClick();
        String failed = activity.getString(R.string.wakeup_failed);
        runChecksUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // first check 3 s after the wake request, then every 0.5 s up to the twentieth
        assertTrue(SystemClock.uptimeMillis() - clicked >= 12500);
        assertTrue(G.dv.isSleeping);
        assertEquals(View.VISIBLE, cover.getVisibility());
    }
}
