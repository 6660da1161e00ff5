/*
 * Toggles the sound prompt switch on the phone preferences screen and checks the value lands both
 * in G.dv.prefer and in the phone_prefer shared preferences. It then shows that a successful
 * record start or stop from the live view creates a MediaPlayer only while the prompt is on.
 * Players are counted through the ShadowMediaPlayer create listener, which is cleared after the
 * test.
 */
package com.selnelor.dv.setting;

import static com.selnelor.dv.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import com.gku.supermo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.LiveTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The sound prompt switch of the phone preferences is kept and is what the live view follows
 * when a command succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonePreferTest extends LiveTestBase {

    @After
    public void dropSoundListener() {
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
        // The default passed is expected, so a missing key would return expected and fail the
        // check against !expected.
        assertEquals(!expected, RuntimeEnvironment.getApplication()
                .getSharedPreferences("phone_prefer", Context.MODE_PRIVATE).getBoolean("sound_prompt", expected));
    }

    @Test
    public void soundPromptSwitchIsKeptAndTheLiveViewFollowsIt() throws Exception {
        open(false);
        final AtomicInteger sounds = new AtomicInteger();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.incrementAndGet());
        // The prompt starts on, so this first toggle turns it off before the recording starts.
        toggleSoundPrompt(true);
        View command = view(R.id.ivCommand);
        command.performClick();
        waitFor(() -> G.dv.workState == 0, 5000);
        // No player was made for the start, as the prompt was off.
        assertEquals(0, sounds.get());

        // The prompt is back on for the stop, which should make exactly one player.
        toggleSoundPrompt(false);
        idle(1000); // the buttons come back
        assertTrue(command.isEnabled());
        command.performClick();
        waitFor(() -> G.dv.workState == 3, 5000);
        assertEquals(1, sounds.get());
    }
}
