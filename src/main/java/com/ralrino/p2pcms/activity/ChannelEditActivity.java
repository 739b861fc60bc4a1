/*
 * Lets the user edit one camera channel of a device and send the change to it. onCreate binds the
 * views, puts the form into UID entry, registers a broadcast receiver, then fills the form from
 * the serialized channel info in the intent. Two popup pickers, one for entry mode and one for
 * protocol, keep the mode label, the protocol label, ipMode and the field locks in step with each
 * other. Saving checks the fields, builds a one-element JSON array and passes it to
 * DevicesOperate. A handler shows a wait dialog with a timeout, and either the reply broadcast or
 * the timeout dismisses it.
 */
package com.ralrino.p2pcms.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesOperate;
import com.ralrino.p2pcms.model.ChannalInfo;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.view.SpinerPopWindow;
import com.zcloud.p2pviewcam.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for editing one channel of the device whose did arrives in the intent. The ipMode flag
 * selects the entry mode: true means IP mode, where address and port are editable and the UID is
 * locked; false means UID mode. Saving sends a "modify" request and waits for a broadcast reply
 * behind a modal dialog.
 */
public class ChannelEditActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int RESULT_CODE_CAMERA_ADD_BY_HAND = 10007;
    private TextView edts;
    private ImageView backBtn;
    private ImageView keepBtn;
    private TextView mTitle;
    /**
     * Entry-mode choices for mSpinerPopWindow; the strings "UID" and "IP" are also what the click
     * handlers compare the mode label against.
     */
    private List<String> data_list;
    /**
     * Protocol choices for mSpinerPopWindow_edts; the mode picker clears and refills this list, so
     * a picked position is looked up in whatever the list holds at that moment.
     */
    private List<String> edts_list;
    private ArrayAdapter<String> arr_adapter;
    private SpinerPopWindow<String> mSpinerPopWindow_edts;
    private EditText edtNickName;
    private EditText edtUID;
    private EditText edtIP;
    private EditText edtPort;
    private EditText edtUserName;
    private EditText edtSecurityCode;
    private TextView textViewtxtDID;
    private LinearLayout liner_uid;
    private LinearLayout liner_ip;
    private Context mContext;
    private Spinner spinner;

    private TextView mode;
    private SpinerPopWindow<String> mSpinerPopWindow;
    /**
     * True while the form is in IP entry; saveChannel uses it to decide which fields to check, and
     * both pickers and setChannelInfo keep it matching the mode label.
     */
    private boolean ipMode = false;
    /**
     * Set when the receiver is registered, so onDestroy unregisters it only in that case.
     */
    private boolean isRegFilter = false;
    private String RET_MODIFY_CODEC_CFG_SUCCESS = "ChannelEditActivity_RET_SET_CODEC_CFG_SUCCESS";
    /**
     * Built on the first save and reused afterwards; it is not cancelable, so only a reply
     * broadcast or the timeout takes it down.
     */
    private Dialog waitDialog;
    /**
     * Handler message that shows the wait dialog and arms the reply timeout.
     */
    private static final int SEARCH_PREPARE = 100;
    /**
     * Handler message sent when the timeout runs out; it reports the timeout only if the dialog is
     * still up.
     */
    private static final int SEARCH_FINISHED = 120;
    /**
     * Device whose channel is edited, from the "did" extra; it is the request target and is
     * compared against the entered UID.
     */
    private String did;
    /**
     * Channel number from the channel info; it stays null without one, and saveChannel then sends
     * "0".
     */
    private String ch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channal_edit);
        // initViews must run first because every later step touches the views; setChannelInfo runs
        // last so a saved IP channel can switch the form out of the UID default that initDatas
        // sets.
        initViews();
        initDatas();
        initSpiner();
        setChannelInfo();
    }

    private void setChannelInfo() {
        if (getIntent() != null) {
            ChannalInfo channalInfo = (ChannalInfo) getIntent().getSerializableExtra("channelInfo");
            if (channalInfo != null) {
                // The nickname is the Cam string minus its last character, followed by the device
                // name.
                String title = getString(R.string.Cam);
                title = title.substring(0, title.length() - 1);
                edtNickName.setText(title + channalInfo.getDeviceName());

                edtUID.setText(channalInfo.getUID());
                // An empty UID marks an IP-mode channel. lockUnlock(true) must run before the IP
                // and port are set, because setText passes through the input filters, and the
                // UID-mode filters from initDatas reject inserted text in those two fields.
                if (edtUID.getText().toString().equals("")) {
                    mode.setText("IP");
                    ipMode = true;
                    lockUnlock(ipMode);
                    edtIP.setText(channalInfo.getIp());
                    // lockUnlock(true) has just put 6060 into the port; the saved port replaces it
                    // only when the channel has an IP.
                    if (!edtIP.getText().toString().equals("")) {
                        edtPort.setText(channalInfo.getPort());
                    }
                } else {
                    mode.setText("UID");
                }
                edts.setText(channalInfo.getProto());

                // An empty saved username leaves the field as it is.
                if (!TextUtils.isEmpty(channalInfo.getUsername())) {
                    edtUserName.setText(channalInfo.getUsername());
                }
                edtSecurityCode.setText(channalInfo.getPassword());

                ch = channalInfo.getCh();
            }
            // Read even when no channel info came with the intent; if it is null, the own-device
            // check in saveChannel never matches.
            did = getIntent().getStringExtra("did");
        }
    }

    private void initSpiner() {
        data_list = new ArrayList<>();
        data_list.add("UID");
        data_list.add("IP");
        // Both labels share clickListener, which tells them apart by view id and opens the
        // matching popup.
        mode.setOnClickListener(clickListener);
        mSpinerPopWindow = new SpinerPopWindow<String>(this, data_list, itemClickListener);
        // Dismissing a popup turns its arrow back down; opening it turned the arrow up.
        mSpinerPopWindow.setOnDismissListener(dismissListener);

        edts_list = new ArrayList<>();
        edts_list.add("TUTK");
        edts_list.add("ZWP2P");
        edts_list.add("P6S");

        edts.setOnClickListener(clickListener);
        mSpinerPopWindow_edts = new SpinerPopWindow<String>(this, edts_list, itemClickListener_edts);
        mSpinerPopWindow_edts.setOnDismissListener(dismissListener_edts);
    }

    private void initDatas() {
        backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        keepBtn.setBackgroundResource(R.drawable.device_storage_selector);
        mTitle.setText(R.string.edit_echannel_by_hand);
        backBtn.setOnClickListener(this);
        keepBtn.setOnClickListener(this);
        // ipMode is still false here, so the form starts in UID entry with the IP and port fields
        // locked.
        lockUnlock(ipMode);
        // Registering here, before any save can happen, means the receiver is listening before the
        // first request goes out.
        regFilter();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void initViews() {
        backBtn = (ImageView) findViewById(R.id.iv_left_back);
        keepBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mode = (TextView) findViewById(R.id.mode);
        edts = (TextView) findViewById(R.id.edts);
        edtNickName = (EditText) findViewById(R.id.edtNickName);// 名称
        edtUID = (EditText) findViewById(R.id.edtUID);// 设备ID
        edtIP = (EditText) findViewById(R.id.edtIp);// 设备IP
        edtPort = (EditText) findViewById(R.id.edtPort);// 端口
        edtUserName = (EditText) findViewById(R.id.edtUserName);// 用户名
        edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);// 密码
        mContext = this;
        liner_uid = (LinearLayout) findViewById(R.id.liner_uid);
        liner_ip = (LinearLayout) findViewById(R.id.liner_ip);
        textViewtxtDID = (TextView) findViewById(R.id.textViewtxtDID);
    }

    @Override
    public void onClick(View v) {
        // A fast repeated click, as judged by DoubleClickAble, is dropped, so one tap cannot send
        // two save requests.
        if (DoubleClickAble.isFastDoubleClick())
            return;
        final int id = v.getId();
        if (id == R.id.iv_left_back) {
            ChannelEditActivity.this.finish();
        } else if (id == R.id.iv_right_back) {
            saveChannel();
        }
    }

    /**
     * Reads the form, picks the port by protocol, checks the fields for the current mode, then
     * sends the edit and starts the wait. Any failed check shows a toast and returns without
     * sending.
     */
    private void saveChannel() {
        // 名称
        String dev_nickname = edtNickName.getText().toString();
        // 设备UID
        String dev_uid = edtUID.getText().toString().trim();
        // 设备IP
        String view_ip = edtIP.getText().toString().trim();
        // 端口
        String view_port = edtPort.getText().toString().trim();
        // 模式
        String view_mode = mode.getText().toString().trim().toLowerCase();
        // 协议
        String view_edts = edts.getText().toString().trim().toLowerCase();
        // 帐号
        String view_acc = edtUserName.getText().toString().trim();
        // 密码
        String view_pwd = edtSecurityCode.getText().toString().trim();

        // The port is fixed for the P2P protocols whatever the field holds: ZWP2P sends 6060 and
        // TUTK sends 10000. Only P6S sends the typed port.
        if (view_edts.equalsIgnoreCase("zwp2p")) {
            view_port = "6060";
        } else if (view_edts.equalsIgnoreCase("tutk")) {
            view_port = "10000";
        } else if (view_edts.equalsIgnoreCase("p6s")) {
            view_port = edtPort.getText().toString().trim();
        }

        // Order of checks: the name first; then, in UID mode, the UID and its format for the
        // protocol, or, in IP mode, the address and the port. The username is checked in both
        // modes.
        if (TextUtils.isEmpty(dev_nickname)) {
            Toast.makeText(this, getText(R.string.tips_camera_name), Toast.LENGTH_SHORT).show();
            return;
        } else if (!ipMode) {
            if (TextUtils.isEmpty(dev_uid)) {
                Toast.makeText(this, getText(R.string.tips_dev_uid), Toast.LENGTH_SHORT).show();
                return;
            } else if (view_edts.equalsIgnoreCase("zwp2p")) {
                // && binds tighter than ||, so a ZWP2P UID passes only if it is 17 or 19
                // characters long and splits into exactly three parts on "-". Example:
                // ABCDEF-123456-ABCDE is 19 long with 3 parts and passes; drop one character and
                // the length of 18 fails.
                if (dev_uid.length() != 19 && dev_uid.length() != 17 || dev_uid.split("-").length != 3) {
                    Toast.makeText(this, R.string.chnnel_did_error, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (view_edts.equalsIgnoreCase("tutk")) {
                // A TUTK UID must be exactly 20 characters; a P6S UID in UID mode gets no format
                // check.
                if (dev_uid.length() != 20) {
                    Toast.makeText(this, R.string.chnnel_did_error, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        } else if (TextUtils.isEmpty(view_ip)) {
            // These IP-mode checks run only when ipMode is true: the address must be non-empty and
            // pass isIP, and the port must be non-empty.
            Toast.makeText(this, R.string.ip_infomation, Toast.LENGTH_SHORT).show();
            return;
        } else if (!isIP(view_ip)) {
            Toast.makeText(this, R.string.ip_error, Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(view_port)) {
            Toast.makeText(this, R.string.port_infomation, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(view_acc)) {
            Toast.makeText(this, getText(R.string.tips_dev_acc), Toast.LENGTH_SHORT).show();
            return;
        }

        // An entered UID equal to the device's own did is refused with a toast, and no request is
        // sent.
        if (dev_uid.equals(did)) {
            // 添加本机did
            Toast.makeText(ChannelEditActivity.this, getText(R.string.not_support_addNativeDid), Toast.LENGTH_SHORT)
                    .show();
        } else {
            // SEARCH_PREPARE is queued before the request is sent; the handler shows the dialog
            // and arms the timeout when it runs.
            handler.sendEmptyMessage(SEARCH_PREPARE);
            JSONObject object = new JSONObject();
            try {
                if (ch == null) {
                    object.put("ch", "0");
                } else {
                    object.put("ch", "" + ch);
                }
                // Mode and proto go out lowercased, for example "uid" and "zwp2p". The ip and port
                // keys are sent in both modes, holding whatever the fields and the port rule
                // produced.
                object.put("mode", view_mode);
                object.put("operate", "modify");
                object.put("uid", dev_uid);
                object.put("proto", view_edts);
                object.put("username", view_acc);
                object.put("password", view_pwd);
                object.put("ipc_address", view_ip + "");
                object.put("port", view_port);
                object.put("devicename", "");
                object.put("mac", "");

                // The single edit is sent as a one-element array string, for example
                // [{"ch":"0","mode":"uid",...}].
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(object);

                editChannel(did, jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Passes the JSON to DevicesOperate with "all" as the second argument; the result arrives
     * later as the SET_FRONT_DEVICE_LIST broadcast handled by receiver.
     */
    private void editChannel(String did, String add_channal_list) {
        DevicesOperate.getInstance().setChanelList(did, "all", add_channal_list);
    }

    // 改变箭头方向
    private void setTextImage(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; with empty bounds no arrow would be drawn.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mode.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Same as setTextImage, but for the protocol label's arrow.
     */
    private void setTextImage_edts(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        edts.setCompoundDrawables(null, null, drawable, null);
    }

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            setTextImage(R.drawable.icon_down);
        }
    };
    /**
     * Picking a mode resets the other mode's fields and the protocol list. IP leaves only P6S and
     * clears the UID. UID offers TUTK and ZWP2P, clears the IP and port, and selects ZWP2P.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            mSpinerPopWindow.dismiss();
            mode.setText(data_list.get(position));
            if (mode.getText().toString().trim().equals("IP")) {
                ipMode = true;
                edtUID.setText("");
                lockUnlock(ipMode);
                edts_list.clear();
                edts_list.add("P6S");
                edts.setText("P6S");
            } else if (mode.getText().toString().trim().equals("UID")) {
                ipMode = false;
                // The IP and port are cleared while their filters still accept changes;
                // lockUnlock(false) locks them afterwards.
                edtIP.setText("");
                edtPort.setText("");
                edts_list.clear();
                edts_list.add("TUTK");
                edts_list.add("ZWP2P");
                edts.setText("ZWP2P");
                lockUnlock(ipMode);
            }
        }
    };
    /**
     * Sizes each popup to its label's width, drops it below the label and turns that label's arrow
     * up; the dismiss listeners turn it back down.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.mode) {
                mSpinerPopWindow.setWidth(mode.getWidth());
                mSpinerPopWindow.showAsDropDown(mode);
                setTextImage(R.drawable.icon_up);
            } else if (id == R.id.edts) {
                mSpinerPopWindow_edts.setWidth(edts.getWidth());
                mSpinerPopWindow_edts.showAsDropDown(edts);
                setTextImage_edts(R.drawable.icon_up);
            }
        }
    };
    // edts 协议
    private AdapterView.OnItemClickListener itemClickListener_edts = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Choosing a protocol also switches the entry mode: TUTK and ZWP2P use UID entry, and
            // P6S uses IP entry and clears the UID. The mode shows which. The label reads UID for
            // TUTK and DID for ZWP2P.
            mSpinerPopWindow_edts.dismiss();
            edts.setText(edts_list.get(position));
            if (edts.getText().toString().trim().equals("TUTK") || edts.getText().toString().trim().equals("ZWP2P")) {
                ipMode = false;
                mode.setText("UID");
                lockUnlock(ipMode);
                if (edts.getText().toString().trim().equals("TUTK")) {
                    textViewtxtDID.setText(getString(R.string.txtUID));
                } else if (edts.getText().toString().trim().equals("ZWP2P")) {
                    textViewtxtDID.setText(getString(R.string.txtDID));
                }
            } else if (edts.getText().toString().trim().equals("P6S")) {
                ipMode = true;
                mode.setText("IP");
                edtUID.setText("");
                lockUnlock(ipMode);
            }
        }
    };

    /**
     * Switches the form between IP entry (ipMode true) and UID entry. A blocking filter returns ""
     * for inserted text and returns the replaced range unchanged on deletion, so the field cannot
     * change. A filter returning null accepts every change. Disabling the field and hiding its row
     * back this up.
     */
    private void lockUnlock(boolean ipMode) {
        if (ipMode) {
            edtUID.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    if (source.length() < 1)
                        return dest.subSequence(dstart, dend);
                    return "";
                }
            }});
            edtIP.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    return null;
                }
            }});
            edtPort.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    return null;
                }
            }});
            edtUID.setEnabled(false);
            edtIP.setEnabled(true);
            edtPort.setEnabled(true);
            liner_uid.setVisibility(View.GONE);
            liner_ip.setVisibility(View.VISIBLE);
            // Every switch into IP mode resets the port to 6060, so a port typed earlier is lost.
            edtPort.setText("6060");
        } else {
            edtUID.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    return null;
                }
            }});
            edtIP.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    if (source.length() < 1)
                        return dest.subSequence(dstart, dend);
                    return "";
                }
            }});
            edtPort.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (source.length() < 1)
                        return dest.subSequence(dstart, dend);
                    return "";
                }
            }});
            edtUID.setEnabled(true);
            edtIP.setEnabled(false);
            // The locked port keeps its text, and saveChannel replaces that text for TUTK and
            // ZWP2P.
            edtPort.setEnabled(false);
            liner_uid.setVisibility(View.VISIBLE);
            liner_ip.setVisibility(View.GONE);
        }
    }

    private PopupWindow.OnDismissListener dismissListener_edts = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            setTextImage_edts(R.drawable.icon_down);
        }
    };

    /**
     * Handles the device's reply to a save. The wait dialog is dismissed on every reply; "ok"
     * closes the screen, and three known error strings each show their own toast. Any other result
     * only closes the dialog.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST")) {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                String result = intent.getStringExtra("result");
                Log.e("Test_getDetectedDevice", "" + result);
                if (result.equals("ok")) {
                    ChannelEditActivity.this.finish();
                    Toast.makeText(mContext, R.string.modify_success, Toast.LENGTH_LONG).show();
                } else if (result.equals("auth failure")) {
                    Toast.makeText(mContext, R.string.channel_validation_errors, Toast.LENGTH_LONG).show();
                } else if (result.equals("invalid command")) {
                    Toast.makeText(mContext, R.string.Wrong_channel_number, Toast.LENGTH_LONG).show();
                } else if (result.equals("other error")) {
                    Toast.makeText(mContext, R.string.modify_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Created on the main thread, so its messages and the timeout runnables run there, as do the
     * receiver's callbacks.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_PREPARE:
                    // A timeout still pending from an earlier save is dropped; this save gets its own.
                    handler.removeCallbacksAndMessages(null);
                    if (waitDialog == null) {
                        waitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
                        waitDialog.setContentView(R.layout.dialog_layout);
                        waitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        waitDialog.setCancelable(false);
                    }
                    waitDialog.show();
                    // P6S waits 10 seconds for a reply and the other protocols wait 5. The
                    // runnable reports a timeout only if the dialog is still up, so a reply that
                    // arrives first wins.
                    if (edts.getText().toString().equals("P6S")) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (waitDialog.isShowing()) {
                                    handler.sendEmptyMessage(SEARCH_FINISHED);
                                }
                            }
                        }, 10000);
                    } else {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (waitDialog.isShowing()) {
                                    handler.sendEmptyMessage(SEARCH_FINISHED);
                                }
                            }
                        }, 5000);
                    }
                    break;
                case SEARCH_FINISHED:
                    // The runnable checks isShowing and this case checks it again, so a dialog
                    // already closed by a reply leads to no timeout toast.
                    if (waitDialog.isShowing()) {
                        Toast.makeText(mContext, R.string.channel_request_timeout, Toast.LENGTH_LONG).show();
                        waitDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Listens only for the SET_FRONT_DEVICE_LIST action, and sets the flag that onDestroy checks.
     */
    public void regFilter() {
        isRegFilter = true;
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only when registered avoids the IllegalArgumentException that Android
        // throws for a receiver it does not know.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }

    /**
     * Returns src with the first occurrence of key removed. Example: src "abcdef" with key "cd"
     * gives position 2 and length 2, so the result is "ab" + "ef" = "abef". key must occur in src;
     * otherwise position is -1 and substring throws.
     */
    public String getString(String src, String key) {
        int position = src.indexOf(key);
        int length = key.length();
        return src.substring(0, position) + src.substring(position + length, src.length());
    }

    public boolean isIP(String addr) {
        if (addr.length() < 7 || addr.length() > 15 || "".equals(addr)) {
            return false;
        }
        /**
         * 判断IP格式和范围
         */
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

        // The pattern allows a first octet of 1 to 255 and three more octets of 0 to 255, none
        // with a leading zero.
        Pattern pat = Pattern.compile(rexp);

        Matcher mat = pat.matcher(addr);

        boolean ipAddress = mat.find();

        if (ipAddress) {
            String[] ips = addr.split("\\.");
            if (ips.length != 4) {
                return false;
            }
            try {
                for (String ip : ips) {
                    if (Integer.parseInt(ip) < 0 || Integer.parseInt(ip) > 255) {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }
        return ipAddress;
    }

}
