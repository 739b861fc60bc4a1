/*
 * Runs one search at a time. shaking closes any earlier socket, opens a broadcast socket,
 * schedules the end on the handler, and starts a thread that sends the probe and then blocks
 * receiving replies. Closing the socket, by the timer or by stopShaking, makes the blocked receive
 * throw, which ends that thread.
 */
package com.welteren.gcd10000.core.shake;

import android.os.Handler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Searches the LAN for devices: a UDP probe to the search address and port (the system
 * properties lan.search.host and lan.search.port, the LAN broadcast by default). Each reply, the
 * device's JSON with "DID" and "ip", goes to the handler as message 18; message 17 follows when
 * the search time ends.
 */
public class ShakeManager {

    public static final int HANDLE_ID_SEARCH_END = 17;
    public static final int HANDLE_ID_RECEIVE_DEVICE_INFO = 18;
    private static final byte[] PROBE = "SEARCH".getBytes(StandardCharsets.UTF_8);

    private static ShakeManager manager = null;
    private Handler handler;
    /**
     * In milliseconds, 10 s unless setSearchTime changes it. It is read each time a search starts,
     * so a change does not touch a search already running.
     */
    private long searchTime = 10 * 1000;
    private DatagramSocket socket;
    /** the handler of the search that runs */
    private Handler target;

    private final Runnable searchEnd = new Runnable() {
        @Override
        public void run() {
            Handler h = target;
            stopShaking();
            h.sendEmptyMessage(HANDLE_ID_SEARCH_END);
        }
    };

    public synchronized static ShakeManager getInstance() {
        if (manager == null) {
            manager = new ShakeManager();
        }
        return manager;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    /** Starts a new search, ending the one that runs. */
    public synchronized void shaking() {
        stopShaking();
        // setHandler must have been called first, because postDelayed below needs a handler.
        final Handler h = target = handler;
        final DatagramSocket s;
        try {
            s = socket = new DatagramSocket();
            s.setBroadcast(true);
        } catch (Exception e) {
            // When the socket cannot be opened, no message at all is sent, not even the end.
            return;
        }
        // Posted before the thread starts, so the end comes even if no device replies.
        h.postDelayed(searchEnd, searchTime);
        new Thread("ShakeManager") {
            @Override
            public void run() {
                try {
                    s.send(new DatagramPacket(PROBE, PROBE.length,
                            InetAddress.getByName(System.getProperty("lan.search.host", "255.255.255.255")),
                            Integer.getInteger("lan.search.port", 8600)));
                    // One buffer serves every reply, each copied into a String before the next
                    // receive overwrites it. A reply over 2048 bytes is cut off.
                    byte[] buf = new byte[2048];
                    while (true) {
                        DatagramPacket reply = new DatagramPacket(buf, buf.length);
                        s.receive(reply);
                        h.obtainMessage(HANDLE_ID_RECEIVE_DEVICE_INFO, new String(reply.getData(),
                                0, reply.getLength(), StandardCharsets.UTF_8)).sendToTarget();
                    }
                } catch (Exception e) {
                    // the search ended: the socket was closed
                } finally {
                    // Closing an already closed socket does nothing, so this is harmless after
                    // stopShaking.
                    s.close();
                }
            }
        }.start();
    }

    /** Ends the search and frees its socket. */
    public synchronized void stopShaking() {
        // A null socket means no search runs, so repeated calls do nothing.
        if (socket != null) {
            // Removing the pending end keeps it from firing for a search that was stopped or
            // replaced.
            target.removeCallbacks(searchEnd);
            socket.close();
            socket = null;
        }
    }
}
