/*
 * Each SDK answer triggers the game's next step. Init's callback starts login, login success
 * starts enterGame, and a finished account switch logs in again, which enters the game once more.
 * The result overrides pass activity and permission results on to the SDK, and every callback is
 * printed.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.ExitCallBack;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.LoginCallBack;
import com.weldeno.api.PayCallBack;
import com.weldeno.api.SwitchAccountCallBack;
import com.weldeno.api.UpdateRoleCallBack;
import com.weldeno.external.WeldeNo;

/**
 * The README's example game: init at create, login after initFinished, enterGame after login; pay, level up,
 * switch account and exit from its own buttons. It prints every callback it hears.
 */
public class ExampleGameActivity extends Activity {
    Button payButton;
    Button levelButton;
    Button switchButton;
    Button exitButton;
    /**
     * Starts at 1, is sent with enterGame, and is raised by one before each updateLevel.
     */
    int level = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        payButton = addButton(root, "Pay 6 yuan", v -> pay());
        levelButton = addButton(root, "Level up", v -> levelUp());
        switchButton = addButton(root, "Switch account", v -> switchAccount());
        exitButton = addButton(root, "Exit", v -> exit());
        setContentView(root);
        // Init starts after setContentView, and its callback decides when login happens.
        WeldeNo.init(this, new InitCallBack() {
            @Override
            public void initFinished(boolean needUpdate) {
                print("initFinished needUpdate=" + needUpdate);
                // With an update to install, login waits until the update dialog is closed.
                if (!needUpdate) {
                    login();
                }
            }

            @Override
            public void updateDialogClosed() {
                print("updateDialogClosed");
                login();
            }

            @Override
            public void exit() {
                print("init exit");
            }
        });
    }

    /**
     * Buttons stack in the vertical root in the order they are added.
     */
    private Button addButton(LinearLayout root, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
        return button;
    }

    void login() {
        // The two trailing true flags are the same ones the test login helper passes.
        WeldeNo.login(this, new LoginCallBack() {
            @Override
            public void success(String userName, String userId, String token) {
                print("login success " + userName + " " + userId + " " + token);
                // Every successful login, including one after a switch, enters the game again with
                // the current level.
                enterGame();
            }

            @Override
            public void exit() {
                print("login exit");
            }
        }, true, true);
    }

    void enterGame() {
        // Server and role values are fixed; only level changes between calls.
        WeldeNo.enterGame(this, "1", "Server 1", "role-1", "Hero", level, new EnterGameCallBack() {
            @Override
            public void success() {
                print("enterGame success");
            }

            @Override
            public void exit() {
                print("enterGame exit");
            }
        });
    }

    void pay() {
        // The current time in milliseconds makes each tap's order number new; the amount 6.0
        // matches the button text.
        String orderNo = "game-order-" + System.currentTimeMillis();
        WeldeNo.onlinePay(this, orderNo, 6.0f, 60, "Gems", "extra", "", new PayCallBack() {
            @Override
            public void success(String order) {
                print("pay success " + order);
            }

            @Override
            public void failed(String msg) {
                print("pay failed " + msg);
            }
        });
    }

    void levelUp() {
        // The success print reads level when the callback runs, not when the call was made.
        level++;
        WeldeNo.updateLevel("Hero", level, new UpdateRoleCallBack() {
            @Override
            public void success() {
                print("updateLevel success " + level);
            }

            @Override
            public void failed(String msg) {
                print("updateLevel failed " + msg);
            }
        });
    }

    void switchAccount() {
        WeldeNo.onSwitchAccount(this, new SwitchAccountCallBack() {
            @Override
            public void finish() {
                print("switchAccount finish");
                // After a switch finishes, the game logs in again, which in turn enters the game.
                login();
            }
        });
    }

    void exit() {
        // Only the exit callback's print happens here; the activity is not finished by this code.
        WeldeNo.handleBackAction(this, new ExitCallBack() {
            @Override
            public void exit() {
                print("exit");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK takes data before requestCode and resultCode, unlike the override's own order.
        WeldeNo.handleOnActivityResult(this, data, requestCode, resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WeldeNo.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * The [game] prefix sets these lines apart in test output.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }
}
