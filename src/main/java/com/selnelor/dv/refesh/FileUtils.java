package com.selnelor.dv.refesh;

import com.selnelor.dv.biz.G;

import java.util.Locale;

/**
 * The phone's media folder and the file kinds the local gallery shows.
 */
public class FileUtils {
    private static final String[] VIDEO_TYPES = {".mp4", ".mov", ".avi", ".3gp"};
    private static final String[] PHOTO_TYPES = {".jpg", ".jpeg", ".png"};

    /**
     * The folder the gallery scans and downloads go to (G.localUpdateDataPath, set by
     * ActionCamApp).
     */
    public static String getMediaPath() {
        return G.localUpdateDataPath.getAbsolutePath();
    }

    public static boolean isVideo(String path) {
        return endsWith(path, VIDEO_TYPES);
    }

    public static boolean isPhoto(String path) {
        return endsWith(path, PHOTO_TYPES);
    }

    private static boolean endsWith(String path, String[] types) {
        String name = path.toLowerCase(Locale.ROOT);
        for (String type : types) {
            if (name.endsWith(type)) {
                return true;
            }
        }
        return false;
    }
}
