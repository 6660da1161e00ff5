package com.selnelor.dv.ui.data.model;

/**
 * The camera's reply header to a file request: command, file length (read unsigned, so it is a
 * long) and the device-side path. Filled by DownLoadFileUtils.getDataFromSer.
 */
public class MessageFileInfor {
    public int CMD;
    public long DATA_LENTH;
    public String DATA;

    public void setCMD(int CMD) {
        this.CMD = CMD;
    }

    public void setDATA_LENTH(long DATA_LENTH) {
        this.DATA_LENTH = DATA_LENTH;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }
}
