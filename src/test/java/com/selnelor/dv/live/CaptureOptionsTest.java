/*
 * Tests the capture popup of the live view's setting bar for burst count, timer, interval and
 * timelapse-video, on both firmware kinds. Each test opens the live view through LiveTestBase.open
 * with camera values set beforehand. openPopup waits for the row visibility the camera's lists
 * produce, checks every row and the selected mark, and returns the menu. pick clicks a row and
 * returns the request the camera received for the given cgi, once the setting bar shows the
 * expected text. The camera's stored value or G.dv.prefer is checked after that.
 */
package com.selnelor.dv.live;

import static com.selnelor.dv.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.gku.supermo.R;
import com.selnelor.dv.biz.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The burst, timer/interval and timelapse-video popups of the setting bar. */
@RunWith(RobolectricTestRunner.class)
public class CaptureOptionsTest extends LiveTestBase {

    /** Opens the capture popup and checks which rows show (rows[i] shown when listed[i]) and the mark. */
    private View openPopup(int[] rows, boolean[] listed, int mark) {
        // Rows follow the camera's answer, which may come after the popup shows, so only the last
        // row is polled, for up to 3 s, before the others are asserted at once.
        view(R.id.layoutSetCapture).performClick();
        View menu = latestPopup().getContentView();
        int last = rows.length - 1;
        waitFor(() -> (menu.findViewById(rows[last]).getVisibility() == View.VISIBLE) == listed[last], 3000);
        for (int i = 0; i < rows.length; i++) {
            // Each row must be exactly VISIBLE or GONE; INVISIBLE fails either way.
            assertEquals("row " + i, listed[i] ? View.VISIBLE : View.GONE, menu.findViewById(rows[i]).getVisibility());
        }
        assertEquals(View.VISIBLE, menu.findViewById(mark).getVisibility());
        return menu;
    }

    /** Picks a row; the popup closes and the setting bar shows the text once the camera took it. */
    private String pick(View menu, int row, String cgi, String barText) {
        // clickForRequest skips requests sent before the click, so only the request this pick
        // caused is returned.
        String request = clickForRequest(menu.findViewById(row), cgi);
        // The popup must already be closed once the request has gone out.
        assertFalse(latestPopup().isShowing());
        // The bar text changes only after the camera's reply, so it is polled for up to 5 s.
        waitFor(() -> barText.equals(text(R.id.tvCaptureInfo)), 5000);
        return request;
    }

    @Test
    public void burstPopupShowsPhotoCountsTheCameraAllowsAndSetsThePick() throws Exception {
        // mode and burstcount are set in the camera before open; the bar shows the count 5, and
        // the capture icon level is compared as a raw 10.
        open(false, "mode", "10", "burstcount", "5");
        assertEquals(string(R.string.format_burst_rate, 5), text(R.id.tvCaptureInfo));
        assertEquals(10, level(view(R.id.ivCaptureType)));
        View menu = openPopup(new int[]{R.id.layoutRowBurst_1_2, R.id.layoutRowBurst_1_3, R.id.layoutRowBurst_1_5,
                R.id.layoutRowBurst_1_15, R.id.layoutRowBurst_1_10}, // the camera lists 3Photos,5Photos,10Photos
                new boolean[]{false, true, true, false, true}, R.id.ivBurst15Selected);
        // Picking the 1/10 row sends both -time=1 and -count=10.
        assertEquals("setburstinfo.cgi?-time=1&-count=10", pick(menu, R.id.layoutRowBurst_1_10, "setburstinfo.cgi",
                string(R.string.format_burst_rate, 10)));
        assertEquals("10", camera.value("burstcount"));
        // The picked count is kept in G.dv.prefer as well as in the camera.
        assertEquals(10, G.dv.prefer.burstCount);
    }

