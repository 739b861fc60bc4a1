/*
 * Collects a camera UID, nickname, viewing account and password from a form, validates them, and
 * saves a new device. The save button runs goBack, which checks the fields in a fixed order and
 * stops at the first failure with a toast. On success it writes the device to the database, adds
 * the same device to the shared FList, and returns the upper-cased UID under "DID" as the activity
 * result before finishing.
 */
package com.ralrino.p2pcms.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.ralrino.p2pcms.database.DatabaseManager;
import com.ralrino.p2pcms.model.DeviceInfo;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.ToastUtil;
import com.zcloud.p2pviewcam.R;

public class DeviceAddActivity extends BaseActivity implements   View.OnClickListener {

    private ImageView backBtn;
    private EditText edtUID,edtUserName, edtSecurityCode,edtName ;
    private ImageView keepBtn;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_device);
    }

    @Override
    public void setUpView() {
        backBtn=(ImageView)findViewById(R.id.iv_left_back);
        keepBtn=(ImageView) findViewById(R.id.iv_right_back);
        TextView mTitle = (TextView) findViewById(R.id.tv_top_title);

        //local device
        edtUID = (EditText) findViewById(R.id.edtUID);
        edtUserName = (EditText) findViewById(R.id.edtUserName);
        edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
        edtName = (EditText) findViewById(R.id.edtNickName);

        //top
        backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        keepBtn.setBackgroundResource(R.drawable.device_storage_selector);
        mTitle.setText(getString(R.string.dialog_AddCamera));

        // A caller may pass a UID under the "DID" extra; it only prefills the UID field, which the
        // user can still edit before saving.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle && bundle.containsKey("DID")) {
            String uid = (String) bundle.get("DID");
            edtUID.setText(uid);
        }
    }

    @Override
    public void setUpListeners() {
        backBtn.setOnClickListener(this);
        keepBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored whenever isFastDoubleClick returns true, so neither button acts on
        // such a tap.
        if(!DoubleClickAble.isFastDoubleClick())
            switch (v.getId()){
                case R.id.iv_left_back:
                    finish();
                    break;
                case R.id.iv_right_back:
                    goBack();
                    break;
                default:
                    break;
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("DefaultLocale")
    private void goBack() {
        // The nickname is not trimmed, so leading or trailing spaces count toward the 20-character
        // limit and are stored; the other three fields are trimmed.
        String dev_nickname = edtName.getText().toString();
        String dev_uid = edtUID.getText().toString().trim();
        String view_acc = edtUserName.getText().toString().trim();
        String view_pwd = edtSecurityCode.getText().toString().trim();
        int event_notification = 3;
        int camera_channel = 0;

        if (TextUtils.isEmpty(dev_uid)) {
            ToastUtil.showToast(this, getString(R.string.tips_dev_uid));
        } else if (TextUtils.isEmpty(dev_nickname)) {
            ToastUtil.showToast(this, getString(R.string.tips_camera_name));
        } else if (dev_nickname.length() > 20) {
            ToastUtil.showToast(this, getString(R.string.tips_name_length));
        } else if (dev_uid.length() != 20 && dev_uid.length() != 17 && dev_uid.length() != 19) {
            ToastUtil.showToast(this, getString(R.string.tips_dev_uid_character));
        } else if (!TextUtils.isEmpty(view_acc)) {

            boolean duplicated = false;
            // The duplicate check ignores case, so "abc…" matches a stored "ABC…"; it scans the
            // in-memory FList, not the database.
            for (DeviceInfo camera : FList.getInstance().list()) {
                if (dev_uid.equalsIgnoreCase(camera.getDid())) {
                    duplicated = true;

                    break;
                }
            }
            if (duplicated) {
                ToastUtil.showToast(this, getString(R.string.tips_add_camera_duplicated));

                return;
            }
            // Upper-casing comes after the duplicate check, so the stored UID and the returned DID
            // are both upper case.
            dev_uid = dev_uid.toUpperCase();

             long db_id=
             new DatabaseManager(DeviceAddActivity.this).addDevice(dev_nickname, dev_uid, "", "", view_acc, view_pwd, event_notification, camera_channel);
             ToastUtil.showToast(DeviceAddActivity.this, getString(R.string.tips_add_camera_ok));
             DeviceInfo deviceinfo= new DeviceInfo(db_id,dev_nickname, dev_uid,  view_acc,  view_pwd, 0,  event_notification ,  camera_channel);
             FList.getInstance().add(deviceinfo);
             Intent intent = new Intent();
             intent.putExtra("DID", dev_uid);
            setResult(RESULT_OK, intent);
             finish();

     } else {
            ToastUtil.showToast(this, getString(R.string.tips_dev_acc));
        }
    }
}
