package com.selnelor.dv.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnelor.dv.CameraTestSupport;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.config.CameraParmeras;

import camerastub.CameraStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DV against the camera stand-in: what it reads, what its setters and commands change, and what
 * it does when the camera refuses or is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class DVTest {
    @Rule
    public TemporaryFolder sd = new TemporaryFolder();

    private CameraStandIn camera;
    private DV dv;

    private void startCamera(boolean newFirmware) throws Exception {
        camera = new CameraStandIn(CameraTestSupport.host(), newFirmware, sd.getRoot());
        camera.start();
        CameraParmeras.BaseUrl = "http://" + CameraTestSupport.host() + "/cgi-bin/hi3510/";
        CameraParmeras.IsNewAPP = newFirmware;
        dv = G.dv = new DV();
        dv.setIP(CameraTestSupport.host());
    }

    @After
    public void tearDown() {
        if (camera != null) {
            camera.stop();
        }
        CameraParmeras.IsNewAPP = false;
    }

    @Test
    public void statusPollReadsTheCameraAndKeepsTheLastValuesWhenItIsGone() throws Exception {
        startCamera(false);
        camera.set("sdstate", "1");
        camera.set("used", "15990");
        camera.set("capacity", "40");
        camera.set("charging", "1");
        camera.set("wakesleep", "0");

        assertEquals(Boolean.TRUE, dv.getLedState());
        assertEquals(1, dv.getSdCardInfo().sdState);
        assertEquals(16000, dv.sdCardInfo.total);
        assertEquals(15990, dv.sdCardInfo.used);
        assertEquals(40, dv.getBatteryInfo().capactiy);
        assertTrue(dv.batteryInfo.bCharging);
        assertFalse(dv.batteryInfo.bAC);
        camera.set("type", "34220");
        assertEquals(0, dv.getDeviceAttr(dv.deviceAttr));
        assertEquals("34220", dv.deviceAttr.type);
        assertEquals("TestCam", DV.cameraInfors.getName());
        dv.loadRemotePreferences();
        assertTrue(dv.supportWorkMode());
        assertFalse(dv.supportWakeSleep());
        assertEquals("3Photos,5Photos,10Photos", dv.modeConfig.multiBurstRateValues);
        assertEquals("1080P", dv.modeConfig.videoNormalResolution);
        assertEquals("170", dv.prefer.fieldOfView);

        camera.set("enable", "0");
        assertEquals(Boolean.FALSE, dv.getLedState());

        camera.stop();
        assertNull(dv.getLedState());
        assertEquals(-1, dv.getDeviceAttr(dv.deviceAttr));
        assertEquals(1, dv.getSdCardInfo().sdState);
        assertEquals(40, dv.getBatteryInfo().capactiy);
        camera = null;
    }

    @Test
    public void eachSetterChangesWhatTheNextReadGivesAndARefusedValueChangesNothing() throws Exception {
        startCamera(false);
        assertEquals(0, dv.setWorkMode(22));
        assertEquals(22, dv.Nomode);
        assertEquals("22", camera.value("mode"));
        assertEquals(0, dv.setBurstInfo(1, 10));
        assertEquals(0, dv.setTimerInfo(10));
        assertEquals(0, dv.setTimelapseInfo(60));
        assertEquals(0, dv.setRecordTimelapseInfo(0));
        dv.loadRemotePreferences();
        assertEquals(10, dv.prefer.burstCount);
        assertEquals(10, dv.prefer.timerCountDown);
        assertEquals(60, dv.prefer.timelapseInterval);
        assertEquals(0, dv.prefer.recordTimelapse);

        // values the camera does not list
        assertEquals(-1, dv.setWorkMode(99));
        assertEquals(22, dv.Nomode);
        assertEquals(-1, dv.setBurstInfo(1, 7));
        assertEquals(-1, dv.setBurstInfo(2, 10));
        assertEquals(-1, dv.setTimerInfo(7));
        assertEquals(-1, dv.setRecordTimelapseInfo(60));
        dv.loadRemotePreferences();
        assertEquals(10, dv.prefer.burstCount);
        assertEquals(10, dv.prefer.timerCountDown);
        assertEquals(0, dv.prefer.recordTimelapse);

        assertEquals(0, dv.setWifiSsidPassword("My Cam", "abcdefgh"));
        assertEquals("My Cam", camera.value("ssid"));
        assertEquals(-1, dv.setWifiSsidPassword("Other", "short"));
        assertEquals("My Cam", camera.value("ssid"));
    }

    @Test
    public void commandsOfTheOlderFirmwareRunAndRefusalsCarryTheCameraError() throws Exception {
        startCamera(false);
        dv.setWorkMode(20);
        assertEquals(0, dv.executeCommand(10).returnCode);
        assertEquals("1", camera.value("state"));
        Common.Result busy = dv.executeCommand(10);
        assertEquals(-1, busy.returnCode);
        assertEquals(CameraStandIn.ERROR_CHANNEL_BUSY, busy.errorCode);
        assertEquals(0, dv.executeCommand(11).returnCode);
        assertEquals("4", camera.value("state"));

        dv.setWorkMode(21);
        assertEquals(0, dv.executeCommand(12).returnCode);
        assertEquals("0", camera.value("state"));
        assertEquals(0, dv.executeCommand(13).returnCode);

        // a command of another mode: refused without an error code of the camera
        Common.Result wrongMode = dv.executeCommand(14);
        assertEquals(-1, wrongMode.returnCode);
        assertEquals(0, wrongMode.errorCode);

        camera.set("sdstate", "1");
        assertEquals(CameraStandIn.ERROR_SD_FULL, dv.executeCommand(12).errorCode);
        camera.set("sdstate", "2");
        dv.setWorkMode(0);
        Common.Result noSd = dv.executeCommand(2);
        assertEquals(-1, noSd.returnCode);
        assertEquals(CameraStandIn.ERROR_NO_SD, noSd.errorCode);

        // no mode matched in pressCommandButton: nothing is sent
        int sent = camera.requests().size();
        assertEquals(0, dv.executeCommand(-1).returnCode);
        assertEquals(sent, camera.requests().size());

        camera.stop();
        camera = null;
        assertEquals(-1, dv.executeCommand(2).returnCode);
    }

    @Test
    public void commandsOfTheNewerFirmwareFollowTheStringMode() throws Exception {
        startCamera(true);
        camera.set("workmode", "Burst");
        dv.loadRemotePreferences();
        assertEquals("Burst", dv.Strmode);
        assertEquals(0, dv.executeCommand(3).returnCode);

        HttpProxy.setCurrentWorkModel("CarMode");
        assertEquals("CarMode", dv.Strmode);
        assertEquals(0, dv.executeCommand(12).returnCode);
        assertEquals("20", camera.value("state"));
        assertEquals(0, dv.executeCommand(13).returnCode);
        assertEquals("21", camera.value("state"));

        HttpProxy.setCurrentWorkModel("TimerPhoto");
        assertEquals(0, dv.executeCommand(6).returnCode);
        assertEquals(-1, dv.executeCommand(12).returnCode);
        assertTrue(camera.requests().contains("setcommand.cgi?-cmd=starttimer"));
        // the older firmware's numeric mode setter is not there
        assertEquals(-1, dv.setWorkMode(20));
    }
}
