/*
 * Holds the viewer's danmaku display preferences (opacity, region, size ratio) in one process-wide
 * instance. Each setting is written as a string through deploy, which validates it and falls back
 * to a default on bad input, and read back as a string through value. loadPrefs copies the three
 * values into a DanmakuPrefs, and reset restores the defaults it also applies at construction.
 */
package cn.teldero.livesdk.config;

import android.text.TextUtils;

import cn.teldero.livesdk.studio.model.DanmakuPrefs;

/**
 * 直播配置
 */

public class WMLiveDanmakuConfig implements IWMLiveConfig {

    /**
     * Kept in 0 to 255 by deploy.
     */
    private int opacity;            // 弹幕透明度 alpha
    /**
     * One decimal digit, 0 to 9.
     */
    private int region;             // 弹幕显示区域
    private float sizeRatio;        // 弹幕大小比例

    /** singleton instance */
    private static class SingletonHolder{
        private static WMLiveDanmakuConfig INSTANCE = new WMLiveDanmakuConfig();
    }

    public static WMLiveDanmakuConfig get(){
        return SingletonHolder.INSTANCE;
    }

    private WMLiveDanmakuConfig() {
        reset();
    }

    @Override
    public void deploy(String conf, String value) {
        // conf must be non-null; unknown keys change nothing.
        switch(conf) {
            case "cn.teldero.sdk.live.studio.CONF_STUDIO_DANMAKU_OPACITY":
                // Up to three digits are accepted and clamped: "300" gives 255, while "-5" or
                // "1000" fail the pattern and reset to 255.
                if(!TextUtils.isEmpty(value) && value.matches("\\d{1,3}")){
                    int parsed = Integer.parseInt(value);
                    opacity = Math.min(255, Math.max(0, parsed));
                }else{
                    opacity = 255;
                }
                break;

            case "cn.teldero.sdk.live.studio.CONF_DANMAKU_REGION":
                // Exactly one digit: "12" fails and resets the region to 0.
                if(!TextUtils.isEmpty(value) && value.matches("\\d")){
                    region = Integer.parseInt(value);
                }else{
                    region = 0;
                }
                break;

            case "cn.teldero.sdk.live.studio.CONF_STUDIO_DANMAKU_SIZE":
                // Needs one digit, a point and one to three digits: "1.25" is kept, but "1" or
                // "12.5" reset to 0.85.
                if(!TextUtils.isEmpty(value) && value.matches("\\d\\.\\d{1,3}")){
                    sizeRatio = Float.parseFloat(value);
                }else{
                    sizeRatio = 0.85f;
                }
                break;
        }
    }

    @Override
    public String value(String conf) {
        switch(conf) {
            case "cn.teldero.sdk.live.studio.CONF_STUDIO_DANMAKU_OPACITY":
                return String.valueOf(opacity);

            case "cn.teldero.sdk.live.studio.CONF_DANMAKU_REGION":
                return String.valueOf(region);

            case "cn.teldero.sdk.live.studio.CONF_STUDIO_DANMAKU_SIZE":
                return String.valueOf(sizeRatio);
        }

        // Unknown keys give an empty string.
        return "";
    }

    /**
     * The three values pass through their string form and are parsed back; this never fails
     * because value always returns a number's text for these keys.
     */
    public DanmakuPrefs loadPrefs(DanmakuPrefs prefs) {
        prefs.setAlpha(Integer.parseInt(value("cn.teldero.sdk.live.studio.CONF_STUDIO_DANMAKU_OPACITY")));
        prefs.setRange(Integer.parseInt(value("cn.teldero.sdk.live.studio.CONF_DANMAKU_REGION")));
        prefs.setSizeRatio(Float.parseFloat(value("cn.teldero.sdk.live.studio.CONF_STUDIO_DANMAKU_SIZE")));

        return prefs;
    }

    public void reset() {
        opacity = 255;
        region = 0;
        sizeRatio = 0.85f;
    }
}
