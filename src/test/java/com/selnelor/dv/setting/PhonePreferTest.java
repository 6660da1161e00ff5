package com.selnelor.dv.setting;

import static com.selnelor.dv.CameraTestSupport.host;
import static com.selnelor.dv.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import com.gku.supermo.R;
import com.selnelor.dv.CameraTestSupport;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.MainActivity;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Issue 8, job 3: the sound prompt switch of the phone preferences is kept and is what the live
 * view follows when a command succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonePreferTest {
    @Rule
    public TemporaryFolder sd = new TemporaryFolder();
    private CameraStandIn camera;
    private ActivityController<MainActivity> live;

    @After
    public void tearDown() {
        if (live != null) {
            live.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (camera != null) {
            camera.stop();
        }
        ShadowMediaPlayer.setCreateListener(null);
    }

    /** Opens the phone preferences, checks the switch shows expected, taps it and leaves. */
    private void toggleSoundPrompt(boolean expected) {
        ActivityController<PhonePreferActivity> prefer = Robolectric.buildActivity(PhonePreferActivity.class).setup();
        Switch sound = (Switch) prefer.get().findViewById(R.id.switch_sound_prompt);
        assertEquals(expected, sound.isChecked());
        sound.performClick();
        prefer.pause().stop().destroy();
        assertEquals(!expected, G.dv.prefer.soundPrompt);
        assertEquals(!expected, RuntimeEnvironment.getApplication()
                .getSharedPreferences("phone_prefer", Context.MODE_PRIVATE).getBoolean("sound_prompt", expected));
    }

    @Test
    public void soundPromptSwitchIsKeptAndTheLiveViewFollowsIt() throws Exception {
        G.dv = new DV();
        toggleSoundPrompt(true);

        camera = new CameraStandIn(host(), false, sd.getRoot());
        camera.start();
        camera.set("mode", "20");
        CameraParmeras.IsNewAPP = false;
        CameraParmeras.BaseUrl = "http://" + host() + "/cgi-bin/hi3510/";
        G.dv.setIP(host());
        CameraTestSupport.joinWifi("TestCam-0001");
        final AtomicInteger sounds = new AtomicInteger();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.incrementAndGet());
        live = Robolectric.buildActivity(MainActivity.class).setup();
        View command = live.get().findViewById(R.id.layoutFragPort).findViewById(R.id.ivCommand);
        waitFor(() -> G.dv.Nomode == 20 && G.dv.sdCardInfo != null && command.isEnabled(), 8000);

        command.performClick();
        waitFor(() -> G.dv.workState == 0, 5000);
        assertEquals(0, sounds.get());

        toggleSoundPrompt(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the buttons come back
        assertTrue(command.isEnabled());
        command.performClick();
        waitFor(() -> G.dv.workState == 3, 5000);
        assertEquals(1, sounds.get());
    }
}
