package com.selnelor.dv.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.gku.supermo.R;
import com.selnelor.dv.biz.G;

/**
 * The phone's own preferences (not the camera's): the sound prompt the live view plays after a
 * command. Kept in the "phone_prefer" preferences, which ActionCamApp loads at start.
 */
public class PhonePreferActivity extends Activity {

    private static final String PREFS = "phone_prefer";
    private static final String KEY_SOUND_PROMPT = "sound_prompt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_prefer);

        final SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
        Switch soundPrompt = (Switch) findViewById(R.id.switch_sound_prompt);
        soundPrompt.setChecked(G.dv.prefer.soundPrompt);
        soundPrompt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                G.dv.prefer.soundPrompt = isChecked;
                sp.edit().putBoolean(KEY_SOUND_PROMPT, isChecked).apply();
            }
        });
    }
}
