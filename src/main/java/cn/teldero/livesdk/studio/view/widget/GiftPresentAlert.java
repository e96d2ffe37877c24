/*
 * Queues gift banners in a vertical column. alert() shows a gift at once while fewer banners than
 * capacity are on screen, and otherwise appends it to a first-in, first-out waiting list. Each
 * banner has its own timer on a main-looper Handler; when it fires, it removes that banner and
 * shows the next waiting gift in the freed slot, so queued gifts appear in arrival order.
 * recycle() clears the timers, the queue and the views together.
 */
package cn.teldero.livesdk.studio.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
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

/**
 * Shows "user 送出 gift xN" banners over the studio, at most capacity at a time, each for three
 * seconds; gifts beyond that wait their turn.
 */
public class GiftPresentAlert extends LinearLayout {
    private static final long BANNER_SHOW_MILLIS = 3000L;
    private static final int BANNER_BG_COLOR = 0x7F2C747B;
    private static final int HIGHLIGHT_COLOR = 0xFFFAB353;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<GiftInfo> waiting = new LinkedList<GiftInfo>();
    /**
     * Kept at 1 or more by setCapacity; the default of 1 shows one banner at a time.
     */
    private int capacity = 1;

    public GiftPresentAlert(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.START | Gravity.TOP);
    }

    /**
     * A value of 0 or -3 becomes 1. Lowering the capacity does not remove banners already shown;
     * it only changes when new gifts have to wait.
     */
    public void setCapacity(int capacity) {
        this.capacity = Math.max(1, capacity);
    }

    public void alert(GiftInfo gift) {
        if (gift == null) {
            return;
        }
        // Children are the shown banners, so with capacity 2 and two banners up, a third gift
        // waits and appears once the first banner's timer fires.
        if (getChildCount() < capacity) {
            showBanner(gift);
        } else {
            waiting.add(gift);
        }
    }

    public void recycle() {
        // Passing null drops every pending removal timer, so no queued gift is shown after
        // recycling.
        handler.removeCallbacksAndMessages(null);
        waiting.clear();
        removeAllViews();
    }

    /** Fades the banner in, and after BANNER_SHOW_MILLIS replaces it with the next waiting gift. */
    private void showBanner(GiftInfo gift) {
        final View banner = buildBanner(gift);
        addView(banner);
        banner.setAlpha(0.0f);
        banner.animate().alpha(1.0f).setDuration(200L).start();
        // The timer removes exactly this banner and hands its slot straight to one waiting gift,
        // which starts its own three-second timer.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeView(banner);
                GiftInfo next = waiting.poll();
                if (next != null) {
                    showBanner(next);
                }
            }
        }, BANNER_SHOW_MILLIS);
    }

    /** A rounded pill: the giver's avatar, then the giver and the gift in the highlight colour. */
    private View buildBanner(GiftInfo gift) {
        Context context = getContext();
        // Every spacing is a multiple of this 4dp unit.
        int pad = (int) ScreenUtil.fromDip(context, 4.0f);
        int avatarSize = (int) ScreenUtil.fromDip(context, 30.0f);
        LinearLayout banner = new LinearLayout(context);
        banner.setOrientation(HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        // The right padding is 12dp against 4dp on the other sides, which leaves room after the
        // text.
        banner.setPadding(pad, pad, pad * 3, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(BANNER_BG_COLOR);
        // When the avatar sets the height, the banner is 30dp plus 8dp of padding, about 38dp
        // tall, so a 30dp radius rounds both ends fully.
        bg.setCornerRadius(avatarSize);
        banner.setBackground(bg);
        ImageView avatar = new ImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        banner.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        // 0 means the resource was not found; then no placeholder or error image is set.
        int avatarDef = ResUtil.getDrawableId(context, "wml_avatar_def");
        String url = StringUtils.value(gift.getUserAvatar());
        // With no avatar URL, no image request is made and the default drawable, if there is one,
        // is set directly.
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
        // Only the user name gets the first span, so the joining text stays white. For user "A"
        // and gift "Rose" with count 3, the label reads "A 送出 Rose x3", with "A" and "Rose x3" in
        // the highlight colour.
        text.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(" 送出 ");
        int start = text.length();
        text.append(name).append(" x").append(String.valueOf(gift.getCount()));
        text.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        label.setSingleLine(true);
        label.setText(text);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = pad * 2;
        banner.addView(label, labelParams);
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bannerParams.topMargin = pad;
        bannerParams.leftMargin = pad * 2;
        banner.setLayoutParams(bannerParams);
        return banner;
    }
}
