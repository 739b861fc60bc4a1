/*
 * Replacement for the TUTK IOTC library's LAN search (not served), written from its callers: a
 * real UDP search of the address that ShakeManager uses (the system property lan.search.host, the
 * LAN broadcast by default), on the TUTK search's own port (lan.search.tutk.port). Each reply is a
 * device's JSON with "DID" and "ip"; replies are gathered until none comes for 300 ms, 64 at most.
 */
package com.tutk.IOTC;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Camera {

    public static st_LanSearchInfo[] SearchLAN() {
        List<st_LanSearchInfo> found = new ArrayList<st_LanSearchInfo>();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] probe = "SEARCH".getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(probe, probe.length,
                    InetAddress.getByName(System.getProperty("lan.search.host", "255.255.255.255")),
                    Integer.getInteger("lan.search.tutk.port", 8601)));
            socket.setSoTimeout(300);
            byte[] buf = new byte[2048];
            while (found.size() < 64) {
                DatagramPacket reply = new DatagramPacket(buf, buf.length);
                socket.receive(reply);
                try {
                    JSONObject json = new JSONObject(new String(buf, 0, reply.getLength(), StandardCharsets.UTF_8));
                    found.add(new st_LanSearchInfo(json.getString("DID").getBytes(StandardCharsets.UTF_8),
                            json.getString("ip").getBytes(StandardCharsets.UTF_8), reply.getPort()));
                } catch (Exception e) {
                    // not a device's reply
                }
            }
        } catch (SocketTimeoutException e) {
            // no more replies
        } catch (Exception e) {
            return null;
        }
        return found.toArray(new st_LanSearchInfo[0]);
    }
}
