package testsupport;

import android.app.Activity;
import android.content.Intent;

import com.weldeno.external.WeldeNo;

/** A bare game activity that forwards activity results and permission results to the SDK, as a game must. */
public class GameActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WeldeNo.handleOnActivityResult(this, data, requestCode, resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WeldeNo.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
