/*
 * Feeds SettingListener device replies, given as JSON strings or raw bytes, and checks the
 * broadcast each one turns into. sent asserts that exactly one broadcast went out since the last
 * check, with the action "com.welteren.gcd10000." plus the given suffix, and then clears the list.
 * Every reply must therefore be checked before the next one is fed, or the count fails. json
 * builds replies from alternating keys and values. Failed replies still broadcast but leave out
 * their data extras, and replies that are not JSON broadcast nothing.
 */
package com.welteren.gcd10000.core;

import static com.ralrino.p2pcms.Screens.newStart;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.EmailVO;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.entity.RecordListVO;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Device replies become the app's broadcasts, a test a group of callbacks. */
@RunWith(RobolectricTestRunner.class)
public class SettingListenerTest {

    /**
     * DID goes with every reply, and RET_AUTH sends it back as an extra.
     */
    private static final String DID = "ZWYZ-123456-ABCDE";
    private Application app;
    private SettingListener listener;

    @Before
    public void setUp() {
        newStart();
        app = RuntimeEnvironment.getApplication();
        listener = SettingListener.getInstance(app);
    }

    /** The JSON object of the keys and values given in turn. */
    private static String json(String... keysAndValues) throws Exception {
        JSONObject json = new JSONObject();
        // Arguments must come in pairs. With an odd count, the last key reads one place past the
        // end and throws.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return json.toString();
    }

    /** The one broadcast sent since the last call, which must have this action. */
    private Intent sent(String action) {
        // getBroadcastIntents holds every broadcast since the last clear, including any from
        // newStart, which the single-broadcast check would also count.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        assertEquals("com.welteren.gcd10000." + action, intent.getAction());
        // Clearing here leaves the next call to see only the broadcast of the following reply.
        shadowOf(app).clearBroadcastIntents();
        return intent;
    }

    private String result(String action) {
        return sent(action).getStringExtra("result");
    }

    @Test
    public void access() throws Exception {
        listener.retAuth(DID, json("auth", "ok"));
        Intent auth = sent("RET_AUTH");
        assertEquals("ok " + DID, auth.getStringExtra("result") + " " + auth.getStringExtra("DID"));
        listener.retModifyPwd(DID, json("result", "ok"));
        assertEquals("ok", result("RET_MODIFY_PWD"));
        listener.retTooManyClient(DID, json("error", "too many clients"));
        assertEquals("too many clients", result("TOO_MANY_CLIENT"));
        // Each pair is a raw device status and the status extra it should become: 0 gives 1; -3,
        // -5000, -11 and -12 give 2; -1 stays -1. The default of 99 makes a missing extra fail.
        int[][] statuses = {{0, 1}, {-3, 2}, {-5000, 2}, {-11, 2}, {-12, 2}, {-1, -1}};
        for (int[] s : statuses) {
            listener.vRetGetDeviceStatus(DID, s[0]);
            assertEquals(s[1], sent("GET_DEVICES_STATE").getIntExtra("status", 99));
        }
    }

