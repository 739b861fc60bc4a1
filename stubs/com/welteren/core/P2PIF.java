/*
 * Stand-in for the P2P library and the NVR behind it (a device: not rebuilt here). It takes the
 * app's channel list and answers through the registered ISettingListener, as the library does
 * with a device's reply, with a result computed from the list: "Invalid channel" for a channel
 * number the NVR does not have, "auth failure" when a channel's account or password is not the
 * cameras' own, "other error" for a list it cannot read, else "ok".
 */
package com.welteren.core;

import com.welteren.gcd10000.core.P2PInterface.ISettingListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class P2PIF {

    /** the number of channels of the NVR */
    public static int channels = 8;
    /** the account and password of the cameras that the NVR connects to */
    public static String account = "admin";
    public static String password = "admin";
    /** the last channel list that the NVR received */
    public static String lastChanelList;

    private static ISettingListener listener;

    public static void setSettingListener(ISettingListener settingListener) {
        listener = settingListener;
    }

    public static int setChanelList(String did, String type, String list) {
        lastChanelList = list;
        String result = "ok";
        try {
            JSONArray channelList = new JSONArray(list);
            for (int i = 0; i < channelList.length(); i++) {
                JSONObject channel = channelList.getJSONObject(i);
                int ch = Integer.parseInt(channel.getString("ch"));
                if (ch < 0 || ch >= channels) {
                    result = "Invalid channel";
                } else if (!account.equals(channel.getString("username"))
                        || !password.equals(channel.getString("password"))) {
                    result = "auth failure";
                }
            }
        } catch (Exception e) {
            result = "other error";
        }
        listener.setFrontDeviceList(did, "{\"result\":" + JSONObject.quote(result) + "}");
        return 0;
    }
}
