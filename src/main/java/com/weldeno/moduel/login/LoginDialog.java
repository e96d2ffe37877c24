/*
 * Drives one dialog that switches among account login, account registration and phone SMS login by
 * relabelling and reconfiguring the same set of views, with the inherited loginType field as the
 * mode flag that the text, click and action handlers branch on. initDialog binds the views and
 * listeners and picks the starting mode; changeToLogin, changeToRegister and changeToPhone set
 * loginType and rewrite labels, hints and input types, while back, operate and forget choose their
 * behaviour from it. The enter button runs login, which validates input for the current mode and
 * then starts a password login, a registration request or an SMS send. Requests report back
 * through loginSuccess and loginFailed, which close the dialog or show a toast and forward to the
 * base class callbacks.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldeno.http.IRequestListener;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.moduel.floatview.FloatConfigure;
import com.weldeno.moduel.floatview.UtilWebDialog;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.moduel.login.request.GuestLoginRequest;
import com.weldeno.moduel.login.request.ILoginUI;
import com.weldeno.moduel.login.request.NormalGuestRegRequest;
import com.weldeno.moduel.login.request.NormalLoginRequest;
import com.weldeno.moduel.login.request.NormalRegRequest;
import com.weldeno.moduel.phone.SendSmsTask;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.NetworkUtils;
import com.weldeno.utils.VerifyFormatUtil;
import com.weldeno.utils.ViewUtil;

import java.util.List;
import java.util.regex.Pattern;

/**
 * DESC：登陆注册dialog
 */
public class LoginDialog extends BaseLoginDialog implements View.OnClickListener, ILoginUI {

    private TextView btnGuest;
    View ch_dialog_login_code_layout;
    private View btnPhone;
    private View btnHasAccount;
    private View btnHasAccountIcon;
    private TextView otherLogin;
    private View layoutBtn;
    private View parentLayout;
    private ImageView imgCustom;
    private View rlAnchor;
    private TextView tvFunDes;
    private TextView tvAccountDes;
    private EditText editUser;
    private ImageView imgOperate;
    private ImageView imgDel;
    private TextView tvPwdDes;
    private EditText editPwd;
    private TextView tvForget;
    private View rlAgreement;
    private CheckBox cbx;
    private TextView tvCbx;
    private TextView tvAgreement;
    private TextView btnLogin;
    private TextView tvBack;
    private TextView tvPwdItensity;
    private View pwdIdentityLayout;


    /**
     * Marker text put in the password field when a saved password exists for the chosen account;
     * login() sees it and sends lastLoginPasswd as is instead of hashing what was typed.
     */
    private static final String SPECIAL_PWD = "###pwd###";
    /**
     * Saved password value taken from the matching UserInfo entry; it is sent without further MD5
     * hashing, and is refreshed whenever an account is picked from the list, prefilled or found
     * again.
     */
    private String lastLoginPasswd;
    /**
     * Time in milliseconds of the last accepted registration attempt, used by doNormalRegister to
     * drop taps that come within 1500 ms; it starts at 0, so the first attempt always passes.
     */
    private long lastRegTime;
    /**
     * Saved accounts loaded in changeToLogin; the dropdown adapter, item clicks and setFindAccount
     * all read this same list, and list positions map straight to its indexes.
     */
    private List<UserInfo> listUsers;
    private PopupWindow popupWindow;
    private UserListAdapter myBaseAdapter;
    private ListView lv_group;


    public LoginDialog(Activity context, BaseLoginDialog.LoginType loginType) {
        super(context, loginType);
        // Lets the dialog be cancelled by the user, through the base class setting.
        setCancel(true);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_login;
    }

