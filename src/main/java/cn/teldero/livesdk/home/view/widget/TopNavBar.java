package cn.teldero.livesdk.home.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.teldero.livesdk.common.util.ScreenUtil;

public class TopNavBar
extends LinearLayout
implements View.OnClickListener {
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
        this.setOrientation(0);
        this.setGravity(16);
        int pad = (int)ScreenUtil.fromDip(context, 8.0f);
        this.setPadding(pad, 0, pad, 0);
        this.backItem = TopNavBar.label(context, "返回游戏", 14);
        this.backItem.setTag(1);
        this.backItem.setPadding(pad, pad / 2, pad, pad / 2);
        this.backItem.setOnClickListener(this);
        this.addView((View)this.backItem, new LinearLayout.LayoutParams(-2, -2));
        TextView title = TopNavBar.label(context, "全部直播", 16);
        title.setGravity(17);
        this.addView((View)title, new LinearLayout.LayoutParams(0, -2, 1.0f));
        this.coinText = TopNavBar.label(context, "U币: 0", 14);
        this.addView((View)this.coinText, new LinearLayout.LayoutParams(-2, -2));
    }

    public void setNavBarListener(OnNavBarClickListener listener) {
        this.navBarListener = listener;
    }

    public void setUmiCoin(int coin) {
        this.coinText.setText("U币: " + coin);
    }

    @Override
    public void onClick(View v) {
        Object type = v.getTag();
        if (this.navBarListener != null && type instanceof Integer) {
            this.navBarListener.onNavBarItemClickListener(v, (Integer)type);
        }
    }

    private static TextView label(Context context, String text, int sp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(-1);
        tv.setTextSize(2, sp);
        tv.setSingleLine(true);
        return tv;
    }

    public static interface OnNavBarClickListener {
        public void onNavBarItemClickListener(View var1, int var2);
    }
}
