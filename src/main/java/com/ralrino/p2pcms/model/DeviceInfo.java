/*
 * Holds a stored device in memory, built by DatabaseManager from a table row. Only the DID is read
 * back out here, and FList matches devices by it, ignoring case.
 */
package com.ralrino.p2pcms.model;

import java.io.Serializable;

/** A device stored on this phone; dbId is its database row. */
public class DeviceInfo implements Serializable {

    private long dbId;
    private String nickName;
    private String did;
    private String account;
    private String password;
    /**
     * Not a database column: every loaded device gets 0.
     */
    private int status;
    private int eventNotification;
    private int channel;

    public DeviceInfo(long dbId, String nickName, String did, String account, String password,
                      int status, int eventNotification, int channel) {
        this.dbId = dbId;
        this.nickName = nickName;
        this.did = did;
        this.account = account;
        this.password = password;
        this.status = status;
        this.eventNotification = eventNotification;
        this.channel = channel;
    }

    public String getDid() {
        return did;
    }
}
