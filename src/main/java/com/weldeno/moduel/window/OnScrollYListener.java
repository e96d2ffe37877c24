package com.weldeno.moduel.window;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public abstract class OnScrollYListener
implements AbsListView.OnScrollListener {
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
        if (visibleItemCount <= 0 || this.listView.getChildCount() == 0) {
            return;
        }
        int divider = this.listView.getDividerHeight();
        for (int i = 0; i < this.listView.getChildCount(); ++i) {
            View child = this.listView.getChildAt(i);
            this.itemHeights.put(firstVisibleItem + i, child.getHeight() + divider);
        }
        View first = this.listView.getChildAt(0);
        int scrolledY = this.listView.getPaddingTop() - first.getTop();
        for (int position = 0; position < firstVisibleItem; ++position) {
            scrolledY += this.itemHeights.get(position, first.getHeight() + divider);
        }
        if (scrolledY != this.lastScrollY) {
            this.lastScrollY = scrolledY;
            this.onScrollY(scrolledY);
        }
    }

    protected abstract void onScrollY(int var1);
}
