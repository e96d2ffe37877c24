/*
 * Loads the user-center data for the in-game window: profile, VIP progress, menu tabs, skin image
 * URLs and the menu-button links. This data is cached in a static instance until logout. getData
 * returns the cached instance at once; otherwise it stores the caller's listener, shows a loading
 * dialog and calls getCtrlData. getCtrlData posts the request, builds a new instance from the
 * reply with parseData, publishes it and notifies the stored listener. dispose bumps requestGen
 * and clears the cache, listener and loading flag, so a reply that arrives after logout is
 * ignored. updateMenuList and updateSkin patch the cached instance only when one exists.
 */
package com.weldeno.moduel.window;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.live.LiveManager;
import com.weldeno.moduel.red.WindowMenuDot;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WindowCtrl implements IDispose {
    /**
     * These click types are the keys getSetMenuUrl maps to the matching link field.
     */
    public static final String CLICK_TYPE_AVATAR = "avatar"; //头像
    public static final String CLICK_TYPE_KF = "kf";
    public static final String CLICK_TYPE_MSG = "msg";
    public static final String CLICK_TYPE_MONEY = "money";
    public static final String CLICK_TYPE_AUTH = "auth";
    public static final String CLICK_TYPE_SET = "set";
    public static final String CLICK_TYPE_VIP = "vip";
    public static final String CLICK_TYPE_VIP_VALUE = "vip_value";
    public static final String CLICK_TYPE_PHONE_BOUND = "phone_bound";
    /**
     * This is null until a request succeeds, and null again after dispose.
     */
    static WindowCtrl sWindowCtrl;
    /**
     * Only one caller can wait at a time. A getData call made while a request is pending replaces
     * the earlier listener, so only the latest caller is notified.
     */
    static IRequestListener<WindowCtrl> getCtrlListener;
    /**
     * This flag stays true while a request is in flight and stops getCtrlData from sending a
     * second one.
     */
    static boolean loading;
    /**
     * Each request captures this counter. dispose increments it, so callbacks from a request made
     * before logout no longer match and return early.
     */
    static int requestGen;
    static final String TAG = "WindowCtrl";
    public String iconUrl;
    public String userName;
    public int vipLevel;
    /**
     * Both of these flags are true only when the server sends 1.
     */
    public boolean isAuth;
    public boolean isPhoneBound;
    public long vipCurrentValue;
    public long vipTotalValue;
    /**
     * The list is read through getTabList, which filters it and supplies defaults, and is never
     * returned directly.
     */
    private List<TabEntry> tabList;
    public String skinIconUrl;
    public String skinLandUrl;
    public String skinPortUrl;
    /**
     * 联系客服
     */
    public String kfUrl;
    /**
     * 头像
     */
    public String avatarUrl;
    /**
     * 消息
     */
    public String msgUrl;

    /**
     * 手机绑定
     */
    public String phoneUrl;
    /**
     * 实名认证
     */
    public String authUrl;
    /**
     * 钱包
     */
    public String moneyUrl;
    /**
     * 设置
     */
    public String setUrl;
    /**
     * vip 等级
     */
    public String vipUrl;
    public String exLink;

    public WindowCtrl(){
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    /**
     * A custom skin needs an icon plus at least one of the two background URLs. For example, icon
     * and portrait only gives true, while landscape and portrait without an icon gives false.
     */
    public boolean hasCustomSkin(){
        return !TextUtils.isEmpty(skinIconUrl) && (!TextUtils.isEmpty(skinLandUrl) || !TextUtils.isEmpty(skinPortUrl));
    }

    /**
     * An unknown or null type returns an empty string. A known type returns its field, which stays
     * null if the button object could not be parsed.
     */
    public String getSetMenuUrl(String lastUrlType){
        if(CLICK_TYPE_AVATAR.equals(lastUrlType)){
            return avatarUrl;
        }else if(CLICK_TYPE_KF.equals(lastUrlType)){
            return kfUrl;
        }else if(CLICK_TYPE_MSG.equals(lastUrlType)){
            return msgUrl;
        }else if(CLICK_TYPE_MONEY.equals(lastUrlType)){
            return moneyUrl;
        }else if(CLICK_TYPE_AUTH.equals(lastUrlType)){
            return authUrl;
        }else if(CLICK_TYPE_PHONE_BOUND.equals(lastUrlType)){
            return phoneUrl;
        }else if(CLICK_TYPE_SET.equals(lastUrlType)){
            return setUrl;
        }else if(CLICK_TYPE_VIP.equals(lastUrlType)){
            return vipUrl;
        }else if(CLICK_TYPE_VIP_VALUE.equals(lastUrlType)){
            return exLink;
        }
        return "";
    }

    /**
     * This does nothing before the first successful fetch or after logout. The static is read into
     * a local so that the null check and the call use the same object.
     */
    public static void updateMenuList(List<TabEntry> list){
        WindowCtrl tmp = sWindowCtrl;
        if(tmp == null){
            return;
        }
        tmp.updateData(list);
    }

    /**
     * Builds a new list on each call. A live-menu entry is included only while LiveManager reports
     * that the menu should show, and every other entry is always included. If nothing is left,
     * four default tabs are returned instead.
     */
    public List<TabEntry> getTabList() {
        List<TabEntry> tmp = new ArrayList<>();
        if(tabList != null){
            for(TabEntry entry : tabList){
                if(entry.isLiveMenu()){
                    if(LiveManager.getInstance().showMenu()){
                        tmp.add(entry); //直播入口根据直播是否开启显示和隐藏
                    }
                }else{
                    tmp.add(entry);
                }
            }
        }
        // This also covers a stored list whose only entries are live menus while live is off. For
        // example, [live] with the live menu hidden gives an empty list, so the defaults are used.
        if(tmp.isEmpty()){ //没拿到列表数据，添加默认菜单
            TabEntry tabEntry = null;
            tabEntry = new TabEntry();
            tabEntry.title = "游戏礼包";
            tabEntry.contentUrl = "https://wap.vendor.example/gift/sdkGifts";
            tmp.add(tabEntry);

            tabEntry = new TabEntry();
            tabEntry.title = "任务中心";
            tabEntry.contentUrl = "https://wap.vendor.example/task/taskView";
            tmp.add(tabEntry);

            tabEntry = new TabEntry();
            tabEntry.title = "活动中心";
            tabEntry.contentUrl = "https://wap.vendor.example/activity/activityView";
            tmp.add(tabEntry);

            tabEntry = new TabEntry();
            tabEntry.title = "超级月卡";
            tabEntry.contentUrl = "https://wap.vendor.example/month/monthView";
            tmp.add(tabEntry);
        }
        return tmp;
    }

    /**
     * A red dot is set on the float ball only when an incoming entry id is not in the current
     * list; removed or reordered entries do not set it. Ids are compared with TextUtils.equals, so
     * a null id matches only another null id.
     */
    private void updateData(List<TabEntry> list){
        if(this.tabList != null){
            boolean needShowFloatRed = false;
            // Example: if the current ids are A,B and the incoming ids are B,C, then C is not
            // found and the red dot is set. If the incoming list is just A, no red dot is set, but
            // the list still becomes [A].
            for(TabEntry entry : list){
                boolean isContains = false;
                for(TabEntry tmp : this.tabList){
                    if(TextUtils.equals(tmp.id, entry.id)){
                        isContains = true;
                        break;
                    }
                }
                if(!isContains){
                    needShowFloatRed = true;
                    break;
                }
            }

            // The contents are replaced in place whether or not a new id was found.
            this.tabList.clear();
            this.tabList.addAll(list);
            LogUtil.d(TAG, "updateData addAll", list.size());
            if(needShowFloatRed){
                // Both the stored red state and the float-ball view are updated, so they stay in
                // agreement.
                GameParams.getInstance().setFloatBallRedState(1);
                FloatBallHelper.getInstance().setFloatViewRed(1);
            }
        }else{
            this.tabList = list;
            LogUtil.d(TAG, "updateData", list.size());
        }
    }

    /**
     * The listener may be null. The first check runs without the lock as a fast path and is
     * repeated under the lock before the listener is stored.
     */
    public static void getData(Activity activity, IRequestListener<WindowCtrl> listener){
        if(sWindowCtrl != null){
            if(listener != null){
                listener.success(sWindowCtrl);
            }
            return;
        }
        synchronized(WindowCtrl.class){
            if(sWindowCtrl != null){
                if(listener != null){
                    listener.success(sWindowCtrl);
                }
                return;
            }else{
                getCtrlListener = listener;
            }
        }
        // If a request is already in flight, getCtrlData returns early. That request's callback
        // reads getCtrlListener only when it fires, so the listener stored here is the one
        // notified.
        LoadingDialog.start(activity);
        getCtrlData();
    }

    private static void getCtrlData(){
        if(loading){
            LogUtil.d(TAG, "getCtrlData loading");
            return;
        }
        loading = true;
        // The generation is captured before sending, so the callbacks can tell whether a logout
        // happened while the request was pending.
        final int gen = requestGen;
        Params params = new Params();
        params.setTimeOut(10000);
        params.setUrl("https://wap.vendor.example/sdk/userCenter");
        params.setTokenID();
        params.setGameInfo();
        params.setSourceInfo(true, false);
        params.setDeviceNo();
        params.setLocalId();
        params.setLongLatitude();
        params.setPlatformId();
        params.setOperator();
        params.setNetworkType();
        params.setKV("un", GameParams.getInstance().getUserName());
        // Three Build fields joined with '&' are sent as a single value.
        params.setKV("mt", Build.MANUFACTURER + "&" + Build.BRAND + "&" + Build.MODEL);
        params.setKV("sysv", Build.VERSION.RELEASE);
        params.setKV("mac", SdkParams.getInstance().getMacAddress());
        params.setKV("mit", SdkParams.getInstance().getOrientation());
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                // A reply from before a dispose is dropped without touching any state, because
                // dispose has already reset the flag and the listener.
                if(gen != requestGen){
                    return;
                }
                if(data != null){
                    WindowCtrl tmp = parseData(data);
                    // The instance is published under the same lock getData uses for its second
                    // check.
                    synchronized(WindowCtrl.class){
                        sWindowCtrl = tmp;
                    }
                    loading = false;
                    if(getCtrlListener != null){
                        getCtrlListener.success(sWindowCtrl);
                    }
                }else{
                    // Null data is reported as failure code -1 and leaves the cache empty, so the
                    // next getData sends the request again.
                    if(getCtrlListener != null){
                        getCtrlListener.failed(-1,"数据异常");
                    }
                }
                // The flag and the listener are cleared after either branch, so the next request
                // can start and the listener is not called twice.
                loading = false;
                getCtrlListener = null;
            }
            @Override
            public void failed(int code, String errorMsg) {
                if(gen != requestGen){
                    return;
                }
                loading = false;
                if(getCtrlListener != null){
                    getCtrlListener.failed(code,errorMsg);
                }
                getCtrlListener = null;
            }
        });

    }

    /**
     * Builds a fresh instance from the reply. The menus, skin, button and reddot sections each
     * have their own try block, so a malformed section leaves only its own fields at their
     * defaults. These sections are read with optString, so either nested JSON or JSON text inside
     * a string will parse. A missing key yields an empty string, and parsing that throws and is
     * caught.
     */
    private static WindowCtrl parseData(JSONObject data){
        WindowCtrl ctrl = new WindowCtrl();
        ctrl.iconUrl = data.optString("face");
        ctrl.userName = data.optString("nickname");
        ctrl.vipLevel = data.optInt("vip_level");
        ctrl.isAuth = data.optInt("is_auth_realname") == 1;  //是否进行实名认证  1 已实名 0 未实名
        ctrl.isPhoneBound =  	data.optInt("is_bind_mobile") == 1; //是否绑定手机 1已绑定 0 未绑定
        ctrl.vipCurrentValue = data.optLong("vip_exp");
        ctrl.vipTotalValue = data.optLong("next_exp");
        String menus = data.optString("menus");
        try {
            JSONArray jsonArray = new JSONArray(menus);
            // An empty array leaves tabList null, so the default tabs below are used.
            if(jsonArray.length() > 0){
                TabEntry tabEntry;
                List<TabEntry> list = new ArrayList<>();
                for(int i = 0; i < jsonArray.length(); i ++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    tabEntry = new TabEntry();
                    tabEntry.iconUrl = jsonObject.optString("icon");
                    tabEntry.contentUrl = jsonObject.optString("link");
                    tabEntry.title = jsonObject.optString("title");
                    tabEntry.des = jsonObject.optString("menu_desc");
                    tabEntry.id = jsonObject.optString("id");
                    tabEntry.openType = jsonObject.optInt("open_type");
                    tabEntry.withOutData = jsonObject.optInt("without_data");
                    tabEntry.showTitle = jsonObject.optInt("show_title");
                    tabEntry.closeAfterFullOpen = jsonObject.optInt("close");
                    tabEntry.redDot = jsonObject.optInt("is_red");
                    tabEntry.labelIcon = jsonObject.optString("head_icon");
                    // Entries without a link are dropped. If every entry is dropped, tabList is an
                    // empty non-null list, and getTabList supplies the defaults when it is read.
                    if(!TextUtils.isEmpty(tabEntry.contentUrl)){
                        list.add(tabEntry);
                    }
                }
                // The list is assigned only after the whole loop, so a bad element that makes
                // getJSONObject throw discards the partial list and leads to the defaults.
                ctrl.tabList = list;
            }
        } catch (Exception exp) {
            LogUtil.e(exp, new Object[0]);
        }

        if(ctrl.tabList == null){
            ArrayList<TabEntry> tabList = new ArrayList<>();
            TabEntry tabEntry = null;
            tabEntry = new TabEntry();
            tabEntry.title = "游戏礼包";
            tabEntry.contentUrl = "https://wap.vendor.example/gift/sdkGifts";
            tabList.add(tabEntry);

            tabEntry = new TabEntry();
            tabEntry.title = "任务中心";
            tabEntry.contentUrl = "https://wap.vendor.example/task/taskView";
            tabList.add(tabEntry);

            tabEntry = new TabEntry();
            tabEntry.title = "活动中心";
            tabEntry.contentUrl = "https://wap.vendor.example/activity/activityView";
            tabList.add(tabEntry);

            tabEntry = new TabEntry();
            tabEntry.title = "超级月卡";
            tabEntry.contentUrl = "https://wap.vendor.example/month/monthView";
            tabList.add(tabEntry);
            ctrl.tabList = tabList;
        }

        String skin = data.optString("skin");
        try {
            JSONObject jsonObject = new JSONObject(skin);
            String skinIconUrl = jsonObject.optString("icon");
            String skinLandUrl = jsonObject.optString("landscape");
            String skinPortUrl = jsonObject.optString("portrait");
            // setSkin also writes the per-orientation preferences. If this section fails, the skin
            // fields stay null and hasCustomSkin returns false.
            ctrl.setSkin(skinIconUrl,skinLandUrl,skinPortUrl);
        } catch (Exception exp) {
            LogUtil.e(exp, new Object[0]);
        }

        String menuUrl = data.optString("button");
        try {
            JSONObject jsonObject = new JSONObject(menuUrl);
            ctrl.kfUrl = jsonObject.optString("kefu_link");
            ctrl.avatarUrl = jsonObject.optString("avatar_link");
            ctrl.msgUrl = jsonObject.optString("message_link");
            ctrl.phoneUrl = jsonObject.optString("mobile_link");
            ctrl.authUrl = jsonObject.optString("realname_link");
            ctrl.moneyUrl = jsonObject.optString("wallet_link");
            ctrl.setUrl = jsonObject.optString("setting_link");
            ctrl.vipUrl = jsonObject.optString("vip_link");
            ctrl.exLink = jsonObject.optString("ex_link");
        } catch (Exception exp) {
            LogUtil.e(exp, new Object[0]);
        }

        String redot = data.optString("reddot");
        try {
            // This step also writes shared state directly: the wallet, system and service dots go
            // to GameParams, and the float-ball red state goes to both GameParams and the float
            // ball.
            JSONObject jsonObject = new JSONObject(redot);
            WindowMenuDot windowMenuDot = new WindowMenuDot();
            windowMenuDot.packet = jsonObject.optInt("walltMsg");
            windowMenuDot.msg =  jsonObject.optInt("systemMsg");
            windowMenuDot.kf = jsonObject.optInt("serviceMsg");
            GameParams.getInstance().setWindowMenuDot(windowMenuDot);
            int floatBallState = jsonObject.optInt("flowballMsg");
            GameParams.getInstance().setFloatBallRedState(floatBallState);
            FloatBallHelper.getInstance().setFloatViewRed(floatBallState);
        } catch (Exception exp) {
            LogUtil.e(exp, new Object[0]);
        }
        return ctrl;
    }

    /**
     * Stores the three URLs and records the last background for the current orientation in
     * preferences. The stored URL and a flag of 1 are written only when the URL differs from the
     * saved one. For example, in landscape with "a" saved as "", the code stores "a" with flag 1,
     * and a later "a" writes nothing. An empty URL resets that orientation's saved URL to "" and
     * its flag to 0, whatever the current orientation.
     */
    public void setSkin(String skinIconUrl, String skinLandUrl, String skinPortUrl){
        this.skinIconUrl = skinIconUrl;
        this.skinLandUrl = skinLandUrl;
        this.skinPortUrl = skinPortUrl;
        Context context = PluginApplication.getContext();
        if(!TextUtils.isEmpty(skinLandUrl)){
            if(SdkParams.getInstance().isLandscape()){
                String lastPUrl = SpUtil.getString(context, "skin_last_l_url", "");
                if(TextUtils.isEmpty(lastPUrl) || !lastPUrl.equals(skinLandUrl)){
                    SpUtil.putString(context, "skin_last_l_url",skinLandUrl);
                    SpUtil.putInt(context, "skin_last_set_l",1);
                }
            }
            // The image is preloaded whenever a URL is present, even when it is not for the
            // current orientation.
            PicUtil.preload(skinLandUrl);
        }else{
            SpUtil.putString(context, "skin_last_l_url","");
            SpUtil.putInt(context, "skin_last_set_l",0);
        }

        if(!TextUtils.isEmpty(skinPortUrl)){
            if(!SdkParams.getInstance().isLandscape()){
                String lastPUrl = SpUtil.getString(context, "skin_last_p_url", "");
                if(TextUtils.isEmpty(lastPUrl) || !lastPUrl.equals(skinPortUrl)){
                    SpUtil.putString(context, "skin_last_p_url",skinPortUrl);
                    SpUtil.putInt(context, "skin_last_set_p",1);
                }
            }
            PicUtil.preload(skinPortUrl);
        }else{
            SpUtil.putString(context, "skin_last_p_url","");
            SpUtil.putInt(context, "skin_last_set_p",0);
        }
    }

    public static void updateSkin(String skinIconUrl, String skinLandUrl, String skinPortUrl){
        WindowCtrl tmp = sWindowCtrl;
        if(tmp == null){
            return;
        }
        tmp.setSkin(skinIconUrl,skinLandUrl,skinPortUrl);
    }

    /**
     * Every constructed instance is registered for logout, including those built by parseData, so
     * dispose on any of them resets the shared static state.
     */
    @Override
    public void dispose() {
        LogUtil.d(TAG, "dispose");
        getCtrlListener = null;
        loading = false;
        requestGen++;
        sWindowCtrl = null; //在退出logout时，清理缓存数据
    }
}
