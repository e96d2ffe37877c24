package com.weldeno.moduel.window;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;
import java.util.LinkedList;

public class HorizontalListView
extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int firstPosition;
    private int nextX;
    private int maxX = Integer.MAX_VALUE;
    private final SparseIntArray itemWidths = new SparseIntArray();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final LinkedList<View> recycledViews = new LinkedList();
    private boolean dataChanged;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    private final DataSetObserver dataObserver = new DataSetObserver(){

        @Override
        public void onChanged() {
            HorizontalListView.this.itemWidths.clear();
            HorizontalListView.this.maxX = Integer.MAX_VALUE;
            HorizontalListView.this.dataChanged = true;
            HorizontalListView.this.requestLayout();
            HorizontalListView.this.invalidate();
        }

        @Override
        public void onInvalidated() {
            HorizontalListView.this.reset();
            HorizontalListView.this.requestLayout();
            HorizontalListView.this.invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scroller = new Scroller(context);
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.dataObserver);
        }
        this.adapter = newAdapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(this.dataObserver);
        }
        this.reset();
        this.requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public int getFirstVisiblePosition() {
        return this.firstPosition;
    }

    public void scrollTo(int x) {
        int target = Math.max(0, Math.min(x, this.maxX));
        this.scroller.forceFinished(true);
        this.scroller.startScroll(this.nextX, 0, target - this.nextX, 0);
        this.requestLayout();
    }

    private void reset() {
        this.firstPosition = 0;
        this.nextX = 0;
        this.maxX = Integer.MAX_VALUE;
        this.itemWidths.clear();
        this.scroller.forceFinished(true);
        this.removeAllViewsInLayout();
        this.recycledViews.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != 0x40000000 && this.adapter != null && this.adapter.getCount() > 0) {
            View child = this.adapter.getView(0, this.recycledViews.poll(), this);
            this.measureItem(child, View.MeasureSpec.getSize(heightMeasureSpec), heightMode);
            int height = child.getMeasuredHeight() + this.getPaddingTop() + this.getPaddingBottom();
            this.recycledViews.offer(child);
            if (heightMode == Integer.MIN_VALUE) {
                height = Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec));
            }
            this.setMeasuredDimension(this.getMeasuredWidth(), height);
        }
    }

    private void measureItem(View child, int availableHeight, int heightMode) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int childWidthSpec = params != null && params.width > 0 ? View.MeasureSpec.makeMeasureSpec(params.width, 0x40000000) : View.MeasureSpec.makeMeasureSpec(0, 0);
        int childHeightSpec = heightMode == 0 ? View.MeasureSpec.makeMeasureSpec(0, 0) : (params != null && params.height == -1 ? View.MeasureSpec.makeMeasureSpec(availableHeight, 0x40000000) : View.MeasureSpec.makeMeasureSpec(availableHeight, Integer.MIN_VALUE));
        child.measure(childWidthSpec, childHeightSpec);
    }

    private int childHeight() {
        return this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
    }

    private View obtainItem(int position, View convertView) {
        View child = this.adapter.getView(position, convertView, this);
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
        }
        this.measureItem(child, this.childHeight(), 0x40000000);
        this.itemWidths.put(position, child.getMeasuredWidth());
        return child;
    }

    private int getItemWidth(int position) {
        int width = this.itemWidths.get(position, -1);
        if (width < 0) {
            View child = this.obtainItem(position, this.recycledViews.poll());
            width = child.getMeasuredWidth();
            this.recycledViews.offer(child);
        }
        return width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.adapter == null) {
            return;
        }
        if (changed) {
            this.itemWidths.clear();
            this.dataChanged = true;
        }
        if (this.scroller.computeScrollOffset()) {
            this.nextX = this.scroller.getCurrX();
        }
        this.layoutItems();
        if (this.nextX > this.maxX) {
            this.nextX = this.maxX;
            this.scroller.forceFinished(true);
            this.layoutItems();
        }
        if (!this.scroller.isFinished()) {
            this.post(new Runnable(){

                @Override
                public void run() {
                    HorizontalListView.this.requestLayout();
                }
            });
        }
    }

    private void layoutItems() {
        int position;
        int itemWidth;
        if (this.nextX < 0) {
            this.nextX = 0;
            this.scroller.forceFinished(true);
        }
        if (this.nextX > this.maxX) {
            this.nextX = this.maxX;
            this.scroller.forceFinished(true);
        }
        SparseArray<View> oldViews = new SparseArray<View>();
        for (int i = 0; i < this.getChildCount(); ++i) {
            oldViews.put(this.firstPosition + i, this.getChildAt(i));
        }
        this.removeAllViewsInLayout();
        int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int count = this.adapter.getCount();
        int x = 0;
        this.firstPosition = 0;
        boolean first = true;
        for (position = 0; position < count && x < this.nextX + width; x += itemWidth, ++position) {
            itemWidth = this.getItemWidth(position);
            if (x + itemWidth <= this.nextX) continue;
            View child = (View)oldViews.get(position);
            if (child != null && !this.dataChanged) {
                oldViews.remove(position);
            } else {
                View convertView = child;
                if (convertView != null) {
                    oldViews.remove(position);
                } else {
                    convertView = this.recycledViews.poll();
                }
                child = this.obtainItem(position, convertView);
            }
            this.addViewInLayout(child, -1, child.getLayoutParams(), true);
            int childLeft = this.getPaddingLeft() + x - this.nextX;
            child.layout(childLeft, this.getPaddingTop(), childLeft + child.getMeasuredWidth(), this.getPaddingTop() + child.getMeasuredHeight());
            if (!first) continue;
            this.firstPosition = position;
            first = false;
        }
        this.dataChanged = false;
        if (position >= count) {
            this.maxX = Math.max(0, x - width);
        }
        for (int i = 0; i < oldViews.size(); ++i) {
            this.recycledViews.offer((View)oldViews.valueAt(i));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case 0: {
                this.downX = ev.getX();
                this.downY = ev.getY();
                this.dragging = false;
                this.gestureDetector.onTouchEvent(ev);
                break;
            }
            case 2: {
                if (this.dragging || !(Math.abs(ev.getX() - this.downX) > (float)this.touchSlop) || !(Math.abs(ev.getX() - this.downX) > Math.abs(ev.getY() - this.downY))) break;
                this.dragging = true;
                this.disallowParentIntercept();
                break;
            }
        }
        return this.dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == 2 && !this.dragging && Math.abs(event.getX() - this.downX) > (float)this.touchSlop && Math.abs(event.getX() - this.downX) > Math.abs(event.getY() - this.downY)) {
            this.dragging = true;
            this.disallowParentIntercept();
        }
        if (event.getActionMasked() == 0) {
            this.downX = event.getX();
            this.downY = event.getY();
            this.dragging = false;
        }
        this.gestureDetector.onTouchEvent(event);
        return true;
    }

    private void disallowParentIntercept() {
        ViewParent parent = this.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private class GestureListener
    extends GestureDetector.SimpleOnGestureListener {
        private GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            HorizontalListView.this.scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            HorizontalListView.this.scroller.fling(HorizontalListView.this.nextX, 0, (int)(-velocityX), 0, 0, HorizontalListView.this.maxX, 0, 0);
            HorizontalListView.this.requestLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            HorizontalListView.this.nextX += (int)distanceX;
            HorizontalListView.this.requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Rect rect = new Rect();
            for (int i = 0; i < HorizontalListView.this.getChildCount(); ++i) {
                View child = HorizontalListView.this.getChildAt(i);
                child.getHitRect(rect);
                if (!rect.contains((int)e.getX(), (int)e.getY())) continue;
                int position = HorizontalListView.this.firstPosition + i;
                if (position >= HorizontalListView.this.adapter.getCount()) break;
                HorizontalListView.this.performItemClick(child, position, HorizontalListView.this.adapter.getItemId(position));
                break;
            }
            return true;
        }
    }
}
