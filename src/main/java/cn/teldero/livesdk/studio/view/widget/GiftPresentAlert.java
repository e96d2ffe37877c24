package cn.teldero.livesdk.studio.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.studio.model.GiftInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import java.util.LinkedList;

public class GiftPresentAlert
extends LinearLayout {
    private static final long BANNER_SHOW_MILLIS = 3000L;
    private static final int BANNER_BG_COLOR = 2133619835;
    private static final int HIGHLIGHT_COLOR = -347309;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<GiftInfo> waiting = new LinkedList();
    private int capacity = 1;

    public GiftPresentAlert(Context context) {
        super(context);
        this.setOrientation(1);
        this.setGravity(0x800033);
    }

    public void setCapacity(int capacity) {
        this.capacity = Math.max(1, capacity);
    }

    public void alert(GiftInfo gift) {
        if (gift == null) {
            return;
        }
        if (this.getChildCount() < this.capacity) {
            this.showBanner(gift);
        } else {
            this.waiting.add(gift);
        }
    }

    public void recycle() {
        this.handler.removeCallbacksAndMessages(null);
        this.waiting.clear();
        this.removeAllViews();
    }

    private void showBanner(GiftInfo gift) {
        final View banner = this.buildBanner(gift);
        this.addView(banner);
        banner.setAlpha(0.0f);
        banner.animate().alpha(1.0f).setDuration(200L).start();
        this.handler.postDelayed(new Runnable(){

            @Override
            public void run() {
                GiftPresentAlert.this.removeView(banner);
                GiftInfo next = (GiftInfo)GiftPresentAlert.this.waiting.poll();
                if (next != null) {
                    GiftPresentAlert.this.showBanner(next);
                }
            }
        }, 3000L);
    }

    private View buildBanner(GiftInfo gift) {
        Context context = this.getContext();
        int pad = (int)ScreenUtil.fromDip(context, 4.0f);
        int avatarSize = (int)ScreenUtil.fromDip(context, 30.0f);
        LinearLayout banner = new LinearLayout(context);
        banner.setOrientation(0);
        banner.setGravity(16);
        banner.setPadding(pad, pad, pad * 3, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(2133619835);
        bg.setCornerRadius(avatarSize);
        banner.setBackground(bg);
        ImageView avatar = new ImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        banner.addView((View)avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        int avatarDef = ResUtil.getDrawableId(context, "wml_avatar_def");
        String url = StringUtils.value(gift.getUserAvatar());
        if (!TextUtils.isEmpty(url)) {
            RequestCreator request = Picasso.with(context).load(url).resize(avatarSize, avatarSize).centerCrop();
            if (avatarDef != 0) {
                request.placeholder(avatarDef).error(avatarDef);
            }
            request.into(avatar);
        } else if (avatarDef != 0) {
            avatar.setImageResource(avatarDef);
        }
        String user = StringUtils.value(gift.getUserName());
        String name = StringUtils.value(gift.getName());
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(user);
        text.setSpan(new ForegroundColorSpan(-347309), 0, text.length(), 33);
        text.append(" 送出 ");
        int start = text.length();
        text.append(name).append(" x").append(String.valueOf(gift.getCount()));
        text.setSpan(new ForegroundColorSpan(-347309), start, text.length(), 33);
        TextView label = new TextView(context);
        label.setTextColor(-1);
        label.setTextSize(2, 13.0f);
        label.setSingleLine(true);
        label.setText(text);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
        labelParams.leftMargin = pad * 2;
        banner.addView((View)label, labelParams);
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(-2, -2);
        bannerParams.topMargin = pad;
        bannerParams.leftMargin = pad * 2;
        banner.setLayoutParams(bannerParams);
        return banner;
    }
}
