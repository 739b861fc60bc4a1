/*
 * Replacement for the TUTK IOTC library's LAN search result (not served), written from its
 * callers: a device's UID and IP as bytes, and its port.
 */
package com.tutk.IOTC;

public class st_LanSearchInfo {

    public byte[] UID;
    public byte[] IP;
    public int port;

    public st_LanSearchInfo(byte[] UID, byte[] IP, int port) {
        this.UID = UID;
        this.IP = IP;
        this.port = port;
    }
}
