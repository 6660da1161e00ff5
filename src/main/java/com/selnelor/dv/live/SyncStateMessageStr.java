package com.selnelor.dv.live;

/**
 * A camera state report of the new firmware: the work mode by name.
 */
public class SyncStateMessageStr {
    public String mode;
    public int state;
    public int event;
    public int pasttime;
}
