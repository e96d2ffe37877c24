/*
 * Shows the real-name prompt configured by an AuthCtrl: initDialog fills the titles, content and
 * two buttons from it, and may start a once-per-second countdown that ends in exit. The right
 * button dismisses, exits, or opens the real-name web page in a UtilWebDialog whose Action watches
 * loaded URLs for the success address. When that web dialog closes, Action hands what it recorded
 * to onAuthFinished, which updates the shared LoginAuthData in GameParams and reports success.
 * Results reach the host through the AuthCallback given to setCallback, and every call on it is
 * skipped while it is null.
 */
package com.weldeno.moduel.auth;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.floatview.FloatConfigure;
import com.weldeno.moduel.floatview.UtilWebDialog;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.moduel.web.WebActionInterface;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;

/**
 * 实名认证弹框
 */

public class AuthTipDialog extends BaseAlertDialog{
    /**
     * Receiver of success, failure and exit results; while it is null, the buttons and the
     * countdown only close the dialog.
     */
    private AuthCallback authCallback;
    private Button btnRight;
    /**
     * Seconds already elapsed in the exit countdown; starts at 0 and is advanced only by
     * countDown().
     */
    private int countDown;
    private AuthCtrl authCtrl;
    public AuthTipDialog(Activity activity,AuthCtrl authCtrl) {
        super(activity);
        this.authCtrl = authCtrl;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_auth_tip;
    }

