/*
 * Turns replies from devices, each keyed by a device ID string, into Android broadcasts. Each
 * callback parses the reply (JSON text, a raw byte block for snapshots, or an int status), copies
 * chosen fields into Intent extras under a fixed action string, and sends the Intent through the
 * static Context captured by the first getInstance call. Receivers elsewhere pick out replies by
 * action and read the extras by name. Fields read with getString are required: if one is absent,
 * the JSONException is caught and logged and no broadcast goes out. Fields copied inside key loops
 * are optional. Snapshots also decode image data through FfmpegIF and save it as a file.
 */
package com.welteren.gcd10000.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welteren.core.FfmpegIF;
import com.welteren.core.utils.FieldUtils;
import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.ISettingListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.EmailVO;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.lingdian.common.tools.util.Tools;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Description : SettingListener 对用户的配置操作回调
 * <p/>
 */
public class SettingListener implements ISettingListener {

    /**
     * Single shared instance, created lazily by getInstance. The callbacks keep no state apart
     * from mcontext, so one instance serves every device.
     */
    private static SettingListener manager = null;

    static final String TAG = "SettingListener";
    /**
     * Context used for every sendBroadcast, getPackageName and preference lookup. This class
     * assigns it only when the singleton is first created, so a Context passed to later
     * getInstance calls is ignored. It must be non-null by the time any callback runs, because
     * every callback dereferences it.
     */
    public static Context mcontext;

    /**
     * singleton mode
     */
    public synchronized static SettingListener getInstance(Context context) {
        // The method is synchronized, so the null check and the creation run under the class lock.
        // The first caller's Context becomes mcontext.
        if (manager == null) {
            synchronized (SettingListener.class) {
                mcontext = context;
                manager = new SettingListener();
            }
        }
        return manager;
    }

