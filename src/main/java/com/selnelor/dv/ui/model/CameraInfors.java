package com.selnelor.dv.ui.model;

/**
 * The camera's device attributes as getdeviceattr.cgi reports them.
 */
public class CameraInfors {
    private String name;
    private int serialnum;
    private String type;
    private int networkstatus;
    private String softversion;
    private String hardversion;
    private String startdate;
    private long runtimes;
    private int model;
    private int timeout;

    public CameraInfors(String name, int serialnum, String type, int networkstatus, String softversion,
                        String hardversion, String startdate, long runtimes, int model, int timeout) {
        this.name = name;
        this.serialnum = serialnum;
        this.type = type;
        this.networkstatus = networkstatus;
        this.softversion = softversion;
        this.hardversion = hardversion;
        this.startdate = startdate;
        this.runtimes = runtimes;
        this.model = model;
        this.timeout = timeout;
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
