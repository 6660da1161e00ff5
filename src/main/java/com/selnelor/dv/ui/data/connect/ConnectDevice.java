/*
 * Holds one shared connection helper that asks the device for its language file and writes each
 * line it sends back to a text file. connect() starts a ClientThread and, once that thread reports
 * its send handler exists, posts one empty message to trigger the request. Each line the thread
 * delivers reaches handler and is appended, with CRLF, to a file named after
 * CameraParmeras.VersionNo under /storage/emulated/0/ActionCam/. When a line contains
 * "</language>", a media-scanner broadcast is sent for that file.
 */
package com.selnelor.dv.ui.data.connect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.File;
import java.io.RandomAccessFile;

public class ConnectDevice {

    private static ConnectDevice instance;
    private ClientThread clientThread;
    private Context mContext;
    /**
     * Built with no Looper argument, so it binds to the thread that first calls getInstance(),
     * which must have a Looper; every received line is written to disk from that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            initData(msg.obj.toString().trim());
        }

    };

    public static ConnectDevice getInstance() {
        if (instance == null) {
            instance = new ConnectDevice();
        }
        return instance;
    }

    private ConnectDevice() {
    }

    public void connect(Context context) {
        mContext = context;
        clientThread = new ClientThread(handler);
        clientThread.setOnThreadCreatedListener(new ClientThread.OnThreadCreatedListener() {
            @Override
            public void onThreadCreated(boolean IsCreated) {
                // Runs on the client thread just after revHandler is set, so it is non-null here;
                // the empty message makes the thread send one file request.
                clientThread.revHandler.sendEmptyMessage(0);
            }
        });

        new Thread(clientThread).start();
    }

    /**
     * Every line goes to the same file, so a second connect with the same version number appends
     * to the text already there.
     */
    private void initData(final String line) {
        String filePath = "/storage/emulated/0/ActionCam/";
        String fileName = CameraParmeras.VersionNo + ".txt";
        writeTxtToFile(line, filePath, fileName);

    }

    // 将字符串写入到文本文件中
    public void writeTxtToFile(String strcontent, String filePath, String fileName) {
        //先生成文件夹，再生成文件
        makeFilePath(filePath, fileName);

        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Opening in "rw" mode and seeking to the current length makes each write an append.
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            raf.seek(file.length());
            raf.write(strContent.getBytes("utf-8"));
            if (strContent.contains("</language>")) {
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                // Uses the Context stored by connect(); an exception here, such as from a null
                // context, is caught below and only printed.
                mContext.sendBroadcast(intent);
            }
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 生成文件
    public File makeFilePath(String filePath, String fileName) {
        // Creates the folder first; an exception while creating the file is printed and the File
        // object is still returned.
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    // 生成文件夹
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // Any exception here is swallowed, so a folder that cannot be made shows up only
                // when the file write fails later.
                file.mkdirs();
            }
        } catch (Exception e) {
        }
    }


}
