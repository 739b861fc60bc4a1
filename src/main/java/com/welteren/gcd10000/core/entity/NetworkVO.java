/*
 * Holds one card's settings as text, the DHCP flag included, built directly from eight values.
 * Only the IP is read back.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/** The configuration of one network card of a device. */
public class NetworkVO implements Serializable {

    private String type;
    private String dhcp;
    private String ip;
    private String netmask;
    private String gw;
    private String mac;
    private String dns1;
    private String dns2;

    /**
     * All eight are strings, so they must come in the order type, dhcp, ip, netmask, gw, mac,
     * dns1, dns2.
     */
    public NetworkVO(String type, String dhcp, String ip, String netmask, String gw, String mac,
                     String dns1, String dns2) {
        this.type = type;
        this.dhcp = dhcp;
        this.ip = ip;
        this.netmask = netmask;
        this.gw = gw;
        this.mac = mac;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }

    public String getIp() {
        return ip;
    }
}
