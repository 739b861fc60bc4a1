/*
 * Offers four ways to add a device channel (manual entry, camera QR scan, LAN search, and reading
 * a QR code from a picked image) and opens a child screen for each with startActivityForResult.
 * The channel "ch", the "did" and a serializable "list" come from the launching intent and are
 * passed on to those screens. Results return through onActivityResult, where a scanned, searched
 * or decoded id goes to goAddEquipment, which opens the manual-add screen with that id as "did".
 * After any menu tap, a broadcast receiver is registered so that a codec-config success broadcast
 * closes this screen, and onDestroy unregisters it.
 */
package com.ralrino.p2pcms.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralrino.p2pcms.model.ChannalInfo;
import com.ralrino.p2pcms.scan.CaptureActivity;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.RGBLuminanceSource;
import com.ralrino.p2pcms.util.ToastUtil;
import com.ralrino.p2pcms.widget.XListView;
import com.zcloud.p2pviewcam.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for item clicks, long clicks, XListView refresh and view clicks, but
 * only item clicks and the back button do any work.
 */
public class AddChannalActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, XListView.IXListViewListener, View.OnClickListener {
    private Context mContext;
    private Activity mActivity;
    private SearchAdapter searchAdapter;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    private XListView mListView;
    /**
     * Backing data for SearchAdapter. Its order must match imageId and the case numbers in
     * onItemClick, because all three are indexed by the same position.
     */
    public List<String> searchList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Read from the "list" extra and passed unchanged to the LAN search screen. It stays null when
     * the launcher sent no list.
     */
    public List<ChannalInfo> selectList;
    //标记已经注册了广播
    private boolean isRegFilter = false;
    /**
     * Action the receiver listens for. A broadcast with this action finishes the screen.
     */
    private String RET_SET_CODEC_CFG_SUCCESS = "AddChannalByHandActivity_RET_SET_CODEC_CFG_SUCCESS";
    /**
     * Row icons, read as imageId[position] in getView, so this array needs at least as many
     * entries as searchList has (four).
     */
    private int[] imageId = new int[]{R.drawable.add_manual_icon_sel,R.drawable.add_scan_icon_sel,R.drawable.add_network_icon_sel,R.drawable.add_qrcode_icon_sels};
    private String imgPath = null;
    /**
     * Request code for the image chooser. Its result is handled by the image-decoding branch of
     * onActivityResult.
     */
    private static final int CHOOSE_PIC = 0;
    private static final int UPDATE_PULL_DOWN = 0x2716;
    private static final int REQUEST_CODE_MANUALLY_ADD_DEV = 1000;
    private static final int REQUEST_CODE_QUCODE_ADD_DEV = 1002;
    private static final int REQUEST_CODE_LAN_SEARCH_DEV = 1003;
    private static final int REQUEST_CODE_LAN_SEARCH_XVR = 1004;
    /**
     * Only a result for this request code, paired with the manual-add screen's own result code,
     * makes onActivityResult close this screen.
     */
    private static final int REQUEST_CODE_CAMERA_ADD_BY_HAND = 0x2712;
    /**
     * Channel and device id from the launching intent. When ch is null, child intents are sent
     * with no extras at all, even if did is set.
     */
    private String ch;
    private String did;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channal);
        // initList must run first so searchList is filled before initView creates the adapter and
        // initDatas attaches it to the list.
        initList();
        initView();
        initDatas();
    }
    private void initList(){
        // Labels in menu order: manual, scan, LAN search, image import.
        String[] infos = {getString(R.string.btnManualAdd), getString(R.string.btnScan),
                getString(R.string.btnSearch), getString(R.string.btnSearchByImage),};
        for (String info:infos) {
            searchList.add(info);
        }
    }
    private void initView() {
        mListView = (XListView) findViewById(R.id.lv_cha_manager);
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mContext = AddChannalActivity.this;
        searchAdapter = new SearchAdapter(mContext);
        mActivity = AddChannalActivity.this;
    }

    private void initDatas() {
        mTitle.setText(R.string.search_equipment);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.device_add_selector);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setXListViewListener(this);
        // Sets the list's refresh-time label to the current time, even though pull refresh and
        // load are disabled above.
        mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date()));
        mListView.setAdapter(searchAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.INVISIBLE);
        if(getIntent()!=null){
            //获取通道号
            ch = getIntent().getStringExtra("ch");
            did = getIntent().getStringExtra("did");
            selectList = (List<ChannalInfo>) getIntent().getSerializableExtra("list");
            if(selectList!=null){
                // Debug log of the first selected entry's channel and UID.
                Log.e("Test_selectList",selectList.get(0).getCh()+" "+selectList.get(0).getUID());
            }
        }
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are offset by one: position 0 does nothing and position 1 is the first
        // searchList entry. For example, tapping position 3 gives case 2, the LAN search.
        if (position == 0) {
            return;
        } else {
            switch (position - 1) {
                case 0: {
                    Intent intent = new Intent(mContext, AddChannalByHandActivity.class);
                    //绑定选中的通道号
                    if(ch!=null){
                        Bundle bundle = new Bundle();
                        bundle.putString("ch",ch);
                        bundle.putString("mydid",did);
                        intent.putExtras(bundle);
                    }
                    startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD_BY_HAND);
                    break;
                }
                case 1: {// 二维码扫描添加
                        Intent qrcodeIntent = new Intent(mActivity, CaptureActivity.class);
                        // The literal 300 is the request code that the QR-scan branch of
                        // onActivityResult checks for.
                        startActivityForResult(qrcodeIntent,300);
                        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                }
                case 2:
                    // 局域网搜索
                    Intent intent = new Intent(mContext,DeviceLanSearchActivity.class);
                    // Casts to Serializable so the list can travel as an intent extra. A null list
                    // is passed as a null extra.
                    intent.putExtra("list",(Serializable)selectList);
                    startActivityForResult(intent,REQUEST_CODE_LAN_SEARCH_DEV);
                    mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                case 3:
                    // 二维码(图片)导入
                    Intent pickIntent = new Intent();
                    /* 开启Pictures画面Type设定为image */
                    pickIntent.setAction(Intent.ACTION_PICK);
                    pickIntent.setType("image/*");
                    /* 使用Intent.createChooser打开外部Activity */
                    Intent chooser = Intent.createChooser(pickIntent, "选择二维码图片");
                    // The image branch of onActivityResult checks only this request code and
                    // whether data is non-null. It does not look at resultCode.
                    startActivityForResult(chooser, CHOOSE_PIC);
                    mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                default:
                    break;
            }
            // Runs after any of the menu cases, so a codec-config success broadcast that arrives
            // while this activity is alive finishes it. isRegFilter records the registration for
            // onDestroy.
            regFilter();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as a fast double click are ignored.
        if(DoubleClickAble.isFastDoubleClick()){
            return;
        }
        switch(v.getId()){
            case R.id.iv_left_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manual-add screen's RESULT_CODE_CAMERA_ADD_BY_HAND means the channel was added, so
        // this screen closes too.
        if(requestCode == REQUEST_CODE_CAMERA_ADD_BY_HAND&&resultCode == AddChannalByHandActivity.RESULT_CODE_CAMERA_ADD_BY_HAND){
            finish();
        }
        // The scan screen reports success with RESULT_CODE_QR_SCAN and puts the text under "content".
        if(requestCode == 300&&resultCode == CaptureActivity.RESULT_CODE_QR_SCAN){
            if(data!=null){
                String uid = data.getStringExtra("content");
                if(TextUtils.isEmpty(uid)){
                    ToastUtil.showToast(mActivity, getString(R.string.dev_add_failed));
                } else {
                    goAddEquipment(uid);
                }
            }
        }
        //局域网添加
        if(requestCode == REQUEST_CODE_LAN_SEARCH_DEV&&resultCode == Activity.RESULT_OK){
            if(data!=null){
                String uid = data.getStringExtra("DID");
                if(TextUtils.isEmpty(uid)){
                    ToastUtil.showToast(mActivity, getString(R.string.dev_add_failed));
                } else {
                    goAddEquipment(uid);
                }
            }
        }



        //选择图片添加
        if(requestCode == CHOOSE_PIC&&data!=null){
            String[] proj = { MediaStore.Images.Media.DATA };
            // Looks up the file path of the picked image URI through the MediaStore DATA column,
            // because the decoder below reads from a file path.
            Cursor cursor = mActivity.getContentResolver().query(data.getData(), proj, null, null, null);
            // 将光标移至开头
            if (cursor.moveToFirst()) {
                // 根据索引值获取图片路径
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                imgPath = cursor.getString(column_index);
            }
            cursor.close();
            Result ret = parseQRcodeBitmap(imgPath);
            if (ret != null) {
                // In ZXing, Result.toString() returns the decoded text, so the QR payload is used
                // as the device id.
                goAddEquipment(ret.toString());
            } else {
                ToastUtil.showToast(mActivity, getString(R.string.load_two_dimensional_error));
            }
        }
    }
    /**
     * Takes the id as varargs and uses only the first value. An empty or null array simply leaves
     * "did" unset. The id is passed only inside the bundle built when ch is non-null, so with ch
     * null the manual-add screen opens with no extras.
     */
    private void goAddEquipment(String... id){
        Intent intent = new Intent(mActivity,AddChannalByHandActivity.class);
        //绑定选中的通道号
        if(ch!=null){
            Bundle bundle = new Bundle();
            bundle.putString("ch",ch);
            if(id==null||id.length==0){

            } else {
                // The scanned or searched id goes under "did", and this screen's own device id
                // goes under "mydid".
                bundle.putString("did",id[0]);
            }
            bundle.putString("mydid",did);
            intent.putExtras(bundle);
        }
        // Opened with its own request code, unlike the menu's manual entry, which uses
        // REQUEST_CODE_CAMERA_ADD_BY_HAND.
        startActivityForResult(intent,REQUEST_CODE_MANUALLY_ADD_DEV);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    /**
     * Reads searchList from the outer activity directly, so rows reflect that list's contents
     * whenever the list is redrawn.
     */
    private class SearchAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        public SearchAdapter (Context context){
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return searchList == null ? 0 : searchList.size();
        }

        @Override
        public Object getItem(int position) {
            return searchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            String info = searchList.get(position);
            if (convertView == null) {
                // Inflates a new row only when there is no recycled view. Recycled rows reuse the
                // ViewHolder stored in the view's tag, which avoids repeated findViewById calls.
                convertView = mInflater.inflate(R.layout.search_item, null);
                viewHolder = new ViewHolder();
                viewHolder.search = (TextView) convertView.findViewById(R.id.tv_ser_title);
                viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_dev_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (viewHolder != null) {
                viewHolder.search.setText(info);
                // Here position is the adapter position (0 to 3), not the offset click position
                // used in onItemClick.
                viewHolder.mImageView.setImageResource(imageId[position]);
            }
            return convertView;
        }
    }

    private class ViewHolder{
        public TextView search;
        public ImageView mImageView;
    }

    /**
     * Registers the receiver for the codec-config success action and sets the flag checked in
     * onDestroy.
     */
    public void regFilter(){
        isRegFilter = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RET_SET_CODEC_CFG_SUCCESS);
        registerReceiver(receiver, intentFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            // Compares against the same action string used in regFilter.
            if (action.equals(RET_SET_CODEC_CFG_SUCCESS)) {
                Log.e("Test_RET_SET_CODEC", "RET_SET_CODEC_CFG_SUCCESS");
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag guards unregisterReceiver, which throws IllegalArgumentException for a receiver
        // that was never registered.
        if(isRegFilter){
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }

    /**
     * Decodes a QR code from an image file in two passes: first it reads only the image size, then
     * it decodes a downsampled bitmap. It returns null if the file gives no bitmap or holds no
     * readable code.
     */
    private Result parseQRcodeBitmap(String bitmapPath) {

        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        // Decodes the QR payload as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 先获取原大小
        // With inJustDecodeBounds set, this call fills in only outWidth and outHeight and does not
        // return pixels.
        Bitmap scanBitmap = BitmapFactory.decodeFile(bitmapPath, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // Scales the image toward a height of about 400 pixels. For example, a height of 1600
        // gives a sample size of 4. A height of 300 gives 0, which the check below raises to 1
        // (full size).
        int sampleSize = (int) (options.outHeight / (float) 400);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        scanBitmap = BitmapFactory.decodeFile(bitmapPath, options);
        // No file at the path, or none that decodes: no bitmap, reported as the load error too.
        if (scanBitmap == null) {
            return null;
        }

        // Wraps the bitmap's pixels as a ZXing luminance source. HybridBinarizer then turns them
        // into the black-and-white matrix that QRCodeReader scans.
        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();

        Result result = null;
        try {
            // QRCodeReader throws when it finds no code or the code is damaged. Any exception
            // leaves result null, which the caller shows as a load error.
            result = reader.decode(binaryBitmap, hints);
        } catch (Exception e) {
            // 解析失败时返回 null
        }
        return result;
    }
}
