/*
 * Plain serializable holder for a command code, a length field and a string payload.
 */
package com.selnelor.dv.ui.data.model;

import java.io.Serializable;

public class MessageCMD implements Serializable {
    public int CMD;
    public int DATA_LENTH;
    public String DATA;

}
