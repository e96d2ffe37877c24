package com.weldeno.moduel.window;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Turns a ListView's scroll events into a vertical scroll offset in px. Item heights are
 * remembered as items are seen; items never seen count as high as the first visible one.
 */
public abstract class OnScrollYListener implements AbsListView.OnScrollListener {
    private final ListView listView;
    private final SparseIntArray itemHeights = new SparseIntArray();
    private int lastScrollY = -1;

    public OnScrollYListener(ListView listView) {
        this.listView = listView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount <= 0 || listView.getChildCount() == 0) {
            return;
        }
        int divider = listView.getDividerHeight();
        for (int i = 0; i < listView.getChildCount(); ++i) {
            View child = listView.getChildAt(i);
            itemHeights.put(firstVisibleItem + i, child.getHeight() + divider);
        }
        View first = listView.getChildAt(0);
        int scrolledY = listView.getPaddingTop() - first.getTop();
        for (int position = 0; position < firstVisibleItem; ++position) {
            scrolledY += itemHeights.get(position, first.getHeight() + divider);
        }
        // Only changes are reported.
        if (scrolledY != lastScrollY) {
            lastScrollY = scrolledY;
            onScrollY(scrolledY);
        }
    }

    protected abstract void onScrollY(int scrolledY);
}
