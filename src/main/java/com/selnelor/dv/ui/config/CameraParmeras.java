/*
 * Holds app-wide settings as mutable static fields shared across the app without any instance.
 * FileUtils reads VersionNo to name its language file; the remaining fields hold update flags,
 * mode lists, state codes and mode-name strings for other classes.
 */
package com.selnelor.dv.ui.config;

import java.util.HashMap;

public class CameraParmeras {
	public static String BaseUrl;
	/**
	 * FileUtils names the language file VersionNo plus ".txt", so it must be set before any
	 * translation lookup.
	 */
	public static String VersionNo = "";
	public static boolean IsNewAPP;
	public static boolean NeedUpdate;
	public static boolean MustUpdate;
	public static boolean IsHeigh;
	public static boolean IsSelectFiles;
	public static String[] PhotoModel;
	public static String[] VideoModel;

	/**
	 * Paired codes marking when the camera starts and stops working.
	 */
	public static int CAMERA_STATE_WORKING_STR = 20;
	public static int CAMERA_STATE_WORKING_END = 21;
	public static HashMap deleteMap = new HashMap();
	public static int CURRENT_PAGES = -1;

	/**
	 * Mode names kept as plain strings, e.g. for comparison with mode names elsewhere.
	 */
	public static String NormalPhoto = "NormalPhoto";
	public static String TimerPhoto = "TimerPhoto"; 
	public static String Burst = "Burst";
	public static String PhotoLapse = "PhotoLapse";
	public static String NormalVideo = "NormalVideo";
	public static String CarMode = "CarMode";
	public static String VideoLapse = "VideoLapse";
	public static String VideoPhoto = "VideoPhoto";
	public static String SlowRec = "SlowRec";

	public static int APPVERSION = 3;

}
