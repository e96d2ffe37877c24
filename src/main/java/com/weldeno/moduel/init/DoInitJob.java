/*
 * Drives SDK start-up from an activity. prepare records screen parameters, then shows the
 * registration protocol dialog unless it is skipped. startLoad makes sure MiitHelper has an OAID
 * set up. startLoad2 reads invite codes from the clipboard and runs InitMgr's permission-free
 * preparation. It starts InitMgr only after PermissionHelper reports that its requests have
 * finished. Each path through the dialog, including a failure to show it, ends in startLoad.
 */
package com.weldeno.moduel.init;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.PermissionHelper;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.internal.data.ScreenParams;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

import java.lang.reflect.Field;

public class DoInitJob {

    private static final String TAG = "DoInitJob";

    Activity activity;
    Context context;

    InitMgr initMgr;

    public DoInitJob(Activity activity) {
        this.activity = activity;
        this.context = PluginApplication.getContext();
    }

    public void prepare() {
        ScreenParams.init(activity);
        showRegDialog();
    }

    /**
     * 是否显示同意协议
     */
    private void showRegDialog() {

        // When the reflected flag is set, 1000 is stored as the protocol version, so later starts
        // also skip the dialog by way of the check below.
        boolean show = isCHMWShowDialog();

        if (show) {
            SpUtil.putInt(context, "reg_protocol_version", 1000);
            startLoad();
            return;
        }

        // -1 means no version was stored yet; any stored value skips the dialog.
        int versionCode = SpUtil.getInt(context, "reg_protocol_version", -1);
        if (versionCode == -1) {
            try {
                RegProtocolDialog dialog = new RegProtocolDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        startLoad();
                    }
                }, 2, 0);
                dialog.show();
            } catch (Exception e) {
                // If the dialog cannot be built or shown, start-up continues without it instead of
                // stalling.
                LogUtil.e(e, TAG);
                startLoad();
            }
        } else {
            startLoad();
        }
    }

    /**
     * 启动
     */
    private void startLoad() {
        LogUtil.d(TAG, "startLoad");

        String oaid = DataStorage.getOaid(context);

        String oaidLoad = DataStorage.getOaidLoad(context);

        // Without a stored OAID, MiitHelper.init runs. On the first such start only, startLoad2 is
        // posted 300 ms later, and the saved "1" flag makes later starts call it at once.
        if (TextUtils.isEmpty(oaid)) {
            MiitHelper.init(context);
            if (TextUtils.isEmpty(oaidLoad)) {
                LogUtil.d(TAG, "延迟执行startLoad2");
                DataStorage.saveOaidLoad(context, "1");
                //延迟执行流程
                UIHandler.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        startLoad2();
                    }
                }, 300);
            } else {
                startLoad2();
            }
        } else {
            // A stored OAID is handed to MiitHelper directly instead of initialising it.
            MiitHelper.setsOaid(oaid);
            if (TextUtils.isEmpty(oaidLoad)) {
                DataStorage.saveOaidLoad(context, "1");
            }
            startLoad2();
        }
    }

    /**
     * 启动2
     */
    private void startLoad2() {

        LogUtil.d(TAG, "startLoad2");
        setClipboard();
        // Kept as a field so the permission callback starts the same instance that ran
        // loadWithoutPermission.
        initMgr = new InitMgr();
        initMgr.loadWithoutPermission();
        PermissionHelper permission = new PermissionHelper(activity, new PermissionHelper.CallBack() {
            @Override
            public void permissionRequestFinish() {
                if (null != initMgr) {
                    initMgr.execute();
                }
            }
        });
        permission.start();
    }

    /**
     * 读取拆分版
     */
    private boolean isCHMWShowDialog() {
        try {
            Class<?> cls = Class.forName("com.ixdevel.mwsdk.CHPrivacyCtrl");
            Field pField = cls.getField("CH_SDK_NOT_SHOW_PRIVACY");
            // For a static field, Field.getInt ignores the receiver, so passing the class works.
            int value = pField.getInt(cls);
            return value == 1;
        } catch (Exception e) {
            // Any failure, including the class not being present, falls through to false, so the
            // normal protocol check runs.
            LogUtil.e(e, TAG, "isCHMWShowDialog");
        }
        return false;
    }


    /**
     * 剪切板处理
     */
    private void setClipboard() {

        try {

            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData primaryClip = clipboard.getPrimaryClip();
                if (null == primaryClip || primaryClip.getItemCount() == 0) {
                    LogUtil.e(TAG, "剪切板为空");
                    return;
                }
                // Only the first item starting with one of the two prefixes is saved. The
                // clipboard is then replaced with empty text, so the code is picked up once.
                for (int i = 0; i < primaryClip.getItemCount(); i++) {

                    CharSequence text = primaryClip.getItemAt(i).getText();
                    if (null != text) {
                        String item = text.toString();
                        LogUtil.d("剪切板内容", item);
                        if (!TextUtils.isEmpty(item) && item.startsWith("ch_invite_code")) {
                            SdkParams.getInstance().saveClipData(item);
                            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                            return;
                        } else if (!TextUtils.isEmpty(item) && item.startsWith("ch_invite_wz_code")) {
                            SdkParams.getInstance().saveClipDataRedPacket(item);
                            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                            return;
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Clipboard errors are logged only, so start-up goes on without invite data.
            LogUtil.e(e, "setClipboard");
        }

    }
}
