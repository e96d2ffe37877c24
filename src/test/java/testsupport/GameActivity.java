package testsupport;

import android.app.Activity;
import android.content.Intent;
import com.weldeno.external.WeldeNo;

public class GameActivity
extends Activity {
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
}
