package com.selnelor.dv.biz;

import com.gku.supermo.R;

public class Common {

    /**
     * Outcome of a camera command: returnCode 0 for success, -1 for failure, and then errorCode
     * holds the camera's error code (see MainActivity.commandError2String).
     */
    public static class Result {
        public int returnCode;
        public int errorCode;

        public Result(int returnCode, int errorCode) {
            this.returnCode = returnCode;
            this.errorCode = errorCode;
        }
    }

    /**
     * Toast text of each event code of a camera state report, indexed by the code (1 to 18).
     * Index 0 means no event and 16 is never shown, so both hold 0.
     */
    public static final int[] aEventStringRes = {
            0,
            R.string.event_low_battery,       // 1
            R.string.event_battery_empty,     // 2
            R.string.event_overheat,          // 3
            R.string.event_sd_full,           // 4
            R.string.event_sd_removed,        // 5
            R.string.event_sd_inserted,       // 6
            R.string.event_sd_error,          // 7
            R.string.event_sd_slow,           // 8
            R.string.event_record_start,      // 9
            R.string.event_record_stop,       // 10
            R.string.event_photo_taken,       // 11
            R.string.event_burst_done,        // 12
            R.string.event_timelapse_start,   // 13
            R.string.event_timelapse_stop,    // 14
            R.string.event_mode_changed,      // 15
            0,                                // 16
            R.string.event_ac_plugged,        // 17
            R.string.event_ac_unplugged       // 18
    };
}
