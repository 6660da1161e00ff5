/*
 * Holds a camera's device attributes. The constructor copies seven of its ten arguments into
 * private fields, and the getters return them unchanged. There are no setters, so the values stay
 * as they were at construction.
 */
package com.selnelor.dv.ui.model;

/**
 * The camera's device attributes as getdeviceattr.cgi reports them; networkstatus, model and
 * timeout are read by nothing, so they are not kept.
 */
public class CameraInfors {
    private String name;
    private int serialnum;
    private String type;
    private String softversion;
    private String hardversion;
    private String startdate;
    private long runtimes;

    /**
     * Every argument is stored as given, with no check for null, empty or out-of-range values.
     */
    public CameraInfors(String name, int serialnum, String type, int networkstatus, String softversion,
                        String hardversion, String startdate, long runtimes, int model, int timeout) {
        this.name = name;
        this.serialnum = serialnum;
        this.type = type;
        this.softversion = softversion;
        this.hardversion = hardversion;
        this.startdate = startdate;
        this.runtimes = runtimes;
    }

    public String getName() {
        return name;
    }

    public int getSerialnum() {
        return serialnum;
    }

    public String getType() {
        return type;
    }

    public String getSoftversion() {
        return softversion;
    }

    public String getHardversion() {
        return hardversion;
    }

    public String getStartdate() {
        return startdate;
    }

    public long getRuntimes() {
        return runtimes;
    }
}
