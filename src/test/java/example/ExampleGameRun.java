package example;

import android.app.AlertDialog;
import android.view.View;
import com.weldeno.moduel.init.RegProtocolDialog;
import example.ExampleGameActivity;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import testsupport.SdkTestBase;

public class ExampleGameRun
extends SdkTestBase {
    @Test
    public void play() {
        ExampleGameActivity game = (ExampleGameActivity)Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        ExampleGameRun.await("agreement", () -> ExampleGameRun.latestDialog() instanceof RegProtocolDialog);
        ((View)ExampleGameRun.view(ExampleGameRun.latestDialog(), "ch_dialog_btn_ok")).performClick();
        ExampleGameRun.await("permission tip", () -> ExampleGameRun.latestDialog() instanceof AlertDialog && ExampleGameRun.latestDialog().isShowing());
        ((AlertDialog)ExampleGameRun.latestDialog()).getButton(-2).performClick();
        ExampleGameRun.await("permission request", () -> Shadows.shadowOf(game).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(game).getLastRequestedPermission();
        this.grantPermissions();
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, 0);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        ExampleGameRun.await("init and the login screen", () -> !this.server.calls("sdk/init").isEmpty() && ExampleGameRun.latestDialog() != null && !(ExampleGameRun.latestDialog() instanceof AlertDialog) && ExampleGameRun.latestDialog().isShowing());
        ExampleGameRun.settle(500L);
        ExampleGameActivity.print("showing " + ExampleGameRun.latestDialog().getClass().getSimpleName());
    }
}
