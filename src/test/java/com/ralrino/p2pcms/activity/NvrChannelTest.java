/*
 * Tests adding a channel to an NVR by hand and editing one, with P2PIF's static fields standing on
 * the NVR's side. P2PIF.channels and the password typed decide which error comes back. What the
 * screen sent is read by parsing lastChanelList as a JSON array and taking its first object. pick
 * opens a field's drop-down and taps an item in the latest popup window. save types the UID,
 * account and password, then taps the save button. The static fields outlive each test, so setup
 * resets all three every time.
 */
package com.ralrino.p2pcms.activity;

import static com.ralrino.p2pcms.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralrino.p2pcms.model.ChannalInfo;
import com.welteren.core.P2PIF;
import com.welteren.core.utils.FieldUtils;
import com.zcloud.p2pviewcam.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Adding a channel to an NVR by hand and editing one. */
@RunWith(RobolectricTestRunner.class)
public class NvrChannelTest {

    /**
     * NVR is the NVR's own ID, which the screen refuses as a channel. CAM is a channel ID in the
     * form the screen accepts.
     */
    private static final String NVR = "NVRA-123456-ABCDE", CAM = "ZWYZ-123456-ABCDE";

    @Before
    public void setUp() {
        newStart();
        // A null lastChanelList means nothing has been sent, which the refusal test relies on.
        P2PIF.lastChanelList = null;
        P2PIF.channels = 8;
        P2PIF.account = "admin";
    }

    private static Activity addByHand(String mydid) {
        // The intent carries channel "2" and no "did", so the UID field starts empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddChannalByHandActivity.class)
                .putExtra("ch", "2").putExtra("mydid", mydid);
        return Robolectric.buildActivity(AddChannalByHandActivity.class, intent).setup().get();
    }

    private static void protocol(Activity screen, int position) {
        // edts holds the protocol. In the tests that type an IP, position 2 puts the screen in IP
        // mode.
        pick(screen, R.id.edts, position);
    }

    /** Opens the drop-down of the field and taps the item at position; returns its list. */
    private static ListView pick(Activity screen, int field, int position) {
        tap(screen, field);
        // The tap on the field must already have shown the popup, because the latest popup window
        // of the application is taken as the field's list.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, position, position);
        return items;
    }

    private static void save(Activity screen, String uid, String account, String password) {
        type(screen, R.id.edtUID, uid);
        type(screen, R.id.edtUserName, account);
        type(screen, R.id.edtSecurityCode, password);
        tap(screen, R.id.iv_right_back);
    }

    private static JSONObject sent() throws Exception {
        return new JSONArray(P2PIF.lastChanelList).getJSONObject(0);
    }

    @Test
    public void addsAChannelThroughTheNvr() throws Exception {
        Activity screen = addByHand(NVR);
        // Channel "2" gives the nickname "Cam3", one above the channel number.
        assertEquals("Cam3", text(screen, R.id.edtNickName));
        protocol(screen, 1);
        save(screen, CAM, "admin", "admin");

        // A dialog is shown while the request to the NVR is under way.
        assertNotNull(ShadowDialog.getLatestDialog());
        JSONObject sent = sent();
        // The expected values are channel 2, mode uid, operate add, the camera's ID, protocol
        // zwp2p and port 6060. The protocol shown as ZWP2P is sent in lower case.
        assertEquals("2 uid add " + CAM + " zwp2p 6060", sent.getString("ch") + " " + sent.getString("mode") + " "
                + sent.getString("operate") + " " + sent.getString("uid") + " " + sent.getString("proto")
                + " " + sent.getString("port"));
        assertTrue(screen.isFinishing());
        // AddChannalActivity waits for this broadcast action so it can close itself as well.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "AddChannalByHandActivity_RET_SET_CODEC_CFG_SUCCESS".equals(i.getAction())));
    }

    @Test
    public void refusesAWrongChannelAndSendsNothing() {
        Activity screen = addByHand(NVR);
        // A DID whose middle part has five digits is refused. The next saves are refused in turn
        // for the NVR's own ID and for an empty account.
        save(screen, "ZWYZ-12345-ABCDE", "admin", "");
        assertEquals(string(R.string.chnnel_did_error), toast());
        save(screen, NVR, "admin", "");
        assertEquals(string(R.string.not_support_addNativeDid), toast());
        save(screen, CAM, "", "");
        assertEquals(string(R.string.tips_dev_acc), toast());
        protocol(screen, 0);
        // With TUTK chosen at position 0, a 19-character UID is refused.
        save(screen, "ABCD1234EFGH5678IJK", "admin", "");
        assertEquals(string(R.string.channel_uid_error), toast());
        protocol(screen, 2);
        // 300 is not a valid octet, so the IP is refused before anything is sent.
        type(screen, R.id.edtIp, "300.1.1.1");
        save(screen, "", "admin", "");
        assertEquals(string(R.string.ip_error), toast());
        // None of the refused forms reached P2PIF.
        assertNull(P2PIF.lastChanelList);
    }

