/*
 * Fills a fixed layout once from the camera information kept in DV.cameraInfors. Nothing is
 * requested from the camera here, so the screen shows whatever was stored before it opened, and
 * the back button is its only action.
 */
package com.selnelor.dv.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.ui.model.CameraInfors;

/**
 * The camera's information as read from getdeviceattr.cgi when the camera was entered
 * (DV.cameraInfors): name, serial number, type, software and hardware versions, start date and
 * run time (seconds, shown as hh:mm:ss).
 */
public class AboutCameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_camera);
        ((TextView) findViewById(R.id.tvSettingTitle)).setText(R.string.camera_information);
        findViewById(R.id.btnSettingBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen.
                finish();
            }
        });
        // Read once in onCreate, so a later change to DV.cameraInfors is not shown until the
        // screen is opened again.
        CameraInfors infors = DV.cameraInfors;
        // With no stored information every field keeps the text the layout gives it.
        if (infors != null) {
            ((TextView) findViewById(R.id.tvCameraName)).setText(infors.getName());
            ((TextView) findViewById(R.id.tvCameraSerialnum)).setText(String.valueOf(infors.getSerialnum()));
            ((TextView) findViewById(R.id.tvCameraType)).setText(infors.getType());
            ((TextView) findViewById(R.id.tvCameraSoftversion)).setText(infors.getSoftversion());
            ((TextView) findViewById(R.id.tvCameraHardversion)).setText(infors.getHardversion());
            ((TextView) findViewById(R.id.tvCameraStartdate)).setText(infors.getStartdate());
            ((TextView) findViewById(R.id.tvCameraRuntimes)).setText(Utility.time2String((int) infors.getRuntimes()));
        }
    }
}
