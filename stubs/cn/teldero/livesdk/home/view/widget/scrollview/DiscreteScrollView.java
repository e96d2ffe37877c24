// Stand-in for the DiscreteScrollView library that the maker relocated into this package (not
// served by any registry in that form): a RecyclerView with a horizontal or vertical
// LinearLayoutManager that snaps one item at a time to the centre. The first and last items get
// extra space so they can be centred, an optional transformer reshapes items by their distance
// from the centre, and listeners hear which adapter position is centred after each settle, after the
// first layout and after the adapter's data changed.
package cn.teldero.livesdk.home.view.widget.scrollview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import cn.teldero.livesdk.home.view.widget.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Rests on a stock LinearLayoutManager and PagerSnapHelper instead of the library's own layout
 * manager, so the centred position is not held by the layout manager but recomputed from child
 * geometry when scrolling goes idle, and set again after layouts that the data observer or
 * setAdapter flagged.
 */
public class DiscreteScrollView extends RecyclerView {

    private static final int DEFAULT_TRANSITION_MILLIS = 150;

    private final List<OnItemChangedListener> itemChangedListeners = new ArrayList<>();
    private SnapLayoutManager snapLayoutManager;
    private DiscreteScrollItemTransformer itemTransformer;
    private int itemTransitionTimeMillis = DEFAULT_TRANSITION_MILLIS;
    private int offscreenItems;
    private int currentPosition = NO_POSITION;
    private boolean notifyAfterLayout = true;
    private Adapter<?> observedAdapter;

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyAfterLayout = true;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (currentPosition == NO_POSITION) {
                notifyAfterLayout = true;
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyAfterLayout = true;
        }
    };

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        // RecyclerView reads its own styleable from layout attributes, and the plug-in carries no R class of the
        // relocated library; of the layout's view attributes only the id is taken.
        super(context, null, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.id});
            setId(a.getResourceId(0, View.NO_ID));
            a.recycle();
        }
        snapLayoutManager = new SnapLayoutManager(context);
        // Unlike the library, whose DiscreteScrollView throws when any other layout manager is
        // set, this stub leaves setLayoutManager open, while orientation, offscreen items and
        // centring keep reading snapLayoutManager.
        setLayoutManager(snapLayoutManager);
        new TransitionSnapHelper().attachToRecyclerView(this);
        addItemDecoration(new CenterEdgeDecoration());
        setOverScrollMode(OVER_SCROLL_NEVER);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    onSettled();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                applyItemTransform();
            }
        });
    }

    public void setOrientation(DSVOrientation orientation) {
        snapLayoutManager.setOrientation(orientation == DSVOrientation.VERTICAL
                ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        invalidateItemDecorations();
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransform();
    }

    /**
     * Duration of the snap animation to the centred item.
     */
    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = Math.max(1, millis);
    }

    /**
     * Number of items laid out beyond each visible edge, so they are ready before they scroll in.
     */
    public void setOffscreenItems(int items) {
        offscreenItems = Math.max(0, items);
        requestLayout();
    }

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        if (!itemChangedListeners.contains(listener)) {
            itemChangedListeners.add(listener);
        }
    }

    /**
     * Adapter position of the centred item, or NO_POSITION before the first layout with items.
     */
    public int getCurrentItem() {
        // The value changes only when a scroll settles or on a flagged layout, because
        // scrollToPosition is not overridden here; in the library, scrollToPosition sets the
        // current item at once.
        return currentPosition;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        currentPosition = NO_POSITION;
        notifyAfterLayout = true;
        super.setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidateItemDecorations();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyItemTransform();
        if (notifyAfterLayout) {
            notifyAfterLayout = false;
            Adapter<?> adapter = getAdapter();
            int count = adapter != null ? adapter.getItemCount() : 0;
            if (count == 0) {
                currentPosition = NO_POSITION;
                return;
            }
            if (currentPosition == NO_POSITION) {
                currentPosition = 0;
            } else if (currentPosition >= count) {
                currentPosition = count - 1;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    notifyCurrentItemChanged();
                }
            });
        }
    }

    private void onSettled() {
        View snapView = findCenteredView();
        if (snapView == null) {
            return;
        }
        int position = getChildAdapterPosition(snapView);
        if (position != NO_POSITION && position != currentPosition) {
            currentPosition = position;
            notifyCurrentItemChanged();
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyCurrentItemChanged() {
        if (currentPosition == NO_POSITION) {
            return;
        }
        ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
        for (OnItemChangedListener listener : new ArrayList<>(itemChangedListeners)) {
            listener.onCurrentItemChanged(holder, currentPosition);
        }
    }

    private View findCenteredView() {
        View closest = null;
        int best = Integer.MAX_VALUE;
        int center = parentCenter();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(childCenter(child) - center);
            if (distance < best) {
                best = distance;
                closest = child;
            }
        }
        return closest;
    }

    private void applyItemTransform() {
        if (itemTransformer == null) {
            return;
        }
        int center = parentCenter();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = isHorizontal() ? child.getWidth() : child.getHeight();
            float position = size == 0 ? 0f : (childCenter(child) - center) / (float) size;
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
        }
    }

    private boolean isHorizontal() {
        return snapLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    private int parentCenter() {
        return isHorizontal()
                ? getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
                : getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
    }

    private int childCenter(View child) {
        return isHorizontal() ? (child.getLeft() + child.getRight()) / 2 : (child.getTop() + child.getBottom()) / 2;
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        /**
         * @param viewHolder holder of the centred item when it is laid out, otherwise null
         */
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    /**
     * Linear layout that also lays out offscreenItems items beyond each edge.
     */
    private class SnapLayoutManager extends LinearLayoutManager {

        SnapLayoutManager(Context context) {
            super(context, HORIZONTAL, false);
        }

        @Override
        protected int getExtraLayoutSpace(State state) {
            if (offscreenItems == 0 || getChildCount() == 0) {
                return super.getExtraLayoutSpace(state);
            }
            View first = getChildAt(0);
            int itemSize = getOrientation() == HORIZONTAL ? first.getWidth() : first.getHeight();
            return offscreenItems * itemSize;
        }
    }

    /**
     * One item per fling, animated over itemTransitionTimeMillis.
     */
    private class TransitionSnapHelper extends PagerSnapHelper {

        @Override
        protected LinearSmoothScroller createSnapScroller(final LayoutManager layoutManager) {
            if (!(layoutManager instanceof SmoothScroller.ScrollVectorProvider)) {
                return null;
            }
            return new LinearSmoothScroller(getContext()) {
                @Override
                protected void onTargetFound(View targetView, State state, Action action) {
                    int[] distance = calculateDistanceToFinalSnap(layoutManager, targetView);
                    if (distance == null) {
                        return;
                    }
                    action.update(distance[0], distance[1], itemTransitionTimeMillis,
                            new DecelerateInterpolator());
                }
            };
        }
    }

    /**
     * Space before the first and after the last item, so both can reach the centre.
     */
    private class CenterEdgeDecoration extends ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull State state) {
            int position = parent.getChildAdapterPosition(view);
            int count = state.getItemCount();
            if (position == NO_POSITION || count == 0) {
                return;
            }
            boolean horizontal = isHorizontal();
            int parentSize = horizontal ? snapLayoutManager.getWidth() : snapLayoutManager.getHeight();
            if (parentSize <= 0) {
                return;
            }
            int edge = Math.max(0, (parentSize - itemSize(view, horizontal, parent)) / 2);
            if (position == 0) {
                if (horizontal) outRect.left = edge; else outRect.top = edge;
            }
            if (position == count - 1) {
                if (horizontal) outRect.right = edge; else outRect.bottom = edge;
            }
        }

        private int itemSize(View view, boolean horizontal, RecyclerView parent) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int declared = lp == null ? 0 : (horizontal ? lp.width : lp.height);
            if (declared > 0) {
                return declared;
            }
            int w = MeasureSpec.makeMeasureSpec(Math.max(0, snapLayoutManager.getWidth()), MeasureSpec.AT_MOST);
            int h = MeasureSpec.makeMeasureSpec(Math.max(0, snapLayoutManager.getHeight()), MeasureSpec.AT_MOST);
            view.measure(w, h);
            return horizontal ? view.getMeasuredWidth() : view.getMeasuredHeight();
        }
    }
}
