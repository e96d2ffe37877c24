/*
 * Holds the SDK's runtime settings in one process-wide instance. Plain string settings live in a
 * map keyed by the CONF_ constants, while four keys (user profile, settings, web links, IM
 * attributes) map to typed model objects kept in fields. Callers write with deploy or
 * configuration(key, object) and read with value, valueInt or configuration(key); the object
 * overload sends the four typed keys to fields and any other String value to deploy. Storing a
 * user profile marks the session logged in, and clearUser and recycle undo that and drop map
 * entries.
 */
package cn.teldero.livesdk.config;

import android.text.TextUtils;

import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.generic.model.IMUserInfo;
import cn.teldero.livesdk.generic.model.Settings;
import cn.teldero.livesdk.generic.model.UserInfo;
import cn.teldero.livesdk.generic.model.WebLinkConf;

import java.util.HashMap;
import java.util.Map;

/**
 * Live SDK configuration center
 */
public class Config implements IWMLiveConfig {
    /**
     * Keys into configDict, except the four that configuration routes to typed fields; any string
     * can be deployed, so these are the names the code itself reads.
     */
    public static final String CONF_APP_KEY                    = "cn.teldero.sdk.live.CONF_APP_KEY";
    public static final String CONF_APP_SEC                    = "cn.teldero.sdk.live.CONF_APP_SEC";
    public static final String CONF_DEBUG                      = "cn.teldero.sdk.live.CONF_DEBUG_MODE";
    public static final String CONF_REQUIRE_MATCHED            = "cn.teldero.sdk.live.EXTERNAL_SUPPORT_REQUIRED";
    public static final String CONF_ENV_DEVELOP                = "cn.teldero.sdk.live.CONF_ENV_DEVELOP";
    public static final String CONF_ENV_PREVIEW                = "cn.teldero.sdk.live.CONF_ENV_PREVIEW";
    public static final String CONF_OPEN_ID                    = "cn.teldero.sdk.live.CONF_OPEN_ID";
    public static final String CONF_OP_ID                      = "cn.teldero.sdk.live.CONF_OP_ID";
    public static final String CONF_GAME_ID                    = "cn.teldero.sdk.live.CONF_GAME_ID";
    public static final String CONF_SERVER_ID                  = "cn.teldero.sdk.live.CONF_SERVER_ID";
    public static final String CONF_ROLE_ID                    = "cn.teldero.sdk.live.CONF_ROLE_ID";
    public static final String CONF_ROLE_NAME                  = "cn.teldero.sdk.live.CONF_ROLE_NAME";
    public static final String CONF_TOKEN                      = "cn.teldero.sdk.live.CONF_TOKEN";
    public static final String CONF_USER_TOKEN                 = "cn.teldero.sdk.live.CONF_USER_TOKEN";
    public static final String CONF_ALPHA                      = "cn.teldero.sdk.live.CONF_ALPHA";
    public static final String CONF_IS_PLAY_NO_WIFI            = "cn.teldero.sdk.live.CONF_IS_PLAY_WITHOUT_WIFI";
    public static final String CONF_GAME_ADDITIONAL            = "cn.teldero.sdk.live.CONF_GAME_ADDITIONAL";
    public static final String CONF_ORIENTATION                = "cn.teldero.sdk.live.CONF_ORIENTATION";
    public static final String CONF_LAUNCHER_DISPLAY_MODE      = "cn.teldero.sdk.live.LAUNCHER_DISPLAY_MODE";
    public static final String CONF_USER_IM_ATTRS              = "cn.teldero.sdk.live.CONF_USER_IM_ATTRS";
    public static final String CONF_USER_PROFILE               = "cn.teldero.sdk.live.CONF_USER_PROFILE";
    public static final String CONF_HOST_APP_PACKAGE           = "cn.teldero.sdk.live.HOST_APP_PACKAGE";
    public static final String CONF_LAUNCHER_ENABLE            = "cn.teldero.sdk.live.CONF_LAUNCHER_ENABLE";
    public static final String CONF_URL_PLAY_AUDIO             = "cn.teldero.sdk.live.CONF_URL_PLAY_AUDIO";
    public static final String CONF_PRODUCT_VERSION            = "cn.teldero.sdk.live.PRODUCT_VERSION";
    public static final String CONF_PRODUCT_DEMO               = "cn.teldero.sdk.live.PRODUCT_DEMO";
    public static final String CONF_WEB_LINKS                  = "cn.teldero.sdk.live.CONF_WEB_LINKS";
    public static final String CONF_SETTING                    = "cn.teldero.sdk.live.CONF_SETTING";

    /**
     * Further keys with no special handling here; like any unlisted key they are stored and read
     * through configDict.
     */
    public static final String EE_STUDIO_INCOME_STICK          = "cn.teldero.sdk.live.easteregg.STUDIO_INCOME_STICK";
    public static final String DEBUG_STUDIO_PINNED             = "cn.teldero.sdk.live.DEBUG_STUDIO_PINNED";
    public static final String DEBUG_GIFT_PRESENT              = "cn.teldero.sdk.live.DEBUG_GIFT_PRESENT";

