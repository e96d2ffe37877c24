/*
 * Plays the example game in Robolectric through its first-run dialogs until the init call reaches
 * the test server and a login dialog shows, then prints that dialog's class. Each step waits on
 * the main looper for the next dialog, since init brings them up one after another.
 */
package example;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.weldeno.moduel.init.RegProtocolDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import testsupport.SdkTestBase;

import static org.robolectric.Shadows.shadowOf;

/** Runs the example game as a player would: accepts the agreement and the permissions, up to the login screen. */
public class ExampleGameRun extends SdkTestBase {

    @Test
    public void play() {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        await("agreement", () -> latestDialog() instanceof RegProtocolDialog);
        // Accepts the user agreement, which leads on to the permission tip.
        view(latestDialog(), "ch_dialog_btn_ok").performClick();
        await("permission tip", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Even after the tip's negative button, the game is asked for runtime permissions.
        await("permission request", () -> shadowOf(game).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // Permissions are granted on the app and all-granted results are passed to the activity's
        // override, which forwards them to the SDK.
        grantPermissions();
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        await("init and the login screen", () -> !server.calls("sdk/init").isEmpty() && latestDialog() != null
                && !(latestDialog() instanceof AlertDialog) && latestDialog().isShowing());
        // Lets the shown dialog finish its own setup before its class is printed.
        settle(500L);
        ExampleGameActivity.print("showing " + latestDialog().getClass().getSimpleName());
    }
}