    @Test
    public void deviceDescription() throws Exception {
        listener.retDeviceInfo(DID, json("model", "N8", "channel", "8", "other", "x"));
        Intent info = sent("RET_DEVICEINFO");
        // Only known keys are copied, so "other" gives no extra and reads null.
        assertEquals("N8 8 null", info.getStringExtra("model") + " " + info.getStringExtra("channel") + " "
                + info.getStringExtra("other"));
        listener.retDeviceCap(DID, json("sd", "1", "ptz", "0"));
        assertEquals("1", sent("RET_DEVICECAP").getStringExtra("sd"));
        listener.getNetcardInfo(DID, json("result", "ok", "netcard_type", "wifi", "AP_mode", "0"));
        assertEquals("wifi", sent("RET_GET_NETWORK_INFO").getStringExtra("netcardType"));
        // netcard is an array of one wired card. Its entries become NetworkVO objects, and the
        // first one's IP is checked.
        listener.getNetcfg(DID, "{\"netcard\":[" + json("type", "wired", "dhcp", "1", "ip", "192.168.1.30",
                "netmask", "255.255.255.0", "gw", "192.168.1.1", "mac", "m", "dns1", "d", "dns2", "d") + "]}");
        Intent netcfg = sent("RET_GET_NETCFG");
        assertEquals("ok", netcfg.getStringExtra("result"));
        assertEquals("192.168.1.30", ((ArrayList<NetworkVO>) netcfg.getSerializableExtra("network")).get(0).getIp());
        // A failed reply still broadcasts, but without the "network" list.
        listener.getNetcfg(DID, json("result", "failed"));
        assertFalse(sent("RET_GET_NETCFG").hasExtra("network"));
        listener.setNetcfg(DID, json("result", "ok"));
        assertEquals("ok", result("RET_SET_NETCFG"));
        listener.getWifiInfo(DID, json("result", "ok", "mac", "m", "ssid", "home", "random", "1"));
        assertEquals("home", sent("RET_GET_WIFI_INFO").getStringExtra("ssid"));
        listener.setWifiInfo(DID, json("result", "ok", "mac", "m", "ssid", "home", "random", "1"));
        assertEquals("ok", result("RET_SET_WIFI_INFO"));
        // The second access point has an empty SSID and is dropped, which leaves one entry.
        listener.getAPList(DID, "{\"result\":\"ok\",\"ap_list\":[" + json("ssid", "home", "signal", "80") + ","
                + json("ssid", "", "signal", "10") + "]}");
        List<APListVO> aps = (List<APListVO>) sent("RET_GET_AP_LIST").getSerializableExtra("apList");
        assertEquals(1, aps.size());
        assertEquals("home", aps.get(0).getSsid());
        listener.enterAPMode(DID, json("result", "ok"));
        assertEquals("ok", result("RET_ENTER_AP_MODE"));
    }

    @Test
    public void liveView() throws Exception {
        // The device names the stream result "open stream", with a space, and the broadcast
        // carries it as "result".
        listener.retOpenStream(DID, json("channel", "1", "open stream", "ok"));
        Intent open = sent("RET_OPENSTREAM");
        assertEquals("1 ok", open.getStringExtra("channel") + " " + open.getStringExtra("result"));
        listener.retCloseStream(DID, json("channel", "1", "result", "ok"));
        assertEquals("ok", result("RET_CLOSESTREAM"));
        listener.retAudioStart(DID, json("open audio", "ok"));
        assertEquals("ok", result("RET_AUDIOSTART"));
        listener.retAudioStop(DID, json("close audio", "ok"));
        assertEquals("ok", result("RET_AUDIOSTOP"));
        listener.startTalk(DID, json("result", "ok"));
        assertEquals("ok", result("RET_START_TALK"));
        listener.speak(DID, json("result", "ok"));
        assertEquals("ok", result("RET_SPEAK"));
        listener.stopTalk(DID, json("result", "ok"));
        assertEquals("ok", result("RET_STOP_TALK"));
    }

    @Test
    public void time() throws Exception {
        // The month "3" gives Calendar.MONTH 2, because Calendar counts months from 0. With
        // tz_offset 3600 the hour still reads 5.
        listener.retGetDeviceTime(DID, json("result", "ok", "year", "2026", "month", "3", "day", "4", "hour", "5",
                "minute", "6", "second", "7", "tz_offset", "3600"));
        Calendar time = (Calendar) sent("RET_GET_DEVICETIME").getSerializableExtra("time");
        assertEquals("2026-2-4 5:6:7", time.get(Calendar.YEAR) + "-" + time.get(Calendar.MONTH) + "-"
                + time.get(Calendar.DAY_OF_MONTH) + " " + time.get(Calendar.HOUR_OF_DAY) + ":"
                + time.get(Calendar.MINUTE) + ":" + time.get(Calendar.SECOND));
        listener.retGetDeviceTime(DID, json("result", "failed"));
        // A failed time reply broadcasts with no "time" extra.
        assertNull(sent("RET_GET_DEVICETIME").getSerializableExtra("time"));
        listener.retSetDeviceTime(DID, json("result", "ok"));
        assertEquals("ok", result("RET_SET_DEVICETIME"));
        // The reply holds a result, an adjust_minutes of 60 and six begin_ and six end_ fields set
        // to "1", 14 pairs in all.
        List<String> dst = new ArrayList<>(List.of("result", "ok", "adjust_minutes", "60"));
        for (String edge : new String[]{"begin_", "end_"}) {
            for (String part : new String[]{"month", "week", "week_day", "hour", "minute", "second"}) {
                dst.add(edge + part);
                dst.add("1");
            }
        }
        listener.getDST(DID, json(dst.toArray(new String[0])));
        assertEquals("60", sent("RET_GET_DST").getStringExtra("adjust_minutes"));
        listener.setDST(DID, json("result", "ok"));
        assertEquals("ok", result("RET_SET_DST"));
    }