    /**
     * Backing store for all string settings; deploy never stores an empty key or value.
     */
    private Map<String, String> configDict  = new HashMap<>();

    private UserInfo user;
    private Settings settings;
    private WebLinkConf webLinkConf;
    private IMUserInfo imUserInfo;

    /**
     * Set only when a UserInfo is stored via configuration; isLogged also requires user to be
     * non-null.
     */
    private boolean liveLogged;

    /** singleton instance */
    private static class SingletonHolder{
        /**
         * Created once, on the first call to get(), because the holder class is initialized only
         * when first referenced.
         */
        private static Config INSTANCE = new Config();
    }

    public static Config get(){
        return SingletonHolder.INSTANCE;
    }

    private Config() {}

    @SuppressWarnings("ConstantConditions")
    @Override
    public String value(String conf){
        // An empty or null key returns "" without touching the map.
        if(TextUtils.isEmpty(conf)) return "";

        String value = StringUtils.value(configDict.get(conf));
        switch (conf) {
            // Only the launcher display mode gets a non-empty fallback, so callers reading it
            // always get "0" when the fallback applies.
            case CONF_LAUNCHER_DISPLAY_MODE:
                value = StringUtils.value(value, "0");
                break;

            default:
                break;
        }
        return value;
    }

    public String value(String conf, String defVal){
        String value = null;
        if(!TextUtils.isEmpty(conf)){
            String v = configDict.get(conf);
            // A missing key becomes "", which then goes through StringUtils.value with defVal; a
            // null defVal is turned into "".
            value = v == null ? "" : v;
        }
        return StringUtils.value(value, defVal == null? "": defVal);
    }

    public int valueInt(String conf){
        String value = value(conf);
        // The digits-only check rejects signs and decimals, so "-3" or "2.5" give -1.
        if(TextUtils.isEmpty(value) || !value.matches("\\d+"))
            return -1;
        int result;
        // "99999999999" passes the digit check but overflows int, so parseInt throws and the
        // result is -1.
        try{
            result = Integer.parseInt(value);
        }catch (NumberFormatException e){ result = -1; }
        return result;
    }

    @Override
    public void deploy(String config, String value) {
        // An empty value is ignored rather than stored, so deploy cannot blank out a key; a
        // repeated key overwrites the old value.
        if(TextUtils.isEmpty(config) || TextUtils.isEmpty(value))
            return;

        configDict.put(config, value);
    }

    public boolean isInDebugMode(){
        // Any digit string parsing to 1 counts, e.g. "01" gives 1 and enables debug mode.
        return valueInt(CONF_DEBUG) == 1;
    }

    public boolean isLogged(){
        return liveLogged && user != null;
    }

    /**
     * conf must be non-null, since switching on a null String throws NullPointerException;
     * unlisted keys fall back to value(conf).
     */
    public Object configuration(String conf) {

        switch (conf) {
            case CONF_USER_PROFILE:
                return user;
            case CONF_SETTING:
                return settings;
            case CONF_WEB_LINKS:
                return webLinkConf;
            case CONF_USER_IM_ATTRS:
                return imUserInfo;

            default:
                return value(conf);
        }
    }

    public void configuration(String conf, Object config) {
        // A null object is ignored, so these fields cannot be cleared through this method.
        if(config == null)
            return;

        switch (conf) {
            case CONF_USER_PROFILE:
                // An object of the wrong type is silently dropped and the field keeps its previous
                // value.
                if(config instanceof UserInfo){
                    user = (UserInfo) config;
                    liveLogged = true;
                }
                break;
            case CONF_SETTING:
                if(config instanceof Settings){
                    settings = (Settings) config;
                }
                break;
            case CONF_WEB_LINKS:
                if(config instanceof WebLinkConf){
                    webLinkConf = (WebLinkConf) config;
                }
                break;
            case CONF_USER_IM_ATTRS:
                if(config instanceof IMUserInfo){
                    imUserInfo = (IMUserInfo) config;
                }
                break;

            default:
                // Non-String objects under an unlisted key are discarded.
                if(config instanceof String) {
                    deploy(conf, (String) config);
                }
                break;
        }
    }

    /**
     * Logs the user out while keeping settings, web links, IM attributes and every other map
     * entry.
     */
    public void clearUser() {
        liveLogged = false;
        user = null;

        // Only role, server and both token entries are removed; app key, game id and the rest
        // survive.
        configDict.remove(CONF_ROLE_ID);
        configDict.remove(CONF_SERVER_ID);
        configDict.remove(CONF_TOKEN);
        configDict.remove(CONF_USER_TOKEN);
    }

    /**
     * Drops the user, web links and the whole map; settings and IM attributes are left in place.
     */
    public void recycle(){
        user = null;
        webLinkConf = null;

        configDict.clear(); // *** CLEAR DYNAMIC PARAMS ***
        liveLogged = false;
    }

}
