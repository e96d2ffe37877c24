/*
 * Process-wide store for the logged-in session: the account list, user id and name, game info, UI
 * flags, a string-keyed property map, login auth data and the last password. It is a lazily built
 * singleton that registers itself for logout disposal. dispose drops the static reference, so the
 * next getInstance builds a fresh, empty object. saveLoginResult copies a LoginResult into fields
 * and properties and keeps any existing auth state.
 */
package com.weldeno.internal;

import android.text.TextUtils;

import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.login.LoginResult;
import com.weldeno.moduel.red.WindowMenuDot;
import com.weldeno.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameParams implements IDispose {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile GameParams sInstance;
    private List<UserInfo> userList;
    private String userId;
    private String userName;
    WindowMenuDot windowMenuDot;
    private int floatBallRedState;
    private GameInfo gameInfo;
    /**
     * Created on first save and keyed by the constants below plus "truePwd". Values are of mixed
     * types, so the typed getters convert them.
     */
    private Map<String, Object> property;
    /**
     * Defaults to true until setShowActFlag changes it.
     */
    private boolean showActFlag = true;

    private GameParams() {
        // Each new instance registers itself, so the object rebuilt after a dispose registers
        // again.
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public static GameParams getInstance() {
        if (sInstance == null) {
            synchronized (GameParams.class) {
                if (sInstance == null) {
                    sInstance = new GameParams();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void dispose() {
        synchronized (GameParams.class) {
            // Only the static reference is cleared; code still holding the old object keeps its
            // data.
            sInstance = null;
        }
    }

    public List<UserInfo> getUserList() {
        return userList;
    }

    public void saveUserList(List<UserInfo> users) {
        this.userList = users;
    }

    public boolean isExistAccount() {
        return userList != null && !userList.isEmpty();
    }

    public UserInfo getAutoLoginUserInfo() {
        if (isExistAccount()) {
            // The first entry of the list is the account used for auto login.
            return userList.get(0);
        }
        return null;
    }

    public String getUserId() {
        return userId;
    }

    public void saveUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void saveUserName(String userName) {
        this.userName = userName;
    }

    public void setGameInfo(GameInfo info) {
        this.gameInfo = info;
    }

    public GameInfo getGameInfo() {
        return this.gameInfo;
    }

    public void setShowActFlag(boolean flag) {
        showActFlag = flag;
    }

    public boolean showActAfterLogin() {
        return showActFlag;
    }

    public void setFloatBallRedState(int red){
        floatBallRedState = red;
    }

    public int getFloatBallRedState(){
        return floatBallRedState;
    }

    public void setWindowMenuDot(WindowMenuDot windowMenuDot){
        this.windowMenuDot = windowMenuDot;
    }

    public WindowMenuDot getWindowMenuDot(){
        if(windowMenuDot==null){
            // Returns a new default object without storing it, so while nothing has been set, each
            // call returns a different object.
            return new WindowMenuDot();
        }
        return windowMenuDot;
    }

    public static final String PROPERTY_ACT_IDENTY_URL = "act_identy_url";//身份验证
    public static final String PROPERTY_IS_BOUND_PHONE = "is_bound_phone";//是否绑定手机
    public static final String PROTERTY_SHOW_BOUND_BY_LOGIN = "show_bound_by_login";//登录绑定
    public static final String PROTERTY_SHOW_BOUND_BY_PAY = "show_bound_by_pay"; //支付绑定
    public static final String PROTERTY_SHOW_BOUND_BY_LOGIN_COUNT = "show_bound_by_login_count";//登陆有效次数
    public static final String PROTERTY_SHOW_BOUND_BY_PAY_COUNT = "show_bound_by_pay_count";//支付有效次数
    public static final String PROTERTY_RED_PACK = "red_pack";//红包
    public static final String PROTERTY_SHOW_BOUND_BY_LOGIN_FLAG = "show_bound_by_login_flag";//登陆标识
    public static final String PROTERTY_AUTH_GUIDE_SHOW = "auth_guide_show";//是否弹过实名引导窗
    public static final String PROTERTY_AUTH_TIP_SHOW = "auth_tip_show";//是否弹过实名提醒
    public static final String PROTERTY_PHONE_REGISTER_USER_ID = "phone_register_user_id";//手机注册的userId
    public static final String PROPERTY_TOKEN_REFRESH_TIME = "token_refresh_time";//token 刷新时间
    public static final String PROPERTY_TOKEN = "token";// token
    public static final String PROTERTY_FORE_BACK_STATE = "fore_back_state";//前后台状态
    public static final String PROTERTY_ENTER_GAME_BEGIN_TIME = "enter_game_begin_time";//进入游戏的开始时间

    public void saveProperty(String key, Object value) {
        if (property == null) {
            property = new HashMap<>();
        }
        property.put(key, value);
    }

    public <T> T getProperty(String key) {
        if (property != null) {
            // Unchecked cast; a stored value of the wrong type fails with ClassCastException at
            // the caller. A missing key or a missing map returns null.
            return (T) property.get(key);
        }
        return null;
    }

    public long getLongProperty(String key) {
        if (property != null) {
            if (property.containsKey(key)) {
                long val = 0;
                try {
                    // Parses the string form, so both a Long and a numeric String work. The token
                    // refresh time, saved as a Long, parses back unchanged, while an unparsable
                    // value is logged and returns 0.
                    val = Long.parseLong(String.valueOf(property.get(key)));
                } catch (Exception e) {
                    LogUtil.e(e, "getLongProperty");
                }
                return val;
            }
        }
        return 0;
    }

    public boolean getBooleanProperty(String key){
        if (property != null) {
            if (property.containsKey(key)) {
                boolean val = false;
                try {
                    // The cast unboxes the value. A non-Boolean value (even the String "true")
                    // throws, is caught, and leaves false; a stored null does the same.
                    val = (boolean)property.get(key);
                } catch (Exception e) {
                    LogUtil.e(e, "getBooleanProperty");
                }
                return val;
            }
        }
        return false;
    }

    public void saveLoginResult(LoginResult result) {
        saveUserId(result.userId);
        saveUserName(result.userName);
        saveProperty(PROPERTY_ACT_IDENTY_URL, result.identyActUrl);
        // The refresh time is the moment the result is saved here.
        saveProperty(PROPERTY_TOKEN_REFRESH_TIME, System.currentTimeMillis());
        saveProperty(PROPERTY_TOKEN, result.token);
        saveProperty(PROPERTY_IS_BOUND_PHONE, result.isBind);
        saveProperty(PROTERTY_RED_PACK, result.showRedPack);
        if(!TextUtils.isEmpty(result.truePwd)){
            saveProperty("truePwd",result.truePwd);
        }
        //保留原有的实名认证信息
        if(loginAuthData!=null){
            if(loginAuthData.authState){
                result.loginAuthData.authState = true;
            }
            if(loginAuthData.isUnderAge != 0){
                result.loginAuthData.isUnderAge = loginAuthData.isUnderAge;
            }
        }
        // The new result's object replaces the old one, after being updated in place above.
        loginAuthData = result.loginAuthData;
    }

    private LoginAuthData loginAuthData;

    public LoginAuthData getLoginAuthData() {
        if(loginAuthData == null){
            // The fallback is stored, so later calls return this same object until saveLoginResult
            // replaces it.
            loginAuthData = new LoginAuthData(null);
            LogUtil.e("getLoginAuthData null!!!");
        }
        return loginAuthData;
    }

    private String lastNormalLoginPwd;

    public void setLastNormalLoginPwd(String lastNormalLoginPwd) {
        this.lastNormalLoginPwd = lastNormalLoginPwd;
    }

    public String getLastNormalLoginPwd() {
        return lastNormalLoginPwd;
    }

}
