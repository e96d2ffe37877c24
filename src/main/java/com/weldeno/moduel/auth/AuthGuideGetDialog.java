/*
 * Shows the gift code received after verification, with a copy button and a background picked by
 * gift type and orientation. Confirming dismisses the dialog, then may show the guest
 * save-password prompt under the same rule as AuthGuideDialog.
 */
package com.weldeno.moduel.auth;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.login.SavePwdDialog;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.SpUtil;

/**
 * 显示领取成功的礼包码
 */
public class AuthGuideGetDialog extends BaseAlertDialog {

    int giftType;
    /**
     * The gift code. It is displayed in ch_tv_code and is the text copied to the clipboard.
     */
    String code;

    public AuthGuideGetDialog(Activity activity, int giftType, String code) {
        super(activity);
        this.giftType = giftType;
        this.code = code;
    }

    @Override
    public int getLayoutId() {
        if(SdkParams.getInstance().isLandscape()){
            return RR.layout.get("ch_dialog_auth_gift_get_l");
        }else{
            return RR.layout.get("ch_dialog_auth_gift_get");
        }

    }

    @Override
    protected void initDialog() {

        findViewById(RR.id.get("ch_dialog_auth_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before any save-password prompt appears.
                dismiss();

                guestSavePwd();
            }
        });

        findViewById(RR.id.get("ch_tv_copy")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the code as a plain-text clip, then reads the clipboard back. A toast
                // appears only for an item that has non-empty text. With the single item set here,
                // that means at most one toast.
                ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(v.getContext().CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", code);
                cm.setPrimaryClip(mClipData);

                ClipData data = cm.getPrimaryClip();
                if (data == null || data.getItemCount() == 0) {
                    return;
                }
                for (int i = 0; i < data.getItemCount(); ++i) {
                    ClipData.Item item = data.getItemAt(i);
                    CharSequence chars = item.getText();
                    if(chars == null){
                        continue;
                    }
                    String str = chars.toString();
                    if (!TextUtils.isEmpty(str)) {
                        CHToast.show(v.getContext(), "复制成功",0);
                    }
                }
            }
        });

        TextView tvCode = findViewById(RR.id.get("ch_tv_code"));
        tvCode.setText(code);

        View giftView = findViewById(RR.id.get("ch_view_gift"));
        if(SdkParams.getInstance().isLandscape()){
            // The drawable name is built from giftType. For example, giftType 2 in landscape gives
            // "ch_auth_gift_get_l_2", so a drawable has to exist for each coupon value the server
            // sends.
            giftView.setBackgroundResource(RR.drawable.get("ch_auth_gift_get_l_" + giftType));
        }else{
            giftView.setBackgroundResource(RR.drawable.get("ch_auth_gift_get_" + giftType));
        }
    }

    /**
     * Same rule as AuthGuideDialog: prompt only for the stored guest user, and only while
     * "guest_save_pwd" is false.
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
}
