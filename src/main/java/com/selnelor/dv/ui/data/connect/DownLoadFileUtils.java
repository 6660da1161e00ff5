/*
 * Downloads one file from the device over TCP and writes it to a local path, reporting progress to
 * a listener. createConnection() turns the URL into a relative path and, on a new thread, opens a
 * socket to G.dv.ip:8080 and sends the request. It then reads a 72-byte header with
 * getDataFromSer(): a 4-byte command, a 4-byte little-endian length and a 64-byte name.
 * downloadFile() then copies the body in chunks of up to 4096 bytes, appending each through
 * saveData(). The socket, its streams, the last file written and keepDownloading are fields of the
 * single instance, so each call to createConnection() replaces them. disConnect() only clears
 * keepDownloading, which the copy loop checks after each chunk.
 */
package com.selnelor.dv.ui.data.connect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.data.model.MessageCMD;
import com.selnelor.dv.ui.data.model.MessageFileInfor;
import com.selnelor.dv.ui.data.model.RegisterDeviceToServer;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class DownLoadFileUtils {

    private static DownLoadFileUtils instance;
    /**
     * Read once when the instance is built and read again at each createConnection(), so a changed
     * device address is picked up.
     */
    private String IP = G.dv.ip;//连接服务器的Ip
    private int port = 8080;//连接服务器的端口号
    private Socket socket;//用来创建连接的socket
    private InputStream socketReader;
    private OutputStream socketWriter;
    private File file;
    private String savePath;
    private boolean keepDownloading = true;


    /**
     * Static and replaced on every getInstance() call, so the completion broadcast uses the last
     * Context passed in.
     */
    private static Context mContext;
    public static DownLoadFileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DownLoadFileUtils();
        }
        mContext = context;
        return instance;
    }

    private DownLoadFileUtils() {
    }

    public interface OnDownloadProgressListener {
        /**
         * Progress is a whole percent from 0 to 100; a cancel reports -1 with a null file.
         */
        void onProgress(int progress, File file);
    }

    public OnDownloadProgressListener mOnDownloadProgressListener;

    public void setDownloadProgressListener(OnDownloadProgressListener mOnDownloadProgressLitener) {
        this.mOnDownloadProgressListener = mOnDownloadProgressLitener;
    }



    public void createConnection(final String cServerPath, String mSavePath) {
        Log.d("devlog123456", "run:  -----------------  连接 ");
        savePath = mSavePath;
        keepDownloading = true; // a cancel of the download before must not stop this one
        IP = G.dv.ip;
        final String path = cServerPath.replace("http://" + IP + "/", "");
        new Thread() {
            public void run() {
                super.run();
                Log.d("devlog123456", "run:  ------1-----------   进入线程");
                try {
                    Log.d("devlog123456", "run:  ------2-----------   进入线程");
                    socket = new Socket(IP, port);
                    //获取socket的输出流
                    socketWriter = socket.getOutputStream();

                    MessageCMD messageCMD = new MessageCMD();
                    messageCMD.CMD = 0;
                    messageCMD.DATA = path;
                    messageCMD.DATA_LENTH = messageCMD.DATA.length();

                    Log.d("devlog123456", "run:  ------3-----------   进入线程");
                    RegisterDeviceToServer request = new RegisterDeviceToServer(messageCMD.CMD, messageCMD.DATA_LENTH, messageCMD.DATA);
                    // A failed write is logged only; the code still goes on to wait for the
                    // header.
                    try {
                        Log.d("devlog123456", "run:  ------4-----------   进入线程");
                        socketWriter.write(request.getBuf());
                    } catch (IOException e) {
                        Log.d("devlog123456", "run:  ------1-----------   " + e);
                        e.printStackTrace();

                    }
                    Log.d("devlog123456", "run:  ------5-----------   进入线程");
                    MessageFileInfor messageFileInfor = getDataFromSer();
                    Log.d("devlog123456", "run:  ------000000-----------   进入线程");
                    // getDataFromSer returns null when the header could not be read.
                    if (messageFileInfor != null) {
                        Log.d("devlog123456", "run:  ------6-----------   进入线程");
                        // The download runs on this same background thread, so the listener is
                        // called off the UI thread.
                        downloadFile(messageFileInfor, this);
                    } else {
                        Log.d("devlog123456", "run:  --------messageFileInfor为null---------   " + (messageFileInfor == null));
                        socket.close();
                    }


                } catch (IOException e) {
                    Log.d("devlog123456", "run:  --------2---------   " + e);
                    e.printStackTrace();
                }
            }

        }.start();

    }

    public void disConnect() {
        Log.d("7653432125", "disConnect:  --------------  中断");
        // Only flags the loop; the socket is closed by downloadFile() after its next chunk, so a
        // read that is blocked keeps waiting until data arrives or the link ends.
        if (socket != null && socket.isConnected()) {
            keepDownloading = false;
        }

    }

    private void downloadFile(MessageFileInfor messageFileInfor, Thread thread) {
        byte[] data = new byte[4096];// 用于存储下载文件的字节数组
        File file;// 下载文件
        int length = 0;// 每次接收的字节长度
        long sum = 0;// 总共获取的字节
        int ltPercent = 0;
        // The header's length, which can exceed Integer.MAX_VALUE after the unsigned conversion in
        // getDataFromSer().
        long total = messageFileInfor.DATA_LENTH;
        Log.d("devlog123456", "run:  ------10-----------   进入线程   " + total);
        new File(savePath).delete(); // saveData appends, so a file already there is replaced
        //从服务器端读取文件写到本地
        while (sum < total) {
            try {
                length = socketReader.read(data);//从socketReader中读取数据
                if (length < 0) {
                    // 连接已关闭，没有更多数据
                    break;
                }
                file = saveData(data, savePath, length);
                sum += length;// 计算总共下载的字节长度
                // For example, 2048 of 8192 bytes gives 25.0, reported as 25.
                float percent = (float) (sum * 1.0 / (total * 1.0) * 100);
                Log.d("devlog123456846546", "downloadFile:  ---------------------    " + sum + "           " + total);
                // 获取下载百分比
                if ((int) percent != ltPercent) {
                    ltPercent = (int) percent;
                    // 在下载的过程中更新下载进度
                    Log.d("devlog123456", "downloadFile:  -----------------------   正在下载  进度为" + (int) percent + "%");
                    if (mOnDownloadProgressListener != null) {
                        Log.d("devlog123456789", "downloadFile:  ----------有整数变化-------------   正在下载        进度为" + (int) percent + "%");
                        mOnDownloadProgressListener.onProgress((int) percent, file);
                    }
                }

                socketWriter.flush();

                // Checked after the chunk is saved and reported, so a cancel still writes the
                // chunk already read.
                if (!keepDownloading) {
                    if (mOnDownloadProgressListener != null) {
                        Log.d("devlog123456789", "downloadFile:  ----------有整数变化-------------  取消下载了");
                        mOnDownloadProgressListener.onProgress(-1, null);
                    }
                    socket.close();
                    break;
                }
            } catch (IOException e) {
                Log.d("devlog123456", "run:  ------7-----------   进入线程   " + e);
                e.printStackTrace();
                // A read error ends the download; the code below then closes the writer without a
                // broadcast, because sum is still below total.
                break;
            }
        }
        Log.d("devlog123456", "run:  ------9-----------   进入线程");

        // Skipped after a cancel. Closes the writer and, once the whole file came, asks the media
        // scanner to index the last file written by saveData.
        if (keepDownloading) {
            try {
                socketWriter.close();
                if (sum < total) return; // the link ended early
                // this.file is the field set by saveData, not the local variable of the same name
                // above.
                Uri uri = Uri.fromFile(this.file);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                mContext.sendBroadcast(intent);
                Log.d("41541321333333", "downloadFile:  ------------------------------     下载完成啦  存储的路径是   " + savePath);
            } catch (IOException e) {
                Log.d("devlog123456", "run:  ------8-----------   进入线程" + e);
                e.printStackTrace();
            }
        }

    }

    private MessageFileInfor getDataFromSer() {

        MessageFileInfor messageFileInfor = new MessageFileInfor();
        long unsignedLength = 0;

        Log.d("devlog123456", "run:  ------a-----------   进入线程");

        byte[] cmd;
        byte[] length;
        byte[] infor;

        try {
            socketReader = socket.getInputStream();
            // readFully blocks until all bytes arrive and throws EOFException, an IOException, if
            // the stream ends first, so a short header makes this method return null.
            DataInputStream header = new DataInputStream(socketReader); // the header may come in parts
            cmd = new byte[4];
            header.readFully(cmd, 0, 4);
            length = new byte[4];
            header.readFully(length, 0, 4);
            infor = new byte[64];
            header.readFully(infor, 0, 64);

            Log.d("devlog123456", "run:  ------b-----------   进入线程");

            try {
                int Filelength = bytesToInt(length, 0);

                Log.d("devlog123456", "run:  ------d-----------   进入线程");

                // Reads the 32 bits as unsigned. For example, -2 gives -2 >>> 1 = 2147483647,
                // which shifted left as a long is 4294967294; -2 is even, so nothing is added. For
                // -1, the odd case adds 1, giving 4294967295.
                if (Filelength < 0) {
                    unsignedLength = ((long) (Filelength >>> 1) << 1);
                    if (Filelength % 2 != 0)
                        unsignedLength = unsignedLength + 1;
                }
                long fileLength = Filelength >= 0 ? Filelength : unsignedLength;
                String path = byteArrayToStr(infor);
                int Filecmd = bytesToInt(cmd, 0);
                messageFileInfor.setCMD(Filecmd);
                messageFileInfor.setDATA_LENTH(fileLength);
                messageFileInfor.setDATA(path);

                Log.d("devlog123456", "run:  ------c-----------   进入线程");
            } catch (Exception e) {
                Log.d("devlog123456", "getDataFromSer:  ------------444------------   " + e);
                e.printStackTrace();
            }

        } catch (IOException e) {
            Log.d("devlog123456", "getDataFromSer:  -----------5555-------------   " + e);
            e.printStackTrace();
            return null;
        }
        return messageFileInfor;

    }


    /**
     * Uses the platform default charset; trim() also removes the NUL bytes that pad the 64-byte
     * name.
     */
    public static String byteArrayToStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        String str = new String(byteArray);
        return str.trim();
    }

    /**
     * Little-endian: bytes {0x00, 0x10, 0x00, 0x00} give 0x1000, which is 4096. The caller must
     * supply at least offset + 4 bytes.
     */
    public int bytesToInt(byte[] src, int offset) {
        return (src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24);
    }

    //把bytes追加保存到文件中
    public File saveData(byte[] bytes, String savePath, int len) {
        // Sets the field that downloadFile() later passes to the media scanner.
        file = new File(savePath);
        FileOutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Append mode, with a new stream opened and closed for each chunk, so bytes from
            // earlier chunks stay in order at the start of the file.
            outputStream = new FileOutputStream(file, true);
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            bufferedOutputStream.write(bytes, 0, len);
            bufferedOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

}
