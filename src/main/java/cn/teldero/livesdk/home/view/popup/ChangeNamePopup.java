package cn.teldero.livesdk.home.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import cn.teldero.livesdk.common.util.HttpHelper;
import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.StringUtils;
import cn.teldero.livesdk.common.util.ToastUtil;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.generic.model.UserInfo;
import cn.teldero.livesdk.home.LiveHomeManagerImpl;
import cn.teldero.livesdk.home.view.popup.BasePopup;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChangeNamePopup
extends BasePopup
implements View.OnClickListener {
    private static final int NAME_MAX_LENGTH = 14;
    private long modifyNameTime;
    private ChangeNameListener changeNameListener;
    private EditText mNameInput;
    private View mConfirmBtn;
    private View mCancelBtn;
    private boolean submitting;

    public ChangeNamePopup(Handler handler) {
        super(handler);
    }

    public void show(Activity activity, long modifyNameTime, ChangeNameListener listener) {
        this.modifyNameTime = modifyNameTime;
        this.changeNameListener = listener;
        super.show(activity);
    }

    @Override
    public int setContentLayout(Context context) {
        return ResUtil.getLayoutId(context, "wml_home_dialog_change_name");
    }

    @Override
    public Point setContentSize() {
        return new Point(246, 170);
    }

    @Override
    public void init(Context context) {
        this.mNameInput = (EditText)this.mContentView.findViewById(this.getViewId("wml_et_nickname"));
        TextView tips = (TextView)this.mContentView.findViewById(this.getViewId("wml_tx_name_tips"));
        this.mConfirmBtn = this.mContentView.findViewById(this.getViewId("wml_btn_name_confirm"));
        this.mCancelBtn = this.mContentView.findViewById(this.getViewId("wml_btn_name_cancel"));
        this.mNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        UserInfo user = (UserInfo)Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE");
        if (user != null) {
            this.mNameInput.setText(StringUtils.value(user.getNickname()));
            this.mNameInput.setSelection(this.mNameInput.getText().length());
        }
        if (this.modifyNameTime > 0L) {
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(this.modifyNameTime * 1000L));
            tips.setText(String.format("上次修改：%s", date));
        } else {
            tips.setText(String.format("昵称最多%s个字符", 14));
        }
        this.mConfirmBtn.setOnClickListener(this);
        this.mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == this.mCancelBtn) {
            this.close();
            return;
        }
        if (v != this.mConfirmBtn || this.submitting) {
            return;
        }
        final String newName = this.mNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(newName)) {
            ToastUtil.show(this.mActivity, "请输入昵称");
            return;
        }
        final UserInfo user = (UserInfo)Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE");
        if (user != null && TextUtils.equals(newName, user.getNickname())) {
            this.close();
            return;
        }
        this.submitting = true;
        final Activity context = this.mActivity;
        LiveHomeManagerImpl.instance().homeRepo().changeNickname(newName, new HttpHelper.SimpleHttpCallback(){

            @Override
            public void onSucceed(Object result) {
                if (user != null) {
                    user.setNickname(newName);
                    user.setModifyNameTime(System.currentTimeMillis() / 1000L);
                }
                ToastUtil.show(context, "修改成功");
                if (ChangeNamePopup.this.changeNameListener != null) {
                    ChangeNamePopup.this.changeNameListener.onChanged(newName);
                }
                ChangeNamePopup.this.close();
            }

            @Override
            public void onFailure(String msg, Exception ex) {
                super.onFailure(msg, ex);
                ToastUtil.show(context, StringUtils.value(msg, "修改失败"));
            }

            @Override
            public void onFinished() {
                super.onFinished();
                ChangeNamePopup.this.submitting = false;
            }
        });
    }

    @Override
    public void release() {
        this.changeNameListener = null;
    }

    public static interface ChangeNameListener {
        public void onChanged(String var1);
    }
}
