/*
 * Lets the user pick one of several stored accounts and log in with that account's saved password.
 * On setup the first entry of listUsers fills the user field and lastLoginPasswd; choosing an
 * entry in the drop-down popup overwrites both. The enter button sends the field text with
 * lastLoginPasswd through NormalLoginRequest. Other buttons open the customer web page, return to
 * the normal login dialog, or start Shanyan one-tap login. Success closes the dialog and reports
 * it; failure shows the message and reports it while the dialog stays open.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.moduel.login.request.ILoginUI;
import com.weldeno.moduel.login.request.NormalLoginRequest;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.ViewUtil;

import java.util.List;

public class BindUserLoginDialog extends BaseLoginDialog implements ILoginUI {


    /**
     * Must hold at least one entry because initDialog reads index 0; popup row positions index
     * straight into this list.
     */
    List<UserInfo> listUsers;
    EditText editUser;
    /**
     * Never shown on screen; the enter button sends it with whatever name is in the field, even if
     * that name was typed by hand.
     */
    String lastLoginPasswd;
    ListView lv_group;
    View rlAnchor;//弹窗锚点view
    PopupWindow popupWindow;
    ImageView imgOperate;//打开下拉框图片

    public BindUserLoginDialog(Activity activity, List<UserInfo> listUsers) {
        super(activity, LoginType.NORMAL);
        setCancel(true);
        this.listUsers = listUsers;
    }


    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_bind_user_login");
    }


    @Override
    protected void initDialog() {
        findViewById(RR.id.ch_dialog_login_custom).setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                WebDialogMgr.getInstance().showCustomUtil(BindUserLoginDialog.this.activity);
            }
        });

        findViewById(RR.id.ch_dialog_login_back).setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                BindUserLoginDialog.this.dismiss();
                LoginHelper.createNormalLoginDialog(BindUserLoginDialog.this.activity).show();
            }
        });

        View shanyan = findViewById(RR.id.get("ch_dialog_login_has_account"));
        // The Shanyan entry shows only after Shanyan info was fetched; INVISIBLE keeps its layout
        // space so nearby views do not shift.
        if (SdkParams.getInstance().isShanyanGetInfoSuccess()) {
            shanyan.setVisibility(View.VISIBLE);
        } else {
            shanyan.setVisibility(View.INVISIBLE);
        }

        shanyan.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                BindUserLoginDialog.this.dismiss();
                // The dialog closes before the Shanyan auth page opens, with 1004 passed through
                // to ShanYanHelper.
                ShanYanHelper.openLoginAuth(activity, 1004);
            }
        });

        View loginBtn = findViewById(RR.id.get("ch_dialog_login_entergame"));
        loginBtn.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                // Only the name is trimmed; the password comes from lastLoginPasswd, not from an
                // input field.
                String user = editUser.getText().toString().trim();
                String pwd = lastLoginPasswd;
                normalLogin(user, pwd);
            }
        });

        //弹出框
        findViewById(RR.id.get("ch_dialog_login_del_layout")).setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                showPopUp();
            }
        });
        //下拉箭头
        imgOperate = (ImageView) findViewById(RR.id.get("ch_dialog_login_operate"));
        rlAnchor = findViewById(RR.id.ch_dialog_login_anchor);
        editUser = (EditText) findViewById(RR.id.get("ch_dialog_login_edit_user"));
        // The first stored account is the default choice.
        editUser.setText(listUsers.get(0).userName);

        lastLoginPasswd = listUsers.get(0).passwd;
    }

    /**
     * 弹出列表
     */
    private void showPopUp() {

        imgOperate.setImageResource(RR.drawable.ch_dialog_pull_up);
        // The popup and its adapter are rebuilt on every open, with the width taken from the
        // anchor at that moment.
        View contentView = ViewUtil.inflateByPlugin(RR.layout.ch_dialog_login_pop_list);
        lv_group = (ListView) contentView.findViewById(RR.id.ch_pop_list);
        BindUserListAdapter myBaseAdapter = new BindUserListAdapter(activity, listUsers);
        // The row matching the current field text is marked as selected.
        myBaseAdapter.setSelected(editUser.getText().toString().trim());
        lv_group.setAdapter(myBaseAdapter);
        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(contentView, rlAnchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // 获取焦点
        popupWindow.setFocusable(true);
        // 点击外部不消失
        popupWindow.setOutsideTouchable(false);
        // 透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));


        imgOperate.setImageResource(RR.drawable.ch_dialog_pull_up);
        // 设置好参数之后再show
        popupWindow.showAsDropDown(rlAnchor);
        popupWindow.update();
        //设置关闭监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgOperate.setImageResource(RR.drawable.ch_dialog_register_pull_down_logo);
            }
        });
        //设置弹框选中事件
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built on listUsers, so position maps directly to the account
                // whose name and password are copied.
                String item = listUsers.get(position).userName;
                editUser.setText(item);
                lastLoginPasswd = listUsers.get(position).passwd;
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });

    }

    private void normalLogin(String user, String pwd) {
        // Unlike the auto path in AutoLoginDialog, this request passes false and shows progress
        // before the request starts.
        NormalLoginRequest loginAction = new NormalLoginRequest(false, this);
        loginAction.showProgress();
        loginAction.setUserAndPwd(user, pwd);
        loginAction.login();
    }


    @Override
    public void loginSuccess() {
        dismiss();
        callbackSuccess();
    }

    @Override
    public void loginFailed(int code, String msg) {

        if (!TextUtils.isEmpty(msg)) {
            CHToast.show(activity, msg);
        }

        callbackFailed(msg);
    }

}
