package com.selnelor.dv.biz;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's Application: keeps the app context, sets the local folders and loads the phone
 * preferences into G.dv.prefer.
 */
public class ActionCamApp extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        File root = Environment.getExternalStorageDirectory();
        G.localDataPath = new File(root, "ActionCamData");
        G.localUpdateDataPath = new File(root, "ActionCam/Media");
        G.localDataPath.mkdirs();
        G.localUpdateDataPath.mkdirs();

        G.dv.prefer.soundPrompt = getSharedPreferences("phone_prefer", MODE_PRIVATE)
                .getBoolean("sound_prompt", true);
    }

    public static Context getContext() {
        return context;
    }
}
