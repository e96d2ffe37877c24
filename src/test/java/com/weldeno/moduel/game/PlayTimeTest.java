/*
 * Follows a minor's play time from entering the game to a forced exit. The server is set to ask
 * for real-name details at enter game and to allow 9 s of play. After the ID is filled in, the
 * test moves the game to the background and back and fires the SDK's alarms by hand. It then
 * checks the gameHeart reports by their tp values and that only foreground time is counted. When
 * the limit dialog's countdown runs out, a SecurityManager turns the process exit into ProcessExit
 * so the logout can be checked.
 */
package com.weldeno.moduel.game;

import android.app.AlarmManager;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.weldeno.internal.GameParams;
import com.weldeno.moduel.auth.AuthExitTipDialog;
import com.weldeno.moduel.auth.AuthSFZDialog;
import com.weldeno.moduel.auth.AuthTests;
import com.weldeno.moduel.auth.AuthTipDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;
import java.time.Duration;
import java.util.List;

import standin.server.AccountEndpoints;
import standin.server.GameEndpoints;
import standin.server.StandInServer;
import testsupport.Accounts;
import testsupport.GameActivity;
import testsupport.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class PlayTimeTest extends SdkTestBase {

    /** Thrown where the SDK would end the process. */
    static class ProcessExit extends SecurityException {
    }

    @Test
    public void playTimeCountsInTheForegroundOnlyAndAMinorsLimitEndsPlay() {
        server.settings.put("auth_login", 1);
        server.settings.put("auth_login_duration", 1);
        server.settings.put("enter_auth_tip", 1);
        server.settings.put("minor_day_seconds", 9);
        server.settings.put("trial_seconds", 3600);
        GameActivity game = initSdk();
        String[] user = Accounts.login(this, game);
        AuthTests.enterGame(game);
        await("the in-game real-name check", () -> AuthTests.shown(AuthSFZDialog.class) != null);
        AuthSFZDialog auth = AuthTests.shown(AuthSFZDialog.class);
        // Cancelling the check asks whether to leave; the chosen button keeps the real-name dialog
        // open, as asserted below.
        view(auth, "ch_dialog_auth_cancel").performClick();
        await("the leave-or-stay question", () -> AuthTests.shown(AuthExitTipDialog.class) != null);
        view(AuthTests.shown(AuthExitTipDialog.class), "ch_dialog_logout_down_app").performClick();
        assertTrue(auth.isShowing());
        AuthTests.fill(auth, "李小明", AuthTests.idNumber(12));
        view(auth, "ch_dialog_auth_ok").performClick();
        // tp 1 is the report sent at enter game; later reports are 3 on going to the background, 2
        // on return and 0 from the alarm.
        await("the enter-game heartbeat", () -> heartbeats().equals("1"));
        assertEquals("6", server.calls("smrz/identity").get(0).get("scene"));
        // Two alarms are set, including the ones fire() triggers later for the heartbeat and the
        // auth check.
        assertEquals(2, alarms().getScheduledAlarms().size());

        Instrumentation life = InstrumentationRegistry.getInstrumentation();
        // 5.2 s of play, so dura_seg reaches at least 5.
        settle(5200);
        life.callActivityOnPause(game);
        life.callActivityOnStop(game);
        await("the background heartbeat", () -> heartbeats().equals("1,3"));
        // Going to the background cancels both alarms.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        settle(5200);
        life.callActivityOnStart(game);
        life.callActivityOnResume(game);
        await("the foreground heartbeat", () -> heartbeats().equals("1,3,2"));
        // With 9 s allowed, 5.2 s of play plus 5.2 s in the background would exceed the limit, so
        // the absence of the dialog shows the background time was not counted.
        assertNull("the background time counted as play", AuthTests.shown(AuthTipDialog.class));

        settle(5200);
        fire("action_ch_game_heart");
        await("the alarm heartbeat", () -> heartbeats().equals("1,3,2,0"));
        List<StandInServer.Call> beats = server.calls("stat/gameHeart");
        int playedBefore = beats.get(1).getInt("dura_seg", 0);
        int playedAfter = beats.get(3).getInt("dura_seg", 0);
        assertTrue(playedBefore >= 5 && playedAfter >= 5);
        // duration is the running total, about 5 + 5 = 10 s, with 2 s allowed either way for
        // timing.
        assertEquals(playedBefore + playedAfter, beats.get(3).getInt("duration", 0), 2);
        AccountEndpoints.Account account = AccountEndpoints.store(server).account(user[0]);
        await("the server counted the play", () -> GameEndpoints.playedSeconds(server, account) == playedBefore + playedAfter);

        fire("action_ch_game_auth");
        await("the limit dialog", () -> AuthTests.shown(AuthTipDialog.class) != null);
        AuthTipDialog limit = AuthTests.shown(AuthTipDialog.class);
        // The limit is shown in hours: 9 s / 3600 = 0.0025.
        assertEquals("您已累计体验0.0025小时", ((TextView) view(limit, "ch_dialog_auth_title2")).getText().toString());
        SecurityManager previous = System.getSecurityManager();
        // Grants every permission but turns an exit into ProcessExit, so the JVM running the tests
        // keeps going.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProcessExit();
            }
        });
        try {
            // 7 s of scheduler time runs the dialog's countdown to its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            fail("play did not end");
        } catch (ProcessExit expected) {
            // the countdown ran out: SdkLifeCycle.stopProgress ends the process after the teardown
        } finally {
            // Restored in finally so that later tests run without the exit trap.
            System.setSecurityManager(previous);
        }
        // The teardown before the exit has already cleared the logged-in user.
        assertNull(GameParams.getInstance().getUserId());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm manager's time comes for the SDK's alarm of this action. */
    private void fire(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Matches on the action of the intent saved in the PendingIntent and fires only the
            // first match.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms().fireAlarm(alarm);
                return;
            }
        }
        fail("no alarm " + action);
    }

    private String heartbeats() {
        StringBuilder types = new StringBuilder();
        for (StandInServer.Call call : server.calls("stat/gameHeart")) {
            // Joins the tp of each gameHeart call in arrival order, e.g. "1,3,2".
            types.append(types.length() > 0 ? "," : "").append(call.get("tp"));
        }
        return types.toString();
    }
}
