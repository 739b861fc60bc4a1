/*
 * Holds an access point's name and signal as text, as the device reports them. Only the SSID is
 * read back.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/** One Wi-Fi access point that a device sees. */
public class APListVO implements Serializable {

    private String ssid;
    private String signal;

    public APListVO(String ssid, String signal) {
        this.ssid = ssid;
        this.signal = signal;
    }

    public String getSsid() {
        return ssid;
    }
}
