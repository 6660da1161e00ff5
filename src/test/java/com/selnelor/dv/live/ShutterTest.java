/*
 * Drives the live view's command button against the test camera and checks which setcommand.cgi
 * command each mode and work state sends, and how the timers, prompt, icon and settings button
 * follow. The old-firmware tests (open(false)) key on the integer Nomode and workState; the
 * new-firmware tests (open(true)) key on Strmode and workStateStr. Extra key and value pairs
 * passed to open seed the camera's mode before the screen starts. Each flow presses the button,
 * waits in real time for G.dv to take the state from the camera's answer, then advances the clock
 * with idle to check the timed screen changes.
 */
package com.selnelor.dv.live;

import static com.selnelor.dv.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.gku.supermo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.net.MessageService;
import com.selnelor.dv.ui.config.CameraParmeras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;

/** The command button: what it sends in each mode and state, and how the screen follows. */
@RunWith(RobolectricTestRunner.class)
public class ShutterTest extends LiveTestBase {
    /**
     * Both are ints despite the names; new firmware keeps workStateStr at one of them, END when
     * idle and WORKING while a job runs.
     */
    private static final int END = CameraParmeras.CAMERA_STATE_WORKING_END;
    private static final int WORKING = CameraParmeras.CAMERA_STATE_WORKING_STR;

    /**
     * clickForRequest returns the request whose text holds setcommand.cgi, so this checks the
     * whole command, not only that something was sent.
     */
    private void press(String expected) {
        assertEquals("setcommand.cgi?-cmd=" + expected, clickForRequest(view(R.id.ivCommand), "setcommand.cgi"));
    }

    /**
     * The common end of any finished job: the saved prompt, the idle icon for the mode, and the
     * settings button back.
     */
    private void assertSavedAndIdle(int commandIcon) {
        assertEquals(string(R.string.saved), text(R.id.tvPrompt));
        assertEquals(commandIcon, drawableRes(view(R.id.ivCommand)));
        assertEquals(View.VISIBLE, vis(R.id.ivSettings));
    }

    @Test
    public void recordingShowsTimerAndStopIconThenStopSaves() throws Exception {
        open(false);
        // The old firmware reports recording as workState 0 and idle as 3, which the waits below
        // rely on.
        press("startvideo");
        waitFor(() -> G.dv.workState == 0, 5000);
        assertEquals(R.drawable.selector_record_stop, drawableRes(view(R.id.ivCommand)));
        assertEquals(View.VISIBLE, vis(R.id.ivRecordSign));
        // Right after a start the button stays disabled for a while, so a second press cannot go
        // out at once.
        assertFalse(view(R.id.ivCommand).isEnabled());
        // Three seconds of clock make the record timer read 00:00:03.
        idle(3000);
        assertEquals("00:00:03", text(R.id.tvRecordTime));
        press("stopvideo");
        waitFor(() -> G.dv.workState == 3, 5000);
        assertSavedAndIdle(R.drawable.selector_record_start);
        assertEquals(View.INVISIBLE, vis(R.id.tvRecordTime));
        // The saved prompt is cleared again after a short delay, 1.5 s being enough.
        idle(1500);
        assertEquals("", text(R.id.tvPrompt));
    }

    @Test
    public void oldTimerPhotoCountsDownAndEndsIdleWithSaved() throws Exception {
        // Mode 1 is the old timer photo; its countdown runs in workState 2.
        open(false, "mode", "1");
        press("starttimer");
        waitFor(() -> G.dv.workState == 2, 5000);
        assertEquals("5", text(R.id.tvCountDownTime));
        assertEquals(View.VISIBLE, vis(R.id.tvCountDownTime));
        assertEquals(R.drawable.selector_capture_stop, drawableRes(view(R.id.ivCommand)));
        // Starting from 5, four seconds bring the count to 1 and one more ends the job with
        // workState 3.
        idle(4000);
        assertEquals("1", text(R.id.tvCountDownTime));
        idle(1000);
        assertEquals(3, G.dv.workState);
        assertSavedAndIdle(R.drawable.selector_capture);
        assertEquals(View.INVISIBLE, vis(R.id.tvCountDownTime));
    }

