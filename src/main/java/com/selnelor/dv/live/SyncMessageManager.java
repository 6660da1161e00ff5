package com.selnelor.dv.live;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the text of a camera state report,
 * {"mode":"20";"state":"1";"event":"0";"pasttime":"12"}, into a Message: what 0 (state sync)
 * with a SyncStateMessage or SyncStateMessageStr as obj. Text that is not such a report gives null.
 */
public class SyncMessageManager {
    public static final int MSG_SYNC_STATE = 0;

    /**
     * Old firmware: mode, state, event and pasttime must all be numbers.
     */
    public static Message parseSyncMessage(String data) {
        Map<String, String> fields = parseFields(data);
        if (fields == null) {
            return null;
        }
        SyncStateMessage stateMessage = new SyncStateMessage();
        try {
            stateMessage.mode = Integer.parseInt(fields.get("mode"));
            stateMessage.state = Integer.parseInt(fields.get("state"));
            stateMessage.event = Integer.parseInt(fields.get("event"));
            stateMessage.pasttime = Integer.parseInt(fields.get("pasttime"));
        } catch (NumberFormatException e) {
            return null;
        }
        return obtain(stateMessage);
    }

    /**
     * New firmware: mode is a mode name; state, event and pasttime must be numbers.
     */
    public static Message parseSyncMessageStr(String data) {
        Map<String, String> fields = parseFields(data);
        if (fields == null) {
            return null;
        }
        String mode = fields.get("mode");
        if (mode == null || mode.isEmpty() || mode.equals("null")) {
            return null;
        }
        SyncStateMessageStr stateMessage = new SyncStateMessageStr();
        stateMessage.mode = mode;
        try {
            stateMessage.state = Integer.parseInt(fields.get("state"));
            stateMessage.event = Integer.parseInt(fields.get("event"));
            stateMessage.pasttime = Integer.parseInt(fields.get("pasttime"));
        } catch (NumberFormatException e) {
            return null;
        }
        return obtain(stateMessage);
    }

    private static Message obtain(Object stateMessage) {
        Message msg = Message.obtain();
        msg.what = MSG_SYNC_STATE;
        msg.obj = stateMessage;
        return msg;
    }

    /**
     * The "key":"value" pairs between the braces, separated by ";", or null when the text is not
     * wrapped in braces.
     */
    private static Map<String, String> parseFields(String data) {
        if (data == null) {
            return null;
        }
        data = data.trim();
        if (!data.startsWith("{") || !data.endsWith("}")) {
            return null;
        }
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : data.substring(1, data.length() - 1).split(";")) {
            int index = pair.indexOf(':');
            if (index < 0) {
                continue;
            }
            fields.put(strip(pair.substring(0, index)), strip(pair.substring(index + 1)));
        }
        return fields;
    }

    private static String strip(String s) {
        s = s.trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }
}
