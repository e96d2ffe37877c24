/*
 * Offers a gift in exchange for real-name verification. The title text depends on the type and on
 * the screen orientation. Submitting posts the name and ID to "smrz/identity" with flag 1 and a
 * scene derived from the type. On success, LoginAuthData is updated the same way as in
 * AuthGuestDialog. If the server returns a gift code, the code is shown in AuthGuideGetDialog. If
 * not, the guest save-password prompt may appear and any server tip is shown. Every dismissal
 * clears the "auth_guide_show" property.
 */
package com.weldeno.moduel.auth;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.login.SavePwdDialog;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

import org.json.JSONObject;

/**
 * 引导实名认证
 */
public class AuthGuideDialog extends BaseAlertDialog {

    /**
     * The type selects both the title wording and the scene sent: TYPE_25→11, TYPE_40→12,
     * TYPE_55→13. Any other value sends no scene and leaves the title text unset.
     */
    public static final int TYPE_25 = 0;
    public static final int TYPE_40 = 1;
    public static final int TYPE_55 = 2;
    int type;

    EditText editName;
    EditText editIdCard;

    public AuthGuideDialog(Activity activity,int type) {
        super(activity);
        this.type = type;
    }

    @Override
    public int getLayoutId() {
        // setText checks the same orientation flag, so the layout and the title wording always
        // match.
        if(SdkParams.getInstance().isLandscape()){
            return RR.layout.get("ch_dialog_auth_gift_l");
        }else{
            return RR.layout.get("ch_dialog_auth_gift");
        }
    }

    @Override
    protected void onDismissAction() {
        LogUtil.d("AuthGuideDialog onDismissAction");
        // Runs on every dismissal (cancel, successful submit or otherwise), so the flag is cleared
        // whichever path closes the dialog.
        GameParams.getInstance().saveProperty("auth_guide_show",false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // show is called again only while the dialog is still showing, so a dismissed dialog is
        // not reopened by a late focus event.
        if(hasFocus && isShowing()){
            show();
        }
    }

    @Override
    protected void initDialog() {

        setText();

        editName = findViewById(RR.id.get("ch_register_alert_edit1"));
        editIdCard = findViewById(RR.id.get("ch_register_alert_edit2"));

        //输入完毕后触发确认按钮
        editIdCard.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    findViewById(RR.id.get("ch_dialog_auth_ok")).performClick();
                }
                return false;
            }
        });


        findViewById(RR.id.get("ch_dialog_auth_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(RR.id.get("ch_dialog_auth_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user = editName.getText().toString().trim();
                String code = editIdCard.getText().toString().trim();

                // The name is checked before the ID, so the toast names the first empty field.
                if(TextUtils.isEmpty(user)){
                    CHToast.show(v.getContext(),"请输入姓名");
                    return;
                }

                if(TextUtils.isEmpty(code)){
                    CHToast.show(v.getContext(),"请输入身份证");
                    return;
                }

                post(user,code);
            }
        });
    }

    private void post(String user, String code) {
        LoadingDialog.start(activity);

        Params params = new Params();
        params.setPassportUrl("smrz/identity");
        params.setTokenID();
        params.setKV("rln", user);
        params.setKV("idcd", code);
        params.setKV("flag", 1);

        // For example, a dialog built with TYPE_40 (1) sends scene 12.
        if(type == TYPE_25){
            params.setKV("scene", 11);
        }else if (type == TYPE_40){
            params.setKV("scene", 12);
        }else if (type == TYPE_55){
            params.setKV("scene", 13);
        }

        params.setServerId();
        params.setDeviceNo();
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                LoadingDialog.stop();

                if(data != null){
                    int bindMobile = data.optInt("is_bind_mobile");
                    int isAdult = data.optInt("is_adult");

                    LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
                    loginAuthData.authState = true;
                    if (isAdult == 1) {
                        loginAuthData.isUnderAge = 2;//实名成年
                    }else{
                        loginAuthData.isUnderAge = 1;//实名未成年
                    }

                    if (bindMobile == 1) {
                        GameParams.getInstance().saveProperty("is_bound_phone", true);
                    }

                    dismiss();

                    // This local code shadows the ID-card parameter and holds the returned gift
                    // code.
                    String code = data.optString("cardno");
                    int giftType = data.optInt("coupon");
                    String tip = data.optString("tip");

                    // A gift counts as received only when cardno is non-empty and coupon is
                    // non-zero. For example, cardno "" with coupon 2 takes the failure branch: the
                    // guest save prompt, then the tip toast if there is one.
                    if(TextUtils.isEmpty(code) || giftType == 0){
                        //领取礼包失败
                        guestSavePwd();

                        if(!TextUtils.isEmpty(tip))CHToast.show(activity,tip);

                        return;
                    }else {
                        //显示礼包领取成功弹窗
                        AuthGuideGetDialog getDialog = new AuthGuideGetDialog(activity, giftType,code);
                        getDialog.show();
                    }

                }else {
                    failed(-1,"未知错误,接收参数失败(120)");
                }

            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();

                CHToast.show(activity, error);
            }
        });
    }

    /**
     * Prompts only when the current user matches the stored "guest_user" and "guest_save_pwd" is
     * still false. The password comes from "guest_pwd". getUserName must be non-null here, because
     * equals is called on it.
     */
    private void guestSavePwd() {
        String userName = GameParams.getInstance().getUserName();
        String guestUserName = SpUtil.getString(context, "guest_user", "");
        if(userName.equals(guestUserName)){

            boolean guestShowPwd = SpUtil.getBoolean(context, "guest_save_pwd", false);
            if(!guestShowPwd){
                //显示保存密码
                String pwd = SpUtil.getString(context, "guest_pwd", "");
                SavePwdDialog savePwdDialog = new SavePwdDialog(activity, userName,pwd);
                savePwdDialog.show();
            }
        }
    }

    /**
     * Each variant sets a plain lead-in with setText, then appends a segment coloured
     * rgb(247,220,139). The span covers the whole segment: 4 characters for the gift-pack phrase
     * and 3 for "88元". The portrait variants only add line breaks to the lead-in.
     */
    private void setText() {
        TextView tv = findViewById(RR.id.get("ch_tv_title"));

        if(SdkParams.getInstance().isLandscape()){
            if(type == TYPE_25){
                tv.setText("恭喜您获得一份");

                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append("游戏礼包");
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(247,220,139));
                ssb.setSpan(fcs, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.append(ssb);
            }

            if(type == TYPE_40){
                tv.setText("恭喜您获得价值 ");
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append("88元");
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(247,220,139));
                ssb.setSpan(fcs, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.append(ssb);

                tv.append(" 游戏大礼包");
            }

            if(type == TYPE_55){
                tv.setText("您的试玩时间仅剩5分钟,送您一份");

                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append("游戏礼包");
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(247,220,139));
                ssb.setSpan(fcs, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.append(ssb);
            }
        }else{
            if(type == TYPE_25){
                tv.setText("恭喜您\n获得一份");

                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append("游戏礼包");
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(247,220,139));
                ssb.setSpan(fcs, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.append(ssb);
            }

            if(type == TYPE_40){
                tv.setText("恭喜您获得\n价值 ");
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append("88元");
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(247,220,139));
                ssb.setSpan(fcs, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.append(ssb);

                tv.append(" 游戏大礼包");
            }

            if(type == TYPE_55){
                tv.setText("您的试玩时间仅剩5分钟\n送您一份");

                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append("游戏礼包");
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(247,220,139));
                ssb.setSpan(fcs, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.append(ssb);
            }
        }
    }
}
