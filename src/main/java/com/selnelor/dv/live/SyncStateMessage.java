package com.selnelor.dv.live;

/**
 * A camera state report of the old firmware: numeric work mode.
 */
public class SyncStateMessage {
    public int mode;
    public int state;
    public int event;
    public int pasttime;
}