    @Test
    public void imageSettings() throws Exception {
        // quality is read from the nested video object, and ImageQualityVO keeps that object as a
        // JSON string.
        listener.retGetDeviceQuality(DID, "{\"result\":\"ok\",\"channel\":\"0\",\"video\":{\"quality\":\"high\"}}");
        Intent quality = sent("RET_GET_DEVICEQUALITY");
        assertEquals("high", quality.getStringExtra("quality"));
        assertEquals("high", new JSONObject(((ImageQualityVO) quality.getSerializableExtra("imageQuality")).getVideo())
                .getString("quality"));
        listener.retSetDeviceQuality(DID, json("result", "ok", "channel", "0"));
        assertEquals("0", sent("RET_SET_DEVICEQUALITY").getStringExtra("channel"));
        listener.getCodecCfg(DID, "{\"result\":\"ok\",\"channel\":\"0\",\"which_stream\":\"main\",\"video\":"
                + json("codec", "h264", "only_video", "0", "resolution", "1080p", "fps", "25", "bitrate_type", "cbr",
                "picture_quality_when_vbr", "3", "bitrate_when_cbr", "2048") + "}");
        assertEquals("25", sent("RET_GET_CODEC_CFG").getStringExtra("fps"));
        listener.setCodecCfg(DID, json("result", "ok", "channel", "0"));
        assertEquals("ok", result("RET_SET_CODEC_CFG"));
        listener.getOSD(DID, json("result", "ok", "channel", "0", "osd_name_show", "1", "osd_name_text", "Door",
                "osd_name_x", "0", "osd_name_y", "0", "osd_time_show", "1", "osd_time_x", "0", "osd_time_y", "0"));
        assertEquals("Door", sent("RET_GET_OSD").getStringExtra("osd_name_text"));
        listener.setOSD(DID, json("result", "ok", "channel", "0"));
        assertEquals("ok", result("RET_SET_OSD"));
        listener.getMirrorMode(DID, json("result", "ok", "channel", "0", "mode", "flip"));
        assertEquals("flip", sent("RET_GET_MIRROR_MODE").getStringExtra("mode"));
        listener.setMirrorMode(DID, json("result", "ok", "channel", "0"));
        assertEquals("ok", result("RET_SET_MIRROR_MODE"));
        listener.getVencPrompt(DID, json("result", "ok", "switch", "on"));
        assertEquals("on", sent("RET_GET_VENC_PROMPT").getStringExtra("switch"));
        listener.setVencPrompt(DID, json("result", "ok"));
        assertEquals("ok", result("RET_SET_VENC_PROMPT"));
        listener.retGetIRcutSetting(DID, json("result", "ok", "channel", "0", "mode", "auto", "start_hour", "18",
                "start_min", "30", "stop_hour", "6", "stop_min", "0"));
        Intent ircut = sent("RET_GET_IRCUT_SETTING");
        // The hour and minute are joined with a colon and not zero-padded, so 18 and 30 give
        // "18:30" and 6 and 0 give "6:0".
        assertEquals("18:30 6:0", ircut.getStringExtra("startTime") + " " + ircut.getStringExtra("endTime"));
        listener.retGetIRcutSetting(DID, json("result", "failed"));
        // A failed IR-cut reply carries no start time.
        assertFalse(sent("RET_GET_IRCUT_SETTING").hasExtra("startTime"));
        listener.retSetIRcutSetting(DID, json("result", "ok", "channel", "0"));
        assertEquals("ok", result("RET_SET_IRCUT_SETTING"));
        listener.getMotion(DID, json("result", "ok", "channel", "0", "sensitivity", "3"));
        assertEquals("3", sent("RET_GET_MOTION").getStringExtra("sensitivity"));
        listener.setMotion(DID, json("result", "ok", "channel", "0"));
        assertEquals("ok", result("RET_SET_MOTION"));
    }

