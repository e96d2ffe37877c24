// Stand-in for the relocated highlight-guide library (not served by any registry): a small working replacement, a dimming overlay that cuts out the highlighted view.
package cn.teldero.livesdk.common.view.widget.highlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public class HighLight {
    private static final int DEFAULT_MASK_COLOR = -872415232;
    private final Context context;
    private final List<Item> items = new ArrayList<Item>();
    private int maskColor = -872415232;
    private MaskView maskView;

    public HighLight(Context context) {
        this.context = context;
    }

    public HighLight addHighLight(View view, int tipLayoutId, OnPosCallback posCallback, LightShape shape) {
        if (view != null) {
            this.items.add(new Item(view, tipLayoutId, posCallback, shape));
        }
        return this;
    }

    public HighLight maskColor(int color) {
        this.maskColor = color;
        return this;
    }

    public void show() {
        if (this.items.isEmpty() || this.maskView != null) {
            return;
        }
        View anchor = this.items.get((int)0).view;
        View root = anchor.getRootView();
        View found = root != null ? root.findViewById(android.R.id.content) : null;
        if (!(found instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) found;
        this.maskView = new MaskView(this.context);
        this.maskView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                HighLight.this.remove();
            }
        });
        int[] contentLoc = new int[2];
        content.getLocationInWindow(contentLoc);
        int parentW = content.getWidth();
        int parentH = content.getHeight();
        for (Item item : this.items) {
            int[] loc = new int[2];
            item.view.getLocationInWindow(loc);
            RectF rect = new RectF(loc[0] - contentLoc[0], loc[1] - contentLoc[1], loc[0] - contentLoc[0] + item.view.getWidth(), loc[1] - contentLoc[1] + item.view.getHeight());
            this.maskView.addHole(rect, item.shape);
            if (item.tipLayoutId == 0) continue;
            View tip = LayoutInflater.from(this.context).inflate(item.tipLayoutId, (ViewGroup)this.maskView, false);
            MarginInfo margin = new MarginInfo();
            if (item.posCallback != null) {
                item.posCallback.getPosition((float)parentW - rect.right, (float)parentH - rect.bottom, rect, margin);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
            lp.gravity = (margin.rightMargin != 0.0f ? 5 : 3) | (margin.bottomMargin != 0.0f ? 80 : 48);
            lp.leftMargin = (int)margin.leftMargin;
            lp.topMargin = (int)margin.topMargin;
            lp.rightMargin = (int)margin.rightMargin;
            lp.bottomMargin = (int)margin.bottomMargin;
            this.maskView.addView(tip, lp);
        }
        content.addView((View)this.maskView, new ViewGroup.LayoutParams(-1, -1));
    }

    public void remove() {
        if (this.maskView != null && this.maskView.getParent() instanceof ViewGroup) {
            ((ViewGroup)this.maskView.getParent()).removeView(this.maskView);
        }
        this.maskView = null;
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

    public static interface OnPosCallback {
        public void getPosition(float var1, float var2, RectF var3, MarginInfo var4);
    }

    public static interface LightShape {
        public void addTo(Path var1, RectF var2);
    }

    private final class MaskView
    extends FrameLayout {
        private final Path holes;
        private final Paint paint;

        MaskView(Context context) {
            super(context);
            this.holes = new Path();
            this.paint = new Paint(1);
            this.setWillNotDraw(false);
            this.holes.setFillType(Path.FillType.EVEN_ODD);
        }

        void addHole(RectF rect, LightShape shape) {
            if (shape != null) {
                shape.addTo(this.holes, rect);
            } else {
                this.holes.addRect(rect, Path.Direction.CW);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path mask = new Path(this.holes);
            mask.setFillType(Path.FillType.EVEN_ODD);
            mask.addRect(0.0f, 0.0f, this.getWidth(), this.getHeight(), Path.Direction.CW);
            this.paint.setColor(HighLight.this.maskColor);
            canvas.drawPath(mask, this.paint);
            super.onDraw(canvas);
        }
    }

    public static class MarginInfo {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;
    }
}