    @Override
    protected void initDialog() {
        // Views are looked up either by generated ids or by name through RR.id.get; every later
        // method assumes these fields are set, so initDialog must run before any mode switch.
        ch_dialog_login_code_layout = findViewById(RR.id.get("ch_dialog_login_code_layout"));
        btnGuest = (TextView) findViewById(RR.id.get("ch_dialog_login_guest"));
        otherLogin = (TextView) findViewById(RR.id.ch_dialog_login_other_des);
        layoutBtn = findViewById(RR.id.ch_dialog_btn_layout);
        parentLayout = findViewById(RR.id.ch_dialog_login_land_parent);
        imgCustom = (ImageView) findViewById(RR.id.ch_dialog_login_custom);
        rlAnchor = findViewById(RR.id.ch_dialog_login_anchor);
        tvFunDes = (TextView) findViewById(RR.id.ch_dialog_login_fun_des);
        tvAccountDes = (TextView) findViewById(RR.id.ch_dialog_login_tv_account);
        editUser = (EditText) findViewById(RR.id.ch_dialog_login_edit_user);
        imgOperate = (ImageView) findViewById(RR.id.ch_dialog_login_operate);
        imgDel = (ImageView) findViewById(RR.id.ch_dialog_login_del);
        tvPwdDes = (TextView) findViewById(RR.id.ch_dialog_login_tv_pwd);
        editPwd = (EditText) findViewById(RR.id.ch_dialog_login_edit_pwd);
        tvForget = (TextView) findViewById(RR.id.ch_dialog_login_forget);
        rlAgreement = findViewById(RR.id.ch_dialog_login_agreement);
        cbx = (CheckBox) findViewById(RR.id.ch_dialog_login_cbx);
        // The agreement box keeps its layout default unless SdkParams asks for it to start
        // unchecked, in which case registration and phone login are refused until the user ticks
        // it.
        if(SdkParams.getInstance().isPrivacyUnChecked()){
            cbx.setChecked(false);
        }
        tvCbx = (TextView) findViewById(RR.id.ch_dialog_login_cbx_des);
        tvAgreement = (TextView) findViewById(RR.id.ch_dialog_login_cbx_item);
        tvPwdItensity = (TextView) findViewById(RR.id.get("ch_dialog_login_tv_pwd_idensity"));
        pwdIdentityLayout = findViewById(RR.id.get("ch_dialog_login_layout_pwd_idensity"));
        btnPhone = findViewById(RR.id.ch_dialog_login_other);
        btnHasAccount = findViewById(RR.id.get("ch_dialog_login_has_account"));
        btnHasAccountIcon = findViewById(RR.id.get("ch_dialog_login_has_account_icon"));
        btnLogin = (TextView) findViewById(RR.id.ch_dialog_login_entergame);
        tvBack = (TextView) findViewById(RR.id.ch_dialog_login_back);
        btnGuest.setOnClickListener(this);
        imgCustom.setOnClickListener(this);
        imgOperate.setOnClickListener(this);
        imgDel.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvCbx.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        btnHasAccount.setOnClickListener(this);
        btnPhone.setOnClickListener(this);
        // DuplicateClickListener wraps the enter button so repeated taps are filtered before
        // login() runs.
        btnLogin.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                TextUtils.isEmpty(GameParams.getInstance().getUserId());
                login();
            }
        });
        tvBack.setOnClickListener(this);
        parentLayout.setOnClickListener(this);
        editPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard in the password field behaves like tapping the
                // enter button, so it goes through the same duplicate-click filter; returning
                // false leaves the IME's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnLogin.performClick();
                }
                return false;
            }
        });
        editUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // In phone mode imgDel is not used, so focus changes leave it alone; otherwise the
                // delete icon shows only when the account field is both focused and non-empty.
                if(loginType != BaseLoginDialog.LoginType.PHONE){
                    if(TextUtils.isEmpty(editUser.getText().toString().trim())){
                        imgDel.setVisibility(View.GONE);
                    }else {
                        imgDel.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
        editUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(loginType != BaseLoginDialog.LoginType.PHONE){
                    // Text set while the field has no focus, such as prefills done by mode
                    // switches, returns here before setLoginBtnState, so those changes do not
                    // refresh the button state in account modes.
                    if(!editUser.hasFocus()){
                        return;
                    }
                    if (!editUser.getText().toString().trim().isEmpty()) {//账号不为空
                        imgDel.setVisibility(View.VISIBLE);
                    } else {
                        imgDel.setVisibility(View.GONE);
                    }
                }
                setLoginBtnState();
            }
        });
        editPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setLoginBtnState();
                // The strength label is only computed when SdkParams enables the password
                // intensity feature; PwdIntensity values 0, 1 and 2 map to weak, medium and strong
                // labels with red, orange and green text, and any other value leaves the previous
                // label.
                if (sdkParams.isPwdIntensityOpened()) {
                    if(s==null){
                        return;
                    }
                    String content = s.toString().trim();
                    // Clearing the field also clears the label, so an empty password never shows a
                    // stale rating.
                    if (TextUtils.isEmpty(content)) {
                        tvPwdItensity.setText("");
                    } else {
                        PwdIntensity pwdIntensity = new PwdIntensity(content);
                        int value = pwdIntensity.getIntensity();
                        if (value == 0) {
                            tvPwdItensity.setText("弱");
                            tvPwdItensity.setTextColor(Color.parseColor("#D9001B"));
                        }
                        if (value == 1) {
                            tvPwdItensity.setText("适中");
                            tvPwdItensity.setTextColor(Color.parseColor("#F59A23"));
                        }
                        if (value == 2) {
                            tvPwdItensity.setText("强");
                            tvPwdItensity.setTextColor(Color.parseColor("#63A103"));
                        }
                    }
                }
            }
        });
        // NORMAL opens account login; REGISTER opens registration and prefills a generated account
        // and password; every other starting type, PHONE included, opens phone login.
        if (loginType == BaseLoginDialog.LoginType.NORMAL) {
            changeToLogin();
        } else if (loginType == BaseLoginDialog.LoginType.REGISTER) {
            changeToRegister();
            createAccount(false);
        } else {
            changeToPhone();
        }
    }

    /**
     * Enables the enter button from the current field contents: phone mode needs only a non-empty
     * phone number, since the code is typed in a later dialog, while account modes need both
     * trimmed fields non-empty.
     */
    private void setLoginBtnState() {
        boolean isUserEmpty = editUser.getText().toString().trim().isEmpty();
        if (loginType == BaseLoginDialog.LoginType.PHONE) {//手机登录
            btnLogin.setEnabled(!isUserEmpty);
            return;
        }
        boolean isPwdEmpty = editPwd.getText().toString().trim().isEmpty();
        if (!isUserEmpty && !isPwdEmpty) {//账号不为空
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the background hides the keyboard; the other branches map each clickable view to
        // its action, and the mode-dependent ones defer to operate, forget and back.
        if (v == parentLayout) {
            DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwd);
        } else if (v == imgCustom) {//自定义按钮
            WebDialogMgr.getInstance().showCustomUtil(activity);
        } else if (v == imgOperate) {
            operate();
        } else if (v == imgDel) {//删除账号
            editUser.setText("");
            editPwd.setText("");
        } else if (v == tvForget) {//忘记密码
            forget();
        }else if(v == tvCbx){
            cbx.setChecked(!cbx.isChecked());
        } else if (v == tvAgreement) {//查看协议
            WebDialogMgr.getInstance().showAgreement(activity);
        } else if (v == btnPhone) {//手机登录
            // The pair of codes posted depends on the mode the tap came from; from phone mode
            // itself nothing is posted because the button is hidden there.
            if (loginType == BaseLoginDialog.LoginType.NORMAL) {
                LoginBuryHelper.newLoginPost(5000, 5004);
            }
            if (loginType == BaseLoginDialog.LoginType.REGISTER) {
                LoginBuryHelper.newLoginPost(2000, 2003);
            }
            changeToPhone();
            handleFocus();
        } else if (v == btnHasAccount) {
            LoginBuryHelper.newLoginPost(3000, 3003);
            // This dialog is closed before the separate authorization login flow is opened, so
            // that flow takes over the screen.
            dismiss();
            ShanYanHelper.openLoginAuth(activity, 1004);
        } else if (v == tvBack) {
            back();
        } else if (v == btnGuest) {
            GuestLoginRequest request = new GuestLoginRequest(this);
            request.showProgress();
            // The request switches loginType to GUEST only when it succeeds, so a failed guest
            // login leaves the current mode unchanged.
            request.setSuccessAction(new Runnable() {
                @Override
                public void run() {
                    loginType = BaseLoginDialog.LoginType.GUEST;
                }
            });
            request.login();
        }
    }


    /***********************************动作方法**********************************************/

    //登录
    private void login() {
        // Validates and submits the input for the current mode. Account login checks for empty
        // fields, then either reuses the saved password (when the field still holds SPECIAL_PWD)
        // or sends the MD5 of the typed one. Registration needs the agreement box ticked, then
        // passes the name and password checks of VerifyFormatUtil plus a character pattern, and
        // sends both the MD5 and the raw password. Phone mode needs the agreement box ticked and a
        // valid number. Any failed check shows a toast and stops before the keyboard is hidden.
        String userName = editUser.getText().toString().trim();
        String password = editPwd.getText().toString().trim();
        if (loginType == BaseLoginDialog.LoginType.NORMAL) {
            if (TextUtils.isEmpty(userName)) {
                CHToast.show(activity, "用户名不能为空");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                CHToast.show(activity, "密码不能为空");
                return;
            }
            DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwd);
            if (SPECIAL_PWD.equals(password)) {
                password = lastLoginPasswd;
            } else {
                password = CryptionUtil.encodeMd5(password);
            }
            LoginBuryHelper.newLoginPost(5000, 5002);
            doLogin(userName, password);
        } else if (loginType == BaseLoginDialog.LoginType.REGISTER) {
            if(!cbx.isChecked()){
                CHToast.show(activity, "请阅读并同意用户协议与隐私政策");
                return;
            }
            if (!VerifyFormatUtil.verifyUserName(userName)) {
                CHToast.show(activity, "用户名需要输入5-12位");
                return;
            }
            if (!VerifyFormatUtil.verifyPassWord(password)) {
                CHToast.show(activity, "密码需要输入6-16位");
                return;
            }
            // The password must consist only of letters, digits, underscore and dot, 5 to 16
            // characters long; for example "abc_1.23" matches, while "abc-123" fails on the dash.
            Pattern p = Pattern.compile("[a-zA-Z0-9_.]{5,16}");
            boolean isPwdMatch = p.matcher(password).matches();
            if (!isPwdMatch) {
                CHToast.show(activity, "密码格式仅支持数字、大小写字母及指定特殊字符(\".\"和\"_\")");
                return;
            }
            DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwd);
            String originPwd = password;
            password = CryptionUtil.encodeMd5(password);
            LoginBuryHelper.newLoginPost(2000, 2002);
            doNormalRegister(userName, password,originPwd);
        } else if (loginType == BaseLoginDialog.LoginType.PHONE) {
            if(!cbx.isChecked()){
                CHToast.show(activity, "请阅读并同意用户协议与隐私政策");
                return;
            }
            if (!VerifyFormatUtil.isPhoneNum(userName)) {
                CHToast.show(activity, "请输入正确的手机号码");
                return;
            }
            DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwd);
            LoginBuryHelper.newLoginPost(3000, 3002);
            // Seconds since the last successful SMS send decide whether a new code is requested:
            // sent 30 s ago gives 30, so the code dialog is reopened without sending; sent 75 s
            // ago gives 75, above 59, so a new SMS is sent.
            int seconds = (int) ((System.currentTimeMillis() - SdkParams.getInstance().getLastSmsSendTime()) / 1000L);
            if (seconds > 59) {
                sendMsg(userName);
            } else {
                LoginCodeDialog dialog = new LoginCodeDialog(activity, this, userName, false);
                dialog.show();
            }
        }

    }

    /**
     * When the password intensity feature is on and NormalLoginRequest.pwdFailedCount is above 2,
     * that is three or more, the login waits for VerifyCodeDialog and runs only through its
     * callback; otherwise it starts at once.
     */
    private void doLogin(final String userName, final String passwd) {
        final boolean global = SdkParams.getInstance().isPwdIntensityOpened();
        if (global && NormalLoginRequest.pwdFailedCount > 2) {
            VerifyCodeDialog dialog = new VerifyCodeDialog(activity, new Runnable() {
                @Override
                public void run() {
                    doRealLogin(userName, passwd);
                }
            });
            dialog.show();
        } else {
            doRealLogin(userName, passwd);
        }
    }

    /**
     * Starts the password login request, with a progress indicator; its result comes back through
     * loginSuccess or loginFailed on this dialog.
     */
    private void doRealLogin(String userName, String passwd) {
        NormalLoginRequest request = new NormalLoginRequest(false,LoginDialog.this);
        request.showProgress();
        request.setUserAndPwd(userName, passwd);
        request.login();
    }

    //注册
    private void doNormalRegister(String userName,String passwd,String originPwd) {
        // Accepts a registration only if more than 1500 ms have passed since the last accepted
        // one, or if the clock now reads earlier than lastRegTime; for example with lastRegTime
        // 10000, a tap at 11000 is ignored and one at 11600 proceeds. Guest mode decides which
        // registration request is used.
        long nowTime = System.currentTimeMillis();
        if (lastRegTime > nowTime || nowTime - lastRegTime > 1500) {
            lastRegTime = nowTime;
            if(sdkParams.isGusetModeOpened()){
                NormalGuestRegRequest request = new NormalGuestRegRequest(this);
                request.showProgress();
                request.setUserAndPwd(userName, passwd,originPwd);
                request.login();
            }else {
                NormalRegRequest request = new NormalRegRequest(this);
                request.showProgress();
                request.setUserAndPwd(userName, passwd,originPwd);
                request.login();
            }

        }
    }


    //返回
    private void back() {
        // Each mode has one back target: phone and registration go to account login, account login
        // goes to registration with a generated account, and any other mode, such as guest, goes
        // to account login.
        if (loginType == BaseLoginDialog.LoginType.PHONE) {//电话
            LoginBuryHelper.newLoginPost(3000, 3004);
            changeToLogin();
        } else if (loginType == BaseLoginDialog.LoginType.NORMAL) {//账号登录
            LoginBuryHelper.newLoginPost(5000, 5003);
            changeToRegister();
            createAccount(false);
        } else if (loginType == BaseLoginDialog.LoginType.REGISTER) {//注册
            LoginBuryHelper.newLoginPost(2000, 2004);
            changeToLogin();
        } else {
            changeToLogin();
        }
    }

    // 操作帐号
    private void operate() {
        // The same operate icon has three meanings: in account login it opens the saved-account
        // dropdown, in registration it asks for a fresh generated account name, and in phone mode
        // it clears both fields.
        if (loginType == BaseLoginDialog.LoginType.NORMAL) {
            showPopUp();
        } else if (loginType == BaseLoginDialog.LoginType.REGISTER) {
            createAccount(true);
        } else if (loginType == BaseLoginDialog.LoginType.PHONE) {
            editPwd.setText("");
            editUser.setText("");
        }
    }

    //忘记密码
    private void forget() {
        // Account login opens a web page in a separate dialog; its listener reports a recovered
        // account name back through setFindAccount and asks whether this dialog is still showing.
        if (loginType == BaseLoginDialog.LoginType.NORMAL) {//账号登录忘记密码
            FloatConfigure.TypeLinkEntry entry = new FloatConfigure.TypeLinkEntry();
            entry.linkUrl = "https://passport-sdk.example/wap/accountPasswdByGet";
            entry.method = "get";
            UtilWebDialog webDialog = WebDialogMgr.getInstance().createUtilDialog(activity, entry);
            webDialog.setActionInterface(new ForgetWebAction(activity, new ForgetWebAction.FindAccountListener() {
                @Override
                public boolean isDialogShow() {
                    return LoginDialog.this.isShowing();
                }

                @Override
                public void findAccount(String name, boolean isForget) {
                    setFindAccount(name, isForget);
                }
            }));
            webDialog.show();
        } else if (loginType == BaseLoginDialog.LoginType.PHONE) {//手机登录发送验证码
            // Phone mode sends a code straight away after checking the number, without the
            // 60-second window that login() applies.
            String phoneNum = editUser.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNum)) {
                CHToast.show(activity, "请输入手机号码");
                return;
            }
            if (!VerifyFormatUtil.isPhoneNum(phoneNum)) {
                CHToast.show(activity, "请输入正确的手机号码");
                return;
            }
            sendMsg(phoneNum);
        }
    }


    private void sendMsg(final String phoneNum) {
        // With no network the send is not tried and only a toast is shown.
        boolean isNetConnect = NetworkUtils.isNetworkConnected(activity);
        if (!isNetConnect) {
            CHToast.show(activity, "请检查您当前的网络");
            return;
        }
        SendSmsTask task = new SendSmsTask(activity, phoneNum, 1, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                // Recording the send time here is what lets login() skip resending within the next
                // 60 seconds.
                SdkParams.getInstance().setSmsSendTime();
                LoginCodeDialog dialog = new LoginCodeDialog(activity, LoginDialog.this, phoneNum, true);
                dialog.show();
            }

            @Override
            public void failed(int code, String errorMsg) {
                // If the SMS cannot be sent, the dialog falls back to registration with a
                // generated account.
                changeToRegister();
                createAccount(false);
            }
        });
        task.execute();
    }

    //找回密码
    private void setFindAccount(String account, boolean isForget) {
        // An empty name changes nothing. Otherwise the password is cleared and the name filled in;
        // when isForget is false the saved list is searched by exact name and, on the first match,
        // its saved password is kept and shown as SPECIAL_PWD if non-empty. When isForget is true,
        // the password stays blank for the user to type.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        editPwd.setText("");
        editUser.setText(account);
        if(!isForget){
            if(listUsers != null && listUsers.size() > 0){
                for(UserInfo info : listUsers){
                    if(account.equals(info.userName)){
                        lastLoginPasswd = info.passwd;
                        if(!TextUtils.isEmpty(lastLoginPasswd)){
                            editPwd.setText(SPECIAL_PWD);
                        }
                        break;
                    }
                }
            }
        }
    }


    private void showPopUp() {
        // Swaps the arrow icon for the up arrow while the list is open; the dismiss listener below
        // swaps it back.
        imgOperate.setImageResource(RR.drawable.ch_dialog_pull_up);
        View contentView = ViewUtil.inflateByPlugin(RR.layout.ch_dialog_login_pop_list);


        lv_group = (ListView) contentView.findViewById(RR.id.ch_pop_list);
        // The adapter is given listUsers itself, and the delete callback reacts to a removed
        // account: it clears the fields if that account was being shown, closes the popup, and
        // either hides the operate icon when no accounts remain or refills the fields from the
        // first entry of listUsers.
        myBaseAdapter = new UserListAdapter(activity, listUsers, new UserListAdapter.DeleteListener() {
            @Override
            public void delete(String userName, boolean noMoreUser) {
                String inputUserName = editUser.getText().toString();
                if (!TextUtils.isEmpty(inputUserName) && inputUserName.equals(userName)) {
                    editUser.setText("");
                    editPwd.setText("");
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (noMoreUser) {
                    imgOperate.setVisibility(View.GONE);
                } else if (listUsers != null && listUsers.size() > 0) {
                    String name = listUsers.get(0).userName;
                    lastLoginPasswd = listUsers.get(0).passwd;
                    editUser.setText(name);
                    if(!TextUtils.isEmpty(lastLoginPasswd)){
                        editPwd.setText(SPECIAL_PWD);
                    }else {
                        editPwd.setText("");
                    }
                }

            }
        });
        String username = editUser.getText().toString().trim();
        // Marks the account currently typed as selected in the list, matched on the trimmed name.
        myBaseAdapter.setSelected(username);
        lv_group.setAdapter(myBaseAdapter);
        // The popup is as wide as the anchor row and sized to its content; being focusable, it
        // takes input while open.
        popupWindow = new PopupWindow(contentView, rlAnchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        imgOperate.setImageResource(RR.drawable.ch_dialog_pull_up);
        popupWindow.showAsDropDown(rlAnchor);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgOperate.setImageResource(RR.drawable.ch_dialog_register_pull_down_logo);
            }
        });
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes listUsers directly, which holds because the adapter
                // was built from that same list.
                String name = listUsers.get(position).userName;
                editUser.setText(name);
                lastLoginPasswd = listUsers.get(position).passwd;
                if(!TextUtils.isEmpty(lastLoginPasswd)){
                    editPwd.setText(SPECIAL_PWD);
                }else {
                    editPwd.setText("");
                }
                if(popupWindow != null ){
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * With create true, or with no cached name, a name is fetched from the server behind a loading
     * dialog; a null or empty result, or a failure, falls back to a random local name. The name is
     * cached through saveRegUserName, so later calls with create false reuse it. In every path a
     * random password is filled in.
     */
    private void createAccount(boolean create) {
        final String autoUserName = SdkParams.getInstance().getRegUserName();
        if (create || TextUtils.isEmpty(autoUserName)) {
            final LoadingDialog loadDialog = new LoadingDialog(activity);
            loadDialog.show();
            AutoCreateAccountTask task = new AutoCreateAccountTask(new IRequestListener<String>() {
                @Override
                public void success(String data) {
                    handlerResult(data);
                }

                @Override
                public void failed(int code, String error) {
                    handlerResult(null);
                }

                private void handlerResult(String msg) {
                    loadDialog.dismiss();
                    if (!TextUtils.isEmpty(msg)) {
                        SdkParams.getInstance().saveRegUserName(msg);
                    } else {
                        msg = DeviceUtil.getRandomUserName();
                        SdkParams.getInstance().saveRegUserName(msg);
                    }
                    editUser.setText(msg);
                    editPwd.setText(DeviceUtil.getRandowPwd());
                    // The label is cleared after the password is set because setting it has
                    // already run the password watcher, which would otherwise show a rating for
                    // the generated password.
                    tvPwdItensity.setText("");
                    handleFocus();
                }
            });
            task.execute();
        } else {
            editUser.setText(autoUserName);
            editPwd.setText(DeviceUtil.getRandowPwd());
            tvPwdItensity.setText("");
            handleFocus();
        }
    }

    // 切换账号登录页面
    private void changeToLogin() {
        // loginType is set first so the text watchers triggered by the setText calls below already
        // see account login mode.
        ch_dialog_login_code_layout.setVisibility(View.VISIBLE);
        loginType = BaseLoginDialog.LoginType.NORMAL;
        // When the plan config shows phone login, the bottom text link replaces the button row and
        // switches to phone mode; otherwise the button row is shown instead.
        if (LoginPlanConfig.getInstance().showPhone()) {
            otherLogin.setVisibility(View.VISIBLE);
            layoutBtn.setVisibility(View.GONE);
            otherLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeToPhone();
                }
            });
        } else {
            otherLogin.setVisibility(View.GONE);
            layoutBtn.setVisibility(View.VISIBLE);
        }
        tvAccountDes.setText("账号");
        tvPwdDes.setText("密码");
        tvForget.setVisibility(View.VISIBLE);
        imgOperate.setVisibility(View.VISIBLE);
        imgOperate.setImageResource(RR.drawable.ch_dialog_register_pull_down_logo);
        imgDel.setVisibility(View.GONE);
        rlAgreement.setVisibility(View.GONE);
        btnPhone.setVisibility(View.VISIBLE);
        btnHasAccount.setVisibility(View.GONE);
        btnHasAccountIcon.setVisibility(View.GONE);
        btnLogin.setBackgroundResource(RR.drawable.ch_sel_btn_new_login);
        pwdIdentityLayout.setVisibility(View.GONE);
        btnLogin.setText("登录");
        tvBack.setText("账号注册");
        tvFunDes.setText("账号登录");
        editUser.setText("");
        editUser.setHint("请输入账号");
        editUser.setInputType(InputType.TYPE_CLASS_TEXT);
        editPwd.setInputType(InputType.TYPE_CLASS_TEXT);
        editPwd.setText("");
        editPwd.setHint("请输入密码");
        editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        if(sdkParams.isGusetModeOpened()){
            btnGuest.setVisibility(View.VISIBLE);
        }else {
            btnGuest.setVisibility(View.GONE);
        }

        // The first saved account is prefilled; its saved password is kept in lastLoginPasswd and
        // shown as SPECIAL_PWD when non-empty. With no saved accounts the dropdown icon is hidden.
        listUsers = GameParams.getInstance().getUserList();
        if (listUsers != null && listUsers.size() != 0) {
            imgOperate.setVisibility(View.VISIBLE);
            imgOperate.setImageResource(RR.drawable.ch_dialog_register_pull_down_logo);
            String lastLoginUser = listUsers.get(0).userName;
            lastLoginPasswd = listUsers.get(0).passwd;
            editUser.setText(lastLoginUser);
            if(!TextUtils.isEmpty(lastLoginPasswd)){
                editPwd.setText(SPECIAL_PWD);
            }
        } else {
            imgOperate.setVisibility(View.GONE);
        }
        handleFocus();
    }

    //切换手机登录页面
    private void changeToPhone() {
        // Mirrors changeToLogin: the bottom text link, when shown, now leads back to account
        // login.
        loginType = BaseLoginDialog.LoginType.PHONE;
        if (LoginPlanConfig.getInstance().showPhone()) {
            otherLogin.setVisibility(View.VISIBLE);
            layoutBtn.setVisibility(View.GONE);
            otherLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeToLogin();
                }
            });
        } else {
            otherLogin.setVisibility(View.GONE);
            layoutBtn.setVisibility(View.VISIBLE);
        }
        ch_dialog_login_code_layout.setVisibility(View.GONE);
        tvAccountDes.setText("手机号");
        tvPwdDes.setText("短信码");
        tvForget.setVisibility(View.GONE);
        imgOperate.setVisibility(View.VISIBLE);
        // In phone mode the operate icon becomes a close icon, since operate() clears both fields
        // here.
        imgOperate.setImageResource(RR.drawable.ch_new_close);
        imgDel.setVisibility(View.GONE);
        rlAgreement.setVisibility(View.VISIBLE);
        btnPhone.setVisibility(View.GONE);
        // The button to the separate authorization login is offered only when SdkParams reports
        // that its info fetch succeeded.
        if(SdkParams.getInstance().isShanyanGetInfoSuccess()){
            btnHasAccount.setVisibility(View.VISIBLE);
            btnHasAccountIcon.setVisibility(View.VISIBLE);
        }else {
            btnHasAccount.setVisibility(View.GONE);
            btnHasAccountIcon.setVisibility(View.GONE);
        }
        pwdIdentityLayout.setVisibility(View.GONE);
        btnLogin.setBackgroundResource(RR.drawable.ch_sel_btn_new_login);
        tvBack.setText("账号注册/登录");
        btnLogin.setText("下一步");
        if(sdkParams.isGusetModeOpened()){
            tvFunDes.setText("手机登录");
        }else {
            tvFunDes.setText("手机登录(免注册)");
        }
        editUser.setText("");
        editUser.setHint("请输入手机号");
        editUser.setInputType(InputType.TYPE_CLASS_PHONE);
        // The second field holds the SMS code, so it takes digits and is shown in plain text.
        editPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
        editPwd.setText("");
        editPwd.setHint("请输验证码");
        editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        if(sdkParams.isGusetModeOpened()){
            btnGuest.setVisibility(View.VISIBLE);
        }else {
            btnGuest.setVisibility(View.GONE);
        }
    }

    // 切换注册
    private void changeToRegister() {
        // Unlike the other two switches, this one leaves the bottom text link's click listener as
        // it was.
        loginType = BaseLoginDialog.LoginType.REGISTER;
        ch_dialog_login_code_layout.setVisibility(View.VISIBLE);
        if (LoginPlanConfig.getInstance().showPhone()) {//显示手机登陆
            otherLogin.setVisibility(View.VISIBLE);///底部的显示的布置
            layoutBtn.setVisibility(View.GONE);
        } else {
            otherLogin.setVisibility(View.GONE);
            layoutBtn.setVisibility(View.VISIBLE);
        }
        tvAccountDes.setText("账号");
        tvPwdDes.setText("密码");
        tvForget.setVisibility(View.GONE);
        imgOperate.setVisibility(View.VISIBLE);
        imgOperate.setImageResource(RR.drawable.ch_icon_random);
        imgDel.setVisibility(View.GONE);
        rlAgreement.setVisibility(View.VISIBLE);
        btnPhone.setVisibility(View.VISIBLE);
        btnHasAccount.setVisibility(View.GONE);
        btnHasAccountIcon.setVisibility(View.GONE);
        btnLogin.setBackgroundResource(RR.drawable.ch_sel_btn_new_login);
        btnLogin.setText("注册");
        tvBack.setText("已有账号登录");
        tvFunDes.setText("账号注册");
        editUser.setText("");
        editUser.setHint("请输入账号");
        editUser.setInputType(InputType.TYPE_CLASS_TEXT);
        editPwd.setInputType(InputType.TYPE_CLASS_TEXT);
        editPwd.setText("");
        editPwd.setHint("请输入密码");
        // The strength row is shown only when SdkParams enables password intensity; the other
        // modes hide it.
        if (sdkParams.isPwdIntensityOpened()) {
            pwdIdentityLayout.setVisibility(View.VISIBLE);
        }
        // With guest mode on the password is masked; without it the password is shown in plain
        // text.
        if(sdkParams.isGusetModeOpened()){
            editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            btnGuest.setVisibility(View.VISIBLE);
        }else {
            btnGuest.setVisibility(View.GONE);
            editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    /**
     * A filled account field loses focus, which through the focus listener hides the delete icon;
     * an empty one takes focus so the user can type straight away.
     */
    private void handleFocus(){
        if(!editUser.getText().toString().isEmpty()){
            editUser.clearFocus();
        }else {
            editUser.requestFocus();
        }
    }


    @Override
    public void loginSuccess() {
        // The dialog is closed before the base success callback runs.
        dismiss();
        callbackSuccess();
    }

    @Override
    public void loginFailed(int code, String msg) {
        // A toast appears only when the server gave a message; the failure is forwarded in either
        // case, with the message possibly empty or null.
        if (!TextUtils.isEmpty(msg)) {
            CHToast.show(activity, msg);
        }
        callbackFailed(msg);
    }
}
