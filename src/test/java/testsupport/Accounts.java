package testsupport;

import android.app.Dialog;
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

/**
 * Logs a new player in as the game does: WeldeNo.login → the registration dialog the login plan picks for a device
 * with no stored account → "register" → register/normalReg on the stand-in server → the save-credentials dialog is
 * closed → LoginCallBack.success. Call after test.initSdk().
 */
public final class Accounts {

    private Accounts() {
    }

    /** A LoginCallBack that keeps what it heard: the success's userName, userId, token; whether exit came. */
    public static final class Heard implements LoginCallBack {
        public volatile String[] user;
        public volatile boolean exit;

        @Override
        public void success(String userName, String userId, String token) {
            user = new String[]{userName, userId, token};
        }

        @Override
        public void exit() {
            exit = true;
        }
    }

    /** Returns the LoginCallBack's userName, userId and token. */
    public static String[] login(SdkTestBase test, GameActivity game) {
        final Heard heard = new Heard();
        WeldeNo.login(game, heard, true, true);
        SdkTestBase.await("the registration dialog", () -> SdkTestBase.latestDialog() instanceof LoginDialog
                && SdkTestBase.latestDialog().isShowing()
                && ((EditText) SdkTestBase.view(SdkTestBase.latestDialog(), "ch_dialog_login_edit_user")).length() > 0);
        Dialog dialog = SdkTestBase.latestDialog();
        ((CheckBox) SdkTestBase.view(dialog, "ch_dialog_login_cbx")).setChecked(true);
        SdkTestBase.view(dialog, "ch_dialog_login_entergame").performClick();
        SdkTestBase.await("the save-credentials dialog", () -> SdkTestBase.latestDialog() instanceof SavePwdDialog
                && SdkTestBase.latestDialog().isShowing());
        SdkTestBase.view(SdkTestBase.latestDialog(), "ch_dialog_alert_cancel").performClick();
        SdkTestBase.await("LoginCallBack.success", () -> heard.user != null);
        return heard.user;
    }

    /** The text of the latest toast the SDK showed (CHToast's own layout, or a plain toast), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView text = toast.getView().findViewById(RR.id.ch_toast_tv);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