    @Test
    public void newTimerPhotoCountdownEndsIdleWithSettingsBack() throws Exception {
        // New firmware shows the countdown in the record-time field as 00:00:05 instead of the
        // count-down field.
        open(true, "workmode", "TimerPhoto");
        press("starttimer");
        waitFor(() -> G.dv.workStateStr == WORKING, 5000);
        assertEquals("00:00:05", text(R.id.tvRecordTime));
        assertEquals(View.INVISIBLE, vis(R.id.ivSettings));
        idle(5000);
        assertEquals(END, G.dv.workStateStr);
        assertSavedAndIdle(R.drawable.selector_capture);
    }

    // The camera answers the stop, then reports itself idle; the answer's "Saved" outlives the report.
    @Test
    public void intervalShootingCountsPhotosAndStopSaves() throws Exception {
        // Mode 11 is interval shooting, which runs in workState 1.
        open(false, "mode", "11");
        // The interval count and the idle report arrive over the message channel, so
        // MessageService must be connected to the camera before the start.
        start(MessageService.class);
        waitFor(camera::hasReader, 5000);
        press("startinterval");
        waitFor(() -> G.dv.workState == 1, 5000);
        // The field shows elapsed time and photo count: 00:00:00/1P at the start and 00:00:05/2P
        // five seconds later.
        assertEquals("00:00:00/1P", text(R.id.tvRecordTime));
        idle(5000);
        assertEquals("00:00:05/2P", text(R.id.tvRecordTime));
        // Only the reports that arrive after the stop are searched below, so an earlier state 4
        // report cannot satisfy the wait.
        int seen = reports.size();
        press("stopinterval");
        waitFor(() -> string(R.string.saved).equals(text(R.id.tvPrompt)), 5000);
        waitFor(() -> reports.subList(seen, reports.size()).toString().contains("\"state\":\"4\""), 5000);
        assertEquals(3, G.dv.workState);
        assertSavedAndIdle(R.drawable.selector_capture);
    }

    @Test
    public void refusedCommandShowsItsErrorAndCardProblemsAreRefusedBeforeSending() throws Exception {
        // With nothing in the app's state changed, the camera is already busy when the app asks
        // for the same start.
        open(false);
        // the camera's own button started a recording the phone does not know of
        new URL(CameraParmeras.BaseUrl + "setcommand.cgi?-cmd=startvideo").openStream().close();
        press("startvideo");
        // The refusal leaves workState at 3 and the button enabled, so the user can try again.
        settle();
        assertEquals(string(R.string.error_channel_busy), ShadowToast.getTextOfLatestToast());
        assertEquals(3, G.dv.workState);
        assertTrue(view(R.id.ivCommand).isEnabled());

        // Each pair is a camera sdstate value and the toast the app shows for it: 2 for no card, 1
        // for a full card.
        for (String[] card : new String[][]{{"2", string(R.string.no_sd_card)}, {"1", string(R.string.sd_full)}}) {
            camera.set("sdstate", card[0]);
            waitFor(() -> G.dv.sdCardInfo.sdState == Integer.parseInt(card[0]), 12000); // the 5 s poll
            int sent = camera.requests().size();
            // performClick is used instead of press because no request is expected; the toast is
            // up at once and the loop then checks that no setcommand left.
            view(R.id.ivCommand).performClick();
            assertEquals(card[1], ShadowToast.getTextOfLatestToast());
            settle();
            assertFalse(camera.requests().subList(sent, camera.requests().size()).toString().contains("setcommand"));
        }

        // commandError2String is private, so it is reached by reflection on the running activity.
        Method m = MainActivity.class.getDeclaredMethod("commandError2String", int.class);
        m.setAccessible(true);
        int[] texts = {R.string.error_no_sd, R.string.error_sd_full, R.string.error_sd_error,
                R.string.error_record_no_space, R.string.error_loop_no_space, R.string.error_snapshot_no_space,
                R.string.error_get_channel_state_fail, R.string.error_channel_busy, R.string.error_start_channel_fail,
                R.string.error_stop_channel_fail, R.string.error_snapshot_param_error, R.string.operation_failed};
        // Twelve consecutive codes from the first value map in order to the twelve texts; the code
        // in decimal is the assertion message.
        for (int i = 0; i < texts.length; i++) {
            int code = -1560182784 + i;
            assertEquals(Integer.toString(code), string(texts[i]), m.invoke(activity, code));
        }
        // One code outside the consecutive run also maps to the record-no-space text, and 0 falls
        // through to operation_failed.
        assertEquals(string(R.string.error_record_no_space), m.invoke(activity, -1610579967));
        assertEquals(string(R.string.operation_failed), m.invoke(activity, 0));
    }