    /**
     * Forwards the reply's "auth" field as the "result" extra. A reply without "auth" throws at
     * getString, so nothing is sent.
     */
    @Override
    public void retAuth(String in_strDID, String in_strResult) {
        try {
            JSONObject json = new JSONObject(in_strResult);
            String strAuthResult = json.getString("auth");

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_AUTH");
            // setPackage restricts delivery to receivers inside this application. Broadcasts in
            // this class that skip this call go to any receiver registered for their action.
            i.setPackage(mcontext.getPackageName());
            i.putExtra("DID", in_strDID);
            i.putExtra("result", strAuthResult);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as retAuth, but reads the reply's "result" field. It is also limited to this
     * package.
     */
    @Override
    public void retModifyPwd(String in_strDID, String in_strResult) {
        try {
            JSONObject json = new JSONObject(in_strResult);
            String strAuthResult = json.getString("result");

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_MODIFY_PWD");
            i.setPackage(mcontext.getPackageName());
            i.putExtra("DID", in_strDID);
            i.putExtra("result", strAuthResult);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the recognised keys that the reply actually contains, so a missing field is
     * simply absent from the Intent rather than failing the whole broadcast. Unknown keys are
     * ignored. For example, a reply with only model and version keys yields the extras model,
     * version and DID.
     */
    @Override
    public void retDeviceInfo(String in_strDID, String in_strResult) {
        try {
            JSONObject json = new JSONObject(in_strResult);

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_DEVICEINFO");
            // Walking the reply's own keys, instead of calling getString on each expected name, is
            // what makes every field optional here.
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                if ("model".equals(key)) {
                    i.putExtra("model", json.getString("model"));

                } else if ("verdor".equals(key)) {
                    // The key is matched and forwarded with exactly this spelling, so receivers
                    // must read "verdor" too.
                    i.putExtra("verdor", json.getString("verdor"));

                } else if ("serial_no".equals(key)) {
                    i.putExtra("serial_no", json.getString("serial_no"));

                } else if ("channel".equals(key)) {
                    i.putExtra("channel", json.getString("channel"));

                } else if ("version".equals(key)) {
                    i.putExtra("version", json.getString("version"));

                } else if ("limit".equals(key)) {
                    i.putExtra("limit", json.getString("limit"));

                } else if ("dev_type".equals(key)) {
                    i.putExtra("dev_type", json.getString("dev_type"));
                }
            }
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same optional-key pattern as retDeviceInfo, here for capability flags. Each present
     * value is forwarded under its reply name, and absent ones are left out.
     */
    @Override
    public void retDeviceCap(String in_strDID, String in_strResult) {
        try {
            JSONObject json = new JSONObject(in_strResult);

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_DEVICECAP");
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                if ("sd".equals(key)) {
                    i.putExtra("sd", json.getString("sd"));

                } else if ("hdd".equals(key)) {
                    i.putExtra("hdd", json.getString("hdd"));

                } else if ("wifi".equals(key)) {
                    i.putExtra("wifi", json.getString("wifi"));

                } else if ("other".equals(key)) {
                    i.putExtra("other", json.getString("other"));

                } else if ("audio".equals(key)) {
                    i.putExtra("audio", json.getString("audio"));

                } else if ("two_way_audio".equals(key)) {
                    i.putExtra("two_way_audio", json.getString("two_way_audio"));

                } else if ("ptz".equals(key)) {
                    i.putExtra("ptz", json.getString("ptz"));

                } else if ("alarmin".equals(key)) {
                    i.putExtra("alarmin", json.getString("alarmin"));

                } else if ("alarmout".equals(key)) {
                    i.putExtra("alarmout", json.getString("alarmout"));

                } else if ("support_mask_for_realstream".equals(key)) {
                    i.putExtra("support_mask_for_realstream", json.getString("support_mask_for_realstream"));

                } else if ("support_alarm_push".equals(key)) {
                    i.putExtra("support_alarm_push", json.getString("support_alarm_push"));

                }
            }
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the outcome of opening a stream. The reply may carry its status under "result" or
     * under "open stream". Both are written to the same "result" extra, so if both keys are
     * present, whichever the iterator reaches last wins. channel is optional, and DID is always
     * added.
     */
    @Override
    public void retOpenStream(String in_strDID, String in_strResult) {
        try {
            JSONObject json = new JSONObject(in_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_OPENSTREAM");
            i.putExtra("DID", in_strDID);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                if ("channel".equals(key)) {
                    i.putExtra("channel", json.getString("channel"));
                }
                if ("result".equals(key)) {
                    i.putExtra("result", json.getString("result"));
                    Log.e(TAG, "mothed:retOpenStream,result:" + json.getString("result"));
                }
                if ("open stream".equals(key)) {
                    i.putExtra("result", json.getString("open stream"));
                    Log.e(TAG, "mothed:retOpenStream,result:" + json.getString("open stream"));
                }
            }
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of retOpenStream for closing a stream, with the status under "close stream" or
     * "result". When both appear, the later key in iteration order sets the extra.
     */
    @Override
    public void retCloseStream(String in_strDID, String in_strResult) {
        try {
            JSONObject json = new JSONObject(in_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_CLOSESTREAM");
            i.putExtra("DID", in_strDID);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                if ("channel".equals(key)) {
                    i.putExtra("channel", json.getString("channel"));
                }
                if ("close stream".equals(key)) {
                    i.putExtra("result", json.getString("close stream"));
                    Log.e(TAG, "mothed:retCloseStream,result:" + json.getString("close stream"));
                }
                if ("result".equals(key)) {
                    i.putExtra("result", json.getString("result"));
                    Log.e(TAG, "mothed:retCloseStream,result:" + json.getString("result"));
                }
            }
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Audio-open reply, with the status under "open audio" or "result" and an optional channel.
     * Unlike the stream callbacks, this broadcast carries no DID extra.
     */
    @Override
    public void retAudioStart(String in_strDID, String in_strResult) {
        try {
            JSONObject json = new JSONObject(in_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_AUDIOSTART");
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                if ("channel".equals(key)) {
                    i.putExtra("channel", json.getString("channel"));
                }
                if ("open audio".equals(key)) {
                    i.putExtra("result", json.getString("open audio"));
                    Log.e(TAG, "mothed:retAudioStart,result:" + json.getString("open audio"));
                }
                if ("result".equals(key)) {
                    i.putExtra("result", json.getString("result"));
                    Log.e(TAG, "mothed:retAudioStart,result:" + json.getString("result"));
                }
            }
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Audio-close reply, with the status under "close audio" or "result". Like retAudioStart, it
     * adds no DID extra.
     */
    @Override
    public void retAudioStop(String in_strDID, String in_strResult) {
        try {
            JSONObject json = new JSONObject(in_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_AUDIOSTOP");
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                if ("channel".equals(key)) {
                    i.putExtra("channel", json.getString("channel"));
                }
                if ("close audio".equals(key)) {
                    i.putExtra("result", json.getString("close audio"));
                    Log.e(TAG, "mothed:retAudioStop,result:" + json.getString("close audio"));
                }
                if ("result".equals(key)) {
                    i.putExtra("result", json.getString("result"));
                    Log.e(TAG, "mothed:retAudioStop,result:" + json.getString("result"));
                }
            }
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the device clock as a Calendar only when result is "ok"; otherwise the "time" extra
     * is put as null. The device ID is put under both "deviceId" and "DID".
     */
    @Override
    public void retGetDeviceTime(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_GET_DEVICETIME");
            String result = json.getString("result");
            i.putExtra("deviceId", in_strDID);
            Calendar o_calendar = null;
            if ("ok".equals(result)) {
                // Calendar.getInstance starts from the current time in the default zone. The set
                // call overwrites year through second, but the millisecond field keeps whatever
                // the current time had.
                o_calendar = Calendar.getInstance();
                String strYear = json.getString("year");
                String strMonth = json.getString("month");
                String strDay = json.getString("day");
                String strHour = json.getString("hour");
                String strMinute = json.getString("minute");
                String strSecond = json.getString("second");
                String strTzOffset = json.getString("tz_offset");
                // Calendar months are zero-based, hence the minus one: a reported month of 1
                // becomes Calendar.JANUARY, which is 0. Non-numeric strings make parseInt throw
                // NumberFormatException, which the JSONException handler below does not catch.
                o_calendar.set(Integer.parseInt(strYear),
                        Integer.parseInt(strMonth) - 1,
                        Integer.parseInt(strDay), Integer.parseInt(strHour),
                        Integer.parseInt(strMinute),
                        Integer.parseInt(strSecond));
                TimeZone o_tz = o_calendar.getTimeZone();
                // tz_offset is treated as seconds and multiplied by 1000 because setRawOffset
                // takes milliseconds, so 3600 becomes 3600000. The zone object is changed in place
                // and then set back on the calendar.
                o_tz.setRawOffset(Integer.parseInt(strTzOffset) * 1000);
                o_calendar.setTimeZone(o_tz);
            }
            i.putExtra("result", result);
            // Calendar is Serializable, so it travels as a serializable extra. A null is stored
            // when result is not "ok".
            i.putExtra("time", o_calendar);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards only the result field, plus the DID.
     */
    @Override
    public void retSetDeviceTime(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_SET_DEVICETIME");
            i.putExtra("result", json.getString("result"));
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Broadcasts the image-quality reply. The parsed ImageQualityVO and the nested video.quality
     * string are added only when result is "ok". Otherwise just result and the two device ID
     * extras are sent.
     */
    @Override
    public void retGetDeviceQuality(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");
            String strResult = json.getString("result");
            i.putExtra("result", strResult);
            i.putExtra("DID", in_strDID);
            i.putExtra("deviceId", in_strDID);

            if ("ok".equals(strResult)) {
                // FieldUtils.convertBeanByJson builds the bean from the whole reply text. The cast
                // relies on it returning an ImageQualityVO for that class argument.
                ImageQualityVO qualityVO = (ImageQualityVO) FieldUtils
                        .convertBeanByJson(ImageQualityVO.class,
                                json.toString());
                i.putExtra("imageQuality", qualityVO);
                // The lookup of video.quality is wrapped separately. A missing "video" object or
                // "quality" key then drops only the "quality" extra, and the broadcast with result
                // and imageQuality still goes out.
                try {
                    JSONObject video = json.getJSONObject("video");
                    String quality = video.getString("quality");
                    i.putExtra("quality", quality);
                } catch (Exception e) {

                }
            }
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * result is required, while channel is copied only if the reply has it.
     */
    @Override
    public void retSetDeviceQuality(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
            i.putExtra("result", json.getString("result"));
            i.putExtra("DID", in_strDID);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                if ("channel".equals(key)) {
                    i.putExtra("channel", json.getString("channel"));
                }
            }
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Normalises the integer status before broadcasting it under GET_DEVICES_STATE. 0 becomes 1;
     * -3, -5000, -11 and -12 all become 2; every other value passes through unchanged. For
     * example, -3 is sent as 2 while -1 stays -1, so receivers can see both mapped values and raw
     * ones.
     */
    @Override
    public void vRetGetDeviceStatus(String DID, int status) {
        switch(status) {
            case 0:
                status = 1;
                break;
            case -3:
                status = 2;
                break;
            case -5000:
                status = 2;
                break;
            case -11:
            case -12:
                status = 2;
                break;
        }
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        intent.putExtra("status", status);
        intent.putExtra("DID", DID);
        mcontext.sendBroadcast(intent);
    }

    /**
     * All six fields are required. A reply lacking any one of them throws before the broadcast,
     * and nothing is sent. The extras use camelCase names that differ from the reply keys, and no
     * DID is attached.
     */
    @Override
    public void retPTZCap(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_PTZ_CAP");
            String result = json.getString("result");
            String ptzSupport = json.getString("ptz_support");
            String homeSupport = json.getString("home_support");
            String maxPresetCnt = json.getString("max_preset_cnt");
            String maxTrackCnt = json.getString("max_track_cnt");
            String maxCruiseCnt = json.getString("max_cruise_cnt");

            i.putExtra("result", result);
            i.putExtra("ptzSupport", ptzSupport);
            i.putExtra("homeSupport", homeSupport);
            i.putExtra("maxPresetCnt", maxPresetCnt);
            i.putExtra("maxTrackCnt", maxTrackCnt);
            i.putExtra("maxCruiseCnt", maxCruiseCnt);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * result is required and channel is optional. No DID extra is sent.
     */
    @Override
    public void retPTZNormal(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_PTZ_NORMAL");
            i.putExtra("result", json.getString("result"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                if ("channel".equals(key)) {
                    i.putExtra("channel", json.getString("channel"));
                }
            }
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards result only, with no DID.
     */
    @Override
    public void retPTZPreset(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_PTZ_PRESET");
            i.putExtra("result", json.getString("result"));
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards result only, with no DID.
     */
    @Override
    public void retPTZTrack(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_PTZ_TRACK");
            i.putExtra("result", json.getString("result"));
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Unlike the other PTZ replies, channel is required here along with result.
     */
    @Override
    public void retPTZCruise(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_PTZ_CRUISE");
            i.putExtra("channel", json.getString("channel"));
            i.putExtra("result", json.getString("result"));
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Passes the month query through as the raw "query_result" string under "queryResult". Parsing
     * its contents is left to the receiver.
     */
    @Override
    public void retGetRecordInfoByMonth(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
            i.putExtra("result", json.getString("result"));
            i.putExtra("queryResult", json.getString("query_result"));
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Parses the day's recordings into RecordListVO beans, sorts them by start time in ascending
     * order, and broadcasts the list as the "recordList" ArrayList extra.
     */
    @Override
    public void retGetRecordinfoByDay(String in_strDID, String tmp_strResult) {
        try {
            final JSONObject json = new JSONObject(tmp_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY");
            // count is required even when there are no recordings. record_list is read only when
            // count parses to a positive number, so a reply with count "0" needs no list.
            String strCount = json.getString("count");
            i.putExtra("result", json.getString("result"));
            i.putExtra("count", strCount);
            ArrayList<RecordListVO> list = new ArrayList<RecordListVO>();
            // Tools.isEmpty is checked before parseInt. A non-numeric count still throws
            // NumberFormatException, which is not caught by the JSONException handler.
            if (!Tools.isEmpty(strCount) && Integer.parseInt(strCount) > 0) {
                JSONArray arr = json.getJSONArray("record_list");

                // The loop follows the array's real length rather than count. Once count is
                // positive, a count that disagrees with the list size has no effect.
                for (int j = 0; j < arr.length(); j++) {
                    RecordListVO arrayVO = (RecordListVO) FieldUtils
                            .convertBeanByJson(RecordListVO.class, arr
                                    .getJSONObject(j).toString());
                    list.add(arrayVO);
                }
            }
            // Sorting is skipped for zero or one entry. With two or more, the comparator orders by
            // the number convert derives from each start time. Collections.sort is stable, so
            // records with equal start times keep their reply order.
            if (!list.isEmpty() && list.size() > 1) {
                Collections.sort(list, new Comparator<RecordListVO>() {
                    @Override
                    public int compare(RecordListVO lhs, RecordListVO rhs) {
                        String ls = lhs.getStart_time();
                        String rs = rhs.getStart_time();
                        long longLs = convert(ls);
                        long longRs = convert(rs);
                        // Comparing explicitly, rather than subtracting the two longs, avoids
                        // overflow when the difference is narrowed to an int.
                        if (longLs < longRs) {
                            return -1;
                        } else if (longLs > longRs) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
            i.putExtra("recordList", list);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Turns a start time into a sortable number by deleting spaces and colons and parsing the rest
     * as a long. For example, "1 02:03" becomes 10203. The ordering is right only when every time
     * string uses the same fixed-width layout. Any other character left behind, such as a dash,
     * makes parseLong throw NumberFormatException out of the sort.
     */
    private long convert(String dateStr) {
        String replace = dateStr.replace(" ", "").replace(":", "");
        return Long.parseLong(replace);
    }

    /**
     * The playback replies forward only result and, unlike most callbacks, attach no DID.
     */
    @Override
    public void retPlaybackStart(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_PLAYBACK_START");
            i.putExtra("result", json.getString("result"));
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards the speed-change result only.
     */
    @Override
    public void retPlaybackSpeed(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_PLAYBACK_SPEED");
            i.putExtra("result", json.getString("result"));
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards the channel-management result only.
     */
    @Override
    public void retPlaybackManageChannel(String in_strDID,
                                         String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_PLAYBACK_MANAGE_CHANNEL");
            i.putExtra("result", json.getString("result"));
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards the seek result only.
     */
    @Override
    public void retPlaybackSeek(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");
            i.putExtra("result", json.getString("result"));
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards the close result only.
     */
    @Override
    public void retPlaybackClose(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_PLAYBACK_CLOSE");
            i.putExtra("result", json.getString("result"));
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Snapshot replies arrive as bytes. They are either JSON text, recognised only by a leading
     * '{', which carries just a result, or a binary block handled by snapshot, which fills result
     * and channel and saves the image. In both cases the DID is added and one broadcast is sent,
     * even if snapshot stopped partway and added nothing.
     */
    @Override
    public void retSnapshot(String in_strDID, byte[] tmp_byteResult) {
        try {
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_SNAPSHOT");
            // The whole array is decoded as UTF-8 only to test its first character; for binary
            // data the text is not used further. A null array throws NullPointerException, which
            // the catch-all below catches, so nothing is sent.
            String tmp_strResult = new String(tmp_byteResult, 0,
                    tmp_byteResult.length, "UTF-8");
            if (tmp_strResult.startsWith("{")) {
                JSONObject json = new JSONObject(tmp_strResult);
                String value = json.getString("result");
                i.putExtra("result", value);
            } else {
                this.snapshot(in_strDID, tmp_byteResult, i);
            }
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a fixed binary header: result from bytes 0-1, channel from 2-3, format from 6-7 and
     * payload size from 12-15, each through PublicFunction.getLong over its whole small buffer.
     * The payload starts at offset 48. Only format 2 is decoded and saved, but any format still
     * reports result and channel. The method writes into the caller's Intent and does not
     * broadcast itself.
     */
    private void snapshot(String in_strDID, byte[] tmp_byteResult, Intent i) {
        try {
            // The same two-byte scratch buffer is refilled for each 16-bit field. Bytes 4-5 and
            // 8-11 are skipped.
            byte[] dst = new byte[2];
            System.arraycopy(tmp_byteResult, 0, dst, 0, 2);
            int result = PublicFunction.getLong(dst, 0, dst.length - 1);

            System.arraycopy(tmp_byteResult, 2, dst, 0, 2);
            int channel = PublicFunction.getLong(dst, 0, dst.length - 1);

            System.arraycopy(tmp_byteResult, 6, dst, 0, 2);
            int format = PublicFunction.getLong(dst, 0, dst.length - 1);

            // A fresh four-byte buffer is needed for the size field.
            dst = new byte[4];
            System.arraycopy(tmp_byteResult, 12, dst, 0, 4);
            int size = PublicFunction.getLong(dst, 0, dst.length - 1);

            if (format == 2) {
                // size comes from the header. A value larger than the bytes after offset 48 makes
                // arraycopy throw, and a negative one makes the allocation throw. Either exception
                // is caught below, and then neither result nor channel is added.
                byte[] byteData = new byte[size];
                System.arraycopy(tmp_byteResult, 48, byteData, 0, size);

                int[] out_4para = new int[4];
                // Fixed-size output buffer handed to the native decoder, which writes decoded
                // pixels into it and fills out_4para. The code uses out_4para[0] as the width and
                // out_4para[1] as the height.
                byte[] in_pRawData = new byte[4147200];
                int decodingNew = FfmpegIF.DecodingNew(in_pRawData, byteData, byteData.length, out_4para);
                // A negative return aborts without adding result or channel, so the broadcast from
                // retSnapshot carries only the DID.
                if (decodingNew < 0) {
                    return;
                }
                // RGB_565 takes two bytes per pixel, so a 640 by 480 frame needs 614400 bytes,
                // copied from the front of the decoder buffer.
                byte[] bmpData = new byte[out_4para[0] * out_4para[1] * 2];  //RGB565
                System.arraycopy(in_pRawData, 0, bmpData, 0, bmpData.length);
                Bitmap bmpLast = Bitmap.createBitmap(out_4para[0], out_4para[1],
                        Bitmap.Config.RGB_565);
                // copyPixelsFromBuffer reads from the buffer's position, which is 0 for a fresh
                // wrap. The bytes must already be in RGB_565 order and at least width times height
                // times two long.
                ByteBuffer wrap = ByteBuffer.wrap(bmpData);
                bmpLast.copyPixelsFromBuffer(wrap);
                ((Buffer) wrap).rewind();
                // Screenshots are kept per user. When USER_ID is set in the default preferences,
                // the folder is Monitor.SCREENSHOT_DIR followed by "/" and that ID; otherwise it
                // is the base folder itself.
                SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(mcontext);
                String userID = session.getString("USER_ID", "");
                String root = "";
                if (!Tools.isEmpty(userID)) {
                    root = "/" + userID;
                }
                // The directory is created before saving. The file name DID_channel.jpg, for
                // example "X_0.jpg" for device X on channel 0, is the same for every snapshot of
                // that channel.
                PublicFunction.createPath(Monitor.SCREENSHOT_DIR + root + "/");
                PublicFunction.saveImageToGallery(mcontext, bmpLast, Monitor.SCREENSHOT_DIR + root + "/",
                        in_strDID + "_" + channel + ".jpg");

            }

            // Both values are added as strings, matching the JSON path in retSnapshot, which also
            // puts result as a string.
            i.putExtra("result", String.valueOf(result));
            i.putExtra("channel", String.valueOf(channel));

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Like the other playback replies, but this one also carries DID.
     */
    @Override
    public void retPlaybackPause(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_PLAYBACK_PAUSE");
            i.putExtra("result", json.getString("result"));
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Broadcasts the recording schedule. A non-"ok" result is sent at once with only result and
     * DID. Otherwise channel, streamtype and schedule are required, while switch and streamformat
     * are optional.
     */
    @SuppressLint("UseSparseArrays")
    @Override
    public void retGetRecordSchedule(String in_strDID, String tmp_strResult) {
        try {
            JSONObject o_json = new JSONObject(tmp_strResult);
            Intent o_intent = new Intent();
            o_intent.setAction("com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE");
            String strResult = o_json.getString("result");
            o_intent.putExtra("result", strResult);
            o_intent.putExtra("DID", in_strDID);
            if (!"ok".equals(strResult)) {
                mcontext.sendBroadcast(o_intent);
                return;
            }
            o_intent.putExtra("channel", o_json.getString("channel"));
            // Only switch and streamformat are copied in this loop. The streamtype and schedule
            // branches are empty because those two are read unconditionally after it.
            Iterator<?> o_it = o_json.keys();
            while (o_it.hasNext()) {
                String strKey = o_it.next().toString();
                if ("switch".equals(strKey)) {
                    o_intent.putExtra("switch", o_json.getString(strKey));
                } else if ("streamformat".equals(strKey)) {
                    o_intent.putExtra("streamformat", o_json.getString(strKey));
                } else if ("streamtype".equals(strKey)) {
                } else if ("schedule".equals(strKey)) {
                }
            }
            o_intent.putExtra("streamtype", o_json.getString("streamtype"));
            JSONArray o_schedule = o_json.getJSONArray("schedule");
            // Maps each entry's day number to its time string. If two entries share a day, the
            // later one wins: day 1 with time a, then day 1 with time b, leaves {1=b}. A
            // non-numeric day throws NumberFormatException, which the JSONException handler does
            // not catch.
            HashMap<Integer, String> o_map = new HashMap<Integer, String>();
            int len = o_schedule.length();
            for (int i = 0; i < len; i++) {
                JSONObject o_jsonItem = o_schedule.getJSONObject(i);
                String strTime = o_jsonItem.getString("time");
                String strDay = o_jsonItem.getString("day");
                int key = Integer.parseInt(strDay);
                o_map.put(key, strTime);
            }
            o_intent.putExtra("schedule", o_map);
            mcontext.sendBroadcast(o_intent);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Both result and channel are required.
     */
    @Override
    public void retSetRecordSchedule(String in_strDID, String tmp_strResult) {
        try {
            JSONObject o_json = new JSONObject(tmp_strResult);
            Intent o_intent = new Intent();
            o_intent.setAction("com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE");
            o_intent.putExtra("result", o_json.getString("result"));
            o_intent.putExtra("channel", o_json.getString("channel"));
            o_intent.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(o_intent);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * A failed reply is sent with result and DID alone. On "ok", channel and mode are added, along
     * with the start and stop times joined as hour:minute strings.
     */
    @Override
    public void retGetIRcutSetting(String in_strDID, String tmp_strResult) {
        try {
            JSONObject o_json = new JSONObject(tmp_strResult);
            Intent o_intent = new Intent();
            o_intent.setAction("com.welteren.gcd10000.RET_GET_IRCUT_SETTING");

            String strResult = o_json.getString("result");
            o_intent.putExtra("result", strResult);
            o_intent.putExtra("DID", in_strDID);
            if (!"ok".equals(strResult)) {
                mcontext.sendBroadcast(o_intent);
                return;
            }
            o_intent.putExtra("channel", o_json.getString("channel"));
            o_intent.putExtra("mode", o_json.getString("mode"));
            String strStartHour = o_json.getString("start_hour");
            String strStartMinute = o_json.getString("start_min");
            String strStopHour = o_json.getString("stop_hour");
            String strStopMinute = o_json.getString("stop_min");
            // The parts are joined as given, with no padding: start_hour "7" and start_min "5"
            // give "7:5", while "07" and "05" give "07:05".
            StringBuffer strStartTime = new StringBuffer();
            strStartTime.append(strStartHour).append(":").append(strStartMinute);
            StringBuffer strStopTime = new StringBuffer();
            strStopTime.append(strStopHour).append(":").append(strStopMinute);
            o_intent.putExtra("startTime", strStartTime.toString());
            o_intent.putExtra("endTime", strStopTime.toString());
            // DID was already put above; putting the same value again leaves the extra unchanged.
            o_intent.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(o_intent);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Both result and channel are required.
     */
    @Override
    public void retSetIRcutSetting(String in_strDID, String tmp_strResult) {
        try {
            JSONObject o_json = new JSONObject(tmp_strResult);
            Intent o_intent = new Intent();
            o_intent.setAction("com.welteren.gcd10000.RET_SET_IRCUT_SETTING");
            o_intent.putExtra("result", o_json.getString("result"));
            o_intent.putExtra("channel", o_json.getString("channel"));
            o_intent.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(o_intent);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Restricted to this package. On a non-ok result only result and DID are sent; otherwise five
     * card fields are required and forwarded under their reply names.
     */
    @Override
    public void retGetSDcardInfo(String in_strDID, String tmp_strResult) {
        try {
            JSONObject o_json = new JSONObject(tmp_strResult);
            Intent o_intent = new Intent();
            o_intent.setAction("com.welteren.gcd10000.RET_GET_SDCARD_INFO");
            o_intent.setPackage(mcontext.getPackageName());

            String strResult = o_json.getString("result");
            o_intent.putExtra("result", strResult);
            o_intent.putExtra("DID", in_strDID);
            if (!"ok".equals(strResult)) {
                mcontext.sendBroadcast(o_intent);
                return;
            }
            o_intent.putExtra("sdcard_token", o_json.getString("sdcard_token"));
            o_intent.putExtra("sdcard_name", o_json.getString("sdcard_name"));
            o_intent.putExtra("total", o_json.getString("total"));
            o_intent.putExtra("available", o_json.getString("available"));
            o_intent.putExtra("status", o_json.getString("status"));
            o_intent.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(o_intent);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards the format result with the DID.
     */
    @Override
    public void retFormatSDcard(String in_strDID, String tmp_strResult) {
        try {
            JSONObject o_json = new JSONObject(tmp_strResult);
            Intent o_intent = new Intent();
            o_intent.setAction("com.welteren.gcd10000.RET_FORMAT_SDCARD");
            o_intent.putExtra("result", o_json.getString("result"));
            o_intent.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(o_intent);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * process is required alongside result, so a reply lacking either sends nothing.
     */
    @Override
    public void retGetSDcardFormattingProcess(String in_strDID, String tmp_strResult) {
        try {
            JSONObject o_json = new JSONObject(tmp_strResult);
            Intent o_intent = new Intent();
            o_intent.setAction("com.welteren.gcd10000.RET_GET_SDCARD_FORMATTING_PROCESS");
            o_intent.putExtra("result", o_json.getString("result"));
            o_intent.putExtra("process", o_json.getString("process"));
            o_intent.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(o_intent);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * This reply carries its status under "error". It is forwarded as the "result" extra so
     * receivers read it the same way as other replies.
     */
    @Override
    public void retTooManyClient(String in_strDID, String tmp_strResult) {
        try {
            JSONObject o_json = new JSONObject(tmp_strResult);
            Intent o_intent = new Intent();
            o_intent.setAction("com.welteren.gcd10000.TOO_MANY_CLIENT");
            o_intent.putExtra("result", o_json.getString("error"));
            o_intent.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(o_intent);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Firmware list replies are dropped, and no broadcast is sent.
     */
    @Override
    public void retGetFirewareDescList(String in_strDID, String tmp_strResult) {
    }

    /**
     * This and the next two upgrade callbacks have empty bodies, so their replies are dropped.
     */
    @Override
    public void startUpgrade(String in_strDID, String tmp_strResult) {
    }

    @Override
    public void stopUpgrade(String in_strDID, String tmp_strResult) {
    }

    @Override
    public void getUpgradeStatus(String in_strDID, String tmp_strResult) {
    }

    /**
     * Forwards the factory-reset result with the DID.
     */
    @Override
    public void resumeFactory(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_RESUME_FACTORY");
            i.putExtra("result", json.getString("result"));
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards the talk-start result with the DID.
     */
    @Override
    public void startTalk(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_START_TALK");
            i.putExtra("result", json.getString("result"));
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards the speak result with the DID.
     */
    @Override
    public void speak(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_SPEAK");
            i.putExtra("result", json.getString("result"));
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards the talk-stop result with the DID.
     */
    @Override
    public void stopTalk(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_STOP_TALK");
            i.putExtra("result", json.getString("result"));
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * channel and mode are required as well as result.
     */
    @Override
    public void getMirrorMode(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_GET_MIRROR_MODE");
            i.putExtra("result", json.getString("result"));
            i.putExtra("channel", json.getString("channel"));
            i.putExtra("mode", json.getString("mode"));
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * result and channel are required.
     */
    @Override
    public void setMirrorMode(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_SET_MIRROR_MODE");
            i.putExtra("result", json.getString("result"));
            i.putExtra("channel", json.getString("channel"));
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Builds an EmailVO from the nested "email" and "action" objects. Every listed field is
     * required, so a missing one, or a reply without those objects, sends nothing. No result extra
     * is included; receivers see success only through the presence of the email extra.
     */
    @Override
    public void getEmailSetting(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_GET_EMAIL_SETTING");
            JSONObject email = json.getJSONObject("email");
            String strOnoff = email.getString("enable");
            String strSmtpAddr = email.getString("host");
            String strSmtpPort = email.getString("port");
            String strAuthOnoff = email.getString("auth_enable");
            String strSecOnoff = email.getString("security");
            String strSenderAddr = email.getString("sender_addr");
            String strSenderPwd = email.getString("sender_psw");
            String strReceiver1 = email.getString("receiver_1");
            String strReceiver2 = email.getString("receiver_2");
            String strReceiver3 = email.getString("receiver_3");
            JSONObject action = json.getJSONObject("action");
            String attach_snapshot = action.getString("attach_snapshot");
            String interval = action.getString("interval");
            // The argument order must match the EmailVO constructor exactly. All twelve arguments
            // are strings, so the compiler would not catch a swap.
            EmailVO emailVO = new EmailVO(strOnoff, strSmtpAddr, strSmtpPort, strAuthOnoff, strSecOnoff, strSenderAddr,
                    strSenderPwd, strReceiver1, strReceiver2, strReceiver3, attach_snapshot, interval);
            i.putExtra("email", emailVO);
            i.setAction("com.welteren.gcd10000.RET_GET_EMAIL_SETTING");
            i.setPackage(mcontext.getPackageName());
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards the result of saving email settings.
     */
    @Override
    public void setEmailSetting(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_SET_EMAIL_SETTING");
            i.putExtra("result", result);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);


        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards the result of the AP-mode switch.
     */
    @Override
    public void enterAPMode(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_ENTER_AP_MODE");
            i.putExtra("result", result);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);


        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Reads the device's network cards. A non-ok result is broadcast without network data;
     * otherwise a NetworkVO list is built from the "netcard" array.
     */
    @Override
    public void getNetcfg(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_GET_NETCFG");
            // Starting at "ok" means a reply with no result key counts as success and goes on to
            // read netcard. The loop stops at the first match.
            String result = "ok";
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if ("result".equals(key)) {
                    result = json.getString("result");
                    break;
                }
            }
            i.putExtra("result", result);
            if (!"ok".equals(result)) {
                i.putExtra("DID", in_strDID);
                mcontext.sendBroadcast(i);
                return;
            }
            // netcard is required on success. Each element must carry all eight fields, and one
            // incomplete entry aborts the whole broadcast.
            JSONArray netcard = json.getJSONArray("netcard");
            ArrayList<NetworkVO> networkList = new ArrayList<NetworkVO>();
            for (int j = 0; j < netcard.length(); j++) {
                JSONObject networkJson = netcard.getJSONObject(j);
                String type = networkJson.getString("type");
                String dhcp = networkJson.getString("dhcp");
                String ip = networkJson.getString("ip");
                String netmask = networkJson.getString("netmask");
                String gw = networkJson.getString("gw");
                String mac = networkJson.getString("mac");
                String dns1 = networkJson.getString("dns1");
                String dns2 = networkJson.getString("dns2");
                NetworkVO networkVO = new NetworkVO(type, dhcp, ip, netmask, gw, mac, dns1, dns2);
                networkList.add(networkVO);
            }
            i.putExtra("network", networkList);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards the network-config save result.
     */
    @Override
    public void setNetcfg(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_SET_NETCFG");
            i.putExtra("result", result);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * This action string has no RET_ prefix, unlike most replies, so receivers must register for
     * exactly this name.
     */
    @Override
    public void setFrontDeviceList(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST");
            i.putExtra("result", result);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Message callbacks are dropped, and no broadcast is sent.
     */
    @Override
    public void message(String in_strDID, String tmp_strResult) {
    }

    /**
     * Restricted to this package. result, mac, ssid and random are all required.
     */
    @Override
    public void getWifiInfo(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            String mac = json.getString("mac");
            String ssid = json.getString("ssid");
            String random = json.getString("random");
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
            i.setPackage(mcontext.getPackageName());
            i.putExtra("result", result);
            i.putExtra("mac", mac);
            i.putExtra("ssid", ssid);
            i.putExtra("random", random);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Requires the same four fields as getWifiInfo, even for a set reply, and is also restricted
     * to this package.
     */
    @Override
    public void setWifiInfo(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            String mac = json.getString("mac");
            String ssid = json.getString("ssid");
            String random = json.getString("random");
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");
            i.setPackage(mcontext.getPackageName());
            i.putExtra("result", result);
            i.putExtra("mac", mac);
            i.putExtra("ssid", ssid);
            i.putExtra("random", random);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Builds the access point list before creating the Intent. ap_list is required even when
     * result is not ok.
     */
    @Override
    public void getAPList(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            JSONArray ap_list = json.getJSONArray("ap_list");
            ArrayList<APListVO> apList = new ArrayList<APListVO>();
            for (int i = 0; i < ap_list.length(); i++) {
                JSONObject js = ap_list.getJSONObject(i);
                String ssid = js.getString("ssid");
                String signal = js.getString("signal");
                // Entries whose ssid Tools.isEmpty reports as empty are skipped, so the list can
                // be shorter than ap_list. signal is kept as a string.
                if (!Tools.isEmpty(ssid)) {
                    apList.add(new APListVO(ssid, signal));
                }
            }
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_GET_AP_LIST");
            i.putExtra("result", result);
            i.putExtra("DID", in_strDID);
            i.putExtra("apList", apList);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards the reboot result with the DID.
     */
    @Override
    public void remoteReboot(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_REMOTE_REBOOT");
            i.putExtra("result", result);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * The reply key netcard_type is sent as netcardType and AP_mode as apMode. All three fields
     * are required.
     */
    @Override
    public void getNetcardInfo(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            String netcard_type = json.getString("netcard_type");
            String ap_mode = json.getString("AP_mode");

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
            i.putExtra("result", result);
            i.putExtra("netcardType", netcard_type);
            i.putExtra("apMode", ap_mode);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * channel and sensitivity are required along with result.
     */
    @Override
    public void getMotion(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            String channel = json.getString("channel");
            String sensitivity = json.getString("sensitivity");

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_GET_MOTION");
            i.putExtra("result", result);
            i.putExtra("channel", channel);
            i.putExtra("sensitivity", sensitivity);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * result and channel are required.
     */
    @Override
    public void setMotion(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            String channel = json.getString("channel");

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_SET_MOTION");
            i.putExtra("result", result);
            i.putExtra("channel", channel);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * All thirteen begin, end and adjustment fields are required and forwarded under their reply
     * names, even when result is not ok. A missing one means nothing is sent.
     */
    @Override
    public void getDST(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_GET_DST");
            i.putExtra("begin_month", json.getString("begin_month"));
            i.putExtra("begin_week", json.getString("begin_week"));
            i.putExtra("begin_week_day", json.getString("begin_week_day"));
            i.putExtra("begin_hour", json.getString("begin_hour"));
            i.putExtra("begin_minute", json.getString("begin_minute"));
            i.putExtra("begin_second", json.getString("begin_second"));
            i.putExtra("end_month", json.getString("end_month"));
            i.putExtra("end_week", json.getString("end_week"));
            i.putExtra("end_week_day", json.getString("end_week_day"));
            i.putExtra("end_hour", json.getString("end_hour"));
            i.putExtra("end_minute", json.getString("end_minute"));
            i.putExtra("end_second", json.getString("end_second"));
            i.putExtra("adjust_minutes", json.getString("adjust_minutes"));
            i.putExtra("result", result);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards the DST save result.
     */
    @Override
    public void setDST(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_SET_DST");
            i.putExtra("result", result);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * channel, result and all seven name and time OSD fields are required and forwarded under
     * their reply names.
     */
    @Override
    public void getOSD(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            String channel = json.getString("channel");

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_GET_OSD");
            i.putExtra("osd_name_show", json.getString("osd_name_show"));
            i.putExtra("osd_name_text", json.getString("osd_name_text"));
            i.putExtra("osd_name_x", json.getString("osd_name_x"));
            i.putExtra("osd_name_y", json.getString("osd_name_y"));
            i.putExtra("osd_time_show", json.getString("osd_time_show"));
            i.putExtra("osd_time_x", json.getString("osd_time_x"));
            i.putExtra("osd_time_y", json.getString("osd_time_y"));
            i.putExtra("result", result);
            i.putExtra("channel", channel);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * result and channel are required.
     */
    @Override
    public void setOSD(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            String channel = json.getString("channel");

            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_SET_OSD");
            i.putExtra("result", result);
            i.putExtra("channel", channel);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * The stream settings live in the nested "video" object, while which_stream, channel and
     * result come from the top level. All of them are required.
     */
    @Override
    public void getCodecCfg(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            String channel = json.getString("channel");
            String which_stream = json.getString("which_stream");
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_GET_CODEC_CFG");
            JSONObject codecJson = json.getJSONObject("video");
            i.putExtra("codec", codecJson.getString("codec"));
            i.putExtra("only_video", codecJson.getString("only_video"));
            i.putExtra("resolution", codecJson.getString("resolution"));
            i.putExtra("fps", codecJson.getString("fps"));
            i.putExtra("bitrate_type", codecJson.getString("bitrate_type"));
            i.putExtra("picture_quality_when_vbr", codecJson.getString("picture_quality_when_vbr"));
            i.putExtra("bitrate_when_cbr", codecJson.getString("bitrate_when_cbr"));
            i.putExtra("which_stream", which_stream);
            i.putExtra("result", result);
            i.putExtra("channel", channel);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * result and channel are required.
     */
    @Override
    public void setCodecCfg(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            String channel = json.getString("channel");
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_SET_CODEC_CFG");
            i.putExtra("result", result);
            i.putExtra("channel", channel);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * The reply's "switch" value is forwarded under the same name, with result and DID.
     */
    @Override
    public void getVencPrompt(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            String swit = json.getString("switch");
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_GET_VENC_PROMPT");
            i.putExtra("result", result);
            i.putExtra("switch", swit);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Forwards the result of setting the prompt switch.
     */
    @Override
    public void setVencPrompt(String in_strDID, String tmp_strResult) {
        try {
            JSONObject json = new JSONObject(tmp_strResult);
            String result = json.getString("result");
            Intent i = new Intent();
            i.setAction("com.welteren.gcd10000.RET_SET_VENC_PROMPT");
            i.putExtra("result", result);
            i.putExtra("DID", in_strDID);
            mcontext.sendBroadcast(i);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

}
