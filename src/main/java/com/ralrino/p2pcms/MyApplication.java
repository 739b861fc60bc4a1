/*
 * Sets up the app once per process. It keeps itself in the static app field and registers the
 * listener for device replies. It then loads every stored device into the in-memory FList, so
 * screens find the devices from the start.
 */
package com.ralrino.p2pcms;

import android.app.Application;

import com.ralrino.p2pcms.database.DatabaseManager;
import com.ralrino.p2pcms.model.DeviceInfo;
import com.welteren.core.P2PIF;
import com.welteren.gcd10000.core.SettingListener;
import com.welteren.gcd10000.global.FList;

public class MyApplication extends Application {

    public static MyApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Device replies reach the screens as broadcasts sent by SettingListener.
        P2PIF.setSettingListener(SettingListener.getInstance(this));
        // FList is only appended to, so each device is held once only because this runs once per
        // process.
        for (DeviceInfo deviceInfo : new DatabaseManager(this).getDevices()) {
            FList.getInstance().add(deviceInfo);
        }
    }
}
