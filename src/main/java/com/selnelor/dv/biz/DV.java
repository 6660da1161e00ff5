package com.selnelor.dv.biz;

import android.net.Uri;

import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.CameraInfors;
import com.selnelor.dv.ui.model.MessageEventModel;

import org.greenrobot.eventbus.EventBus;

import java.util.TreeMap;

/**
 * The app's model of the camera (the "DV"): what was last read from it, the phone-side state of
 * the live view, and the requests that change it. Every request goes to CameraParmeras.BaseUrl
 * through HttpProxy and blocks, so call them off the UI thread.
 */
public class DV {

    /*
     * Camera-side names the app chooses (the camera stand-in serves the same). Answers are
     * var key="value"; lines. Getters answer 200 with their keys; setters and commands answer 200
     * when the value was taken, any other status when it was refused. The state push is read by
     * net.MessageService on TCP port MessageService.PUSH_PORT.
     */
    /** Answers enable="1" (LED on) or "0"; a sleeping camera does not answer. */
    public static final String CGI_LED_STATE = "getledstate.cgi";
    /** Answers sdstate (0 ready, 1 full, 2 no card, 3 card error), total and used in MB. */
    public static final String CGI_SD_INFO = "getsdcardinfo.cgi";
    /** Answers capacity (percent), ac and charging ("1" or "0"). */
    public static final String CGI_BATTERY_INFO = "getbatteryinfo.cgi";
    /** Answers modeswitch and wakesleep ("1" when the camera supports them). */
    public static final String CGI_CAPABILITY = "getcapability.cgi";
    /** Answers videoresolution, framerate, fieldofview, bursttime, burstcount, timercountdown, timelapseinterval and recordtimelapse. */
    public static final String CGI_PREFERENCES = "getpreferences.cgi";
    /** Answers the resolution of each work mode and the comma lists of allowed capture values. */
    public static final String CGI_MODE_CONFIG = "getmodeconfig.cgi";
    /** Numeric work mode of the older firmware: -workmode=20. */
    public static final String CGI_SET_WORK_MODE = "setworkmode.cgi";
    /** Runs one command: -cmd=name (see COMMANDS); answers errorcode, 0 when it ran. */
    public static final String CGI_COMMAND = "setcommand.cgi";
    public static final String CGI_SET_BURST = "setburstinfo.cgi";
    public static final String CGI_SET_TIMER = "settimerinfo.cgi";
    public static final String CGI_SET_TIMELAPSE = "settimelapseinfo.cgi";
    public static final String CGI_SET_RECORD_TIMELAPSE = "setrecordtimelapseinfo.cgi";
    public static final String CGI_SLEEP = "sleep.cgi";
    public static final String CGI_WAKEUP = "wakeup.cgi";
    public static final String CGI_SET_WIFI = "setwifi.cgi";
    /** Answers count, then file_i="mnt/sd/<relative path>" and size_i="<bytes>" for i in 0..count-1. */
    public static final String CGI_FILE_LIST = "getfilelist.cgi";

    /**
     * Camera command of each code of MainActivity.pressCommandButton, indexed by the code; null
     * where no command is defined.
     */
    public static final String[] COMMANDS = {
            "startrecord", "stoprecord",             // 0, 1 normal video (type 34220)
            "snapshot", "burst",                     // 2, 3
            "startinterval", "stopinterval",         // 4, 5
            "starttimer", "stoptimer",               // 6, 7
            null, null,
            "startvideo", "stopvideo",               // 10, 11 normal video
            "startloop", "stoploop",                 // 12, 13
            "startvideolapse", "stopvideolapse",     // 14, 15
            "startvideophoto", "stopvideophoto",     // 16, 17
            "startslow", "stopslow"                  // 18, 19
    };

    /** Device attributes read by getDeviceAttr; HomeActivity keeps the last full record here. */
    public static CameraInfors cameraInfors;
    /** Set by HomeActivity's camera probe. */
    public static boolean IsConnectCamera;

    /** Current work mode of the newer firmware, e.g. "NormalVideo". */
    public String Strmode = "";
    /** Current work mode of the older firmware (0 photo ... 24 slow video). */
    public int Nomode = 20;
    /** Local work state: 0 recording, 1 interval, 2 timer photo, 4 loop, 5 video timelapse, 3 idle. */
    public int workState = 3;
    /** CameraParmeras.CAMERA_STATE_WORKING_STR or CAMERA_STATE_WORKING_END. */
    public int workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
    public boolean isSleeping = false;
    public String ip = "192.168.0.1";
    /** BSSID of the camera's network. */
    public String macAddress;

    public DeviceAttr deviceAttr = new DeviceAttr();
    public Prefer prefer = new Prefer();
    public ModeConfig modeConfig = new ModeConfig();
    /** null until read, or when the camera reports the card gone. */
    public SdCardInfo sdCardInfo;
    /** null until read. */
    public BatteryInfo batteryInfo;

    private volatile boolean workModeSupported = false;
    private volatile boolean wakeSleepSupported = false;

    public static class DeviceAttr {
        public String type = "";
    }

