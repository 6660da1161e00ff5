package com.selnelor.dv.ui.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The phone's own "Time Set" setting: when on, entering the live view sets the camera's clock to
 * the phone's time. Kept in the SharedPreferences file "time_set", boolean key "synec_time",
 * off until the user turns it on.
 */
public class SPUtils {
    private static final String FILE_NAME = "time_set";
    private static final String KEY = "synec_time";
    private static SPUtils instance;

    public static SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils();
        }
        return instance;
    }

    private SPUtils() {
    }

    public boolean getData(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY, false);
    }

    public void saveData(Context mContext, boolean isSynec) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY, isSynec).apply();
    }
}
