/*
 * Fetches a language file from a device over TCP and passes its lines, one at a time, to a Handler
 * supplied by the caller. run() connects to G.dv.ip on port 8080, then starts a reader thread that
 * reads UTF-8 lines, trims each to begin at its first "<", and posts it as message what=1. The
 * connecting thread then prepares a Looper, creates revHandler, notifies the listener and loops.
 * Any message posted to revHandler writes a request for "/mnt/language.xml" to the socket. The
 * reader closes the socket after a line containing "</language>" and quits revHandler's Looper
 * when its loop ends.
 */
package com.selnelor.dv.ui.data.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.data.model.MessageCMD;
import com.selnelor.dv.ui.data.model.RegisterDeviceToServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Client从server接收消息，
 * 交给外部传入的handler处理
 */
public class ClientThread implements Runnable {
    private static final String TAG = "client";
    private Socket socket;
    private Handler handler;// 用于接收服务器消息 的handler，由外面传入
    private BufferedReader br;
    private OutputStream os;
    /**
     * Stays null until run() has connected and prepared its Looper; the reader thread reads it to
     * end the loop, so callers post to it only after onThreadCreated has fired.
     */
    public Handler revHandler;// 用于给服务器发送消息的handler, 启动线程后再创建此handler

    public interface OnThreadCreatedListener {
        void onThreadCreated(boolean IsCreated);
    }

    /**
     * Called once, from the connecting thread rather than the UI thread, right after revHandler is
     * assigned; if the connect fails it is never called.
     */
    public OnThreadCreatedListener mOnThreadCreatedListener;

    public void setOnThreadCreatedListener(OnThreadCreatedListener mOnThreadCreatedLitener) {
        this.mOnThreadCreatedListener = mOnThreadCreatedLitener;
    }

    public ClientThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        //根据ip和端口连接服务器
        socket = new Socket();
        try {
            // A failed or timed-out connect (10000 ms) throws IOException, caught at the end of
            // run(), so no reader thread, Looper or listener call follows.
            socket.connect(new InetSocketAddress(G.dv.ip, 8080), 10000);
            br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
            os = socket.getOutputStream();
            // Reading runs on its own thread because Looper.loop() below blocks this thread for
            // the life of the connection.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String content = null;
                    try {
                        while ((content = br.readLine()) != null) {//读取服务端发来的信息
                            content.trim();
                            if (content.indexOf("<") > 0) {
                                // Keeps the text from the first "<" onward. This drops any bytes
                                // that come before the XML tag on the line; a line without one
                                // is kept whole.
                                content = content.substring(content.indexOf("<"), content.length());
                            }
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = content;
                            handler.sendMessage(msg);
                            if (content.contains("</language>")) {
                                // Closing the socket makes the next readLine throw, which ends the
                                // loop through the catch below and then quits revHandler's Looper.
                                os.close();
                                socket.close();

                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The server is done, so the message loop below ends too.
                    if (revHandler != null) {
                        revHandler.getLooper().quit();
                    }
                }
            }).start();

            // Must come before the Handler is built: the no-argument Handler constructor binds to
            // the current thread's Looper and throws if there is none.
            Looper.prepare();
            revHandler = new Handler() {// 定义一个Handler，用于处理UI发送过来的消息,负责给服务器发送信息
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // The incoming message is not read; every message sends the same request,
                        // command 0 with the path and its character count as the length.
                        MessageCMD messageCMD = new MessageCMD();
                        messageCMD.CMD = 0;
                        messageCMD.DATA = "/mnt/language.xml";
                        messageCMD.DATA_LENTH = messageCMD.DATA.length();
                        RegisterDeviceToServer request = new RegisterDeviceToServer(messageCMD.CMD, messageCMD.DATA_LENTH, messageCMD.DATA);
                        os.write(request.getBuf());
                        Log.d("4541212", "handleMessage:  ------------------   发送了消息");
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }
            };
            if (mOnThreadCreatedListener != null) {
                Log.d("4541212", "run: -----------------   不是空");
                mOnThreadCreatedListener.onThreadCreated(true);
            }

            // This processes messages sent to revHandler until the reader thread quits it.
            Looper.loop();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
