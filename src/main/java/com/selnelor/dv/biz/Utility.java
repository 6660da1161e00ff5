package com.selnelor.dv.biz;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Locale;

public class Utility {

    /**
     * "\"abc\"" gives "abc"; a string not wrapped in double quotes is returned as it is.
     */
    public static String removeDoubleQuote(String string) {
        if (string != null && string.length() >= 2 && string.startsWith("\"") && string.endsWith("\"")) {
            return string.substring(1, string.length() - 1);
        }
        return string;
    }

    /**
     * Wraps the string in double quotes, as Wi-Fi configurations want SSIDs and keys.
     */
    public static String doubleQuote(String string) {
        return "\"" + string + "\"";
    }

    /**
     * Plays a raw sound once and frees the player when it ends.
     */
    public static void playSound(Context context, int res) {
        MediaPlayer player = MediaPlayer.create(context, res);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    /**
     * Seconds as "HH:MM:SS", e.g. 3725 gives "01:02:05".
     */
    public static String time2String(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
