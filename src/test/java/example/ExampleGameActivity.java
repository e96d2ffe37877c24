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

public class ExampleGameActivity
extends Activity {
    Button payButton;
    Button levelButton;
    Button switchButton;
    Button exitButton;
    int level = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(1);
        this.payButton = this.addButton(root, "Pay 6 yuan", v -> this.pay());
        this.levelButton = this.addButton(root, "Level up", v -> this.levelUp());
        this.switchButton = this.addButton(root, "Switch account", v -> this.switchAccount());
        this.exitButton = this.addButton(root, "Exit", v -> this.exit());
        this.setContentView(root);
        WeldeNo.init((Activity)this, (InitCallBack)new InitCallBack(){

            public void initFinished(boolean needUpdate) {
                ExampleGameActivity.print("initFinished needUpdate=" + needUpdate);
                if (!needUpdate) {
                    ExampleGameActivity.this.login();
                }
            }

            public void updateDialogClosed() {
                ExampleGameActivity.print("updateDialogClosed");
                ExampleGameActivity.this.login();
            }

            public void exit() {
                ExampleGameActivity.print("init exit");
            }
        });
    }

    private Button addButton(LinearLayout root, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
        return button;
    }

    void login() {
        WeldeNo.login((Activity)this, (LoginCallBack)new LoginCallBack(){

            public void success(String userName, String userId, String token) {
                ExampleGameActivity.print("login success " + userName + " " + userId + " " + token);
                ExampleGameActivity.this.enterGame();
            }

            public void exit() {
                ExampleGameActivity.print("login exit");
            }
        }, (boolean)true, (boolean)true);
    }

    void enterGame() {
        WeldeNo.enterGame((Activity)this, (String)"1", (String)"Server 1", (String)"role-1", (String)"Hero", (int)this.level, (EnterGameCallBack)new EnterGameCallBack(){

            public void success() {
                ExampleGameActivity.print("enterGame success");
            }

            public void exit() {
                ExampleGameActivity.print("enterGame exit");
            }
        });
    }

    void pay() {
        WeldeNo.onlinePay((Activity)this, (String)("game-order-" + System.currentTimeMillis()), (float)6.0f, (int)60, (String)"Gems", (String)"extra", (String)"", (PayCallBack)new PayCallBack(){

            public void success(String order) {
                ExampleGameActivity.print("pay success " + order);
            }

            public void failed(String msg) {
                ExampleGameActivity.print("pay failed " + msg);
            }
        });
    }

    void levelUp() {
        ++this.level;
        WeldeNo.updateLevel((String)"Hero", (int)this.level, (UpdateRoleCallBack)new UpdateRoleCallBack(){

            public void success() {
                ExampleGameActivity.print("updateLevel success " + ExampleGameActivity.this.level);
            }

            public void failed(String msg) {
                ExampleGameActivity.print("updateLevel failed " + msg);
            }
        });
    }

    void switchAccount() {
        WeldeNo.onSwitchAccount((Activity)this, (SwitchAccountCallBack)new SwitchAccountCallBack(){

            public void finish() {
                ExampleGameActivity.print("switchAccount finish");
                ExampleGameActivity.this.login();
            }
        });
    }

    void exit() {
        WeldeNo.handleBackAction((Activity)this, (ExitCallBack)new ExitCallBack(){

            public void exit() {
                ExampleGameActivity.print("exit");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WeldeNo.handleOnActivityResult((Activity)this, (Intent)data, (int)requestCode, (int)resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WeldeNo.onRequestPermissionsResult((Activity)this, (int)requestCode, (String[])permissions, (int[])grantResults);
    }

    static void print(String line) {
        System.out.println("[game] " + line);
    }
}