    @Test
    public void ptz() throws Exception {
        listener.retPTZCap(DID, json("result", "ok", "ptz_support", "1", "home_support", "1", "max_preset_cnt", "8",
                "max_track_cnt", "4", "max_cruise_cnt", "2"));
        // The device's max_preset_cnt is sent on as the camel-case "maxPresetCnt".
        assertEquals("8", sent("RET_PTZ_CAP").getStringExtra("maxPresetCnt"));
        listener.retPTZNormal(DID, json("result", "ok", "channel", "0"));
        assertEquals("0", sent("RET_PTZ_NORMAL").getStringExtra("channel"));
        listener.retPTZPreset(DID, json("result", "ok"));
        assertEquals("ok", result("RET_PTZ_PRESET"));
        listener.retPTZTrack(DID, json("result", "ok"));
        assertEquals("ok", result("RET_PTZ_TRACK"));
        listener.retPTZCruise(DID, json("result", "ok", "channel", "0"));
        assertEquals("ok", result("RET_PTZ_CRUISE"));
    }

    @Test
    public void recordsAndPlayback() throws Exception {
        listener.retGetRecordInfoByMonth(DID, json("result", "ok", "query_result", "0110"));
        assertEquals("0110", sent("RET_GET_RECORDINFO_BY_MONTH").getStringExtra("queryResult"));
        // The records arrive out of order, and one of them has no end time. The list that is sent
        // is sorted by start time.
        listener.retGetRecordinfoByDay(DID, "{\"result\":\"ok\",\"count\":\"3\",\"record_list\":["
                + json("start_time", "12:00:00", "end_time", "12:30:00") + "," + json("start_time", "08:30:00")
                + "," + json("start_time", "23:59:59") + "]}");
        List<String> starts = new ArrayList<>();
        for (RecordListVO record : (List<RecordListVO>) sent("RET_GET_RECORDINFO_BY_DAY").getSerializableExtra("recordList")) {
            starts.add(record.getStart_time());
        }
        assertEquals(List.of("08:30:00", "12:00:00", "23:59:59"), starts);
        // A count of 0 with no record_list still sends a list, and it is empty.
        listener.retGetRecordinfoByDay(DID, json("result", "ok", "count", "0"));
        assertTrue(((List<?>) sent("RET_GET_RECORDINFO_BY_DAY").getSerializableExtra("recordList")).isEmpty());
        listener.retGetRecordSchedule(DID, "{\"result\":\"ok\",\"channel\":\"0\",\"switch\":\"1\",\"streamtype\":\"0\","
                + "\"schedule\":[" + json("day", "1", "time", "ff") + "," + json("day", "2", "time", "00") + "]}");
        Intent schedule = sent("RET_GET_RECORD_SCHEDULE");
        // The schedule array becomes a map from each day, as an integer, to its time string.
        assertEquals(Map.of(1, "ff", 2, "00"), (HashMap<?, ?>) schedule.getSerializableExtra("schedule"));
        assertEquals("1", schedule.getStringExtra("switch"));
        listener.retGetRecordSchedule(DID, json("result", "failed"));
        assertFalse(sent("RET_GET_RECORD_SCHEDULE").hasExtra("schedule"));
        listener.retSetRecordSchedule(DID, json("result", "ok", "channel", "0"));
        assertEquals("ok", result("RET_SET_RECORD_SCHEDULE"));
        listener.retPlaybackStart(DID, json("result", "ok"));
        assertEquals("ok", result("RET_PLAYBACK_START"));
        listener.retPlaybackSpeed(DID, json("result", "ok"));
        assertEquals("ok", result("RET_PLAYBACK_SPEED"));
        listener.retPlaybackManageChannel(DID, json("result", "ok"));
        assertEquals("ok", result("RET_PLAYBACK_MANAGE_CHANNEL"));
        listener.retPlaybackSeek(DID, json("result", "ok"));
        assertEquals("ok", result("RET_PLAYBACK_SEEK"));
        listener.retPlaybackPause(DID, json("result", "ok"));
        assertEquals("ok", result("RET_PLAYBACK_PAUSE"));
        listener.retPlaybackClose(DID, json("result", "ok"));
        assertEquals("ok", result("RET_PLAYBACK_CLOSE"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snapshot() throws Exception {
        // A JSON reply given as UTF-8 bytes is read as text.
        listener.retSnapshot(DID, json("result", "ok").getBytes("UTF-8"));
        assertEquals("ok", result("RET_SNAPSHOT"));

        // a 64 x 48 H.264 key frame behind the 48-byte header: result 0, channel 1, format 2, size
        Picture yuv = Picture.create(64, 48, ColorSpace.YUV420J);
        // The output buffer is 64 * 48 * 3 = 9216 bytes, three times the luminance size of the
        // frame.
        ByteBuffer h264 = H264Encoder.createH264Encoder().encodeFrame(yuv, ByteBuffer.allocate(64 * 48 * 3)).getData();
        // The reply is the 48-byte header followed by the encoded frame, and every header byte not
        // set below stays zero.
        byte[] reply = new byte[48 + h264.remaining()];
        reply[2] = 1;
        reply[6] = 2;
        // The frame's length goes into bytes 12 to 15, low byte first. A 300-byte frame, for
        // example, is written as 2C 01 00 00.
        ByteBuffer.wrap(reply, 12, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(h264.remaining());
        // get advances the buffer, so the frame's length was read from remaining() before this
        // copy.
        h264.get(reply, 48, h264.remaining());
        // USER_ID names the screenshot folder. commit writes it synchronously, so the listener
        // sees it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("USER_ID", "user1").commit();
        listener.retSnapshot(DID, reply);
        Intent snapshot = sent("RET_SNAPSHOT");
        assertEquals("0 1", snapshot.getStringExtra("result") + " " + snapshot.getStringExtra("channel"));
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        jpeg.inJustDecodeBounds = true;
        // Only the bounds are decoded. The frame was saved as a JPEG named after the DID and
        // channel 1, in the user's folder.
        BitmapFactory.decodeFile(new File(Monitor.SCREENSHOT_DIR + "/user1/" + DID + "_1.jpg").getPath(), jpeg);
        // The saved image has the size of the encoded frame.
        assertEquals("64x48", jpeg.outWidth + "x" + jpeg.outHeight);
    }

    @Test
    public void sdCard() throws Exception {
        listener.retGetSDcardInfo(DID, json("result", "ok", "sdcard_token", "t", "sdcard_name", "sd", "total", "32",
                "available", "8", "status", "ok"));
        assertEquals("8", sent("RET_GET_SDCARD_INFO").getStringExtra("available"));
        listener.retGetSDcardInfo(DID, json("result", "no card"));
        // A reply whose result is not "ok" carries no card sizes.
        assertFalse(sent("RET_GET_SDCARD_INFO").hasExtra("total"));
        listener.retFormatSDcard(DID, json("result", "ok"));
        assertEquals("ok", result("RET_FORMAT_SDCARD"));
        listener.retGetSDcardFormattingProcess(DID, json("result", "ok", "process", "50"));
        assertEquals("50", sent("RET_GET_SDCARD_FORMATTING_PROCESS").getStringExtra("process"));
    }

    @Test
    public void email() throws Exception {
        // The email reply nests an "email" object and an "action" object, and the host is read
        // back from the EmailVO.
        listener.getEmailSetting(DID, "{\"email\":" + json("enable", "1", "host", "smtp.example.com", "port", "25",
                "auth_enable", "1", "security", "0", "sender_addr", "a", "sender_psw", "p", "receiver_1", "b",
                "receiver_2", "", "receiver_3", "") + ",\"action\":" + json("attach_snapshot", "1", "interval", "60") + "}");
        assertEquals("smtp.example.com", ((EmailVO) sent("RET_GET_EMAIL_SETTING").getSerializableExtra("email")).getHost());
        listener.setEmailSetting(DID, json("result", "ok"));
        assertEquals("ok", result("RET_SET_EMAIL_SETTING"));
    }

    @Test
    public void rebootAndFactoryReset() throws Exception {
        listener.remoteReboot(DID, json("result", "ok"));
        assertEquals("ok", result("RET_REMOTE_REBOOT"));
        listener.resumeFactory(DID, json("result", "ok"));
        assertEquals("ok", result("RET_RESUME_FACTORY"));
    }

    @Test
    public void aReplyThatIsNotJsonSendsNothing() {
        // Plain text, XML and an empty string are all fed as replies. None of them throws out of
        // the listener or broadcasts anything.
        listener.retAuth(DID, "not json");
        listener.getAPList(DID, "<ap/>");
        listener.retGetRecordinfoByDay(DID, "");
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
