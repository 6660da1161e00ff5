/*
 * Puts the camera to sleep and wakes it through the live view's power button, checking the
 * camera's sleeping value, G.dv.isSleeping, the cover view, the toasts and the stop and restart of
 * MessageService. Waking runs checks on the main looper whose answers come back from network
 * threads, so runChecksUntil alternates clock steps with short real waits. goToSleep must run
 * first in the tests that press the button again, as it fills the power and cover fields.
 */
package com.selnelor.dv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.gku.supermo.R;
import com.selnelor.dv.CameraTestSupport;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.net.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Sleep and wake through the live view's power button (doSleep, tryWakeup and its checks).
 */
@RunWith(RobolectricTestRunner.class)
public class SleepWakeTest extends LiveTestBase {
    /**
     * Set by goToSleep and used by the wake steps that follow it.
     */
    private View power;
    private View cover;

    /**
     * After the sleep press, the power button refuses clicks for three seconds of clock, then
     * takes them again.
     */
    private void goToSleep(boolean newFirmware) throws Exception {
        open(newFirmware);
        power = view(R.id.ivPower);
        cover = view(R.id.viewCoverOnPowerOff);
        assertTrue(G.dv.supportWakeSleep());
        power.performClick();
        CameraTestSupport.waitFor(() -> "1".equals(camera.value("sleeping")), 5000);
        assertTrue(G.dv.isSleeping);
        assertEquals(activity.getString(R.string.camera_off), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertFalse(power.isClickable());
        idle(3000);
        assertTrue(power.isClickable());
    }

    /**
     * Runs the clock in 0.5 s steps until done holds, giving the camera checks started in each
     * step up to waitMs of real time to be answered.
     */
    private void runChecksUntil(BooleanSupplier done, long waitMs) throws Exception {
        // At most 60 steps, so 30 s of clock; if done never holds, the final assert fails instead
        // of the loop running forever.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            idle(500);
            // Each idle of the main looper runs results posted from the request threads, so a
            // check answered mid-wait is seen without another clock step.
            for (long end = System.currentTimeMillis() + waitMs; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void powerButtonPutsTheCameraToSleepAndWakesItAgain() throws Exception {
        goToSleep(false);
        Intent stopped;
        boolean messageServiceStopped = false;
        // Drains the stopped-service list, since MessageService need not be the first service
        // stopped.
        while ((stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            messageServiceStopped |= stopped.getComponent().getClassName().equals(MessageService.class.getName());
        }
        assertTrue(messageServiceStopped);
        // Drains the services started on opening, so the started service read after waking can
        // only be the restart.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // forget the services started on opening
        }

        power.performClick();
        assertEquals(activity.getString(R.string.camera_on), ShadowToast.getTextOfLatestToast());
        // 300 ms of real time per step is enough for the camera to answer each check.
        runChecksUntil(() -> !G.dv.isSleeping, 300);
        assertEquals("0", camera.value("sleeping"));
        assertTrue(cover.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, power.getVisibility()); // hidden, as updateSettingBar leaves it
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void wakeUpGivesUpAfterTwentyChecksWhenTheCameraDoesNotAnswer() throws Exception {
        goToSleep(true);
        // With the camera gone, no check is ever answered, so a 60 ms wait per step is enough.
        camera.stop();
        camera = null;
        long clicked = SystemClock.uptimeMillis();
        power.performClick();
        String failed = activity.getString(R.string.wakeup_failed);
        runChecksUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 60);
        // first check 3 s after the wake request, then every 0.5 s up to the twentieth
        assertTrue(SystemClock.uptimeMillis() - clicked >= 12500);
        assertTrue(G.dv.isSleeping);
        assertEquals(View.VISIBLE, cover.getVisibility());
    }

    // A player start that fails as the camera goes to sleep is not tried again while it sleeps.
    @Test
    public void aPlayerStartCutBySleepIsNotRetried() throws Exception {
        open(false);
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        // Destroying and recreating the surface makes the live view start its player again.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceDestroyed(surface.getHolder());
            cb.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A null instance reads the static player field, which holds a value once the start has
        // begun.
        CameraTestSupport.waitFor(() -> field(MainActivity.class, null, "player") != null, 5000);
        view(R.id.ivPower).performClick(); // the start is in its one-second pause
        // Forty rounds of 100 ms real time and 100 ms clock, four seconds of each, carry the start
        // past its pause into the sleep.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertTrue(G.dv.isSleeping);
        assertNull(field(MainActivity.class, null, "player"));
    }
}
