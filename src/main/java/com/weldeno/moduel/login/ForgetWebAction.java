/*
 * Intercepts navigation to the account-finding page inside a web dialog. It reads the account name
 * from the URL query or through FileUtil, passes it to the listener while the activity and dialog
 * are still showing, and then loads a close-window page. Its post parameters point at the
 * accountPasswdByGet page and carry the device number.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.weldeno.http.Params;
import com.weldeno.moduel.web.WebActionInterface;
import com.weldeno.utils.FileUtil;

public class ForgetWebAction implements WebActionInterface {

    Activity activity;

    FindAccountListener listener;

    public ForgetWebAction(Activity activity, FindAccountListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public boolean urlClose() {
        // Returning false leaves closing to the intercepted redirect below, not to this flag.
        return false;
    }

    /**
     * Returns null when the key is absent or parsing throws, so callers must accept a null name.
     */
    private String getValue(String url, String key) {
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                return uri.getQueryParameter(key);
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public boolean overrideUrlLoading(WebView view, String url) {
        // 找回账号
        if (url.contains("http://file/findAccountList.html")) {
            // Only the exact value "1" counts; a missing parameter or "true" takes the FileUtil
            // path.
            boolean isForget = "1".equals(getValue(url, "isForget"));

            String accountName;
            if (isForget) {
                accountName = getValue(url, "username");
            } else {
                accountName = FileUtil.getFindAccountName(url);
            }

            // listener must be non-null because isDialogShow is called on it; the check stops a
            // name from reaching a dialog that is already closed.
            if (activity != null && !activity.isFinishing() && listener.isDialogShow()) {
                listener.findAccount(accountName, isForget);
            }

            // The close page loads even when the listener was skipped, and returning true tells
            // the caller the URL was handled.
            view.loadUrl("https://passport-sdk.vendor.example/sdk/closeWindow");

            return true;
        }
        return false;
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public Params getPostParams() {
        Params format = new Params();
        format.setUrl("https://passport-sdk.vendor.example/wap/accountPasswdByGet");
        format.setDeviceNo();
        return format;
    }

    public interface FindAccountListener {
        public void findAccount(String accountName, boolean isForget);

        public boolean isDialogShow();
    }
}
