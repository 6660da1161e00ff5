package com.selnelor.dv.net;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selnelor.dv.CameraTestSupport;
import com.selnelor.dv.biz.G;

import camerastub.CameraStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    @Rule
    public TemporaryFolder sd = new TemporaryFolder();

    private CameraStandIn camera;
    private ServiceController<MessageService> service;

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        if (camera != null) {
            camera.stop();
        }
    }

    @Test
    public void eachPushedReportIsBroadcastAndALostConnectionIsTakenUpAgain() throws Exception {
        camera = new CameraStandIn(CameraTestSupport.host(), true, sd.getRoot());
        camera.start();
        G.dv.ip = CameraTestSupport.host();
        final List<String> reports = new ArrayList<String>();
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent.getStringExtra("data"));
            }
        }, new IntentFilter("com.gku.supermo.MESSAGE_ACTION"));

        service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        camera.push("NormalVideo", "20", "9", "3");
        camera.push("NormalVideo", "21", "10", "0");
        CameraTestSupport.waitFor(() -> reports.size() == 2, 5000);
        assertEquals("{\"mode\":\"NormalVideo\";\"state\":\"20\";\"event\":\"9\";\"pasttime\":\"3\"}", reports.get(0));
        assertEquals("{\"mode\":\"NormalVideo\";\"state\":\"21\";\"event\":\"10\";\"pasttime\":\"0\"}", reports.get(1));

        // the camera restarts: the service connects again by itself
        camera.stop();
        camera = new CameraStandIn(CameraTestSupport.host(), true, sd.getRoot());
        camera.start();
        camera.push("CarMode", "20", "0", "1");
        CameraTestSupport.waitFor(() -> reports.size() == 3, 8000);
        assertEquals("{\"mode\":\"CarMode\";\"state\":\"20\";\"event\":\"0\";\"pasttime\":\"1\"}", reports.get(2));
    }
}
