package com.selnelor.dv.filebrowser.obj;

/**
 * One media file on the phone, as HomeActivity.list holds it. The local scan knows only the path
 * and the size; the thumbnail path and the duration (always "" and 0) are not kept.
 */
public class MediaModel {
    private String path;
    private long size;

    public MediaModel(String path, String thumbPath, int duration, long size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
