/*
 * Shows a list as a popup under an anchor view, each item drawn with the platform's one-line
 * layout from its toString text. The adapter wraps the caller's list itself, so screens edit that
 * list and the next show picks up the changes.
 */
package com.ralrino.p2pcms.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/** A drop-down listing the items; a tap on one calls the listener with its position. */
public class SpinerPopWindow<T> extends PopupWindow {

    private final ArrayAdapter<T> adapter;

    public SpinerPopWindow(Context context, List<T> list, AdapterView.OnItemClickListener clickListener) {
        super(context);
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<T>(context, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(clickListener);
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Being focusable and touchable outside, with a background set, lets a tap outside or the
        // back key dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** Shows the list as it is now: the screens change it between shows. */
    @Override
    public void showAsDropDown(View anchor) {
        // The adapter is not told of edits as they happen, so it is told here before each show.
        adapter.notifyDataSetChanged();
        super.showAsDropDown(anchor);
    }
}