    public static class Prefer {
        /** The camera's name, taken from its device attributes on entering. */
        public String dvName = "";
        /** Phone preference (ActionCamApp loads it); never read from the camera. */
        public boolean soundPrompt = true;
        public String videoResolution = "";
        public String frameRate = "";
        public String fieldOfView = "";
        public int burstTime = 1;
        public int burstCount = 3;
        public int timerCountDown = 5;
        public int timelapseInterval = 5;
        /** Seconds between video timelapse frames; 0 stands for 0.5 s. */
        public int recordTimelapse = 1;
    }

    public static class ModeConfig {
        public String photoSingleResolution = "";
        public String photoTimerResolution = "";
        public String photoRawResolution = "";
        public String multiBurstResolution = "";
        public String multiTimelapseResolution = "";
        public String multiContinuousResolution = "";
        public String videoNormalResolution = "";
        public String videoLoopResolution = "";
        public String videoTimelapseResolution = "";
        public String videoPhotoVideoResolution = "";
        public String videoSlowResolution = "";
        /** Comma lists of allowed values, e.g. "3Photos,5Photos", "3S,5S,1MIN", "0S,1S,5S"; null until read. */
        public String multiBurstRateValues;
        public String photoTimerTimeValues;
        public String multiTimelapseIntervalValues;
        public String videoTimelapseIntervalValues;
    }

    public static class SdCardInfo {
        /** 0 ready, 1 full, 2 no card, 3 card error. */
        public int sdState;
        /** MB */
        public int total;
        /** MB */
        public int used;
    }

    public static class BatteryInfo {
        /** Percent, used as the battery icon's level. */
        public int capactiy;
        public boolean bAC;
        public boolean bCharging;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    /** The address last guessed from the phone's Wi-Fi address. */
    public String getDefaultIP() {
        return G.DEFAULTE_IP;
    }

    public String getVideoRtspURL() {
        return "rtsp://" + ip + ":554/livestream/11";
    }

    private static String url(String cgi) {
        return CameraParmeras.BaseUrl + cgi;
    }

    /**
     * Reads the device attributes into attr (and cameraInfors). Returns 0, or -1 when the camera
     * does not answer.
     */
    public int getDeviceAttr(DeviceAttr attr) {
        CameraInfors infors = HttpProxy.doForGetDeviceInfor(url("getdeviceattr.cgi"));
        if (infors == null) {
            return -1;
        }
        cameraInfors = infors;
        attr.type = infors.getType();
        return 0;
    }

    /** LED on or off; null when the camera does not answer (also asleep). */
    public Boolean getLedState() {
        return HttpProxy.doForBoolean(url(CGI_LED_STATE));
    }

