/*
 * Polls the camera from one background thread, started on the first start command; later start
 * commands reuse that thread. Each round sleeps INTERVAL_MS, then calls HttpProxy.doForSuccess on
 * getdeviceattr.cgi; a result of 0 counts as an answer and anything else as a miss. onDestroy ends
 * the loop through the running flag and an interrupt.
 */
package com.selnelor.dv.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selnelor.dv.ui.config.CameraParmeras;

/**
 * Started by the live view. Asks the camera for its device attributes every few seconds; when
 * the camera has not answered MAX_FAILED times in a row it sends DV_ISALIVE_ACTION with
 * EXTRA_IS_ALIVE false (WifiDisconnectReceiver then closes the live view) and stops.
 */
public class KeepAliveService extends Service {
    private static final String TAG = "KeepAliveService";
    public static final String DV_ISALIVE_ACTION = "com.gku.supermo.DV_ISALIVE_ACTION";
    public static final String EXTRA_IS_ALIVE = "isAlive";
    /**
     * With MAX_FAILED at 2, a silent camera is reported after two sleeps of 3000 ms, each followed
     * by a failed request: about 6 seconds plus request time.
     */
    private static final long INTERVAL_MS = 3000;
    private static final int MAX_FAILED = 2;

    private Thread pollThread;
    /**
     * Volatile because onDestroy writes it on the main thread while the poll thread reads it.
     */
    private volatile boolean running;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (pollThread == null) {
            running = true;
            pollThread = new Thread("KeepAlive") {
                @Override
                public void run() {
                    poll();
                }
            };
            pollThread.start();
        }
        // Not sticky, so the system does not recreate the service after killing its process.
        return START_NOT_STICKY;
    }

    private void poll() {
        int failed = 0;
        while (running) {
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
            // Checked again after the sleep, so a stop during the sleep sends no request and no
            // broadcast.
            if (!running) {
                return;
            }
            if (HttpProxy.doForSuccess(CameraParmeras.BaseUrl + "getdeviceattr.cgi") == 0) {
                // Any answer resets the count, so only consecutive misses lead to the broadcast;
                // for example, miss, answer, miss never reaches 2.
                failed = 0;
            } else if (++failed >= MAX_FAILED) {
                Log.d(TAG, "camera does not answer");
                Intent intent = new Intent(DV_ISALIVE_ACTION);
                intent.putExtra(EXTRA_IS_ALIVE, false);
                sendBroadcast(intent);
                // stopSelf leads to onDestroy, which clears the thread reference; the return ends
                // this loop directly.
                stopSelf();
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        if (pollThread != null) {
            // The interrupt wakes the thread from its sleep, so it exits without waiting out the
            // rest of the interval.
            pollThread.interrupt();
            pollThread = null;
        }
        super.onDestroy();
    }
}
