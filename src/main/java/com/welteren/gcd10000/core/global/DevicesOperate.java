/*
 * Forwards commands through a lazily created singleton that holds no state, so every caller shares
 * one instance.
 */
package com.welteren.gcd10000.core.global;

import com.welteren.core.P2PIF;

/**
 * Commands to the devices. Each goes to the P2P layer, whose reply comes back through the
 * registered P2PInterface.ISettingListener.
 */
public class DevicesOperate {

    private static DevicesOperate instance = null;

    public synchronized static DevicesOperate getInstance() {
        if (instance == null) {
            instance = new DevicesOperate();
        }
        return instance;
    }

    /**
     * Sends an NVR the channel list (a JSON array of channel objects, each with its "operate");
     * the reply arrives as ISettingListener.setFrontDeviceList.
     */
    public int setChanelList(String did, String type, String list) {
        // The int is whatever P2PIF.setChanelList returns, passed through unchanged.
        return P2PIF.setChanelList(did, type, list);
    }
}
