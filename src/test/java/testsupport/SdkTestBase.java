package testsupport;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.weldeno.api.InitCallBack;
import com.weldeno.external.WeldeNo;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.plugin.RR;
import com.weldeno.utils.SpUtil;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the SDK tests: starts a stand-in server for each test, points the SDK at it and gives the app the
 * CH_AppID / CH_AppKey meta-data a game declares. Also has the helpers to wait on the main looper and find views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    public static final int APP_ID = 1001;
    public static final String APP_KEY = "test-app-key";
    protected StandInServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        server = new StandInServer(APP_KEY);
        System.setProperty("weldeno.server", server.start());
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle metaData = new Bundle();
        metaData.putInt("CH_AppID", APP_ID);
        metaData.putString("CH_AppKey", APP_KEY);
        info.applicationInfo.metaData = metaData;
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Ends the game; the next test is a new launch of it, whose login is not a second call within 3 s. */
    protected void exitGame() throws Exception {
        SdkLifeCycle.getInstance().onDestroy();
        Field lastLogin = SdkLifeCycle.class.getDeclaredField("lastCallLoginTime");
        lastLogin.setAccessible(true);
        lastLogin.setLong(SdkLifeCycle.getInstance(), 0);
    }

    protected GameActivity startGame() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds, naming what it waited for. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10L));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        Assert.assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Runs the main looper for the given real time, so that background replies can come in. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10L));
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog's view with the given id name (an id of the SDK's resources). */
    public static <T extends View> T view(Dialog dialog, String idName) {
        return dialog.findViewById(RR.id.get(idName));
    }

    public static <T extends View> T view(Activity activity, String idName) {
        return activity.findViewById(RR.id.get(idName));
    }

    /**
     * Starts a game and inits the SDK with the permissions granted and the user agreement already accepted, so no
     * dialog comes up; returns once initFinished is called.
     */
    protected GameActivity initSdk() {
        grantPermissions();
        SpUtil.putInt(app, "reg_protocol_version", 1000);
        GameActivity game = startGame();
        final boolean[] finished = {false};
        WeldeNo.init(game, new InitCallBack() {
            @Override
            public void initFinished(boolean needUpdate) {
                finished[0] = true;
            }

            @Override
            public void updateDialogClosed() {
            }

            @Override
            public void exit() {
            }
        });
        await("initFinished", () -> finished[0]);
        return game;
    }
}
