/*
 * Decides at startup whether to ask for phone-state and storage-write permissions, then fills in
 * and stores device identifiers before telling the caller it is done. start() compares the
 * permissions held, whether an IMEI is already stored, and which permissions were asked for
 * before. It then finishes at once, asks the system directly, or first shows a one-time
 * explanation dialog. A pending request parks its helper in a static slot, so the activity's
 * result can be routed back through dispatchRequestPermissionsResult. Every path ends in
 * requestPermissionFinished, which reads or generates the IMEI, IMSI and SIM serial only when no
 * IMEI is stored, then fires CallBack.permissionRequestFinish.
 */
package com.weldeno.internal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.weldeno.external.WeldeNo;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.utils.ApkUtil;
import com.weldeno.utils.HostDeviceUtil;
import com.weldeno.utils.LogUtil;

import java.util.Random;

public class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    /**
     * Used when the phone permission is part of the request, whether or not storage is included;
     * 10102 covers every other request.
     */
    private final int RequestPhoneAndSDWriteCode = 10101;
    private final int RequestSDWriteCode = 10102;
    private String defaultIMEI;
    private String defaultIMSI;
    private String defaultSimSerial;
    private CallBack callBack;
    private Context context;
    private AlertDialog tipDialog;
    /**
     * The one helper awaiting a system permission result; a newer request replaces it.
     */
    private static PermissionHelper pending;

    public PermissionHelper(Context context, CallBack callBack) {
        this.callBack = callBack;
        this.context = context;
        // Only the IMEI is loaded from storage, and its presence alone counts as "phone data"; the
        // IMSI and SIM serial fields stay null until setPhoneData runs.
        this.defaultIMEI = DataStorage.getIMEI(context);
    }

    private boolean hasPhoneData() {
        return !TextUtils.isEmpty(defaultIMEI);
    }

    private void requestPermissionFinished() {
        LogUtil.d(TAG, "requestPermissionFinished!!!");

        if (!hasPhoneData()) {
            // Skipped when an IMEI is already stored, so identifiers are read or generated at most
            // once unless storage is cleared.
            setPhoneData(context);
        }
        callBack.permissionRequestFinish();
    }

    public void start() {
        boolean hasSDCardPermission = HostDeviceUtil.hasSdcardWritePermission(context);
        LogUtil.d(TAG, "hasSdcardWritePermission:" + hasSDCardPermission);
        boolean hasPhonePermission = HostDeviceUtil.hasPhonePermission(context);
        LogUtil.d(TAG, "hasPhonePermission:" + hasPhonePermission);

        boolean hasPhoneData = hasPhoneData();
        LogUtil.d(TAG, "hasPhoneData:" + hasPhoneData);

        // && binds tighter than ||, so this asks for work when storage is missing, or when both
        // the phone permission and a stored IMEI are missing.
        if (!hasPhoneData && !hasPhonePermission || !hasSDCardPermission) {
            boolean needSave = !WeldeNo.permissionRequested(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean needPhone = !WeldeNo.permissionRequested(Manifest.permission.READ_PHONE_STATE);

            // both permissions were already requested once, don't ask again
            if (!needSave && !needPhone)
                requestPermissionFinished();
            else {
                // Permissions already held are dropped from the request. Example: storage held,
                // phone not held, no IMEI, phone never asked before gives needSave false and
                // needPhone true, so only READ_PHONE_STATE is requested.
                if (hasSDCardPermission)
                    needSave = false;

                if (hasPhonePermission)
                    needPhone = false;

                // Finishes without asking when storage is not needed and the phone permission is
                // either unnecessary, because an IMEI is stored, or not needed.
                if (!needSave && (hasPhoneData || !needPhone))
                    requestPermissionFinished();

                else if (DataStorage.isReqeustPermissionDialogShown(context)) {
                    LogUtil.d(TAG, "request dialog shown");
                    requestPermissions(!hasPhoneData && needPhone, needSave, false);
                } else {
                    // The flag is saved before showing, so the explanation dialog appears once per
                    // install; later runs go straight to the system request.
                    DataStorage.requestPermissionDialogShown(context);
                    showTipDialog(!hasPhoneData && needPhone, needSave, false);
                }
            }
        } else
            requestPermissionFinished();
    }

    private void showTipDialog(final boolean phone, final boolean storage, final boolean sms) {
        // Not cancelable and with a single button, so the only way out of the dialog is on to the
        // system request.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,3);

        builder.setCancelable(false);
        builder.setTitle("提示");

        builder.setMessage(getTipDialogDescription(phone, storage));

        builder.setNegativeButton("下一步", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tipDialog.dismiss();
                LogUtil.d(TAG, "showTipDialog");
                requestPermissions(phone, storage, sms);
            }
        });

        tipDialog = builder.create();
        tipDialog.show();
        tipDialog.setCancelable(false);
    }

    /**
     * Returns null when neither flag is set; start() only reaches here when at least one is
     * needed.
     */
    private String getTipDialogDescription(boolean phone, boolean storage) {
        String description = null;
        if (phone && storage)
            description = "为了游戏正常运行，需要您允许获取手机信息权限和读写手机存储权限";
        else if (phone)
            description = "为了游戏正常运行，需要您允许获取手机信息权限";
        else if (storage)
            description = "为了游戏正常运行，需要您允许读写手机存储权限";
        return description;
    }

    private void requestPermissions(boolean phone, boolean storage, boolean sms) {
        LogUtil.d(TAG, "requestPermissions: phone_" + phone + ", storage_" + storage, "sms", sms);
        // Set before the system call so the result delivered to the activity can be routed back to
        // this instance.
        pending = this;
        ActivityCompat.requestPermissions((Activity) context, getRequestPermissions(phone, storage, sms), getRequestCode(phone, storage));
    }

    /**
     * The game activity's permission results come here (WeldeNo.onRequestPermissionsResult) and go on to the
     * helper that asked.
     */
    public static void dispatchRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        PermissionHelper helper = pending;
        // Cleared before delivery so a repeated or stray result is not handled twice by the same
        // helper.
        pending = null;
        if (helper != null) {
            helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The storage flag does not change the code; only the phone flag picks between the two
     * constants.
     */
    private int getRequestCode(boolean phone, boolean storage) {
        int code = 0;
        if (phone)
            code = RequestPhoneAndSDWriteCode;
        else
            code = RequestSDWriteCode;
        return code;
    }

    /**
     * Callers in this class always pass sms as false, so only the phone and storage combinations
     * are used here; with every flag false the result is null.
     */
    private String[] getRequestPermissions(boolean phone, boolean storage, boolean sms) {
        String[] permissions = null;
        if (phone && storage) {
            if (sms)
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.SEND_SMS};
            else
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else if (phone) {
            if (sms)
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.SEND_SMS};
            else
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        } else if (storage) {
            if (sms)
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.SEND_SMS};
            else
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            if (sms)
                permissions = new String[]{Manifest.permission.SEND_SMS};
        }

        return permissions;
    }

    private void setPhoneData(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            // The flag is set to 1 before the identifier read and to 2 after it, so a crash inside
            // getDeviceId leaves 1 behind. The next run then takes the generated-values branch
            // instead of repeating the read.
            int imeiFlag = DataStorage.getIMEIFlag(context);
            LogUtil.d(TAG, "imeiFlag:" + imeiFlag);
            // flag 1 means a previous attempt to read the phone data did not finish
            if (imeiFlag == 1) {
                setDefaultPhoneData(context);
                DataStorage.saveIMEIFlag(context, 2);
            } else {
                DataStorage.saveIMEIFlag(context, 1);
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    // Any exception here, including a SecurityException, is logged and the field
                    // keeps its earlier value, which the empty check below replaces.
                    defaultIMEI = telephonyManager.getDeviceId();
                } catch (Exception e) {
                    LogUtil.e(e, TAG, "get IMEI");
                }
                DataStorage.saveIMEIFlag(context, 2);

                if (TextUtils.isEmpty(defaultIMEI)) {
                    LogUtil.d(TAG, "imei null");
                    // Substitutes a generated IMEI when the device returns null or an empty
                    // string, so a non-empty IMEI is always saved.
                    defaultIMEI = getDefaultIMEI();
                }
                DataStorage.saveIMEI(context, defaultIMEI);
                LogUtil.d(TAG, "get IMEI end:" + defaultIMEI);

                try {
                    defaultIMSI = telephonyManager.getSubscriberId();
                } catch (Exception e) {
                    LogUtil.e(e, TAG, "get getSubscriberId");
                }

                if (TextUtils.isEmpty(defaultIMSI)) {
                    LogUtil.d(TAG, "IMSI null");
                    defaultIMSI = getDefaultIMSI();
                }
                DataStorage.saveSubscriberId(context, defaultIMSI);
                LogUtil.d(TAG, "get IMSI end:" + defaultIMSI);

                try {
                    defaultSimSerial = telephonyManager.getSimSerialNumber();
                } catch (Exception e) {
                    LogUtil.e(e, TAG, "get getSimSerialNumber");
                }

                if (TextUtils.isEmpty(defaultSimSerial)) {
                    LogUtil.d(TAG, "SimSerial null");
                    defaultSimSerial = getDefaultSimSerial();
                }
                DataStorage.saveSimSerial(context, defaultSimSerial);
                LogUtil.d(TAG, "get SimSerial end:" + defaultSimSerial);
            }
        } else
            setDefaultPhoneData(context);
    }

    private void setDefaultPhoneData(Context context) {
        LogUtil.d(TAG, "setPhoneData has no permission or error, setDefaultPhoneData");
        defaultIMEI = getDefaultIMEI();
        DataStorage.saveIMEI(context, defaultIMEI);

        defaultIMSI = getDefaultIMSI();
        DataStorage.saveSubscriberId(context, defaultIMSI);

        defaultSimSerial = getDefaultSimSerial();
        DataStorage.saveSimSerial(context, defaultSimSerial);
        LogUtil.d(TAG, "defaultIMEI:" + defaultIMEI + ", defaultIMSI:" + defaultIMSI + ", defaultSimSerial:" + defaultSimSerial);
    }

    private String getDefaultIMEI() {
        String time = String.valueOf(System.currentTimeMillis());
        // Keeps the digits after the eighth; for a 13-digit millisecond value such as
        // 1234567890123 this gives "90123".
        time = time.substring(8);
        // Math.random() is in [0,1), so the value lies in [10000, 99999], always five digits. With
        // the five-digit prefix the result is 15 digits when the time has 13.
        long num = (long) ((Math.random() * 9 + 1) * 10000);
        String preFix = "54321";
        StringBuffer builder = new StringBuffer();
        builder.append(preFix);
        builder.append(time);
        builder.append(String.valueOf(num));
        return builder.toString();
    }

    private String getDefaultSimSerial() {
        String preFix = "543210";
        StringBuffer builder = new StringBuffer();
        builder.append(preFix);
        String letterDigitStr = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        for (int i = 0; i < 10; i++) {
            // 62 is the length of letterDigitStr, so each index is valid; the result is the
            // 6-character prefix plus 10 random characters, 16 in all.
            int index = random.nextInt(62);
            builder.append(letterDigitStr.charAt(index));
        }
        return builder.toString();
    }

    private String getDefaultIMSI() {
        return "0";
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        LogUtil.debug(TAG, "onRequestPermissionsResult:" + requestCode);
        // Android delivers empty arrays when the request is interrupted; that case finishes the
        // same way as a normal answer.
        if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
            LogUtil.error(TAG, "permissions null!!!");
            requestPermissionFinished();
        } else {
            // Indexes grantResults by the length of permissions, so both arrays are expected to be
            // the same length.
            for (int i = 0; i < permissions.length; i++)
                LogUtil.d(TAG, "permission:" + permissions[i] + ", result:" + grantResults[i]);
            LogUtil.debug(TAG, "onRequestPermissionsResult end");
            boolean hasPhonePermission = HostDeviceUtil.hasPhonePermission(context);
            LogUtil.d(TAG, "check PhonePermission:" + hasPhonePermission);

            boolean hasSdcardWritePermission = HostDeviceUtil.hasSdcardWritePermission(context);
            LogUtil.d(TAG, "check SdcardWritePermission:" + hasSdcardWritePermission);
            // Runs whether or not anything was granted; setPhoneData checks the phone permission
            // itself and falls back to generated values.
            requestPermissionFinished();
        }
    }

    /**
     * Static and independent of the request flow: it explains that storage access is blocked and
     * lets the user open this app's settings page or give up.
     */
    public static void showSetPermissionDialog(final Activity activity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,3);

        builder.setCancelable(false);
        builder.setTitle("提示");

        builder.setMessage("读写手机存储权限被禁止,需要您前往设置页面进行授权");

        builder.setNegativeButton("下一步", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only navigates away; nothing here re-checks the permission when the user comes
                // back.
                ApkUtil.goToApplicationInfoPage(activity);
            }
        });

        builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
    }


    /**
     * Invoked once from requestPermissionFinished on each path that ends the flow started by
     * start().
     */
    public interface CallBack {
        void permissionRequestFinish();
    }
}
