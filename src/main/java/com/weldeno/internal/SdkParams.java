/*
 * Keeps process-wide SDK runtime state in one lazily created instance that registers itself for
 * disposal at SDK exit. Most members are plain setters and getters with no validation. The plugin
 * version and the session id are computed on first read and cached in the instance. Only creation
 * and disposal take the class lock, and field reads and writes do not. After dispose() drops the
 * static reference, the next getInstance() builds a new instance whose fields are all back at
 * their defaults.
 */
package com.weldeno.internal;

import com.weldeno.external.RepluginHelper;
import com.weldeno.internal.data.SourceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SdkParams implements IDispose {

    /**
     * Read outside the lock in getInstance(); volatile so other threads see a fully built instance.
     */
    private static volatile SdkParams sInstance;
    /**
     * Static and final, so getPlatformId() returns 1 from every instance, including one built
     * after a dispose.
     */
    private static final int sPlatformId = 1;
    private int appId;
    private String appKey;
    private int orientation;
    private SourceInfo sourceInfo;
    private String macAddress;
    private String deviceNo;
    private boolean shanyanGetInfoSuccess;
    private boolean shanyanSuccessOpened;

    private String regUserName;
    private String smsLoginPhoneNum;
    /**
     * Per-phone-number send times, created on the first setSmsSendTime(String). It is separate
     * from lastSmsSendTime, so timing a send to one number does not touch the global timestamp.
     */
    private Map<String, Long> lastSmsSendTimeMap;
    private long lastSmsSendTime;
    boolean gusetModeOpened;
    String clip;
    String clipRedPacket;
    int loginType;
    int shanyanGetFailState;
    /**
     * 0 means no id has been generated yet; getSessionId() fills it on first read.
     */
    long sessionId;
    private boolean isFloatGuideOpen;
    private boolean switchEnable;
    private Runnable switchAction;
    boolean hasNotch;
    boolean privacyNoChecked;
    boolean pwdIntensityOpened;
    int offlineSecond;

    /**
     * Boxed so that null can mark "not fetched yet"; getPluginVersion() fills it once.
     */
    Integer pluginVersion;

    private SdkParams() {
        // Registration happens in the constructor, so every instance built after a dispose
        // registers itself again for the next exit.
        SdkLifeCycle.getInstance().addExitDispose(this);
    }

    /**
     * Double-checked locking: the unlocked null check skips the lock once an instance exists, and
     * the second check inside the lock stops two threads from each building one.
     */
    public static SdkParams getInstance() {
        if (sInstance == null) {
            synchronized (SdkParams.class) {
                if (sInstance == null) {
                    sInstance = new SdkParams();
                }
            }
        }
        return sInstance;
    }

    public int getPluginVersion() {
        // RepluginHelper is queried only on the first call; later calls return the cached value
        // until this instance is disposed.
        if(pluginVersion == null){
            pluginVersion = RepluginHelper.getPluginVersion();
        }
        return pluginVersion;
    }

    public void setOrientation ( int orientation ) {
        this.orientation = orientation;
    }

    public int getOrientation () {
        return orientation;
    }

    public boolean isLandscape(){
        // Only the value 2 counts as landscape; any other value, including the default 0, reads as
        // not landscape.
        return orientation == 2;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getPlatformId() {
        return sPlatformId;
    }

    public void saveSourceInfo(SourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public float getVersionCode() {
        // Returns 0 when no SourceInfo has been saved yet.
        return sourceInfo != null ? sourceInfo.version : 0;
    }

    public void saveMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void saveDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getRegUserName() {
        return regUserName;
    }

    public void saveRegUserName(String userName) {
        this.regUserName = userName;
    }

    public String getSmsLoginPhoneNum() {
        return smsLoginPhoneNum;
    }

    public void saveSmsLoginPhoneNum(String smsLoginPhoneNum) {
        this.smsLoginPhoneNum = smsLoginPhoneNum;
    }

    public void setShanyanGetInfoSuccess(boolean shanyanSuccess) {
        this.shanyanGetInfoSuccess = shanyanSuccess;
    }

    public boolean isShanyanGetInfoSuccess() {
        return shanyanGetInfoSuccess;
    }

    /**
     * Stores the given value; passing false clears the flag.
     */
    public void setShanyanOpenSuccessed(boolean shanyanSuccessOpened) {
        this.shanyanSuccessOpened = shanyanSuccessOpened;
    }

    public boolean isShanyanSuccessOpened() {
        return shanyanSuccessOpened;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setShanyanGetFailState(int state) {
        this.shanyanGetFailState = state;
    }

    public int getShanyanGetFailState() {
        return shanyanGetFailState;
    }

    public void setGusetModeOpened(boolean gusetModeOpened) {
        this.gusetModeOpened = gusetModeOpened;
    }

    public boolean isGusetModeOpened() {
        return gusetModeOpened;
    }

    @Override
    public void dispose() {
        // Clearing the reference under the same lock as creation means the next getInstance()
        // builds a fresh instance; code still holding the old object keeps seeing its old fields.
        synchronized (SdkParams.class) {
            sInstance = null;
        }
    }

    public void setFloatGuideOpen(boolean open) {
        this.isFloatGuideOpen = open;
    }

    public boolean isFloatGuideOpen() {
        return isFloatGuideOpen;
    }

    public boolean isSwitchEnable() {
        return switchEnable;
    }

    public void setSwitchEnable(boolean switchEnable) {
        this.switchEnable = switchEnable;
    }

    public Runnable getSwitchAction() {
        return switchAction;
    }

    public void setSwitchAction(Runnable switchAction) {
        this.switchAction = switchAction;
    }

    /**
     * Records the current clock in the global timestamp only; the per-number map is left
     * unchanged.
     */
    public void setSmsSendTime(){
        lastSmsSendTime = System.currentTimeMillis();
    }

    public long getLastSmsSendTime(){
        return lastSmsSendTime;
    }

    /**
     * The map is created on the first call. Calling again for the same number overwrites its
     * earlier time.
     */
    public void setSmsSendTime(String phoneNum){
        if(lastSmsSendTimeMap == null){
            lastSmsSendTimeMap = new HashMap<>();
        }
        lastSmsSendTimeMap.put(phoneNum,System.currentTimeMillis());
    }

    public long getLastSmsSendTime(String phoneNum){
        // Returns 0 both when the map has not been created and when this number has never been
        // recorded.
        if(lastSmsSendTimeMap != null && lastSmsSendTimeMap.containsKey(phoneNum)){
            return lastSmsSendTimeMap.get(phoneNum);
        }
        return 0;
    }

    public void saveClipData(String clip){
        this.clip = clip;
    }

    public String getClicpData() {
        return clip;
    }

    public void saveClipDataRedPacket(String clip){
        this.clipRedPacket = clip;
    }

    public String getClipRedPacket(){
        return clipRedPacket;
    }

    public long getSessionId(){
        // sessionId为0,时间戳 + 0~999的随机数
        if(sessionId == 0){
            // For example, a clock reading of 5000 ms and a random draw of 42 give 5042. The value
            // then stays fixed for this instance's lifetime.
            sessionId = System.currentTimeMillis() + new Random().nextInt(1000);
        }
        return sessionId;
    }

    public boolean isHasNotch() {
        return hasNotch;
    }

    public void setHasNotch(boolean hasNotch) {
        this.hasNotch = hasNotch;
    }

    public boolean isPrivacyUnChecked() {
        return privacyNoChecked;
    }

    public void setPrivacyUnChecked(boolean privacyNoChecked) {
        this.privacyNoChecked = privacyNoChecked;
    }

    public boolean isPwdIntensityOpened() {
        return pwdIntensityOpened;
    }

    public void setPwdIntensityOpened(boolean pwdIntensityOpened) {
        this.pwdIntensityOpened = pwdIntensityOpened;
    }

    public void setOfflineSecond(int second) {
        this.offlineSecond = second;
    }

    public int getOfflineSecond () {
        return offlineSecond;
    }
}
