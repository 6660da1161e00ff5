package com.selnelor.dv.live.mode;

/**
 * One row of the new work-mode list: the name shown (replaced by the language table), the icon,
 * whether it is the camera's current mode, the mode string sent to the camera and its group
 * ("Video" or "Photo"; the popup fills one group at a time, so the group is not kept).
 */
public class NewAppModelItem {
    private String modelName;
    private int imageId;
    private boolean select;
    private String smdStr;

    public NewAppModelItem(String modelName, int imageId, boolean select, String smdStr, String type) {
        this.modelName = modelName;
        this.imageId = imageId;
        this.select = select;
        this.smdStr = smdStr;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public int getImageId() {
        return imageId;
    }

    public boolean isSelect() {
        return select;
    }

    public String getSmdStr() {
        return smdStr;
    }
}
