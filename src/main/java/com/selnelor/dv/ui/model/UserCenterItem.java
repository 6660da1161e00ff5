package com.selnelor.dv.ui.model;

/**
 * One row of the user centre: either a title row (only title is shown) or an item row with a
 * name, an icon and, for out-links, the address it opens.
 */
public class UserCenterItem {
    private boolean isTitle;
    private String title;
    private String itemName;
    private int drawableID;
    private String url;
    private boolean isOutLink;

    public UserCenterItem(boolean isTitle, String title, String itemName, int drawableID, String url, boolean isOutLink) {
        this.isTitle = isTitle;
        this.title = title;
        this.itemName = itemName;
        this.drawableID = drawableID;
        this.url = url;
        this.isOutLink = isOutLink;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getItemName() {
        return itemName;
    }

    public int getDrawableID() {
        return drawableID;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOutLink() {
        return isOutLink;
    }
}