    /** Sets the mode and state, presses, and returns the command the camera got (null: none). */
    private String commandFor(Runnable modeAndState) {
        modeAndState.run();
        // A press can leave the button disabled (see the recording test), and a disabled view
        // ignores performClick, so each row re-enables it first.
        view(R.id.ivCommand).setEnabled(true);
        int sent = camera.requests().size();
        view(R.id.ivCommand).performClick();
        settle();
        String last = null;
        // Only requests made after this press are scanned; the last setcommand wins and 20 is the
        // length of "setcommand.cgi?-cmd=", leaving just the command.
        for (String r : camera.requests().subList(sent, camera.requests().size())) {
            last = r.startsWith("setcommand.cgi?-cmd=") ? r.substring(20) : last;
        }
        return last;
    }

    @Test
    public void oldCommandCodePerModeAndState() throws Exception {
        open(false);
        // Each row is Nomode, workState, then the expected command; loop and video-lapse stop from
        // two states, and mode 12 at idle sends nothing, hence null.
        Object[][] table = {{0, 3, "snapshot"}, {1, 3, "starttimer"}, {1, 2, "stoptimer"}, {10, 3, "burst"},
                {11, 3, "startinterval"}, {11, 1, "stopinterval"}, {20, 3, "startvideo"}, {20, 0, "stopvideo"},
                {21, 3, "startloop"}, {21, 4, "stoploop"}, {21, 0, "stoploop"}, {22, 3, "startvideolapse"},
                {22, 5, "stopvideolapse"}, {22, 0, "stopvideolapse"}, {23, 3, "startvideophoto"},
                {23, 0, "stopvideophoto"}, {24, 3, "startslow"}, {24, 0, "stopslow"}, {12, 3, null}};
        for (Object[] row : table) {
            assertEquals(row[0] + "/" + row[1], row[2], commandFor(() -> {
                G.dv.Nomode = (Integer) row[0];
                G.dv.workState = (Integer) row[1];
            }));
        }
        // After the whole table the button is still usable.
        assertTrue(view(R.id.ivCommand).isEnabled());
        // With this device type, mode 20 sends startrecord and stoprecord instead of startvideo
        // and stopvideo.
        G.dv.deviceAttr.type = "34220";
        G.dv.Nomode = 20;
        assertEquals("startrecord", commandFor(() -> G.dv.workState = 3));
        assertEquals("stoprecord", commandFor(() -> G.dv.workState = 0));
    }

    @Test
    public void newCommandCodePerModeAndState() throws Exception {
        open(true);
        // Each row is a Strmode, its command when idle (END), and its command while working
        // (WORKING); null means the mode has no stop.
        String[][] table = {{"NormalVideo", "startvideo", "stopvideo"}, {"CarMode", "startloop", "stoploop"},
                {"VideoLapse", "startvideolapse", "stopvideolapse"}, {"VideoPhoto", "startvideophoto", "stopvideophoto"},
                {"SlowRec", "startslow", "stopslow"}, {"TimerPhoto", "starttimer", "stoptimer"},
                {"PhotoLapse", "startinterval", "stopinterval"}, {"NormalPhoto", "snapshot", null}, {"Burst", "burst", null}};
        for (String[] row : table) {
            // The loop ends at the first null, so the photo modes check only their start command.
            for (int i = 1; i < 3 && row[i] != null; i++) {
                int state = i == 1 ? END : WORKING;
                assertEquals(row[0] + "/" + state, row[i], commandFor(() -> {
                    G.dv.Strmode = row[0];
                    G.dv.workStateStr = state;
                }));
            }
        }
        G.dv.deviceAttr.type = "34220";
        G.dv.Strmode = "NormalVideo";
        assertEquals("startrecord", commandFor(() -> G.dv.workStateStr = END));
        assertEquals("stoprecord", commandFor(() -> G.dv.workStateStr = WORKING));
    }
}
