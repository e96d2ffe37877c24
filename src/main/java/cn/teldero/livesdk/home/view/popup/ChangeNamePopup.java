/*
 * Lets the user change their nickname in a BasePopup. show stores the last-change time and a
 * listener, then BasePopup.show inflates the layout and calls init, which fills the input from the
 * stored user profile and picks the tip text. A confirm tap sends the trimmed name through the
 * home repository. Success updates the shared UserInfo object in place, tells the listener and
 * closes the popup. The submitting flag blocks a second request until the first finishes, and
 * release drops the listener after the popup is gone.
 */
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Popup for changing the nickname. It shows the current name and the time of the last change,
 * sends the new name to the server and updates the stored UserInfo on success.
 */
public class ChangeNamePopup extends BasePopup implements View.OnClickListener {
    private static final int NAME_MAX_LENGTH = 14;
    /** Unix time in seconds of the last change; 0 or less shows the length hint instead. */
    private long modifyNameTime;
    private ChangeNameListener changeNameListener;
    private EditText mNameInput;
    private View mConfirmBtn;
    private View mCancelBtn;
    /** Set while the change request runs, so repeated taps on confirm send nothing. */
    private boolean submitting;

    public ChangeNamePopup(Handler handler) {
        super(handler);
    }

    /**
     * Both fields are set before super.show because BasePopup.show calls init, which reads
     * modifyNameTime to choose the tip.
     */
    public void show(Activity activity, long modifyNameTime, ChangeNameListener listener) {
        this.modifyNameTime = modifyNameTime;
        changeNameListener = listener;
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
        mNameInput = (EditText) mContentView.findViewById(getViewId("wml_et_nickname"));
        TextView tips = (TextView) mContentView.findViewById(getViewId("wml_tx_name_tips"));
        mConfirmBtn = mContentView.findViewById(getViewId("wml_btn_name_confirm"));
        mCancelBtn = mContentView.findViewById(getViewId("wml_btn_name_cancel"));
        // The cap counts Java chars, so a character outside the Basic Multilingual Plane uses two
        // of the 14.
        mNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NAME_MAX_LENGTH)});
        UserInfo user = (UserInfo) Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE");
        if (user != null) {
            mNameInput.setText(StringUtils.value(user.getNickname()));
            // Puts the cursor after the prefilled name so typing appends to it.
            mNameInput.setSelection(mNameInput.getText().length());
        }
        if (modifyNameTime > 0L) {
            // modifyNameTime is in seconds and Date takes milliseconds, so 1,000 s becomes
            // 1,000,000 ms.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(modifyNameTime * 1000L));
            tips.setText(String.format("上次修改：%s", date));
        } else {
            tips.setText(String.format("昵称最多%s个字符", NAME_MAX_LENGTH));
        }
        mConfirmBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mCancelBtn) {
            close();
            return;
        }
        // Taps on other views, and confirm taps while a request is in flight, do nothing.
        if (v != mConfirmBtn || submitting) {
            return;
        }
        // Because of trim, a name of only spaces counts as empty and gets the prompt toast.
        final String newName = mNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(newName)) {
            ToastUtil.show(mActivity, "请输入昵称");
            return;
        }
        final UserInfo user = (UserInfo) Config.get().configuration("cn.teldero.sdk.live.CONF_USER_PROFILE");
        // An unchanged name just closes the popup without a request.
        if (user != null && TextUtils.equals(newName, user.getNickname())) {
            close();
            return;
        }
        // The flag is cleared only in onFinished, after success or failure.
        submitting = true;
        // The callback uses this captured activity for its toasts.
        final Activity context = mActivity;
        LiveHomeManagerImpl.instance().homeRepo().changeNickname(newName, new HttpHelper.SimpleHttpCallback() {
            @Override
            public void onSucceed(Object result) {
                if (user != null) {
                    user.setNickname(newName);
                    // Stored in seconds, the same unit as modifyNameTime.
                    user.setModifyNameTime(System.currentTimeMillis() / 1000L);
                }
                ToastUtil.show(context, "修改成功");
                if (changeNameListener != null) {
                    changeNameListener.onChanged(newName);
                }
                // close leads to onPopupGone and then release, which nulls the listener, so the
                // listener has to be called before this line.
                close();
            }

            @Override
            public void onFailure(String msg, Exception ex) {
                super.onFailure(msg, ex);
                ToastUtil.show(context, StringUtils.value(msg, "修改失败"));
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // After a failure the popup stays open, and clearing the flag lets confirm send
                // again.
                submitting = false;
            }
        });
    }

    @Override
    public void release() {
        changeNameListener = null;
    }

    public interface ChangeNameListener {
        void onChanged(String newName);
    }
}