    @Test
    public void showsTheNvrsErrorsAndStays() {
        Activity screen = addByHand(NVR);
        // With P2PIF.channels at 2, channel "2" is refused with the wrong channel number toast.
        P2PIF.channels = 2;
        save(screen, CAM, "admin", "admin");
        assertEquals(string(R.string.Wrong_channel_number), toast());
        P2PIF.channels = 8;
        // The password "wrong" makes the NVR answer with a validation error, and the screen stays
        // open for another try.
        save(screen, CAM, "admin", "wrong");
        assertEquals(string(R.string.channel_validation_errors), toast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void timesOutWithNoReply() {
        // A null "mydid" leaves the request unanswered, so only the timeout can end it.
        Activity screen = addByHand(null);
        save(screen, CAM, "admin", "admin");
        // Fake time is advanced. UID mode times out between 4.9 and 5.1 seconds, and IP mode,
        // below, between 9.9 and 10.1 seconds.
        idle(Duration.ofMillis(4900));
        assertNotEquals(string(R.string.channel_request_timeout), toast());
        idle(Duration.ofMillis(200));
        assertEquals(string(R.string.channel_request_timeout), toast());

        protocol(screen, 2);
        type(screen, R.id.edtIp, "192.168.1.30");
        save(screen, "", "admin", "admin");
        idle(Duration.ofMillis(9900));
        assertNotEquals(string(R.string.channel_request_timeout), toast());
        idle(Duration.ofMillis(200));
        assertEquals(string(R.string.channel_request_timeout), toast());
    }

    @Test
    public void switchesBetweenUidAndIpMode() throws Exception {
        Activity screen = addByHand(NVR);
        // Position 1 of the mode drop-down is IP. Picking it sets the protocol to P6S and the port
        // to 6060.
        ListView modes = pick(screen, R.id.mode, 1);
        assertEquals("UID IP", modes.getItemAtPosition(0) + " " + modes.getItemAtPosition(1));
        assertEquals("IP P6S 6060", text(screen, R.id.mode) + " " + text(screen, R.id.edts) + " "
                + text(screen, R.id.edtPort));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.liner_ip).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.liner_uid).getVisibility());
        type(screen, R.id.edtIp, "192.168.1.30");
        // The "wrong" password does not stop the send here. Only the fields that were sent are
        // checked.
        save(screen, "", "admin", "wrong");
        JSONObject sent = sent();
        // In IP mode the protocol goes out in lower case and the address as "ipc_address".
        assertEquals("ip p6s 192.168.1.30", sent.getString("mode") + " " + sent.getString("proto") + " "
                + sent.getString("ipc_address"));

        pick(screen, R.id.mode, 0);
        assertEquals("UID ZWP2P", text(screen, R.id.mode) + " " + text(screen, R.id.edts));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.liner_uid).getVisibility());
        // Back in UID mode the protocol list offers only TUTK and ZWP2P.
        ListView protocols = pick(screen, R.id.edts, 1);
        assertEquals(2, protocols.getCount());
        assertEquals("TUTK ZWP2P", protocols.getItemAtPosition(0) + " " + protocols.getItemAtPosition(1));
    }

    private static Activity edit(ChannalInfo info) {
        // The channel is passed as a Serializable "channelInfo" extra, together with the NVR's ID
        // as "did".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelEditActivity.class)
                .putExtra("channelInfo", info).putExtra("did", NVR);
        return Robolectric.buildActivity(ChannelEditActivity.class, intent).setup().get();
    }

    @Test
    public void editsWithNoStoredChannelAndSwitchesModeWithTheProtocol() throws Exception {
        // A null channel means the screen edits with nothing stored.
        Activity screen = edit(null);
        type(screen, R.id.edtNickName, "Cam1");
        type(screen, R.id.edtUID, CAM);
        protocol(screen, 2);
        // Choosing the protocol at position 2 switches the mode to IP and empties the UID field.
        assertEquals("IP ", text(screen, R.id.mode) + " " + text(screen, R.id.edtUID));
        type(screen, R.id.edtIp, "192.168.1.30");
        save(screen, "", "admin", "admin");
        JSONObject sent = sent();
        // The expected values are channel "0", mode ip, an empty uid (hence the two spaces) and
        // protocol p6s.
        assertEquals("0 ip  p6s", sent.getString("ch") + " " + sent.getString("mode") + " "
                + sent.getString("uid") + " " + sent.getString("proto"));
        // The update broadcast names the NVR under "DID".
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> NVR.equals(i.getStringExtra("DID"))));
        assertEquals(string(R.string.modify_success), toast());
    }

    @Test
    public void editsAnIpChannel() throws Exception {
        // An IP channel whose stored user is viewer with the password "wrong".
        ChannalInfo info = (ChannalInfo) FieldUtils.convertBeanByJson(ChannalInfo.class, "{\"ch\":\"1\",\"uid\":\"\","
                + "\"ipc_address\":\"192.168.1.30\",\"port\":\"8000\",\"proto\":\"P6S\",\"devicename\":\"1\","
                + "\"username\":\"viewer\",\"password\":\"wrong\"}");
        // P2PIF.account matches the channel's user, so this user is the one shown and sent.
        P2PIF.account = "viewer";
        Activity screen = edit(info);
        assertEquals("IP 192.168.1.30 8000 viewer", text(screen, R.id.mode) + " " + text(screen, R.id.edtIp) + " "
                + text(screen, R.id.edtPort) + " " + text(screen, R.id.edtUserName));
        tap(screen, R.id.iv_right_back);
        // The stored password "wrong" is refused. Typing "admin" lets the same channel be saved.
        assertEquals(string(R.string.channel_validation_errors), toast());
        assertFalse(screen.isFinishing());

        type(screen, R.id.edtSecurityCode, "admin");
        tap(screen, R.id.iv_right_back);
        JSONObject sent = sent();
        // An edit is sent with operate "modify" where an add sends "add".
        assertEquals("1 ip modify 192.168.1.30 8000 viewer", sent.getString("ch") + " " + sent.getString("mode") + " "
                + sent.getString("operate") + " " + sent.getString("ipc_address") + " " + sent.getString("port")
                + " " + sent.getString("username"));
        assertEquals(string(R.string.modify_success), toast());
        assertTrue(screen.isFinishing());
    }
}
