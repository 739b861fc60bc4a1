/*
 * A form for adding one channel to a device by hand, either by peer ID (TUTK or ZWP2P) or by IP
 * address and port (P6S). Two popup pickers switch the mode and protocol, and lockUnlock swaps
 * which fields are enabled, visible and editable. saveChannel checks the fields against the chosen
 * protocol, shows a wait dialog through the handler and passes a one-item JSON array to
 * DevicesOperate.setChanelList. The outcome comes back as a broadcast, which the receiver turns
 * into a toast or a success broadcast and finish(). A delayed message acts as a timeout if no
 * reply arrives.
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
import com.ralrino.p2pcms.MyApplication;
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
 * 手动添加通道
 */
public class AddChannalByHandActivity extends AppCompatActivity implements View.OnClickListener {
	private TextView mTitle;
	private ImageView backBtn, keepBtn;
	public static final int RESULT_CODE_CAMERA_ADD_BY_HAND = 0x2717;
	private EditText edtNickName, edtUID, edtIP, edtPort, edtUserName, edtSecurityCode;
	/**
	 * Channel index string from the "ch" extra; it sets the default nickname, and saveChannel
	 * sends "0" when it is null.
	 */
	private String ch;
	/**
	 * ID of the device being configured, from the "mydid" extra; it is the target of
	 * setChanelList, and saveChannel rejects it as the channel's own ID.
	 */
	private String did;
	/**
	 * True while IP and port entry is active; it is set by the two picker listeners and read by
	 * saveChannel to choose which fields to check.
	 */
	private boolean ipMode = false;
	/**
	 * Tracks whether the receiver is registered, so onDestroy unregisters it only after regFilter
	 * has run.
	 */
	private boolean isRegFilter=false;
	private ArrayAdapter<String> arr_adapter;
	private Context mContext;
	private List<String> data_list;
	private TextView mode;
	private LinearLayout liner_uid, liner_ip;
	private SpinerPopWindow<String> mSpinerPopWindow;
	private TextView edts;
	private TextView textViewtxtDID;
	private List<String> edts_list;
	private SpinerPopWindow<String> mSpinerPopWindow_edts;
	private Spinner spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_channal_by_hand);
		// Views must be found before initDatas and initSpiner touch them, and setUID runs last so
		// it can override the ID-mode defaults that initDatas applies.
		initViews();
		initDatas();
		initSpiner();
		setUID();


	}

	/**
	 * Pre-fills the form from extras: "did" is tried first, and its length chooses the protocol
	 * label; only when that yields nothing are "UID" and "IP" used.
	 */
	private void setUID() {
		boolean ishave = false;
		if (getIntent() != null) {
			String uid = getIntent().getStringExtra("did");
			if (uid!=null){
				// A 20-character ID is taken as TUTK; a shorter one, such as a 17-character one,
				// is taken as ZWP2P. Longer IDs are only shown in a toast.
				if (uid.length() == 20) {
					edtUID.setText(uid);
					ishave = true;
					edts.setText("TUTK");
				} else if ((uid.length() < 20)){
					edtUID.setText(uid);
					ishave = true;
					edts.setText("ZWP2P");
				} else {
					Toast.makeText(this, uid + "", Toast.LENGTH_LONG).show();
				}

			}

		}
		if (ishave == false) {
			if (getIntent() != null) {
				String uid = getIntent().getStringExtra("UID");
				String ip = getIntent().getStringExtra("IP");
				if (uid!=null){
					if (uid.length() <= 20) {
						edtUID.setText(uid);
						// ID mode's filter on the IP field would drop the address, so it is lifted
						// while the address is set.
						edtIP.setFilters(new InputFilter[0]);
						edtIP.setText(ip);
						// At this point ipMode is still false from initDatas, so this re-applies
						// the ID-mode filters and leaves the IP text that was just set locked.
						lockUnlock(ipMode);
					} else {
						Toast.makeText(this, uid + " " + ip, Toast.LENGTH_LONG).show();
					}

				}

			}
		}

	}

	/**
	 * The mode picker offers UID and IP; the protocol picker offers TUTK, ZWP2P and P6S. Both
	 * share clickListener, and each has its own item and dismiss listener to keep the arrow icon
	 * in step.
	 */
	private void initSpiner() {
		data_list = new ArrayList<String>();
		data_list.add("UID");
		data_list.add("IP");
		mode.setOnClickListener(clickListener);
		mSpinerPopWindow = new SpinerPopWindow<String>(this, data_list, itemClickListener);
		mSpinerPopWindow.setOnDismissListener(dismissListener);
		edts_list = new ArrayList<String>();
		edts_list.add("TUTK");
		edts_list.add("ZWP2P");
		edts_list.add("P6S");
		edts.setOnClickListener(clickListener);
		// 初始化PopWindow
		mSpinerPopWindow_edts = new SpinerPopWindow<String>(this, edts_list, itemClickListener_edts);
		mSpinerPopWindow_edts.setOnDismissListener(dismissListener_edts);
	}

	/**
	 * lockUnlock(false) starts the form in ID mode, and the receiver is registered here so that a
	 * reply can be caught as soon as a save is sent.
	 */
	private void initDatas() {
		backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		keepBtn.setBackgroundResource(R.drawable.device_storage_selector);
		mTitle.setText(R.string.btnManualAdd);
		backBtn.setOnClickListener(this);
		keepBtn.setOnClickListener(this);
		lockUnlock(ipMode);
		regFilter();
		if (getIntent() != null) {
			ch = getIntent().getStringExtra("ch");
			did = getIntent().getStringExtra("mydid");
			String title = getString(R.string.Cam);
			// The nickname is the Cam string without its last character, plus ch + 1; for example,
			// ch "2" appends 3.
			edtNickName.setText(title.substring(0, title.length() - 1)+(Integer.parseInt(ch) + 1));
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void initViews() {
		backBtn = (ImageView) findViewById(R.id.iv_left_back);
		keepBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		mode = (TextView) findViewById(R.id.mode);
		edts = (TextView) findViewById(R.id.edts);
		edtNickName = (EditText) findViewById(R.id.edtNickName);
		edtUID = (EditText) findViewById(R.id.edtUID);
		edtIP = (EditText) findViewById(R.id.edtIp);
		edtPort = (EditText) findViewById(R.id.edtPort);
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
		mContext = AddChannalByHandActivity.this;
		liner_uid = (LinearLayout) findViewById(R.id.liner_uid);
		liner_ip = (LinearLayout) findViewById(R.id.liner_ip);
		textViewtxtDID= (TextView) findViewById(R.id.textViewtxtDID);
	}

	@Override
	public void onClick(View v) {
		// A tap is ignored when DoubleClickAble reports a fast repeat, so one quick double tap
		// cannot send two saves.
		if (!DoubleClickAble.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.iv_left_back:
					finish();
					break;
				case R.id.iv_right_back:
					saveChannel();
					break;
			}
		}
	}

	/**
	 * Checks run in order: nickname, then ID or IP and port depending on ipMode, then username,
	 * then a guard against the device's own ID. The first failure shows a toast and returns before
	 * anything is sent.
	 */
	private void saveChannel() {
		String dev_nickname = edtNickName.getText().toString();
		String dev_uid = edtUID.getText().toString().trim();
		String view_ip = edtIP.getText().toString().trim();
		String view_port = edtPort.getText().toString().trim();
		String view_mode = mode.getText().toString().trim().toLowerCase();
		String view_edts = edts.getText().toString().trim().toLowerCase();
		String view_acc = edtUserName.getText().toString().trim();
		String view_pwd = edtSecurityCode.getText().toString().trim();
	
		// The protocol decides the port and mode that are sent: ZWP2P is fixed at 6060, TUTK at
		// 10000, and both use "uid"; P6S takes the typed port and "ip".
		if (view_edts.equalsIgnoreCase("zwp2p")) {
			view_port = "6060";
			view_mode = "uid";
		} else if (view_edts.equalsIgnoreCase("tutk")) {
			view_port = "10000";
			view_mode = "uid";
		}else if (view_edts.equalsIgnoreCase("p6s")) {
			view_port = edtPort.getText().toString().trim();
			view_mode="ip";
		}
		if (TextUtils.isEmpty(dev_nickname)) {
			Toast.makeText(this, getText(R.string.tips_camera_name), Toast.LENGTH_SHORT).show();
			return;
		}
		// Which fields are required follows ipMode, the flag lockUnlock last applied: false checks
		// the ID, true checks IP and port.
		if (!ipMode) {
			if (TextUtils.isEmpty(dev_uid)) {
				Toast.makeText(this, getText(R.string.tips_dev_uid), Toast.LENGTH_SHORT).show();
				return;
			} else {
				//zwp2p DID长度为17或19，且由"-"分成三段
				if (view_edts.equalsIgnoreCase("zwp2p")) {

					// A ZWP2P ID must be 17 or 19 characters long and split into exactly three
					// parts on "-", e.g. "ABCD-123456-ABCDE" is 4+1+6+1+5 = 17.
					if (!((dev_uid.length()==19||dev_uid.length()==17)&&(dev_uid.split("-").length == 3))) {
						Toast.makeText(this, R.string.chnnel_did_error, Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (view_edts.equalsIgnoreCase("tutk")) {
					if (dev_uid.length() != 20) {
						Toast.makeText(this, R.string.channel_uid_error, Toast.LENGTH_SHORT).show();
						return;
					}


				}
			}
		}else {
			if (TextUtils.isEmpty(view_ip)) {
				Toast.makeText(this, R.string.ip_infomation, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isIP(view_ip)) {
				Toast.makeText(this, R.string.ip_error, Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(view_port)) {
				Toast.makeText(this, R.string.port_infomation, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (TextUtils.isEmpty(view_acc)) {
			Toast.makeText(this, getText(R.string.tips_dev_acc), Toast.LENGTH_SHORT).show();
			return;
		}
			// In IP mode the ID field has been cleared, so this comparison only rejects an entry
			// while an ID is in use.
			if (dev_uid.equals(did)) {
				Toast.makeText(this, getText(R.string.not_support_addNativeDid), Toast.LENGTH_SHORT).show();
				return;
			}
		// The wait dialog and its timeout are started before the request is sent, so a fast
		// broadcast reply finds the dialog already showing.
		handler.sendEmptyMessage(SEARCH_PREPARE);
		JSONObject object = new JSONObject();
		try {
			if (ch == null) {
				object.put("ch", "0");
			} else {
				object.put("ch", "" + ch);
			}
			// The nickname is only validated; the request always carries an empty devicename.
			dev_nickname = "";
			object.put("mode", view_mode);
			object.put("operate", "add");
			object.put("uid", dev_uid);
			object.put("proto", view_edts);
			object.put("username", view_acc);
			object.put("password", view_pwd);
			object.put("ipc_address", view_ip + "");
			object.put("port", "" + view_port);
			object.put("devicename", "" + dev_nickname);
			object.put("mac", "");
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(object);
			addChannelByHand(jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private Dialog waitDialog;

	/**
	 * The result does not return from this call; it comes back through the SET_FRONT_DEVICE_LIST
	 * broadcast handled by receiver. A null did only shows a toast, and the wait dialog is left to
	 * time out.
	 */
	private void addChannelByHand(String list) {
		if (did!=null) {
			DevicesOperate.getInstance().setChanelList(did, "all", list);
		}else {
			Toast.makeText(mContext, "did不能为空", Toast.LENGTH_LONG).show();
		}
	}

	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			setTextImage(R.drawable.icon_down);
		}
	};
	/**
	 * Choosing IP or UID also resets the protocol label and list to the matching choices and
	 * clears the fields of the mode being left.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mSpinerPopWindow.dismiss();
			mode.setText(data_list.get(position));
			if (mode.getText().toString().trim().equals("IP")) {
				ipMode = true;
				// The ID field is cleared before lockUnlock(true) installs the filter that blocks
				// its edits; setText passes through the filters too, so clearing it afterwards
				// would not take effect.
				edtUID.setText("");
				lockUnlock(ipMode);
				edts_list.clear();
				edts_list.add("P6S");
				edts.setText("P6S");
			} else if (mode.getText().toString().trim().equals("UID")) {
				ipMode = false;
				// IP and port are cleared while they still accept input, because lockUnlock(false)
				// then makes them reject edits.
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
	 * Each popup is sized to the width of its anchor label and shown below it; the arrow turns up
	 * here and back down in the dismiss listeners.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.mode:
					mSpinerPopWindow.setWidth(mode.getWidth());
					mSpinerPopWindow.showAsDropDown(mode);
					setTextImage(R.drawable.icon_up);
					break;
				case R.id.edts:
					mSpinerPopWindow_edts.setWidth(edts.getWidth());
					mSpinerPopWindow_edts.showAsDropDown(edts);
					setTextImage_edts(R.drawable.icon_up);
					break;
			}
		}
	};
	/**
	 * TUTK and ZWP2P enable ID entry and change the label to UID or DID. P6S switches to IP
	 * and port entry and clears the ID. The mode follows.
	 */
	private AdapterView.OnItemClickListener itemClickListener_edts = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			mSpinerPopWindow_edts.dismiss();
			edts.setText(edts_list.get(position));
			if (edts.getText().toString().trim().equals("TUTK")||edts.getText().toString().trim().equals("ZWP2P")) {
				ipMode = false;
				mode.setText("UID");
				lockUnlock(ipMode);
					if (edts.getText().toString().trim().equals("TUTK")){
						textViewtxtDID.setText(getString(R.string.txtUID));
					}else if ((edts.getText().toString().trim().equals("ZWP2P"))){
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
	private PopupWindow.OnDismissListener dismissListener_edts = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			setTextImage_edts(R.drawable.icon_down);
		}
	};


	/**
	 * setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to its
	 * minimum size first.
	 */
	private void setTextImage(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mode.setCompoundDrawables(null, null, drawable, null);
	}

	private void setTextImage_edts(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		edts.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Switches the form between the ID fields and the IP fields by enabling, hiding and filtering
	 * them. Filters apply to setText as well as to typing, so callers must set any text while a
	 * field still accepts it.
	 */
	private void lockUnlock(boolean ipMode) {
		if (ipMode) {
			edtUID.setFilters(new InputFilter[]{new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end,
										   Spanned dest, int dstart, int dend) {
					// This filter blocks every edit: typed text becomes "", and a deletion (empty
					// source) returns the replaced span of dest, putting the removed text back.
					if (source.length() < 1)
						return dest.subSequence(dstart, dend);
					return "";
				}

			}});
			edtIP.setFilters(new InputFilter[]{new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end,
										   Spanned dest, int dstart, int dend) {
					// Returning null accepts the edit unchanged.
					return null;
				}

			}});
			edtPort.setFilters(new InputFilter[]{new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end,
										   Spanned dest, int dstart, int dend) {
					return null;
				}

			}});
			edtUID.setEnabled(false);
			edtIP.setEnabled(true);
			edtPort.setEnabled(true);
			liner_uid.setVisibility(View.GONE);
			liner_ip.setVisibility(View.VISIBLE);
			// The port filter was changed to accept input just above, so this default can be
			// written; in ID mode the same call would be blocked.
			edtPort.setText("6060");

		} else {
			edtUID.setFilters(new InputFilter[]{new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end,
										   Spanned dest, int dstart, int dend) {
					return null;
				}

			}});
			edtIP.setFilters(new InputFilter[]{new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end,
										   Spanned dest, int dstart, int dend) {
					if (source.length() < 1)
						return dest.subSequence(dstart, dend);
					return "";
				}

			}});
			edtPort.setFilters(new InputFilter[]{new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end,
										   Spanned dest, int dstart, int dend) {
					if (source.length() < 1)
						return dest.subSequence(dstart, dend);
					return "";
				}

			}});

			edtUID.setEnabled(true);
			edtIP.setEnabled(false);
			edtPort.setEnabled(false);
			liner_uid.setVisibility(View.VISIBLE);
			liner_ip.setVisibility(View.GONE);
		}
	}

	/**
	 * SEARCH_PREPARE opens the wait dialog and arms the timeout; SEARCH_FINISHED reports the
	 * timeout if the dialog is still up.
	 */
	private static final int SEARCH_PREPARE = 100;
	private static final int SEARCH_FINISHED = 120;
	/**
	 * Action broadcast through the application after a successful add.
	 */
	private String RET_SET_CODEC_CFG_SUCCESS = "AddChannalByHandActivity_RET_SET_CODEC_CFG_SUCCESS";

	/**
	 * Handles the reply to setChanelList: the dialog is dismissed first, and then the "result"
	 * string decides the outcome.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent.getAction().equals("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST")) {
				if (waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				String result = intent.getStringExtra("result");
				Log.e("Test_setChannelList",""+result);
				// Only "ok" closes the screen; three known error strings map to toasts, and any
				// other value just dismisses the dialog and leaves the form open for another try.
				if (result.equals("ok")) {
					Intent mIntent = new Intent();
					mIntent.setAction(RET_SET_CODEC_CFG_SUCCESS);
					MyApplication.app.sendBroadcast(mIntent);
					finish();
					Log.e("Test_setChannelList2",""+result);
				} else if (result.equals("auth failure")) {
					Toast.makeText(mContext, R.string.channel_validation_errors, Toast.LENGTH_LONG).show();
				} else if (result.equals("Invalid channel")) {
					Toast.makeText(mContext, R.string.Wrong_channel_number, Toast.LENGTH_LONG).show();
				}else if (result.equals("other error")) {
					Toast.makeText(mContext, R.string.other_error, Toast.LENGTH_LONG).show();
				}


			}
		}
	};

	/**
	 * Runs on the main thread, so dialog and toast calls made here are on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				//打开dialog
				case SEARCH_PREPARE:
					// A timeout still pending from an earlier save is dropped; this save gets its own.
					handler.removeCallbacksAndMessages(null);
					// The dialog is built once and reused for later saves; it cannot be cancelled,
					// so only a reply or the timeout closes it.
					if (waitDialog == null) {
						waitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
						waitDialog.setContentView(R.layout.dialog_layout);
						waitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
						waitDialog.setCancelable(false);
					}
					waitDialog.show();
					// P6S gets a 10-second timeout and the other protocols 5 seconds; the timeout
					// sends SEARCH_FINISHED only if no reply has already dismissed the dialog.
					if (edts.getText().toString().equals("P6S")) {
						Log.e("Test_P6S",""+edts.getText().toString());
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
				// The isShowing check keeps a late timeout from toasting after a reply has already
				// closed the dialog.
				case SEARCH_FINISHED:
					if (waitDialog.isShowing()) {
						Toast.makeText(mContext, R.string.channel_request_timeout, Toast.LENGTH_LONG).show();
						waitDialog.dismiss();
					}
					break;

			}
		}
	};

	/**
	 * The receiver listens only for the SET_FRONT_DEVICE_LIST action, and the flag records that it
	 * is registered.
	 */
	public void regFilter(){
		isRegFilter=true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST");
		registerReceiver(receiver, filter);

	}
	/**
	 * The flag is reset before unregistering, so the receiver is unregistered at most once.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(isRegFilter){
			isRegFilter=false;
			unregisterReceiver(receiver);
		}
	}
	/**
	 * Accepts a dotted IPv4 address from 7 to 15 characters long. The regex requires a first octet
	 * of 1 to 255, and the split-and-parse step checks every part.
	 */
	public boolean isIP(String addr) { 
	       if(addr.length() < 7 || addr.length() > 15 || "".equals(addr)) { 
	           return false; 
	       } 
	      /**
	       * 判断IP格式和范围
           */ 
	       String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}"; 
	       
	       Pattern pat = Pattern.compile(rexp); 
	       
	       Matcher mat = pat.matcher(addr); 
	       
	       boolean ipAddress = mat.find(); 

			if(ipAddress){

				String[] ips = addr.split("\\.");

				if(ips.length != 4){
					return false;
				}

				try{
					for(String ip : ips){
						// A non-numeric part such as "a1" makes parseInt throw, and the catch
						// returns false.
						if(Integer.parseInt(ip) < 0 || Integer.parseInt(ip) > 255){
							return false;
						}
					}
				}catch (Exception e){
					return false;
				}
				return true;
			}else{
				return false;
			}
	 
   } 
	
}
