package com.selnelor.dv.biz;

import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.HttpResult;
import com.selnelor.dv.net.StringParser;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The files on the camera's SD card as the file browser lists them. The list read from the
 * camera is kept until clearDownloadCache(), which the live view calls on each resume because
 * shooting changes the card.
 */
public class FileListManager {

    /**
     * One file on the camera: its device-side path ("mnt/sd/<relative path>", what a download
     * asks for) and its size in bytes.
     */
    public static class CameraFile {
        public String path;
        public long size;

        public CameraFile(String path, long size) {
            this.path = path;
            this.size = size;
        }

        /**
         * The last part of the path, which is also the name the download is saved under.
         */
        public String getName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    private static List<CameraFile> fileList;

    /**
     * The camera's files, read from it (DV.CGI_FILE_LIST) when none are kept. Blocks, so call it
     * off the UI thread. Returns null when the camera does not answer or its answer has no count.
     */
    public static synchronized List<CameraFile> getFileList() {
        if (fileList == null) {
            HttpResult result = HttpProxy.doHttpGetForContent(CameraParmeras.BaseUrl + DV.CGI_FILE_LIST);
            if (result.statusCode != 200) {
                return null;
            }
            // getMap2 keeps spaces and commas inside a quoted file name.
            TreeMap<String, String> map = new TreeMap<String, String>();
            StringParser.getMap2(result.content, map);
            int count;
            try {
                count = Integer.parseInt(map.get("count"));
            } catch (NumberFormatException e) {
                return null;
            }
            List<CameraFile> list = new ArrayList<CameraFile>();
            for (int i = 0; i < count; i++) {
                String path = map.get("file_" + i);
                if (path == null) {
                    continue;
                }
                long size = 0;
                try {
                    size = Long.parseLong(map.get("size_" + i));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                list.add(new CameraFile(path, size));
            }
            fileList = list;
        }
        return fileList;
    }

    /**
     * Drops the kept list, so the next browse reads the camera's files again.
     */
    public static synchronized void clearDownloadCache() {
        fileList = null;
    }
}
