/*
 * Tests the LAN search screen against LanCameras that each test opens on the two search ports with
 * pairs of ID and IP, and closes afterwards. Replies arrive off the main thread, so settle sleeps
 * in real time before running the main looper. rows reads every list row as its ID and IP text and
 * sorts the result, so the order of replies does not matter. Before each test, one camera is put
 * into FList, so the tests can check which known devices are shown and which are hidden.
 */
package com.ralrino.p2pcms.activity;

import static com.ralrino.p2pcms.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrino.p2pcms.model.ChannalInfo;
import com.ralrino.p2pcms.model.DeviceInfo;
import com.welteren.core.utils.FieldUtils;
import com.welteren.gcd10000.global.FList;
import com.zcloud.p2pviewcam.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.LanCameras;

@RunWith(RobolectricTestRunner.class)
public class DeviceLanSearchActivityTest {

    /**
     * The ports can be set by system property, with defaults of 8600 and 8601 when none is given.
     */
    private static final int SHAKE_PORT = Integer.getInteger("lan.search.port", 8600);
    private static final int TUTK_PORT = Integer.getInteger("lan.search.tutk.port", 8601);
    /**
     * NEW_UID is known nowhere. STORED_UID is the camera put into FList before each test.
     */
    private static final String NEW_UID = "ABCD1234EFGH5678IJKL", STORED_UID = "QWER1234TYUI5678OPAS";
    private static final String ZWYZ_DID = "AZWYZ-123456-ABCDE";
    private final List<LanCameras> cameras = new ArrayList<>();

    @Before
    public void setUp() {
        newStart();
        FList.getInstance().add(new DeviceInfo(1, "Stored", STORED_UID, "admin", "", 0, 3, 0));
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so every LanCameras the test opened is closed.
        for (LanCameras c : cameras) {
            c.close();
        }
    }

    private Activity search(Intent intent) throws Exception {
        Activity screen = Robolectric.buildActivity(DeviceLanSearchActivity.class, intent).setup().get();
        // The screen is settled before it is returned, so replies that come in during the first
        // half second are already listed.
        settle();
        return screen;
    }

    private static void settle() throws InterruptedException {
        // The 500 ms real wait gives replies from background threads time to arrive. Only then
        // does the looper run what they posted.
        Thread.sleep(500);
        idle(Duration.ZERO);
    }

    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.lan_search_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_uid)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_ip)).getText());
        }
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void listsTheNewDevicesAndReturnsTheOneTapped() throws Exception {
        // The first LanCameras answers on the first port with one ZWYZ-form DID.
        cameras.add(new LanCameras(SHAKE_PORT, ZWYZ_DID, "192.168.1.21"));
        // a stored camera answering before a new one must not hide it
        cameras.add(new LanCameras(TUTK_PORT, STORED_UID, "192.168.1.22", NEW_UID, "192.168.1.20"));
        // A null intent means the screen has no channel list to filter by.
        Activity screen = search(null);
        // The stored camera is missing from the list even though it answered before NEW_UID on the
        // same port.
        List<String> expected = List.of("ID:" + NEW_UID + " IP:192.168.1.20", "ID:" + ZWYZ_DID + " IP:192.168.1.21");
        assertEquals(expected, rows(screen));

        // The save button starts the search again, and the same rows come back, not doubled.
        tap(screen, R.id.iv_right_back);
        settle();
        assertEquals(expected, rows(screen));

        ListView list = screen.findViewById(R.id.lan_search_listview);
        // substring(3) drops the "ID:" prefix. The row is read from the adapter's own order, not
        // from the sorted rows.
        String tapped = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_uid))
                .getText().toString().substring(3);
        list.performItemClick(null, 1, 1);
        // The tapped ID is returned under "DID", the key that AddChannalActivity reads.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(tapped, shadowOf(screen).getResultIntent().getStringExtra("DID"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void filtersTheRepliesForAnNvrsChannels() throws Exception {
        // Besides the ZWYZ DID, this LanCameras answers with a seven-character ID and with a
        // second DID at the IP the first DID already uses.
        cameras.add(new LanCameras(SHAKE_PORT, ZWYZ_DID, "192.168.1.21", "AB12345", "192.168.1.23",
                "AGLSP-654321-EDCBA", "192.168.1.21"));
        cameras.add(new LanCameras(TUTK_PORT, NEW_UID, "192.168.1.20", STORED_UID, "192.168.1.22"));
        ArrayList<ChannalInfo> channels = new ArrayList<>();
        // NEW_UID is listed as a channel of the NVR, so it must be hidden even though no stored
        // device has it.
        channels.add((ChannalInfo) FieldUtils.convertBeanByJson(ChannalInfo.class,
                "{\"ch\":\"0\",\"uid\":\"" + NEW_UID + "\"}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceLanSearchActivity.class)
                .putExtra("list", (Serializable) channels);
        // the NVR's own channel is hidden, a stored camera is shown, a DID of another form and a
        // second DID at an IP already listed are not
        assertEquals(List.of("ID:" + ZWYZ_DID + " IP:192.168.1.21", "ID:" + STORED_UID + " IP:192.168.1.22"),
                rows(search(intent)));
    }

    @Test
    public void showsTheEmptyMaskWhenNothingAnswersIn6Seconds() throws Exception {
        Activity screen = search(null);
        // The empty mask starts hidden while the search is still waiting.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_scan_result_mask).getVisibility());
        // The wait is real time because the 6 seconds are counted outside the paused looper.
        // Nothing answers, since no LanCameras was opened.
        Thread.sleep(6000);
        idle(Duration.ZERO);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_scan_result_mask).getVisibility());
    }

    @Test
    public void searchesNothingWithWifiOff() throws Exception {
        // A camera is open and ready to answer, so the empty list shows that no search was made,
        // not that nothing replied.
        cameras.add(new LanCameras(SHAKE_PORT, ZWYZ_DID, "192.168.1.21"));
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setWifiEnabled(false);
        Activity screen = search(null);
        assertEquals(string(R.string.tips_wifi_not_connected), toast());
        // With Wi-Fi off the progress bar is hidden, not left spinning.
        assertEquals(View.GONE, screen.findViewById(R.id.window_progressbar).getVisibility());
        assertTrue(rows(screen).isEmpty());
    }
}
