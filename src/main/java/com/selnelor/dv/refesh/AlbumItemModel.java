package com.selnelor.dv.refesh;

/**
 * One file found by MediaScanTask: its absolute path and its length in bytes.
 */
public class AlbumItemModel {
    private String path;
    private long length;

    public AlbumItemModel(String path, long length) {
        this.path = path;
        this.length = length;
    }

    public String getPath() {
        return path;
    }

    public long getLength() {
        return length;
    }
}
