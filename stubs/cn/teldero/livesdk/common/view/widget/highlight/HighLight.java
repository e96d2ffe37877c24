// Stand-in for the relocated highlight-guide library (not served by any registry): a small working replacement, a dimming overlay that cuts out the highlighted view.
package cn.teldero.livesdk.common.view.widget.highlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * A guide overlay: dims the activity's content, cuts a hole around each highlighted view and shows the tip layout
 * placed by its OnPosCallback. A click anywhere removes it.
 */
public class HighLight {
    private static final int DEFAULT_MASK_COLOR = 0xCC000000;
    private final Context context;
    private final List<Item> items = new ArrayList<Item>();
    private int maskColor = DEFAULT_MASK_COLOR;
    private MaskView maskView;

    public HighLight(Context context) {
        this.context = context;
    }

    public HighLight addHighLight(View view, int tipLayoutId, OnPosCallback posCallback, LightShape shape) {
        if (view != null) {
            items.add(new Item(view, tipLayoutId, posCallback, shape));
        }
        return this;
    }

    public HighLight maskColor(int color) {
        maskColor = color;
        return this;
    }

    public void show() {
        if (items.isEmpty() || maskView != null) {
            return;
        }
        View anchor = items.get(0).view;
        View root = anchor.getRootView();
        View found = root != null ? root.findViewById(android.R.id.content) : null;
        if (!(found instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) found;
        maskView = new MaskView(context);
        maskView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                remove();
            }
        });
        int[] contentLoc = new int[2];
        content.getLocationInWindow(contentLoc);
        int parentW = content.getWidth();
        int parentH = content.getHeight();
        for (Item item : items) {
            // The hole, in the content view's coordinates.
            int[] loc = new int[2];
            item.view.getLocationInWindow(loc);
            RectF rect = new RectF(loc[0] - contentLoc[0], loc[1] - contentLoc[1],
                    loc[0] - contentLoc[0] + item.view.getWidth(), loc[1] - contentLoc[1] + item.view.getHeight());
            maskView.addHole(rect, item.shape);
            if (item.tipLayoutId == 0) continue;
            View tip = LayoutInflater.from(context).inflate(item.tipLayoutId, maskView, false);
            MarginInfo margin = new MarginInfo();
            if (item.posCallback != null) {
                item.posCallback.getPosition(parentW - rect.right, parentH - rect.bottom, rect, margin);
            }
            // A right or bottom margin anchors the tip to that side.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = (margin.rightMargin != 0.0f ? Gravity.RIGHT : Gravity.LEFT)
                    | (margin.bottomMargin != 0.0f ? Gravity.BOTTOM : Gravity.TOP);
            lp.leftMargin = (int) margin.leftMargin;
            lp.topMargin = (int) margin.topMargin;
            lp.rightMargin = (int) margin.rightMargin;
            lp.bottomMargin = (int) margin.bottomMargin;
            maskView.addView(tip, lp);
        }
        content.addView(maskView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        if (maskView != null && maskView.getParent() instanceof ViewGroup) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
        maskView = null;
    }

    private static final class Item {
        final View view;
        final int tipLayoutId;
        final OnPosCallback posCallback;
        final LightShape shape;

        Item(View view, int tipLayoutId, OnPosCallback posCallback, LightShape shape) {
            this.view = view;
            this.tipLayoutId = tipLayoutId;
            this.posCallback = posCallback;
            this.shape = shape;
        }
    }

    /** Places a tip: given the space right of and below the highlighted rect, fills in the tip's margins. */
    public interface OnPosCallback {
        void getPosition(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    /** Adds the outline of the hole for a highlighted rect to the path. */
    public interface LightShape {
        void addTo(Path path, RectF rect);
    }

    /** The dimming layer; its holes are cut with the even-odd fill rule. */
    private final class MaskView extends FrameLayout {
        private final Path holes;
        private final Paint paint;

        MaskView(Context context) {
            super(context);
            holes = new Path();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            setWillNotDraw(false);
            holes.setFillType(Path.FillType.EVEN_ODD);
        }

        void addHole(RectF rect, LightShape shape) {
            if (shape != null) {
                shape.addTo(holes, rect);
            } else {
                holes.addRect(rect, Path.Direction.CW);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path mask = new Path(holes);
            mask.setFillType(Path.FillType.EVEN_ODD);
            mask.addRect(0.0f, 0.0f, getWidth(), getHeight(), Path.Direction.CW);
            paint.setColor(maskColor);
            canvas.drawPath(mask, paint);
            super.onDraw(canvas);
        }
    }

    /** The tip's margins inside the overlay, in pixels. */
    public static class MarginInfo {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;
    }
}
