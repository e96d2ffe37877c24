package testsupport;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.weldeno.api.LoginCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.moduel.login.SavePwdDialog;
import com.weldeno.plugin.RR;
import org.robolectric.shadows.ShadowToast;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

public final class Accounts {
    private Accounts() {
    }

    public static String[] login(SdkTestBase test, GameActivity game) {
        Heard heard = new Heard();
        WeldeNo.login((Activity)game, (LoginCallBack)heard, (boolean)true, (boolean)true);
        SdkTestBase.await("the registration dialog", () -> SdkTestBase.latestDialog() instanceof LoginDialog && SdkTestBase.latestDialog().isShowing() && ((EditText)SdkTestBase.view(SdkTestBase.latestDialog(), "ch_dialog_login_edit_user")).length() > 0);
        Dialog dialog = SdkTestBase.latestDialog();
        ((CheckBox)SdkTestBase.view(dialog, "ch_dialog_login_cbx")).setChecked(true);
        ((View)SdkTestBase.view(dialog, "ch_dialog_login_entergame")).performClick();
        SdkTestBase.await("the save-credentials dialog", () -> SdkTestBase.latestDialog() instanceof SavePwdDialog && SdkTestBase.latestDialog().isShowing());
        ((View)SdkTestBase.view(SdkTestBase.latestDialog(), "ch_dialog_alert_cancel")).performClick();
        SdkTestBase.await("LoginCallBack.success", () -> heard.user != null);
        return heard.user;
    }

    public static String toast() {
        TextView text;
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null && (text = (TextView)toast.getView().findViewById(RR.id.ch_toast_tv)) != null) {
            return text.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    public static final class Heard
    implements LoginCallBack {
        public volatile String[] user;
        public volatile boolean exit;

        public void success(String userName, String userId, String token) {
            this.user = new String[]{userName, userId, token};
        }

        public void exit() {
            this.exit = true;
        }
    }
}