    @Override
    protected void initDialog() {
        // With no title in authCtrl, the layout's own title text stays.
        if(!TextUtils.isEmpty(authCtrl.title)){
            TextView tvTitle = (TextView) findViewById(RR.id.ch_dialog_auth_title);
            tvTitle.setText(authCtrl.title);
        }

        TextView tvTitle2 = (TextView) findViewById(RR.id.ch_dialog_auth_title2);

        if(!TextUtils.isEmpty(authCtrl.title2)){
            tvTitle2.setText(authCtrl.title2);
            tvTitle2.setVisibility(View.VISIBLE);
        }else {
            tvTitle2.setVisibility(View.GONE);
        }
        TextView tvContent = (TextView) findViewById(RR.id.ch_dialog_auth_content);
        tvContent.setText(authCtrl.content);

        // Opens the description page in a separate web dialog, and this prompt stays open
        // underneath.
        View detailView = findViewById(RR.id.ch_dialog_auth_detail);
        detailView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                String url  = "https://passport-sdk.vendor.example/sdk/smdesc";
                WebDialogMgr.getInstance().createUtilDialog(activity, url).show();
            }
        });
        Button btnLeft = (Button) findViewById(RR.id.ch_dialog_auth_cancel);
        View viewAnchor = findViewById(RR.id.ch_dialog_auth_anchor);
        btnRight = (Button) findViewById(RR.id.ch_dialog_auth_ok);
        // An empty left label hides both the button and its anchor view, so only the right button
        // is shown.
        if(TextUtils.isEmpty(authCtrl.btnLeftText)){
            btnLeft.setVisibility(View.GONE);
            viewAnchor.setVisibility(View.GONE);
        }else {
            btnLeft.setVisibility(View.VISIBLE);
            viewAnchor.setVisibility(View.VISIBLE);
            btnLeft.setText(authCtrl.btnLeftText);
            btnLeft.setOnClickListener(new DuplicateClickListener() {
                @Override
                public void duplicateClick(View v) {
                    dismiss();
                    if(authCallback != null){
                        // The cancel left action reports failure with ERROR_AUTH_CANCEL. Any other
                        // value reports exit.
                        if(authCtrl.btnLeftAction == AuthCtrl.BUTTON_LEFT_ACTION_CANCEL){
                            authCallback.authFailed(AuthCtrl.ERROR_AUTH_CANCEL,null);
                        }else {
                            authCallback.authExit();
                        }
                    }
                }
            });
        }
        if(!TextUtils.isEmpty(authCtrl.btnRightText)){
            btnRight.setText(authCtrl.btnRightText);
        }
        // Actions other than the three handled here make the click do nothing.
        btnRight.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                int action = authCtrl.btnRightAction;
                if(action == AuthCtrl.BUTTON_RIGHT_ACTION_GO_AUTH){
                    // The prompt stays open here; onAuthFinished closes it later if the web page
                    // reports success.
                    openAuthWebPage();
                }else if(action == AuthCtrl.BUTTON_RIGHT_ACTION_OK){
                    dismiss();
                }else if(action == AuthCtrl.BUTTON_RIGHT_ACTION_EXIT){
                    dismiss();
                    if(authCallback != null){
                        authCallback.authExit();
                    }
                }
            }
        });

        // A positive countDown starts the timer that rewrites the right button's label and finally
        // forces exit; zero or less leaves the button as configured.
        if(authCtrl.countDown>0){
            countDown();
        }
    }
    /**
     * Ticks once per second through postDelayed on btnRight, calling itself after each tick.
     * Example with authCtrl.countDown = 3: the ticks show (3), (2), (1), (0) while countDown
     * climbs from 1 to 4. The call that sees 4 > 3 dismisses and calls authExit, about four
     * seconds after the start.
     */
    private void  countDown(){
        if(countDown>authCtrl.countDown){
            dismiss();
            if(authCallback != null){
                authCallback.authExit();
            }
            return;
        }
        btnRight.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnRight.setText("退出下线 ("+(authCtrl.countDown-countDown)+"）");
                countDown++;
                countDown();
            }
        },1000);
    }
    /**
     * Must be set before the user acts, or results are not delivered.
     */
    public void setCallback(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    /**
     * Opens the real-name page by GET; the Action attached here supplies the request parameters
     * and detects success.
     */
    private void openAuthWebPage() {
        FloatConfigure.TypeLinkEntry linkEntry = new FloatConfigure.TypeLinkEntry();
        linkEntry.linkUrl = "https://wap.vendor.example/center/realName";
        linkEntry.method = "get";

        UtilWebDialog dialog = WebDialogMgr.getInstance().createUtilDialog(activity, linkEntry);
        dialog.setActionInterface(new Action());
        dialog.show();
    }

    /**
     * Called from Action.onDismiss with what the web page reported. On success it marks the shared
     * LoginAuthData as authenticated and stores the phone-bound flag. It overwrites isUnderAge
     * only with a nonzero value, so 0 keeps the earlier one. Otherwise it only shows a toast and
     * does not call the callback.
     */
    private void onAuthFinished(boolean isAuth, boolean isAuthPhoneBound, int isUnderAge){
        if (isAuth) {
            dismiss();
            //实名认证成功
            LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
            loginAuthData.authState = true;
            if(isUnderAge!=0){
                loginAuthData.isUnderAge = isUnderAge;
            }
            if(isAuthPhoneBound){
                GameParams.getInstance().saveProperty("is_bound_phone",true);
            }

            if (authCallback != null) {
                authCallback.authSuccess();
            }
        } else {
            CHToast.show(activity, "取消认证");
        }
    }

    /**
     * The real-name page's success address, matched by its host and path rather than by text that
     * merely contains them.
     */
    public static boolean isAuthSuccessUrl(String url) {
        // Compares the parsed host without regard to case. String.valueOf turns a missing path
        // into the text "null", so a URL without a path fails the prefix test instead of throwing.
        Uri page = Uri.parse(url);
        return "passport-sdk.vendor.example".equalsIgnoreCase(page.getHost())
                && String.valueOf(page.getPath()).startsWith("/sdk/auth_identity_success");
    }

    /**
     * Records the result from URLs seen by the web dialog. Its fields start as false and 0 and
     * only a success URL sets them, so closing the page before success leads to the "cancelled"
     * toast.
     */
    class Action implements WebActionInterface {
        boolean isAuth;
        boolean isAuthPhoneBound;
        int isUnderAge;//0 未返回

        @Override
        public boolean urlClose() {
            return false;
        }


        @Override
        public boolean overrideUrlLoading(WebView webView, String url) {
            LogUtil.d(url);
            // Any other URL returns false and is left to the web view.
            if(!isAuthSuccessUrl(url)) {
                return false;
            }
            String strUnderAge = null;
            String isPhoneBound = "";
            try {
                Uri uri = Uri.parse(url);
                strUnderAge = uri.getQueryParameter("isUnderAge");
                isPhoneBound = uri.getQueryParameter("type");
            } catch (Exception e){}
            isAuth = true;
            // type=mobile marks the phone as bound. isUnderAge takes only "1" or "2"; any other
            // value keeps its previous value.
            isAuthPhoneBound = "mobile".equals(isPhoneBound);
            if("1".equals(strUnderAge)){
                isUnderAge = 1;
            }else if("2".equals(strUnderAge)){
                isUnderAge = 2;
            }

            // Returning true tells the web dialog this URL was handled.
            return true;
        }

        @Override
        public void onDismiss() {
            LogUtil.d("AuthTipDialog onDimiss:isAuth & phoneBound & isUnderAge",isAuth, isAuthPhoneBound, isUnderAge);
            onAuthFinished(isAuth,isAuthPhoneBound, isUnderAge);
        }

        @Override
        public Params getPostParams() {
            Params params = new Params();
            params.setUrl("https://wap.vendor.example/center/realName");
            params.setTokenID();
            String userId = GameParams.getInstance().getUserId();
            if(TextUtils.isEmpty(userId)){
                userId = (String) GameParams.getInstance().getProperty("userId_auth");
                params.setKV("ui",userId);
            }
            String userName = GameParams.getInstance().getUserName();
            if(TextUtils.isEmpty(userName)){
                userName = (String) GameParams.getInstance().getProperty("userName_auth");
                params.setKV("un",userName);
            }
            String token = (String) GameParams.getInstance().getProperty("token");
            if(TextUtils.isEmpty(token)){
                token = (String) GameParams.getInstance().getProperty("token_auth");
                params.setKV("t",token);
            }
            params.setServerId();
            params.setDeviceNo();
            params.setKV("fr", "sdk");
            return params;
        }
    }
}
