package com.selnelor.dv.filebrowser.obj;

/**
 * One media file on the phone, as HomeActivity.list holds it. The local scan knows only the path
 * and the size; the thumbnail path and the duration are left "" and 0.
 */
public class MediaModel {
    private String path;
    private String thumbPath;
    private int duration;
    private long size;

    public MediaModel(String path, String thumbPath, int duration, long size) {
        this.path = path;
        this.thumbPath = thumbPath;
        this.duration = duration;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
