package com.selnelor.dv.devicemanage;

import static com.selnelor.dv.CameraTestSupport.host;
import static com.selnelor.dv.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.CameraTestSupport;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.ui.HomeActivity;

import camerastub.CameraStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Device management shows the cameras the phone knows.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageActivityTest {
    @Rule
    public TemporaryFolder sd = new TemporaryFolder();
    private CameraStandIn camera;
    private ActivityController<HomeActivity> home;
    private ActivityController<DeviceManageActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (home != null) {
            home.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (camera != null) {
            camera.stop();
        }
        DV.IsConnectCamera = false;
    }

    // The camera the phone is on now (found by the home screen) and the camera networks the app
    // joined before are shown; another saved network is not.
    @Test
    public void showsTheConnectedCameraAndTheSavedCameras() throws Exception {
        // connectNetwork takes the SSID and password in quotes, while saveDeviceInfo records the
        // bare name. HomeNet is added straight to WifiManager, so the system knows it but the app
        // never saved it.
        Context app = RuntimeEnvironment.getApplication();
        HiWifiManager wifi = new HiWifiManager(app);
        wifi.connectNetwork("\"TestCam-0002\"", "\"12345678\"");
        wifi.saveDeviceInfo("TestCam-0002", "12345678");
        WifiConfiguration homeNet = new WifiConfiguration();
        homeNet.SSID = "\"HomeNet\"";
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).addNetwork(homeNet);

        camera = new CameraStandIn(host(), false, sd.getRoot());
        camera.start();
        DV.IsConnectCamera = false; // another test class may have left it set
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        CameraTestSupport.joinWifi("TestCam-0001");
        waitFor(() -> DV.IsConnectCamera, 5000);

        controller = Robolectric.buildActivity(DeviceManageActivity.class).setup();
        GridView grid = (GridView) controller.get().findViewById(R.id.grid_devices);
        List<String> cells = new ArrayList<>();
        // Each cell is built with getView and no recycled view. Its SSID and BSSID text are joined
        // by one space.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            cells.add(((TextView) cell.findViewById(R.id.tv_device_ssid)).getText() + " "
                    + ((TextView) cell.findViewById(R.id.tv_device_bssid)).getText());
        }
        // The connected camera comes first, with the BSSID joinWifi gave it. The saved camera
        // follows with empty BSSID text, which leaves the trailing space. HomeNet does not appear.
        assertEquals(Arrays.asList("TestCam-0001 02:00:00:00:01:01", "TestCam-0002 "), cells);
        // The empty-list message is hidden because the grid has cells.
        assertEquals(View.GONE, controller.get().findViewById(R.id.tv_device_empty).getVisibility());
    }
}
