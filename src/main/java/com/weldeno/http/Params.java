/*
 * Collects the key-value fields sent with SDK requests in one map. The constructor fills a common
 * set of platform, host, plugin, app, timestamp, channel-user and oaid fields, after making sure
 * SdkParams has an app id and key. Optional setters then add user, device, game and source fields
 * before HttpClient signs and encodes the map. Every value is stored as a string, null or empty
 * values become "", and setting a key again replaces its earlier value.
 */
package com.weldeno.http;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.external.HostConfig;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.CHMetaData;
import com.weldeno.internal.data.DataManager;
import com.weldeno.internal.data.SourceInfo;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.init.MiitHelper;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.HostDeviceUtil;
import com.weldeno.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class Params {
    private String url;
    /**
     * Default returned by getTimeOut until setTimeOut changes it.
     */
    private int timeOut = 8000;

    private Map<String, String> dataMap;
    private SdkParams sdkParams;
    private Context context;

    public Params() {
        dataMap = new HashMap<>();
        this.sdkParams = SdkParams.getInstance();
        // The context is taken before setDefault because checkAppIdKey may need it to read
        // meta-data.
        context = PluginApplication.getContext();
        setDefault();
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 拼接  passport
     */
    public void setPassportUrl(String url) {
        String baseUrl = "https://passport-sdk.example/";
        // The argument is joined directly after the base's trailing slash, with no separator
        // handling, so a path such as login is simply appended.
        this.url = baseUrl + url;
    }

    /**
     * 拼接  pay
     */
    public void setPayUrl(String url) {
        String baseUrl = "https://pay-sdk.example/";
        this.url = baseUrl + url;
    }

    public String getUrl() {
        return this.url;
    }

    public int getTimeOut() {
        return this.timeOut;
    }


    /**
     * Returns the live map, not a copy; HttpClient writes the sn signature into it.
     */
    public Map<String, String> getData() {
        return this.dataMap;
    }

    public void setKV(String key, String value) {
        // Null and empty both collapse to "", so the map never holds null values and
        // convertMapToString never prints null.
        dataMap.put(key, TextUtils.isEmpty(value) ? "" : value);
    }

    public void setKV(String key, int value) {
        setKV(key, String.valueOf(value));
    }

    private void setDefault() {
        setKV("pf", sdkParams.getPlatformId());// 平台ID
        setKV("hv", HostConfig.HOST_VERSION);
        setKV("hc", HostConfig.HOST_CHANNEL);

        //== 插件版本
        setKV("hpt", DataManager.getCHPluginChannel());
        setKV("hpv", HostConfig.HOST_PLUGIN_VERSION);
        // Must run before g is set, so that g carries the app id read from meta-data when
        // SdkParams had none.
        checkAppIdKey();

        setKV("g", sdkParams.getAppId());
        setKV("v", sdkParams.getPluginVersion());
        setKV("ts", DeviceUtil.getUnixTimestamp());
        //== 渠道ID, SourceInfo 中的 userId
        final SourceInfo sourceInfo = sdkParams.getSourceInfo();
        if (sourceInfo != null) {
            setKV("cu", sourceInfo.userId);
        } else {
            setKV("cu", 0);
        }
        setKV("oaid", MiitHelper.getOaid());
    }

    /**
     * AppId 未设置时，从 meta-data 中读取 AppId，并在 AppKey 为空时一并补上 AppKey
     */
    private void checkAppIdKey() {
        CHMetaData metaData = null;
        // Meta-data is read only when the app id is 0, and the app key is filled from it only in
        // that same case; an empty key alongside a non-zero id stays empty. Both values are
        // written back into the shared SdkParams, so later Params skip the read.
        if (sdkParams.getAppId() == 0) {
            DataManager dataManager = new DataManager(context);
            metaData = dataManager.readMeteData();
            sdkParams.setAppId(metaData.appId);
        }
        if (TextUtils.isEmpty(sdkParams.getAppKey())) {
            if (metaData != null) {
                sdkParams.setAppKey(metaData.appKey);
            }
        }
    }

    /**
     * 设置用户登陆ID以及用户名
     */
    public void setTokenID() {
        // The token property is cast to String; a null token reaches setKV and is stored as "".
        String token = (String) GameParams.getInstance().getProperty("token");
        setKV("t", token);
        setKV("ui", GameParams.getInstance().getUserId());
        setKV("un", GameParams.getInstance().getUserName());
    }

    public void setDeviceNo() {
        // 唯一ID
        setKV("dn", sdkParams.getDeviceNo());
    }

    public void setMacAddress() {
        // mac 地址
        setKV("mac", sdkParams.getMacAddress());
    }

    public void setPlatformId() {

    }

    public void setLongLatitude() {
        // 位置信息一律置空
        setKV("lg", "");// 经度
        setKV("la", "");// 纬度
        setKV("pos", "");// 位置
    }

    public void setLocalId() {
        setKV("di", HostDeviceUtil.getIMEI(context));// IMEI
        setKV("ssn", HostDeviceUtil.getSimSerial(context));// ICCID 序列号
        setKV("ai", HostDeviceUtil.getAndroidID(context));// androidID
    }

    public void setOperator() {
        setKV("no", HostDeviceUtil.getOperators(context));// 运营商
    }

    public void setNetworkType() {
        setKV("nw", NetworkUtils.getNetworkType(context));// 网络类型
    }

    public void setServerId() {
        String serverId = null;
        GameInfo gameInfo = GameParams.getInstance().getGameInfo();
        if (gameInfo != null) {
            serverId = gameInfo.serverId;
        }
        // si is "0" when there is no game info or no server id, but an empty server id is sent as
        // "".
        setKV("si", serverId == null ? "0" : serverId);// 区服ID
    }

    /**
     * 设置游戏信息参数 {区服编号, 区服名称, 角色ID, 角色名称, 角色等级, 渠道用户角色ID, 区服ID, 渠道session}
     */
    public void setGameInfo() {
        String cpSId = null;
        String cpSName = null;
        String cpRoleId = null;
        String roleName = null;
        String serverId = null;

        String roleLevel = null;
        String sdkRoleId = null;
        String sdkSessionId = null;
        GameInfo gameInfo = GameParams.getInstance().getGameInfo();
        if (gameInfo != null) {
            cpSId = gameInfo.serverNo;
            cpSName = gameInfo.serverName;
            cpRoleId = gameInfo.roleId;
            roleName = gameInfo.roleName;
            roleLevel = gameInfo.roleLevel;
            serverId = gameInfo.serverId;
            sdkRoleId = gameInfo.sdkRoleId;
            sdkSessionId = gameInfo.sdkSessionId;
        }
        // With no game info every field is sent as "", except si, which falls back to "0" as in
        // setServerId.
        setKV("ps", cpSId);// SId
        setKV("pn", cpSName);// SName
        setKV("cr", cpRoleId);// 角色ID
        setKV("rn", roleName);// 角色名称
        setKV("rl", roleLevel);// 等级
        setKV("ri", sdkRoleId);// 渠道用户角色ID
        setKV("si", serverId == null ? "0" : serverId);// 区服ID
        setKV("ssid", sdkSessionId);// session
    }

    public void setSourceInfo(boolean withSourceId, boolean withGameVersion) {
        int sourceId = 0;
        String gameVersion = null;
        final SourceInfo sourceInfo = sdkParams.getSourceInfo();
        if (sourceInfo != null) {
            gameVersion = String.valueOf(sourceInfo.version);
            sourceId = sourceInfo.sourceId;
        }
        // Without source info, sid is 0 and gv is "0"; each key is added only when its flag is
        // true.
        if (withSourceId) {
            setKV("sid", sourceId);// 渠道号
        }
        if (withGameVersion) {
            setKV("gv", gameVersion == null ? "0" : gameVersion);// 游戏版本号
        }
    }

    public void clearSn() {
        // Drops the signature HttpClient added, so the same Params can be signed again without sn
        // inside the signed string.
        dataMap.remove("sn");
    }

}
