/*
 * Registers a player through an SMS the device sends. The test turns on SMS login on the test
 * server, makes the Robolectric device look able to send texts, and installs an SMS service before
 * the SDK starts. Once the SMS login dialog's agreement box is ticked and its button tapped, the
 * test reads the message the shadow SmsManager recorded. It hands that text to the server as if it
 * came from the device's number, then fires the sent PendingIntent. The login is then expected to
 * succeed under that number, with the same text sent in register/msgFastReg.
 */
package com.weldeno.moduel.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import com.weldeno.external.WeldeNo;

import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;

import standin.server.AccountEndpoints;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SmsRegisterTest extends SdkTestBase {

    /** The device's SMS service (Robolectric has none): answers the SmsManager's queries with defaults. */
    @SuppressWarnings("unchecked")
    private static void smsService() throws Exception {
        // The interface is loaded by name through reflection. The proxy answers each call by
        // return type alone, whatever the arguments: the shared Binder for IBinder, 0 for int,
        // false for boolean and null for everything else.
        Class<? extends IInterface> iSms = (Class<? extends IInterface>) Class.forName("com.android.internal.telephony.ISms");
        Binder binder = new Binder();
        Object service = Proxy.newProxyInstance(iSms.getClassLoader(), new Class<?>[]{iSms}, (proxy, method, args) -> {
            Class<?> type = method.getReturnType();
            if (type == IBinder.class) {
                return binder;
            }
            if (type == int.class) {
                return 0;
            }
            return type == boolean.class ? Boolean.FALSE : null;
        });
        // The proxy is registered under the service name "isms", the name the shadow service
        // manager keys this interface by.
        ShadowServiceManager.addBinderService("isms", iSms, (IInterface) service);
    }

    @Test
    public void registerByAnSmsTheDeviceSends() throws Exception {
        server.settings.put("login_method", 1);
        server.settings.put("notify_mobile", "10690001");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        smsService();
        GameActivity game = initSdk();
        Accounts.Heard heard = new Accounts.Heard();
        WeldeNo.login(game, heard, true, true);
        await("the sms login dialog", () -> latestDialog() instanceof SmsLoginDialog && latestDialog().isShowing());
        ((CheckBox) view(latestDialog(), "ch_user_protocol")).setChecked(true);
        view(latestDialog(), "ch_sms_login_btn").performClick();

        // The recorded params hold the text, the destination address and the sent intent of the
        // most recent send; the address must equal the notify_mobile value set above.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10690001", sms.getDestinationAddress());
        // the carrier: the text reaches the server from the device's number, and the device hears it was sent
        AccountEndpoints.store(server).receiveUpstreamSms("13800000004", sms.getText());
        sms.getSentIntent().send(Activity.RESULT_OK);

        await("login success", () -> heard.user != null);
        assertEquals("13800000004", heard.user[0]);
        assertEquals(sms.getText(), server.calls("register/msgFastReg").get(0).get("mt"));
        assertNotNull(AccountEndpoints.store(server).account("13800000004"));
    }
}
