/*
 * Holds one NVR channel as plain strings, filled by reflection rather than a constructor. Each
 * field name must equal a channel key exactly, so renaming a field such as uid or ipc_address
 * leaves that value null with no error.
 */
package com.ralrino.p2pcms.model;

import java.io.Serializable;

/**
 * One channel of an NVR, with the fields named like the keys of the NVR's channel list (see
 * FieldUtils.convertBeanByJson).
 */
public class ChannalInfo implements Serializable {

    private String ch;
    private String uid;
    private String proto;
    private String username;
    private String password;
    private String ipc_address;
    private String port;
    private String devicename;

    public String getCh() {
        return ch;
    }

    public String getUID() {
        return uid;
    }

    public String getProto() {
        return proto;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getIp() {
        return ipc_address;
    }

    public String getPort() {
        return port;
    }

    public String getDeviceName() {
        return devicename;
    }
}
