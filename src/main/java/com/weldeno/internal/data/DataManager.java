/*
 * Reads SDK configuration and device data. Manifest meta-data (app id and key) and the SourceInfo
 * asset are read through the host context from RepluginHelper. The clipboard, MAC address, device
 * number and user list use the Context given to the constructor, and channel info comes from a
 * WeldeNo call. Missing configuration surfaces as WeldeNoException, while most other lookups
 * return null or an empty value. The static plugin-channel lookup caches its result for the whole
 * process.
 */
package com.weldeno.internal.data;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.weldeno.api.WeldeNoException;
import com.weldeno.external.WeldeNo;
import com.weldeno.external.PluginApplication;
import com.weldeno.external.RepluginHelper;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.FileUtil;
import com.weldeno.utils.HostDeviceUtil;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DataManager {

    /**
     * Asset path that readSourceInfoXml opens from the host context's assets.
     */
    public static final String SOURCE_INFO_FILE_NAME = "IxdeVelSDK/SourceInfo.xml";
    private static final String CH_APP_ID = "CH_AppID";
    private static final String CH_APP_KEY = "CH_AppKey";
    /**
     * Used for the clipboard, device lookups and the user list; manifest and asset reads use the
     * host context instead.
     */
    private Context context;

    public DataManager(Context context) {
        this.context = context;
    }

    /**
     * @return 剪切板中以"###:"开头的内容(去掉前缀)，读取后清空剪切板；没有则返回null
     */
    public String getClipData() {
        String msg = null;
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = cm.getPrimaryClip();
        if (data == null || data.getItemCount() == 0) {
            return null;
        }
        // Scans the items in order and stops at the first one whose text starts with the marker.
        // Items with null or empty text are skipped.
        for (int i = 0; i < data.getItemCount(); i++) {
            ClipData.Item item = data.getItemAt(i);
            CharSequence text = item.getText();
            if (text != null) {
                msg = text.toString();
                LogUtil.d("剪切板内容", msg);
                if (!TextUtils.isEmpty(msg)) {
                    if (msg.startsWith("###:")) {
                        // For example, "###:abc" gives "abc". The clipboard is then replaced with
                        // empty plain text, so the next call finds nothing. When no item matches,
                        // the clipboard is left as it was.
                        msg = msg.replace("###:", "");
                        cm.setPrimaryClip(ClipData.newPlainText("Label", ""));
                        return msg;

                    }
                }
            }
        }

        return null;
    }

    public List<UserInfo> getUserList(){
        return UserDBHelper.getUserList(context);
    }

    public String getMacAddress(){
        // Tries four sources in a fixed order and returns the first one that is not empty; a null
        // or "" result moves on to the next source.
        String mac = DeviceUtil.getMac1(context);
        if(!TextUtils.isEmpty(mac)){
            return mac;
        }
        mac = DeviceUtil.getMac2();
        if(!TextUtils.isEmpty(mac)){
            return mac;
        }
        mac = DeviceUtil.getMac3();
        if(!TextUtils.isEmpty(mac)){
            return mac;
        }
        mac = DeviceUtil.getMac4();
        if(!TextUtils.isEmpty(mac)){
            return mac;
        }
        return null;
    }

    public String getDeviceNo() {
        return HostDeviceUtil.getDeviceNo(context);
    }

    public String getDeviceNo(int appId){
        // The internal file is read first; the external file is read only when the internal result
        // is empty.
        String deviceNo = FileUtil.readDeviceFileFromInternal(context);
        if(TextUtils.isEmpty(deviceNo)){
            deviceNo = FileUtil.readDeviceFile(context, appId);
            LogUtil.d("DataManager getDeviceNo from external:" + deviceNo);

        }else {
            LogUtil.d("DataManager getDeviceNo from internal");
        }
        return deviceNo;
    }

    public void saveDeviceNo(String deviceNo, int appId){
        // The external save is tried first; the internal file is written only when the external
        // save returns false.
        if(FileUtil.saveDeviceFilePath(context, deviceNo, appId)){
            LogUtil.d("DataManager saveDeviceNo external");
        }else{
            FileUtil.saveDeviceFileInternal(context, deviceNo);
            LogUtil.d("DataManager saveDeviceNo internal");
        }
    }

    public CHMetaData readMeteData() {
        String pkg = context.getPackageName();
        try {
            Context hostContext = RepluginHelper.getHostContext();
            // Looks up this context's package name in the host context's package manager.
            ApplicationInfo ai = hostContext.getPackageManager().getApplicationInfo(pkg,
                    PackageManager.GET_META_DATA);
            // A missing CH_AppID makes String.valueOf produce "null", so Integer.valueOf throws
            // and the catch below handles it. A value of 0 parses but is rejected by the check.
            int id = Integer.valueOf(String.valueOf(ai.metaData.get(CH_APP_ID)));
            // A missing key is kept as null so the check below catches it.
            Object keyValue = ai.metaData.get(CH_APP_KEY);
            String key = keyValue == null ? null : String.valueOf(keyValue);
            if (id == 0 || TextUtils.isEmpty(key)) {
                throw new WeldeNoException("Should configure AndroidManifest meteData <CH_AppID> and <CH_AppKey>");
            }
            LogUtil.d("read MeteData,CH_AppID:" + id + ",CH_AppKey:" + key);
            CHMetaData data = new CHMetaData();
            data.appId = id;
            data.appKey = key;

            return data;
        } catch (Exception e) {
            // The catch also covers the exception thrown above and a null metaData bundle, so
            // every failure ends in this same WeldeNoException message.
            throw new WeldeNoException("Should configure AndroidManifest meteData <CH_AppID> and <CH_AppKey>");
        }
    }


    public SourceInfo readSourceInfoXml() {
        InputStream is = null;
        SourceInfo entry = null;
        try {
            Context hostContext = RepluginHelper.getHostContext();
            is = hostContext.getAssets().open(SOURCE_INFO_FILE_NAME);
            // The parser may return null, in which case nothing is logged and null is returned.
            // Only IOException is turned into WeldeNoException here.
            entry = XmlUtil.sourceInfodataParser(is);
            if (entry != null) {
                LogUtil.d("read SourceInfo.xml,UserId:" + entry.userId + ", SourceId:" + entry.sourceId + ", Version:" + entry.version);
            }
        } catch (IOException e) {
            throw new WeldeNoException("Should put resource file(IxdeVelSDK/SourceInfo.xml) in asset directory, and check the content!!!");
        } finally {
            // The stream is closed whether parsing succeeded or threw; an error while closing is
            // ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
        return entry;
    }

    public SourceInfo readChannelInfo() {
        SourceInfo entry = null;
        String chChannelInfo = WeldeNo.invokeSync("ch_channel");
        if(!TextUtils.isEmpty(chChannelInfo)){
            try{
                // Expects exactly three '&'-separated fields: user id, source id and version. For
                // example, "12&3&1.5" gives userId 12, sourceId 3 and version 1.5. Any other field
                // count returns null.
                String[] arr = chChannelInfo.split("&");
                if(arr != null && arr.length == 3){
                    entry = new SourceInfo();
                    entry.userId = Integer.parseInt(arr[0]);
                    entry.sourceId = Integer.parseInt(arr[1]);
                    entry.version = Float.parseFloat(arr[2]);
                }
            }catch (Exception e){
                // Parse errors are logged and not thrown.
                LogUtil.e(e, "readChannelInfo");
            }
        }
        return entry;
    }

    /**
     * "CH_Plugin_Channel" 配置meta-data的值，没有渠道返回 ""
     * @return
     */
    public static String getCHPluginChannel(){
        // After the first call the value is cached, including "" when the key is absent or the
        // lookup failed, so later calls never query the package manager again.
        if(CHPluginChannel != null){
            return CHPluginChannel;
        }
        try {
            Context context = PluginApplication.getHostContext();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object o = ai.metaData.get("CH_Plugin_Channel");
            if (o != null) {
                CHPluginChannel = String.valueOf(o);
            }else{
                LogUtil.e("CHPluginChannel no config !!!");
            }
        }catch (Exception e){
            LogUtil.e(e, "getCHPluginChannel");
        }

        if(CHPluginChannel == null){
            CHPluginChannel = "";
        }
        return CHPluginChannel;
    }

    /**
     * Null means the lookup has not run yet; "" means it ran and found no channel.
     */
    private static String CHPluginChannel;
}
