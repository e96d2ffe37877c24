package testsupport;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import com.weldeno.api.InitCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.plugin.RR;
import com.weldeno.utils.SpUtil;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import standin.server.StandInServer;
import testsupport.GameActivity;

@RunWith(value=RobolectricTestRunner.class)
public abstract class SdkTestBase {
    public static final int APP_ID = 1001;
    public static final String APP_KEY = "test-app-key";
    protected StandInServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        this.server = new StandInServer(APP_KEY);
        System.setProperty("weldeno.server", this.server.start());
        this.app = RuntimeEnvironment.getApplication();
        PackageInfo info = Shadows.shadowOf(this.app.getPackageManager()).getInternalMutablePackageInfo(this.app.getPackageName());
        Bundle metaData = new Bundle();
        metaData.putInt("CH_AppID", 1001);
        metaData.putString("CH_AppKey", APP_KEY);
        info.applicationInfo.metaData = metaData;
    }

    @After
    public void stopHost() {
        this.server.stop();
    }

    protected GameActivity startGame() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        return (GameActivity)controller.get();
    }

    protected void grantPermissions() {
        Shadows.shadowOf(this.app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000L;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10L));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10L);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        Assert.assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10L));
            try {
                Thread.sleep(10L);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static <T extends View> T view(Dialog dialog, String idName) {
        return dialog.findViewById(RR.id.get((String)idName));
    }

    public static <T extends View> T view(Activity activity, String idName) {
        return activity.findViewById(RR.id.get((String)idName));
    }

    protected GameActivity initSdk() {
        this.grantPermissions();
        SpUtil.putInt((Context)this.app, (String)"reg_protocol_version", (int)1000);
        GameActivity game = this.startGame();
        final boolean[] finished = new boolean[]{false};
        WeldeNo.init((Activity)game, (InitCallBack)new InitCallBack(){

            public void initFinished(boolean needUpdate) {
                finished[0] = true;
            }

            public void updateDialogClosed() {
            }

            public void exit() {
            }
        });
        SdkTestBase.await("initFinished", () -> finished[0]);
        return game;
    }
}
