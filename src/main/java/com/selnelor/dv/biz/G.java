package com.selnelor.dv.biz;

import java.io.File;

/**
 * Globals shared by the whole app: the one camera model and the phone-side folders.
 */
public class G {
    /**
     * The camera the phone is talking to.
     */
    public static DV dv = new DV();
    /**
     * The camera address as last guessed from the phone's Wi-Fi address (HomeActivity.guessDeviceIP).
     */
    public static String DEFAULTE_IP = dv.ip;
    /**
     * The older local folder; the one-time sync moves its entries into localUpdateDataPath.
     * Set by ActionCamApp.
     */
    public static File localDataPath;
    /**
     * The phone's media folder: the gallery scans it and downloads go to it. Set by ActionCamApp.
     */
    public static File localUpdateDataPath;
}
