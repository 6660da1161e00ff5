package com.selnelor.dv.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selnelor.dv.biz.G;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Started by the live view. Holds a TCP connection to the camera (G.dv.ip, PUSH_PORT), where the
 * camera writes one state report per line in the text HttpProxy.getCameraCurrentInfor builds,
 * {"mode":"…";"state":"…";"event":"…";"pasttime":"…"}, and forwards each report as the broadcast
 * MESSAGE_ACTION with the report in extra "data". A lost connection is tried again until the
 * service is stopped.
 */
public class MessageService extends Service {
    private static final String TAG = "MessageService";
    public static final String MESSAGE_ACTION = "com.gku.supermo.MESSAGE_ACTION";
    /** The camera's state push port. */
    public static final int PUSH_PORT = 8090;
    private static final int CONNECT_TIMEOUT_MS = 2000;
    private static final long RETRY_MS = 2000;

    private Thread readThread;
    private volatile boolean running;
    private volatile Socket socket;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (readThread == null) {
            running = true;
            readThread = new Thread("MessageService") {
                @Override
                public void run() {
                    receive();
                }
            };
            readThread.start();
        }
        return START_NOT_STICKY;
    }

    private void receive() {
        while (running) {
            try {
                Socket s = new Socket();
                socket = s;
                s.connect(new InetSocketAddress(G.dv.ip, PUSH_PORT), CONNECT_TIMEOUT_MS);
                BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                String line;
                while (running && (line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0) {
                        continue;
                    }
                    Log.d(TAG, line);
                    Intent intent = new Intent(MESSAGE_ACTION);
                    intent.putExtra("data", line);
                    sendBroadcast(intent);
                }
            } catch (IOException e) {
                Log.d(TAG, "push connection: " + e);
            } finally {
                close();
            }
            try {
                Thread.sleep(RETRY_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void close() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        close();
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
        super.onDestroy();
    }
}