    /** Refreshes sdCardInfo; on failure it is left as it was. */
    public SdCardInfo getSdCardInfo() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        if (HttpProxy.doForMap(url(CGI_SD_INFO), map) == 0) {
            try {
                SdCardInfo info = new SdCardInfo();
                info.sdState = Integer.parseInt(map.get("sdstate"));
                info.total = Integer.parseInt(map.get("total"));
                info.used = Integer.parseInt(map.get("used"));
                sdCardInfo = info;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return sdCardInfo;
    }

    /** Refreshes batteryInfo; on failure it is left as it was. */
    public BatteryInfo getBatteryInfo() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        if (HttpProxy.doForMap(url(CGI_BATTERY_INFO), map) == 0) {
            try {
                BatteryInfo info = new BatteryInfo();
                info.capactiy = Integer.parseInt(map.get("capacity"));
                info.bAC = "1".equals(map.get("ac"));
                info.bCharging = "1".equals(map.get("charging"));
                batteryInfo = info;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return batteryInfo;
    }

    /**
     * Reads what the camera supports, its capture preferences and its per-mode configuration, and
     * on the newer firmware its current work mode. Values the camera does not give keep what they
     * were.
     */
    public void loadRemotePreferences() {
        if (CameraParmeras.IsNewAPP) {
            String mode = HttpProxy.getCurrentWorkModel();
            if (mode != null && !mode.equals("")) {
                Strmode = mode;
            }
        }

        TreeMap<String, String> map = new TreeMap<String, String>();
        if (HttpProxy.doForMap(url(CGI_CAPABILITY), map) == 0) {
            workModeSupported = "1".equals(map.get("modeswitch"));
            wakeSleepSupported = "1".equals(map.get("wakesleep"));
        }

        map.clear();
        if (HttpProxy.doForMap(url(CGI_PREFERENCES), map) == 0) {
            prefer.videoResolution = text(map, "videoresolution", prefer.videoResolution);
            prefer.frameRate = text(map, "framerate", prefer.frameRate);
            prefer.fieldOfView = text(map, "fieldofview", prefer.fieldOfView);
            prefer.burstTime = number(map, "bursttime", prefer.burstTime);
            prefer.burstCount = number(map, "burstcount", prefer.burstCount);
            prefer.timerCountDown = number(map, "timercountdown", prefer.timerCountDown);
            prefer.timelapseInterval = number(map, "timelapseinterval", prefer.timelapseInterval);
            prefer.recordTimelapse = number(map, "recordtimelapse", prefer.recordTimelapse);
        }

        map.clear();
        if (HttpProxy.doForMap(url(CGI_MODE_CONFIG), map) == 0) {
            ModeConfig c = modeConfig;
            c.photoSingleResolution = text(map, "photosingleresolution", c.photoSingleResolution);
            c.photoTimerResolution = text(map, "phototimerresolution", c.photoTimerResolution);
            c.photoRawResolution = text(map, "photorawresolution", c.photoRawResolution);
            c.multiBurstResolution = text(map, "multiburstresolution", c.multiBurstResolution);
            c.multiTimelapseResolution = text(map, "multitimelapseresolution", c.multiTimelapseResolution);
            c.multiContinuousResolution = text(map, "multicontinuousresolution", c.multiContinuousResolution);
            c.videoNormalResolution = text(map, "videonormalresolution", c.videoNormalResolution);
            c.videoLoopResolution = text(map, "videoloopresolution", c.videoLoopResolution);
            c.videoTimelapseResolution = text(map, "videotimelapseresolution", c.videoTimelapseResolution);
            c.videoPhotoVideoResolution = text(map, "videophotovideoresolution", c.videoPhotoVideoResolution);
            c.videoSlowResolution = text(map, "videoslowresolution", c.videoSlowResolution);
            c.multiBurstRateValues = text(map, "multiburstratevalues", c.multiBurstRateValues);
            c.photoTimerTimeValues = text(map, "phototimertimevalues", c.photoTimerTimeValues);
            c.multiTimelapseIntervalValues = text(map, "multitimelapseintervalvalues", c.multiTimelapseIntervalValues);
            c.videoTimelapseIntervalValues = text(map, "videotimelapseintervalvalues", c.videoTimelapseIntervalValues);
        }
    }

    private static String text(TreeMap<String, String> map, String key, String old) {
        String v = map.get(key);
        return v != null ? v : old;
    }

    private static int number(TreeMap<String, String> map, String key, int old) {
        String v = map.get(key);
        if (v != null) {
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return old;
    }

    /** Whether the camera switches work modes on request (read by loadRemotePreferences). */
    public boolean supportWorkMode() {
        return workModeSupported;
    }

    /** Whether the camera can sleep and wake on request (read by loadRemotePreferences). */
    public boolean supportWakeSleep() {
        return wakeSleepSupported;
    }

    /**
     * Older firmware: switches to the numeric mode; Nomode follows once the camera took it, and the
     * live view is told to redraw. Returns 0 or -1.
     */
    public int setWorkMode(int mode) {
        int result = HttpProxy.doForSuccess(url(CGI_SET_WORK_MODE + "?-workmode=" + mode));
        if (result == 0) {
            Nomode = mode;
            EventBus.getDefault().post(new MessageEventModel(0));
        }
        return result;
    }

    /**
     * Runs the command of a MainActivity.pressCommandButton code. returnCode is 0 when it ran,
     * -1 when the camera refused it (errorCode then holds the camera's error code, 0 when it gave
     * none). A code without a command (-1: no mode matched) sends nothing and gives 0.
     */
    public Common.Result executeCommand(int cmd) {
        Common.Result result = new Common.Result(0, 0);
        if (cmd < 0 || cmd >= COMMANDS.length || COMMANDS[cmd] == null) {
            return result;
        }
        TreeMap<String, String> map = new TreeMap<String, String>();
        if (HttpProxy.doForMap(url(CGI_COMMAND + "?-cmd=" + COMMANDS[cmd]), map) != 0) {
            result.returnCode = -1;
            return result;
        }
        int error = number(map, "errorcode", -1);
        if (error != 0) {
            result.returnCode = -1;
            result.errorCode = error == -1 ? 0 : error;
        }
        return result;
    }

    /** Returns 0 when the camera took the value, -1 otherwise. */
    public int setBurstInfo(int time, int count) {
        return HttpProxy.doForSuccess(url(CGI_SET_BURST + "?-time=" + time + "&-count=" + count));
    }

    public int setTimerInfo(int time) {
        return HttpProxy.doForSuccess(url(CGI_SET_TIMER + "?-time=" + time));
    }

    public int setTimelapseInfo(int time) {
        return HttpProxy.doForSuccess(url(CGI_SET_TIMELAPSE + "?-time=" + time));
    }

    public int setRecordTimelapseInfo(int time) {
        return HttpProxy.doForSuccess(url(CGI_SET_RECORD_TIMELAPSE + "?-time=" + time));
    }

    public int sleep() {
        return HttpProxy.doForSuccess(url(CGI_SLEEP));
    }

    public int wakeup() {
        return HttpProxy.doForSuccess(url(CGI_WAKEUP));
    }

    /** The camera restarts its Wi-Fi under the new name; returns 0 when it took them. */
    public int setWifiSsidPassword(String ssid, String password) {
        return HttpProxy.doForSuccess(url(CGI_SET_WIFI + "?-ssid=" + Uri.encode(ssid)
                + "&-password=" + Uri.encode(password)));
    }
}
