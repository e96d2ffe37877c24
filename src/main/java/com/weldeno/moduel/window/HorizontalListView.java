/*
 * Shows adapter items side by side in a row that scrolls sideways, creating views only for the
 * items that overlap the visible width. Gestures and scrollTo change the offset nextX, either
 * directly on a drag or through the Scroller on a fling, and then ask for a layout. onLayout reads
 * the scroller, and layoutItems rebuilds the children for that offset, measuring widths on demand,
 * caching them in itemWidths and reusing views from recycledViews. maxX becomes known once a pass
 * reaches the last item, and from then on it bounds every offset. Data changes clear the cached
 * widths and make the next pass rebind its views.
 */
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

/**
 * A horizontally scrolling list (the tab row of the portrait window). It lays out only the
 * visible items, recycles the others, scrolls and flings with a Scroller, and reports taps as
 * item clicks.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Adapter position of the leftmost child; child i shows position firstPosition + i.
     */
    private int firstPosition;
    /** Current scroll offset in px, kept between 0 and maxX. */
    private int nextX;
    /** Largest scroll offset; unknown (Integer.MAX_VALUE) until the last item has been laid out. */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Width per position, measured at the current inner height; cleared when the data or the view
     * size changes.
     */
    private final SparseIntArray itemWidths = new SparseIntArray();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Detached views handed back to the adapter as convertView.
     */
    private final LinkedList<View> recycledViews = new LinkedList<View>();
    /**
     * Makes the next layoutItems rebind even the views that are still shown.
     */
    private boolean dataChanged;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * onChanged keeps the scroll offset but drops widths and maxX; onInvalidated also goes back to
     * the start.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            itemWidths.clear();
            maxX = Integer.MAX_VALUE;
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            reset();
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
        requestLayout();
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
        return firstPosition;
    }

    /**
     * Scrolls smoothly to the offset x, clamped to the scrollable range.
     */
    public void scrollTo(int x) {
        // Until maxX is known it is Integer.MAX_VALUE, so only negative targets are clamped:
        // scrollTo(-50) scrolls to 0.
        int target = Math.max(0, Math.min(x, maxX));
        scroller.forceFinished(true);
        // onLayout advances the scroll and asks for another pass until it finishes.
        scroller.startScroll(nextX, 0, target - nextX, 0);
        requestLayout();
    }

    private void reset() {
        firstPosition = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        itemWidths.clear();
        scroller.forceFinished(true);
        // Views from the old data are dropped, not recycled, so none of them is handed to the
        // adapter again.
        removeAllViewsInLayout();
        recycledViews.clear();
    }

    /**
     * Without an exact height, the view is as tall as its first item plus padding (capped by an
     * at-most height).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != View.MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Borrows a recycled view to measure item 0 and puts it back afterwards.
            View child = adapter.getView(0, recycledViews.poll(), this);
            measureItem(child, View.MeasureSpec.getSize(heightMeasureSpec), heightMode);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            recycledViews.offer(child);
            if (heightMode == View.MeasureSpec.AT_MOST) {
                // An item 48 px tall with 8 px of padding gives 56, cut to 50 under an at-most
                // height of 50.
                height = Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    private void measureItem(View child, int availableHeight, int heightMode) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // A positive fixed width is measured exactly; wrap or match width is left unbounded, so
        // the item takes its natural width.
        int childWidthSpec = params != null && params.width > 0
                ? View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int childHeightSpec;
        if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        } else if (params != null && params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.AT_MOST);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private int childHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Gets the item's view from the adapter, measures it and remembers its width.
     */
    private View obtainItem(int position, View convertView) {
        View child = adapter.getView(position, convertView, this);
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Always measured against the view's current inner height, whatever the parent's mode.
        measureItem(child, childHeight(), View.MeasureSpec.EXACTLY);
        itemWidths.put(position, child.getMeasuredWidth());
        return child;
    }

    private int getItemWidth(int position) {
        // -1 means the width has not been measured yet.
        int width = itemWidths.get(position, -1);
        if (width < 0) {
            // Measuring an unseen width costs a getView call; the view goes back to the recycler.
            View child = obtainItem(position, recycledViews.poll());
            width = child.getMeasuredWidth();
            recycledViews.offer(child);
        }
        return width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // After a size change the cached widths were measured at the old height, so they and the
        // shown views are redone.
        if (changed) {
            itemWidths.clear();
            dataChanged = true;
        }
        // True while a fling or scrollTo is running; it also moves the animation forward.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        layoutItems();
        // maxX may only have become known in this pass; lay out again within it.
        if (nextX > maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
            layoutItems();
        }
        if (!scroller.isFinished()) {
            // Asks for another layout pass after this one ends, which keeps the animation moving
            // until the scroller finishes.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * Lays out the items visible at nextX. Views already shown are kept unless the data changed;
     * the rest go to the recycler.
     */
    private void layoutItems() {
        // Clamps drags past either end; forcing the scroller to finish stops a fling there.
        if (nextX < 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX > maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        // Old children are keyed by position so an item still on screen can keep its view.
        SparseArray<View> oldViews = new SparseArray<View>();
        for (int i = 0; i < getChildCount(); ++i) {
            oldViews.put(firstPosition + i, getChildAt(i));
        }
        removeAllViewsInLayout();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = adapter.getCount();
        int x = 0;
        firstPosition = 0;
        boolean first = true;
        int position;
        // Walks from position 0, adding up widths, until the right edge is passed. With items 100
        // wide, an inner width of 250 and nextX 150, item 0 is skipped, items 1 to 3 are placed at
        // -50, 50 and 150, and the loop stops at x = 400.
        for (position = 0; position < count && x < nextX + width; ++position) {
            int itemWidth = getItemWidth(position);
            // Only items that end past the left edge are shown; earlier ones are still measured
            // and cached.
            if (x + itemWidth > nextX) {
                View child = oldViews.get(position);
                // A kept view is reused without asking the adapter; after a data change it is
                // passed back to the adapter as convertView.
                if (child != null && !dataChanged) {
                    oldViews.remove(position);
                } else {
                    View convertView = child;
                    if (convertView != null) {
                        oldViews.remove(position);
                    } else {
                        convertView = recycledViews.poll();
                    }
                    child = obtainItem(position, convertView);
                }
                addViewInLayout(child, -1, child.getLayoutParams(), true);
                int childLeft = getPaddingLeft() + x - nextX;
                child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
                if (first) {
                    firstPosition = position;
                    first = false;
                }
            }
            x += itemWidth;
        }
        dataChanged = false;
        // Only a pass that reached the end knows the total width: five items of 100 in 250 px give
        // maxX 250, and an empty adapter gives 0.
        if (position >= count) {
            maxX = Math.max(0, x - width);
        }
        // Old views not placed again go to the recycler.
        for (int i = 0; i < oldViews.size(); ++i) {
            recycledViews.offer(oldViews.valueAt(i));
        }
    }

    /**
     * Takes the touch once it moves more horizontally than vertically beyond the touch slop, and
     * then keeps the parent from taking it back.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // The detector sees the down here, because onTouchEvent does not receive it when a
                // child takes the touch.
                gestureDetector.onTouchEvent(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Counts as a drag once the finger has moved sideways more than the touch slop and
                // more than it has moved up or down.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    disallowParentIntercept();
                }
                break;
            }
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The same drag test, for gestures that no child took and that reach this view directly.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && Math.abs(event.getX() - downX) > touchSlop && Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
            dragging = true;
            disallowParentIntercept();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        }
        gestureDetector.onTouchEvent(event);
        // Takes every event while enabled so the detector sees whole gestures.
        return true;
    }

    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops a running fling.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because a finger moving right scrolls back toward 0; the
            // fling stays between 0 and maxX.
            scroller.fling(nextX, 0, (int) (-velocityX), 0, 0, maxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, so the offset grows; layoutItems
            // clamps it.
            nextX += (int) distanceX;
            requestLayout();
            return true;
        }

        /**
         * Reports a tap on a child as a click on its item.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Rect rect = new Rect();
            // Hit rects are in this view's coordinates, the same as the tap position.
            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);
                child.getHitRect(rect);
                if (rect.contains((int) e.getX(), (int) e.getY())) {
                    int position = firstPosition + i;
                    // Guards against a child whose position is no longer in the adapter after the
                    // data shrank.
                    if (position < adapter.getCount()) {
                        performItemClick(child, position, adapter.getItemId(position));
                    }
                    break;
                }
            }
            return true;
        }
    }
}
