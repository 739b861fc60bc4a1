/*
 * Holds the e-mail alarm setting field by field as strings, flags and numbers included. Only the
 * host is read back here.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/** A device's e-mail alarm setting: the SMTP server, sender, receivers and when to send. */
public class EmailVO implements Serializable {

    private String enable;
    private String host;
    private String port;
    private String auth_enable;
    private String security;
    private String sender_addr;
    private String sender_psw;
    private String receiver_1;
    private String receiver_2;
    private String receiver_3;
    private String attach_snapshot;
    private String interval;

    /**
     * Twelve strings in a row, so the compiler cannot catch swapped arguments. Pass them in the
     * order of the fields above.
     */
    public EmailVO(String enable, String host, String port, String auth_enable, String security,
                   String sender_addr, String sender_psw, String receiver_1, String receiver_2,
                   String receiver_3, String attach_snapshot, String interval) {
        this.enable = enable;
        this.host = host;
        this.port = port;
        this.auth_enable = auth_enable;
        this.security = security;
        this.sender_addr = sender_addr;
        this.sender_psw = sender_psw;
        this.receiver_1 = receiver_1;
        this.receiver_2 = receiver_2;
        this.receiver_3 = receiver_3;
        this.attach_snapshot = attach_snapshot;
        this.interval = interval;
    }

    public String getHost() {
        return host;
    }
}
