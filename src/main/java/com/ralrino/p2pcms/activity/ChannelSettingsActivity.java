/*
 * Receives view clicks, drops fast repeated clicks through DoubleClickAble, then checks whether
 * the back button was clicked; neither branch runs any further code.
 */
package com.ralrino.p2pcms.activity;

import android.app.Activity;
import android.view.View;

import com.ralrino.p2pcms.util.DoubleClickAble;
import com.zcloud.p2pviewcam.R;

public class ChannelSettingsActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) return;
        final int id = v.getId();
        if (id == R.id.iv_left_back) {
        } else {
        }

    }

}
