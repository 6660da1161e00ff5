package com.selnelor.dv.filebrowser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.ui.data.connect.DownLoadFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files on the camera's SD card (started from the live view with "filebrowserType" =
 * HiDefine.FILEBROESER_TYPE_DV) and downloads the one tapped into the phone's media folder, with
 * the progress shown and a cancel.
 */
public class PriviewImageActvity extends Activity {

    private ListView listFiles;
    private TextView tvEmpty;
    private FileAdapter adapter;
    private List<FileListManager.CameraFile> files = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * The file being written; deleted again when its download is cancelled.
     */
    private File downloadingFile;
    /**
     * DownLoadFileUtils is one shared instance that serves one download at a time, so a tap is
     * ignored until the running download has completed or reported its cancel.
     */
    private boolean downloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_priview_image);
        listFiles = (ListView) findViewById(R.id.list_camera_files);
        tvEmpty = (TextView) findViewById(R.id.tv_file_empty);
        listFiles.setEmptyView(tvEmpty);
        adapter = new FileAdapter();
        listFiles.setAdapter(adapter);
        listFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startDownload(files.get(position));
            }
        });
        loadFileList();
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen stops a running download; its cancel report still removes the part.
        if (downloading) {
            DownLoadFileUtils.getInstance(this).disConnect();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void loadFileList() {
        tvEmpty.setText(R.string.file_list_loading);
        new Thread() {
            @Override
            public void run() {
                final List<FileListManager.CameraFile> list = FileListManager.getFileList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        files.clear();
                        if (list == null) {
                            tvEmpty.setText(R.string.file_list_failed);
                        } else {
                            files.addAll(list);
                            tvEmpty.setText(R.string.file_list_empty);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    private void startDownload(FileListManager.CameraFile cameraFile) {
        if (downloading) {
            return;
        }
        downloading = true;
        downloadingFile = new File(G.localUpdateDataPath, cameraFile.getName());

        final DownLoadFileUtils downLoadFileUtils = DownLoadFileUtils.getInstance(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(cameraFile.getName());
        progressDialog.setMessage(getString(R.string.file_downloading));
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download stops after its next chunk and then reports -1.
                downLoadFileUtils.disConnect();
            }
        });
        progressDialog.show();

        downLoadFileUtils.setDownloadProgressListener(new DownLoadFileUtils.OnDownloadProgressListener() {
            @Override
            public void onProgress(final int progress, File file) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadProgress(progress);
                    }
                });
            }
        });
        downLoadFileUtils.createConnection("http://" + G.dv.ip + "/" + cameraFile.path, downloadingFile.getPath());
    }

    /**
     * progress is a percentage, 100 when the file is whole, or -1 when the download was cancelled.
     * A -1 after the 100 (a cancel during the last chunk) leaves the whole file in place.
     */
    private void onDownloadProgress(int progress) {
        if (!downloading) {
            return;
        }
        if (progress == -1) {
            downloading = false;
            downloadingFile.delete();
            progressDialog.dismiss();
            ToastManager.displayToast(this, R.string.file_download_cancelled);
        } else if (progress >= 100) {
            downloading = false;
            progressDialog.dismiss();
            ToastManager.displayToast(this, R.string.file_download_done);
        } else {
            progressDialog.setProgress(progress);
        }
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_camera_file, parent, false);
            }
            FileListManager.CameraFile cameraFile = files.get(position);
            ((TextView) convertView.findViewById(R.id.tv_file_name)).setText(cameraFile.getName());
            ((TextView) convertView.findViewById(R.id.tv_file_size)).setText(Formatter.formatFileSize(PriviewImageActvity.this, cameraFile.size));
            return convertView;
        }
    }
}
