// Stand-in for the relocated DiscreteScrollView library (not served by any registry): a small working replacement on RecyclerView.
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
import cn.teldero.livesdk.home.view.widget.scrollview.DSVOrientation;
import cn.teldero.livesdk.home.view.widget.transform.DiscreteScrollItemTransformer;
import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView
extends RecyclerView {
    private static final int DEFAULT_TRANSITION_MILLIS = 150;
    private final List<OnItemChangedListener> itemChangedListeners = new ArrayList<OnItemChangedListener>();
    private SnapLayoutManager snapLayoutManager;
    private DiscreteScrollItemTransformer itemTransformer;
    private int itemTransitionTimeMillis = 150;
    private int offscreenItems;
    private int currentPosition = -1;
    private boolean notifyAfterLayout = true;
    private RecyclerView.Adapter<?> observedAdapter;
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver(){

        @Override
        public void onChanged() {
            DiscreteScrollView.this.notifyAfterLayout = true;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (DiscreteScrollView.this.currentPosition == -1) {
                DiscreteScrollView.this.notifyAfterLayout = true;
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            DiscreteScrollView.this.notifyAfterLayout = true;
        }
    };

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, null, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{0x10100D0});
            this.setId(a.getResourceId(0, -1));
            a.recycle();
        }
        this.snapLayoutManager = new SnapLayoutManager(context);
        this.setLayoutManager(this.snapLayoutManager);
        new TransitionSnapHelper().attachToRecyclerView(this);
        this.addItemDecoration(new CenterEdgeDecoration());
        this.setOverScrollMode(2);
        this.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == 0) {
                    DiscreteScrollView.this.onSettled();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                DiscreteScrollView.this.applyItemTransform();
            }
        });
    }

    public void setOrientation(DSVOrientation orientation) {
        this.snapLayoutManager.setOrientation(orientation == DSVOrientation.VERTICAL ? 1 : 0);
        this.invalidateItemDecorations();
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.itemTransformer = transformer;
        this.applyItemTransform();
    }

    public void setItemTransitionTimeMillis(int millis) {
        this.itemTransitionTimeMillis = Math.max(1, millis);
    }

    public void setOffscreenItems(int items) {
        this.offscreenItems = Math.max(0, items);
        this.requestLayout();
    }

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        if (!this.itemChangedListeners.contains(listener)) {
            this.itemChangedListeners.add(listener);
        }
    }

    public int getCurrentItem() {
        return this.currentPosition;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.observedAdapter != null) {
            this.observedAdapter.unregisterAdapterDataObserver(this.dataObserver);
        }
        this.observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(this.dataObserver);
        }
        this.currentPosition = -1;
        this.notifyAfterLayout = true;
        super.setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.invalidateItemDecorations();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.applyItemTransform();
        if (this.notifyAfterLayout) {
            int count;
            this.notifyAfterLayout = false;
            RecyclerView.Adapter adapter = this.getAdapter();
            int n = count = adapter != null ? adapter.getItemCount() : 0;
            if (count == 0) {
                this.currentPosition = -1;
                return;
            }
            if (this.currentPosition == -1) {
                this.currentPosition = 0;
            } else if (this.currentPosition >= count) {
                this.currentPosition = count - 1;
            }
            this.post(new Runnable(){

                @Override
                public void run() {
                    DiscreteScrollView.this.notifyCurrentItemChanged();
                }
            });
        }
    }

    private void onSettled() {
        View snapView = this.findCenteredView();
        if (snapView == null) {
            return;
        }
        int position = this.getChildAdapterPosition(snapView);
        if (position != -1 && position != this.currentPosition) {
            this.currentPosition = position;
            this.notifyCurrentItemChanged();
        }
    }

    private void notifyCurrentItemChanged() {
        if (this.currentPosition == -1) {
            return;
        }
        RecyclerView.ViewHolder holder = this.findViewHolderForAdapterPosition(this.currentPosition);
        for (OnItemChangedListener listener : new ArrayList<OnItemChangedListener>(this.itemChangedListeners)) {
            listener.onCurrentItemChanged(holder, this.currentPosition);
        }
    }

    private View findCenteredView() {
        View closest = null;
        int best = Integer.MAX_VALUE;
        int center = this.parentCenter();
        for (int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            int distance = Math.abs(this.childCenter(child) - center);
            if (distance >= best) continue;
            best = distance;
            closest = child;
        }
        return closest;
    }

    private void applyItemTransform() {
        if (this.itemTransformer == null) {
            return;
        }
        int center = this.parentCenter();
        for (int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            int size = this.isHorizontal() ? child.getWidth() : child.getHeight();
            float position = size == 0 ? 0.0f : (float)(this.childCenter(child) - center) / (float)size;
            this.itemTransformer.transformItem(child, Math.max(-1.0f, Math.min(1.0f, position)));
        }
    }

    private boolean isHorizontal() {
        return this.snapLayoutManager.getOrientation() == 0;
    }

    private int parentCenter() {
        return this.isHorizontal() ? this.getPaddingLeft() + (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 2 : this.getPaddingTop() + (this.getHeight() - this.getPaddingTop() - this.getPaddingBottom()) / 2;
    }

    private int childCenter(View child) {
        return this.isHorizontal() ? (child.getLeft() + child.getRight()) / 2 : (child.getTop() + child.getBottom()) / 2;
    }

    private class SnapLayoutManager
    extends LinearLayoutManager {
        SnapLayoutManager(Context context) {
            super(context, 0, false);
        }

        @Override
        protected int getExtraLayoutSpace(RecyclerView.State state) {
            if (DiscreteScrollView.this.offscreenItems == 0 || this.getChildCount() == 0) {
                return super.getExtraLayoutSpace(state);
            }
            View first = this.getChildAt(0);
            int itemSize = this.getOrientation() == 0 ? first.getWidth() : first.getHeight();
            return DiscreteScrollView.this.offscreenItems * itemSize;
        }
    }

    private class TransitionSnapHelper
    extends PagerSnapHelper {
        private TransitionSnapHelper() {
        }

        @Override
        protected LinearSmoothScroller createSnapScroller(final RecyclerView.LayoutManager layoutManager) {
            if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                return null;
            }
            return new LinearSmoothScroller(DiscreteScrollView.this.getContext()){

                @Override
                protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
                    int[] distance = TransitionSnapHelper.this.calculateDistanceToFinalSnap(layoutManager, targetView);
                    if (distance == null) {
                        return;
                    }
                    action.update(distance[0], distance[1], DiscreteScrollView.this.itemTransitionTimeMillis, new DecelerateInterpolator());
                }
            };
        }
    }

    private class CenterEdgeDecoration
    extends RecyclerView.ItemDecoration {
        private CenterEdgeDecoration() {
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int parentSize;
            int position = parent.getChildAdapterPosition(view);
            int count = state.getItemCount();
            if (position == -1 || count == 0) {
                return;
            }
            boolean horizontal = DiscreteScrollView.this.isHorizontal();
            int n = parentSize = horizontal ? DiscreteScrollView.this.snapLayoutManager.getWidth() : DiscreteScrollView.this.snapLayoutManager.getHeight();
            if (parentSize <= 0) {
                return;
            }
            int edge = Math.max(0, (parentSize - this.itemSize(view, horizontal, parent)) / 2);
            if (position == 0) {
                if (horizontal) {
                    outRect.left = edge;
                } else {
                    outRect.top = edge;
                }
            }
            if (position == count - 1) {
                if (horizontal) {
                    outRect.right = edge;
                } else {
                    outRect.bottom = edge;
                }
            }
        }

        private int itemSize(View view, boolean horizontal, RecyclerView parent) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int declared = lp == null ? 0 : (horizontal ? lp.width : lp.height);
            if (declared > 0) {
                return declared;
            }
            int w = View.MeasureSpec.makeMeasureSpec(Math.max(0, DiscreteScrollView.this.snapLayoutManager.getWidth()), Integer.MIN_VALUE);
            int h = View.MeasureSpec.makeMeasureSpec(Math.max(0, DiscreteScrollView.this.snapLayoutManager.getHeight()), Integer.MIN_VALUE);
            view.measure(w, h);
            return horizontal ? view.getMeasuredWidth() : view.getMeasuredHeight();
        }
    }

    public static interface OnItemChangedListener<T extends RecyclerView.ViewHolder> {
        public void onCurrentItemChanged(@Nullable T var1, int var2);
    }
}
