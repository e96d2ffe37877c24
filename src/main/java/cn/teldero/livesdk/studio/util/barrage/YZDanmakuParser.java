/*
 * Converts the app's Danmaku model objects, one at a time, into library BaseDanmaku items through
 * convert. parse returns an empty collection, so items come only from convert. convert reads
 * mContext, so the parser's context must be set before it is used. Text size is either fixed or
 * scaled, depending on which constructor built the parser. The extra map placed in each item's tag
 * carries the name, avatar and gift data that the stuffers read when measuring and drawing.
 */
package cn.teldero.livesdk.studio.util.barrage;

import android.graphics.Color;
import android.text.TextUtils;

import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.studio.model.Danmaku;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.util.DanmakuUtils;

public class YZDanmakuParser extends BaseDanmakuParser {

    // Display

    private float scaleRate;
    /**
     * This is the fixed text size, used only when displayType is 1.
     */
    private int size;

    // 1: fixed text size, 0: scaled by scaleRate
    private byte displayType;

    public YZDanmakuParser(int size) {
        this.displayType = 1;
        this.size = size;
    }

    public YZDanmakuParser(float scaleRate) {
        this.displayType = 0;
        this.scaleRate = scaleRate;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected IDanmakus parse() {
        return new Danmakus();
    }

    public BaseDanmaku convert(Danmaku barrage) {

        int type = barrage.getType();
        // && binds tighter than ||, so types above 7, and types below 4 other than 1, become 1: 0,
        // 2, 3 and 8 map to 1, while 4 to 7 are kept.
        if (type > 7 || type < 4 && type != 1) {
            type = 1;
        }

        BaseDanmaku item = mContext.mDanmakuFactory.createDanmaku(type, mContext);
        // The factory can return null for a type it does not create; convert then returns null.
        if (item == null) {
            return null;
        }

        int contentType = barrage.getContentType();
        Map<String, Object> extra = new HashMap<>();
        // LiveDanmakuCacheStuffer reads this key to choose the stuffer.
        extra.put("content_type", contentType);

        CharSequence contentSpan = barrage.getContent();
        String contentPure = null;
        if (contentSpan instanceof String) {
            String content = (String) contentSpan;
            // The format is fields separated by "<::>": name, then avatar, then text for non-gift
            // types. For content type 2 it must have exactly five parts: amount, gift name and
            // gift picture. Example: "Ann<::>a.png<::>hi" gives name Ann, avatar a.png and text
            // "hi".
            if (content.contains("<::>")) {
                String[] excerpts = content.split("<::>");
                if (excerpts.length >= 3) {
                    String name = StringUtils.value(excerpts[0]);
                    String avatar = StringUtils.value(excerpts[1]);
                    extra.put("name", name);
                    extra.put("avatar", avatar);
                    int amount;
                    String gift;
                    if (contentType != 2) {
                        contentPure = excerpts[2];
                    } else if (excerpts.length == 5) {
                        // A non-numeric or empty amount becomes 0.
                        amount = !TextUtils.isEmpty(excerpts[2]) && excerpts[2].matches("\\d+") ? Integer.parseInt(excerpts[2]) : 0;
                        gift = StringUtils.value(excerpts[3]);
                        extra.put("amount", amount);
                        extra.put("extra_name", gift);
                        extra.put("extra_pic", StringUtils.value(excerpts[4]));
                        contentPure = String.format("送给主播%s X %s", gift, amount);
                    }
                }
            }
        }

        // When nothing was parsed, such as with no separator, a gift without five parts, or
        // non-String content, the raw content is shown.
        DanmakuUtils.fillText(item, contentPure == null ? contentSpan : contentPure);
        // In scaled mode, size 20 with scaleRate 1.5 gives 30.
        item.textSize = displayType == 0 ? barrage.getSize() * this.scaleRate : size;
        // ORs an opaque alpha byte into the model's color.
        item.textColor = 0xFF << 24 | barrage.getColor();
        item.textShadowColor = 0xFF << 24 | barrage.getTextShadowColor();
        // An underline flag of 1 sets a green underlineColor, which DefaultDanmakuStuffer draws as
        // a highlight border.
        item.underlineColor = barrage.getUnderline() == 1 ? Color.GREEN : 0;
        item.flags = mContext.mGlobalFlagValues;
        item.isLive = barrage.isLive();
        item.priority = (byte) barrage.getPriority();
        item.tag = extra;

        return item;
    }

}
