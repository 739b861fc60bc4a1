/*
 * Searches the local network for cameras by two routes and lets the user pick one. ShakeManager
 * replies arrive on the handler as JSON messages, while findTutk calls Camera.SearchLAN directly
 * and posts its results as SEARCH_TUTK. Both routes pass the same filters and are deduplicated by
 * IP in resultMap before being appended to list, which the adapter shows. When a "list" extra is
 * present, selectDid holds its UIDs and already listed UIDs are skipped; otherwise devices FList
 * knows locally are skipped. Tapping a row returns its UID under "DID" as the activity result.
 */
package com.ralrino.p2pcms.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.global.FList;
import com.ralrino.p2pcms.model.ChannalInfo;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.LogManager;
import com.ralrino.p2pcms.util.ToastUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.zcloud.p2pviewcam.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DeviceLanSearchActivity extends BaseActivity implements   View.OnClickListener , AdapterView.OnItemClickListener {
	private static final String TAG = "DeviceLanSearchActivity";
	private Timer timer ;
	/**
	 * Local message codes handled by the same handler as ShakeManager's codes.
	 */
	private static final int SEARCH_PREPARE = 0X0064;
	private static final int SEARCH_FINISHED = 0X0078;
	private static final int SEARCH_TUTK = 0X0096;
	/**
	 * list holds the rows shown, resultMap maps IP to UID for every shown row so repeated replies
	 * are dropped, and tutkList buffers the latest SearchLAN results.
	 */
	private List<SearchResult> list = new ArrayList<>();
	private Map<String, String> resultMap = new HashMap<>();
	private List<SearchResult> tutkList = new ArrayList<>();
	private ListView listView;
	private SearchResultListAdapter resultListAdapter;
	private RelativeLayout scanResultMask ;
	private ProgressBar progressBar;

	/**
	 * Handler is created on the activity's thread, so the timer thread and ShakeManager can post
	 * to it and all view changes happen there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ShakeManager.HANDLE_ID_SEARCH_END:
				LogManager.i(TAG, "HANDLE_ID_SEARCH_END");
				break;
			case ShakeManager.HANDLE_ID_RECEIVE_DEVICE_INFO:
			    // Any device reply ends the progress display at once, even when this reply is then
			    // filtered out.
			    handler.sendEmptyMessage(SEARCH_FINISHED);
				LogManager.i(TAG, "HANDLE_ID_RECEIVE_DEVICE_INFO");
				String str = msg.obj.toString();
				if (!TextUtils.isEmpty(str))
					try {
						JSONObject json = new JSONObject(str);
						String ip = json.getString("ip");
						String did = json.getString("DID");
						if (TextUtils.isEmpty(did) || TextUtils.isEmpty(ip)) {
							break;
						}
						// Results are kept only if characters 1 to 4 of the UID equal "ZWYZ" or
						// "GLSP" ignoring case, or the UID is 20 characters long; for example a
						// 15-character UID whose characters 1 to 4 equal "ZWYZ" is kept, while a
						// 12-character UID with any other prefix is dropped.
						if (null == selectDid) {
							if (!"ZWYZ".equalsIgnoreCase(did.substring(1, 5)) && did.length() != 20
									&& !"GLSP".equalsIgnoreCase(did.substring(1, 5))) {
								break;
							}
							if(FList.getInstance().isLocalDevice(did)) {
								break ;
							}
						}
						// Deduplication is by IP, not UID, so a second reply from an already
						// listed address is dropped even if its UID differs; this also stops one
						// camera found by both routes from appearing twice.
						if (resultMap.containsKey(ip)) {
							break;
						}
						if (selectDid != null){
							if (!"ZWYZ".equalsIgnoreCase(did.substring(1, 5)) && did.length() != 20
									&& !"GLSP".equalsIgnoreCase(did.substring(1, 5))) {
								break;
							}
							if (selectDid.contains(did)) {
								break;
							}
						}
						LogManager.i(TAG, "Add lan search result DID->" + did + ", ip->" + ip);
						scanResultMask.setVisibility(View.GONE);
						// The map is updated together with the list so later replies from this IP
						// hit the containsKey check above.
						resultMap.put(ip, did);
						list.add(new SearchResult(did, ip));
						resultListAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						LogManager.i(TAG, e.getMessage());
					}
				break;
				case SEARCH_TUTK :
					// Uses the same filters as the ShakeManager reply, applied to the results
					// gathered by findTutk: a result that a filter drops is skipped, and the loop
					// goes on with the next one.
					for (SearchResult sl : tutkList) {
						String ip = sl.getIP();
						String did = sl.getUID();
						if (TextUtils.isEmpty(did) || TextUtils.isEmpty(ip)) {
							continue;
						}
						if (null == selectDid) {
							if (!"ZWYZ".equalsIgnoreCase(did.substring(1, 5)) && did.length() != 20
									&& !"GLSP".equalsIgnoreCase(did.substring(1, 5))) {
								continue;
							}
							if(FList.getInstance().isLocalDevice(did)) {
								continue ;
							}
						}
						if (resultMap.containsKey(ip)) {
							continue;
						}
						if (selectDid != null){
							if (!"ZWYZ".equalsIgnoreCase(did.substring(1, 5)) && did.length() != 20
									&& !"GLSP".equalsIgnoreCase(did.substring(1, 5))) {
								continue;
							}
							if (selectDid.contains(did)) {
								continue;
							}
						}
						scanResultMask.setVisibility(View.GONE);
						resultMap.put(ip, did);
						list.add(new SearchResult(did, ip));
					}
					// results added above must always reach the list view
					resultListAdapter.notifyDataSetChanged();
					break ;
				// Starts a scan display: progress on, list hidden, and a 5-second fallback that
				// ends the progress only if no reply has ended it already, matching the 5000 ms
				// search time set on ShakeManager.
				case SEARCH_PREPARE :
					if (scanResultMask.getVisibility() == View.VISIBLE) {
						scanResultMask.setVisibility(View.GONE);
					}
					progressBar.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (progressBar.getVisibility() == View.VISIBLE) {
								handler.sendEmptyMessage(SEARCH_FINISHED);
							}
						}
					}, 5000L);
					break ;
					case SEARCH_FINISHED :
						// Checking visibility first makes repeated SEARCH_FINISHED messages
						// harmless, since only the first one switches the views.
						if(progressBar.getVisibility() == View.VISIBLE){
							progressBar.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						break ;
						// Sent by the timer in startShaking when no result has been listed after 6
						// seconds; it shows the empty-result mask.
						case 9999 :
							if (scanResultMask.getVisibility() == View.GONE) {
								scanResultMask.setVisibility(View.VISIBLE);
							}
							break ;
			}
		}
	};

	private class SearchResult implements Serializable {
		private String UID;

		private String IP;

		/**
		 * Port is set only by the three-argument constructor that findTutk uses; shake replies
		 * leave it 0.
		 */
		public int Port ;

		public SearchResult(String UID, String IP) {
			this.UID = UID;
			this.IP = IP;
		}

		public SearchResult(String UID, String IP, int Port) {
			this.UID = UID;
			this.IP = IP;
			this.Port = Port ;
		}

		public String getUID() {
			return UID;
		}

		public void setUID(String UID) {
			this.UID = UID;
		}

		public String getIP() {
			return IP;
		}

		public void setIP(String IP) {
			this.IP = IP;
		}

	}

	/**
	 * Reads the outer list directly, so notifyDataSetChanged is enough after rows are appended to
	 * it.
	 */
	private class SearchResultListAdapter extends BaseAdapter {
		private final class ViewHolder {
			public TextView uid;
			public TextView ip;
		}
		private Context context;

		public SearchResultListAdapter(Context cxt) {
			this.context = cxt;
		}

		@Override
		public int getCount() {
			// getCount returns 0 when list is null instead of failing.
			return null == list ? 0 : list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			SearchResult camera;
			camera = list.get(i);
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
			// a row is first inflated.
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_search_device_result, null);
				holder = new ViewHolder();
				holder.uid = (TextView) convertView.findViewById(R.id.tv_uid);
				holder.ip = (TextView) convertView.findViewById(R.id.tv_ip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.uid.setText("ID:"+camera.getUID());
			holder.ip.setText("IP:"+camera.getIP());
			return convertView;
		}
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lan_search);
	}

	@Override
	public void setUpView() {
		listView = (ListView)findViewById(R.id.lan_search_listview);
		scanResultMask = (RelativeLayout)findViewById(R.id.rl_scan_result_mask);
		progressBar = (ProgressBar)findViewById(R.id.window_progressbar);

		resultListAdapter = new SearchResultListAdapter(this);
		listView.setAdapter(resultListAdapter);

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off only a toast is shown: the handler is not registered and no search
		// starts.
		if (!wifiManager.isWifiEnabled()) { // 判断wifi是否打开
			Toast.makeShort(this, getString(R.string.tips_wifi_not_connected));
		} else {
			if (null != getIntent()) {
				// selectDid is built only when the "list" extra exists; it keeps the UIDs of the
				// passed entries in order and switches the filters and the click check into their
				// second mode.
				selectList = (List<ChannalInfo>) getIntent().getSerializableExtra("list");
				if (null != selectList ) {
					selectDid = new ArrayList<String>();
					for (int i = 0; i < selectList.size(); i++) {
						String uid = selectList.get(i).getUID() ;
						selectDid.add(uid);
					}
				}
			}
			// The handler is registered before shaking starts so the first replies are not missed.
			ShakeManager.getInstance().setHandler(handler);
			ShakeManager.getInstance().setSearchTime(5 * 1000);
			startShaking();
			findTutk();
		}
	}

	private void startShaking(){
		handler.sendEmptyMessage(SEARCH_PREPARE);
		ShakeManager.getInstance().shaking();
		// One Timer is reused; each call, including each refresh, schedules another one-shot task
		// on it.
		if (timer == null){
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The check runs on the timer thread and only posts code 9999, leaving the view
				// change to the handler.
				if(null != list && list.size() == 0){
					Message msg = new Message();
					msg.what = 9999 ;
					handler.sendMessage(msg);
				}
			}
		} , 6000);
	}

	@Override
	public void setUpListeners() {
		findViewById(R.id.iv_left_back).setOnClickListener(this);
		findViewById(R.id.iv_right_back).setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(!DoubleClickAble.isFastDoubleClick())
			switch (view.getId()){
				case R.id.iv_left_back:
					finish();
					break;
				case R.id.iv_right_back:
					// A rescan does not clear list or resultMap, so earlier rows stay and their
					// IPs are skipped by the filters.
					startShaking();
					findTutk();
					break;
			}
	}

	private void findTutk(){
		// tutkList is cleared first so SEARCH_TUTK only walks the results of this search.
		tutkList.clear();
		st_LanSearchInfo[] arrResp = Camera.SearchLAN();
		// SEARCH_TUTK is posted only when SearchLAN returns at least one entry; an empty or null
		// answer adds nothing.
		if(null != arrResp && arrResp.length > 0){
			for(st_LanSearchInfo resp : arrResp){
				// The UID and IP arrays are turned into strings and trimmed before they are
				// stored.
				tutkList.add(new SearchResult(new String(resp.UID).trim() ,new String(resp.IP).trim(), resp.port));
				Log.e("Test_tutk", "UID:" + new String(resp.UID).trim()  + " IP:" + new String(resp.IP).trim());
			}
			handler.sendEmptyMessage(SEARCH_TUTK);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String str = list.get(position).getUID();

		if (!TextUtils.isEmpty(str)) {
			// The "already exists" check applies only when no "list" extra was passed; with
			// selectDid set, any row with a non-empty UID is returned.
			if (null == selectDid && FList.getInstance().isDeviceInfo(str) != null) {
				ToastUtil.showToast(this,getString(R.string.dev_has_been_exist));
			} else {
				Intent intent = new Intent();
				intent.putExtra("DID", str);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer drops any pending empty-result checks, and setting it to null lets
		// startShaking create a new one.
		if (null != timer){
			timer.cancel();
			timer = null ;
		}
		ShakeManager.getInstance().stopShaking();
	}




	/**
	 * Both stay null when no "list" extra was passed or Wi-Fi was off; the filters and onItemClick
	 * test selectDid for null to pick their mode.
	 */
	public List<ChannalInfo> selectList;
	public List<String> selectDid;

}
