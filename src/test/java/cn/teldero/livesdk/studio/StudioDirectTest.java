package cn.teldero.livesdk.studio;

import android.net.ConnectivityManager;
import android.os.Bundle;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import cn.teldero.livesdk.IYZLiveListener;
import cn.teldero.livesdk.WMLiveSdk;
import cn.teldero.livesdk.home.view.dialog.NetAlertDialog;

import static org.junit.Assert.assertEquals;

public class StudioDirectTest extends StudioTestBase {

    /**
     * A game on the live SDK's own API signs in and opens a room by its id (no live home); the game hears the room
     * entered and can ask which room it is; on mobile data the video stops and the network alert asks whether to
     * keep playing.
     */
    @Test
    public void openByIdAndNetworkChange() {
        network(ConnectivityManager.TYPE_WIFI);
        enableLive(0);
        enterGame();
        final Map<Integer, Bundle> heard = new HashMap<>();
        Map<String, String> env = new HashMap<>();
        env.put("server_id", "s1");
        env.put("role_id", "r1");
        env.put("role_name", "勇者");
        WMLiveSdk.init(app, LIVE_KEY, LIVE_SECRET, "g-live", "ch-1", "landscape");
        WMLiveSdk.signIn(game, player[2], player[1], env, new IYZLiveListener() {
            @Override
            public void onLiveStatChanged(int state, Bundle extra) {
                heard.put(state, extra);
            }

            @Override
            public void onClickRechange() {
            }
        });
        await("signed in to live", () -> heard.containsKey(101));

        WMLiveSdk.showLiveStudio(game, "1002");
        await("the stream playing", () -> video() != null && video().isPlaying());
        assertEquals("主播1002", text(studioView(), "wml_tv_summary"));
        assertEquals("1002", WMLiveSdk.getLiveRoomVisit());

        network(ConnectivityManager.TYPE_MOBILE);
        await("the video stopped and the alert", () -> !video().isPlaying() && NetAlertDialog.hasAlertShowing());
        withText(latestDialog().getWindow().getDecorView(), "继续播放").performClick();
        await("the video playing again", () -> video() != null && video().isPlaying());
    }
}
