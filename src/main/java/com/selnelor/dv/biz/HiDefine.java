package com.selnelor.dv.biz;

public class HiDefine {
    /**
     * Value of the "filebrowserType" extra: browse the files on the camera.
     */
    public static final int FILEBROESER_TYPE_DV = 1;
}
