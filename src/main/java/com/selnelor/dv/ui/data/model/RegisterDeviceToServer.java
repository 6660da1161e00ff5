/*
 * Packs a command code, a declared length and a string into one fixed 72-byte buffer, built once
 * in the constructor and read back through getBuf. Both integers are written as 4-byte
 * little-endian words, at offsets 0 and 4. The string's encoded bytes follow from offset 8.
 */
package com.selnelor.dv.ui.data.model;

import java.io.Serializable;

public class RegisterDeviceToServer implements Serializable {

    public int cmd_type;
    public int length;
    String data;

    /**
     * Only 64 bytes follow the 8-byte header, so data that encodes to more than 64 bytes makes the
     * copy at offset 8 throw IndexOutOfBoundsException. Shorter data leaves the rest of the buffer
     * zero.
     */
    private byte[] buf = new byte[72];

    public RegisterDeviceToServer(int cmd, int dataLength, String data) {
        this.cmd_type = cmd;
        this.length = dataLength;
        this.data = data;

        byte[] temp;

        temp = toLH(cmd);
        System.arraycopy(temp, 0, buf, 0, temp.length);

        // dataLength is written as given and is not checked against the real byte count of
        // data.
        temp = toLH(dataLength);
        System.arraycopy(temp, 0, buf, 4, temp.length);

        temp = StringtoLH(data);
        System.arraycopy(temp, 0, buf, 8, temp.length);
    }

    private static byte[] toLH(short n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }

    /**
     * Low byte first: 258 becomes 02 01 00 00.
     */
    private static byte[] toLH(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }

    private static byte[] StringtoLH(String str) {
        // Uses the platform default charset, so the byte count, and whether it fits in 64 bytes,
        // depends on it.
        return str.getBytes();
    }

    public byte[] getBuf() {
        return buf;
    }

}
