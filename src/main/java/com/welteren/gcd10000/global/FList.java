/*
 * Keeps the stored devices in one synchronized list shared by the whole process, filled at start
 * and looked up by DID.
 */
package com.welteren.gcd10000.global;

import com.ralrino.p2pcms.model.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The devices stored on this phone, kept in memory for the screens.
 */
public class FList {

    private static FList instance = null;
    /**
     * Single calls lock on their own, but iterating needs a lock on the list itself, as
     * isDeviceInfo takes.
     */
    private final List<DeviceInfo> list = Collections.synchronizedList(new ArrayList<DeviceInfo>());

    public synchronized static FList getInstance() {
        if (instance == null) {
            instance = new FList();
        }
        return instance;
    }

    public List<DeviceInfo> list() {
        return list;
    }

    public void add(DeviceInfo deviceInfo) {
        // There is no duplicate check: a DID added twice is kept twice, and lookups return the
        // first.
        list.add(deviceInfo);
    }

    public boolean isLocalDevice(String did) {
        return isDeviceInfo(did) != null;
    }

    /** The stored device with this DID (in any case), or null. */
    public DeviceInfo isDeviceInfo(String did) {
        // equalsIgnoreCase matches abc against ABC, and a null did matches nothing.
        synchronized (list) {
            for (DeviceInfo deviceInfo : list) {
                if (deviceInfo.getDid().equalsIgnoreCase(did)) {
                    return deviceInfo;
                }
            }
        }
        return null;
    }
}
