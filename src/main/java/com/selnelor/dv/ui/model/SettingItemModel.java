package com.selnelor.dv.ui.model;

import android.view.View;

/**
 * One row of a camera settings screen. type: 1 = action row (no value view), 2 = text row (a
 * TextView with the value), 3 = switch row (a WeChatSwitchButton). CMDStr and currentValue are
 * the camera's own strings and are sent back to it; itemName is what the user sees (localized).
 * position and showValue are read by nothing, so they are not kept.
 */
public class SettingItemModel {
    private int type;
    private String CMDStr;
    private String currentValue;
    private String itemName;
    private View view;

    public SettingItemModel(int type, int position, String CMDStr, String currentValue, String itemName, String showValue, View view) {
        this.type = type;
        this.CMDStr = CMDStr;
        this.currentValue = currentValue;
        this.itemName = itemName;
        this.view = view;
    }

    public int getType() {
        return type;
    }

    public String getCMDStr() {
        return CMDStr;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public View getView() {
        return view;
    }
}
