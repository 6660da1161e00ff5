package com.selnelor.dv.localimage.obj;

/**
 * EventBus event between the home screen and the local gallery tabs. Codes: 0 delete the selected
 * files, 1 select all, 2 enter select mode, 3 leave select mode (posted by HomeActivity to the tab
 * named by CameraParmeras.CURRENT_PAGES); 4 the selection changed, 5 the selected files were
 * deleted (posted by the tabs to HomeActivity).
 */
public class MessageFileEvent {
    private int MESSAGE_EVENT;

    public int getMESSAGE_EVENT() {
        return MESSAGE_EVENT;
    }

    public void setMESSAGE_EVENT(int MESSAGE_EVENT) {
        this.MESSAGE_EVENT = MESSAGE_EVENT;
    }
}
