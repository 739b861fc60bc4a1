/*
 * Adds one fixed text header row in the constructor, so it is in place before any adapter is set.
 * The public methods change only the header's visibility and text. The remaining setters accept
 * their arguments and keep nothing.
 */
package com.ralrino.p2pcms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose first row is the pull-refresh header (it shows the last refresh time), so
 * the adapter's rows start at position 1. The only screen using it turns pulling off, so the
 * pull gestures themselves are not built here.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;

    /**
     * Only the layout-inflation constructor exists, so this view is created from XML.
     */
    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // isSelectable false keeps the header from being clicked or selected as an item.
        addHeaderView(header, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        // GONE rather than INVISIBLE, so a hidden header takes no space, while positions still
        // count it.
        header.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Loading more is a pull gesture too: not built, like pulling to refresh. */
    public void setPullLoadEnable(boolean enable) {
    }

    public void setAutoLoadEnable(boolean enable) {
    }

    /** Nothing calls the listener while the pull gestures are not built. */
    public void setXListViewListener(IXListViewListener listener) {
    }

    public void setRefreshTime(String time) {
        header.setText(time);
    }
}
