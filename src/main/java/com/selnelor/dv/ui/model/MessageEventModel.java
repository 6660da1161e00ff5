package com.selnelor.dv.ui.model;

/**
 * EventBus event. Types: 0 refresh the live view, 1 leave (the update dialog's OK and the camera
 * Wi-Fi change), 2 connect to the camera again, 3 a list setting was changed and 4 a switch setting
 * was changed (both with the row position and the value now set).
 */
public class MessageEventModel {
    private int MESSAGE_TYPE;
    private int position;
    private String selectValue;

    public MessageEventModel(int MESSAGE_TYPE) {
        this.MESSAGE_TYPE = MESSAGE_TYPE;
    }

    public int getMESSAGE_TYPE() {
        return MESSAGE_TYPE;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }
}