    @Test
    public void intervalPopupReadsSecondsAndMinutesAndARefusedPickFails() throws Exception {
        open(false, "mode", "11");
        View menu = openPopup(new int[]{R.id.layoutRowTime_1, R.id.layoutRowTime_3, R.id.layoutRowTime_5,
                R.id.layoutRowTime_10, R.id.layoutRowTime_15, R.id.layoutRowTime_30, R.id.layoutRowTime_45,
                R.id.layoutRowTime_60}, // the camera lists 1S,3S,5S,10S,30S,1MIN
                new boolean[]{true, true, true, true, false, true, false, true}, R.id.ivTime5Selected);

        // The camera's list is narrowed after the popup opened, so the 60 s pick is still sent but
        // refused; the bar stays at 5 and an operation_failed toast follows.
        camera.set("multitimelapseintervalvalues", "1S,3S,5S");
        String interval5 = string(R.string.format_timelpase, 5);
        assertEquals("settimelapseinfo.cgi?-time=60", pick(menu, R.id.layoutRowTime_60, "settimelapseinfo.cgi", interval5));
        waitFor(() -> string(R.string.operation_failed).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // G.dv.prefer keeps the old interval after the refusal.
        assertEquals(5, G.dv.prefer.timelapseInterval);
    }

    @Test
    public void newTimerPopupSetsTheCountdown() throws Exception {
        // New firmware reports the work mode by name; TimerPhoto selects the timer-photo drawable.
        open(true, "workmode", "TimerPhoto");
        assertEquals(R.drawable.ic_image_timerphoto, drawableRes(view(R.id.ivCaptureType)));
        // Rows 1 and 60 are absent from the camera's list and row 10 is in it; the mark is on 5.
        View menu = openPopup(new int[]{R.id.layoutRowTime_1, R.id.layoutRowTime_60, R.id.layoutRowTime_10},
                new boolean[]{false, false, true}, R.id.ivTime5Selected); // the camera lists 3S,5S,10S
        pick(menu, R.id.layoutRowTime_10, "settimerinfo.cgi", string(R.string.format_timer, 10));
        assertEquals("10", camera.value("timercountdown"));
    }

    @Test
    public void newIntervalPopupListsTheCameraIntervalsAndSetsThePick() throws Exception {
        // With 3S, 15S and 1MIN listed and 15 current, rows 3 and 60 show, 10 and 30 are gone, and
        // the 15 mark shows.
        open(true, "workmode", "PhotoLapse", "multitimelapseintervalvalues", "3S,15S,1MIN", "timelapseinterval", "15");
        View menu = openPopup(new int[]{R.id.layoutRowTime_3, R.id.layoutRowTime_10, R.id.layoutRowTime_30,
                R.id.layoutRowTime_60}, new boolean[]{true, false, false, true}, R.id.ivTime15Selected);
        pick(menu, R.id.layoutRowTime_60, "settimelapseinfo.cgi", string(R.string.format_timelpase, 60));
        assertEquals("60", camera.value("timelapseinterval"));
    }

    @Test
    public void newTimelapseVideoPopupReadsSecondsAndSetsThePick() throws Exception {
        // With 0S, 1S and 30S listed, rows 0 and 30 show while 2, 15 and 60 are gone; before any
        // pick the bar reads 1 and the mark is on 1.
        open(true, "workmode", "VideoLapse", "videotimelapseintervalvalues", "0S,1S,30S");
        assertEquals(string(R.string.format_recordtimelapse, "1"), text(R.id.tvCaptureInfo));
        View menu = openPopup(new int[]{R.id.layoutRowTimelapse_0, R.id.layoutRowTimelapse_2,
                R.id.layoutRowTimelapse_15, R.id.layoutRowTimelapse_60, R.id.layoutRowTimelapse_30},
                new boolean[]{true, false, false, false, true}, R.id.ivTimelapse1Selected);
        // The request carries the picked seconds as -time, and the camera then holds them under
        // recordtimelapse.
        assertEquals("setrecordtimelapseinfo.cgi?-time=30", pick(menu, R.id.layoutRowTimelapse_30,
                "setrecordtimelapseinfo.cgi", string(R.string.format_recordtimelapse, "30")));
        assertEquals("30", camera.value("recordtimelapse"));
    }
}
