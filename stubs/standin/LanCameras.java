/*
 * Stand-in for cameras on the LAN (devices: not rebuilt here). It listens on the search address
 * (the system property lan.search.host) and the port of one search (ShakeManager's
 * lan.search.port or the TUTK search's lan.search.tutk.port) and answers each probe with one
 * reply per device it stands for, the JSON {"DID": ..., "ip": ...} of that device.
 */
package standin;

import org.json.JSONObject;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LanCameras implements Closeable {

    private final DatagramSocket socket;

    /** didsAndIps: a device's DID, then its IP, for each device. */
    public LanCameras(int port, final String... didsAndIps) throws Exception {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(System.getProperty("lan.search.host", "0.0.0.0"), port));
        Thread thread = new Thread("LanCameras") {
            @Override
            public void run() {
                byte[] buf = new byte[256];
                try {
                    while (true) {
                        DatagramPacket probe = new DatagramPacket(buf, buf.length);
                        socket.receive(probe);
                        for (int i = 0; i + 1 < didsAndIps.length; i += 2) {
                            byte[] reply = new JSONObject().put("DID", didsAndIps[i]).put("ip", didsAndIps[i + 1])
                                    .toString().getBytes(StandardCharsets.UTF_8);
                            socket.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() {
        socket.close();
    }
}
