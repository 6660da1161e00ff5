package com.selnelor.dv.refesh;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Walks a folder on a background thread and hands the videos and photos it finds, newest first,
 * to the callback on the main thread. The walk needs no Context, so a null one is fine
 * (HomeActivity's first scan runs before its mContext is set).
 */
public class MediaScanTask extends AsyncTask<Void, Void, List<AlbumItemModel>> {

    public interface CallBack {
        void onScanResultCallback(List<AlbumItemModel> data);
    }

    private final String path;
    /**
     * How many folder levels below path are walked.
     */
    private final int depth;
    private CallBack callBack;

    public MediaScanTask(Context context, String path, int depth) {
        this.path = path;
        this.depth = depth;
    }

    public void setResultCallback(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected List<AlbumItemModel> doInBackground(Void... voids) {
        List<File> files = new ArrayList<>();
        collect(new File(path), depth, files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : a.getPath().compareTo(b.getPath());
            }
        });
        List<AlbumItemModel> data = new ArrayList<>();
        for (File file : files) {
            data.add(new AlbumItemModel(file.getAbsolutePath(), file.length()));
        }
        return data;
    }

    private void collect(File dir, int levels, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (levels > 0) {
                    collect(child, levels - 1, out);
                }
            } else if (FileUtils.isVideo(child.getName()) || FileUtils.isPhoto(child.getName())) {
                out.add(child);
            }
        }
    }

    @Override
    protected void onPostExecute(List<AlbumItemModel> data) {
        if (callBack != null) {
            callBack.onScanResultCallback(data);
        }
    }
}
