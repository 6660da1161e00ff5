package com.selnelor.camplayer;

import android.view.SurfaceHolder;

/**
 * STAND-IN for the native RTSP player of the camera app (the real one is a native renderer that
 * cannot run here). It renders nothing and opens no stream: it keeps the player's state machine
 * (data source, display, prepare, start, reset, release), enforces its call order and reports each
 * state change to the listener as a player does, so MainActivity's listener runs. Only the members
 * MainActivity calls are here.
 */
public class HiCamPlayer {

    /** The states this player reports through {@link HiCamPlayerStateListener#onStateChange}. */
    public enum HiCamPlayerState {
        IDLE, INITIALIZED, PREPARED, STARTED, END
    }

    /** Callbacks of the player; they come on the thread that made the call. */
    public interface HiCamPlayerStateListener {
        void onStateChange(HiCamPlayer player, HiCamPlayerState newState);

        void onError(HiCamPlayer player, String what, int extra);

        void onASRChange(HiCamPlayer player);

        void onFinish(HiCamPlayer player);

        void onBufferingUpdate(HiCamPlayer player, int percent);
    }

    private HiCamPlayerStateListener listener;
    private HiCamPlayerState state = HiCamPlayerState.IDLE;
    private String dataSource;
    private SurfaceHolder display;

    public void setHiCamPlayerListener(HiCamPlayerStateListener listener) {
        this.listener = listener;
    }

    public synchronized void setDataSource(String url) {
        if (state != HiCamPlayerState.IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        dataSource = url;
        changeState(HiCamPlayerState.INITIALIZED);
    }

    public synchronized void setDisplay(SurfaceHolder holder) {
        if (state == HiCamPlayerState.END) {
            throw new IllegalStateException("setDisplay after release");
        }
        display = holder;
    }

    public synchronized void prepare() {
        if (state != HiCamPlayerState.INITIALIZED) {
            throw new IllegalStateException("prepare in state " + state);
        }
        changeState(HiCamPlayerState.PREPARED);
    }

    public synchronized void start() {
        if (state != HiCamPlayerState.PREPARED) {
            throw new IllegalStateException("start in state " + state);
        }
        if (display == null) {
            throw new IllegalStateException("start without a display");
        }
        changeState(HiCamPlayerState.STARTED);
    }

    public synchronized boolean isPlaying() {
        return state == HiCamPlayerState.STARTED;
    }

    public synchronized void reset() {
        if (state == HiCamPlayerState.END) {
            throw new IllegalStateException("reset after release");
        }
        dataSource = null;
        changeState(HiCamPlayerState.IDLE);
    }

    /** Frees the player; no callback follows a release. */
    public synchronized void release() {
        state = HiCamPlayerState.END;
        listener = null;
        display = null;
    }

    /** Nothing is decoded, so the video size stays unknown (0). */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    private void changeState(HiCamPlayerState newState) {
        state = newState;
        if (listener != null) {
            listener.onStateChange(this, newState);
        }
    }
}
