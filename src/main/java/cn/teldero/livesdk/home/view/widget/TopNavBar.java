/*
 * Builds a horizontal bar in code, with a tappable back item on the left, a centred title filling
 * the middle and a coin balance on the right. Taps reach onClick, which forwards the item type
 * stored in the view's tag to the listener set with setNavBarListener. setUmiCoin rewrites the
 * balance text.
 */
package cn.teldero.livesdk.home.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.teldero.livesdk.common.util.ScreenUtil;

/**
 * Top bar of the live home, built in code: a "back to game" item, the title and the U-coin balance.
 */
public class TopNavBar extends LinearLayout implements View.OnClickListener {
    /** Item type of the "back to game" item, passed to OnNavBarClickListener. */
    public static final int ITEM_BACK_TO_GAME = 1;
    private final TextView backItem;
    private final TextView coinText;
    private OnNavBarClickListener navBarListener;

    public TopNavBar(Context context) {
        this(context, null);
    }

    public TopNavBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopNavBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp is converted to pixels once and used for the bar's side padding and for the back
        // item's padding, which is halved vertically (4 dp).
        int pad = (int) ScreenUtil.fromDip(context, 8.0f);
        setPadding(pad, 0, pad, 0);
        backItem = label(context, "返回游戏", 14);
        // The tag carries the item type reported to the listener.
        backItem.setTag(ITEM_BACK_TO_GAME);
        backItem.setPadding(pad, pad / 2, pad, pad / 2);
        backItem.setOnClickListener(this);
        addView(backItem, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView title = label(context, "全部直播", 16);
        title.setGravity(Gravity.CENTER);
        // A width of 0 with weight 1 gives the title all the space the two side items leave, so
        // the side items stay at their natural width.
        addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        coinText = label(context, "U币: 0", 14);
        addView(coinText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setNavBarListener(OnNavBarClickListener listener) {
        navBarListener = listener;
    }

    public void setUmiCoin(int coin) {
        // Replaces the whole label, keeping the same prefix as the initial text.
        coinText.setText("U币: " + coin);
    }

    @Override
    public void onClick(View v) {
        Object type = v.getTag();
        // Only views whose tag is an Integer are reported, and the back item is the only one given
        // a click listener and a tag.
        if (navBarListener != null && type instanceof Integer) {
            navBarListener.onNavBarItemClickListener(v, (Integer) type);
        }
    }

    /** A white, single-line label with the text size in sp. */
    private static TextView label(Context context, String text, int sp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setSingleLine(true);
        return tv;
    }

    public interface OnNavBarClickListener {
        void onNavBarItemClickListener(View pView, int itemType);
    }
}
