package cn.teldero.livesdk.studio;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.weldeno.internal.SdkLifeCycle;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;

import java.time.Duration;

import cn.teldero.livesdk.WMLiveSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudioStatsTest extends StudioTestBase {

    @After
    public void gameExits() {
        SdkLifeCycle.getInstance().onDestroy();
    }

    /**
     * While in a room the game can ask which room it is and hears the room entered (its statistics name the anchor
     * and the room); the room's enter and leave records are uploaded to the live server.
     */
    @Test
    public void currentRoomAndEnterLeaveRecords() {
        openRoom(0);
        assertEquals("1001", WMLiveSdk.getLiveRoomVisit());
        await("the game's enter-room statistic", () -> server.calls("stat/liveData").stream()
                .anyMatch(call -> call.get("et").equals("enter_room") && call.get("ev").contains("\"主播1001\"")
                        && call.get("ev").contains("\"1001\"")));
        settle(5000); // the records go up every 10 s
        await("the enter record uploaded", () -> events().contains("liveroomenter"));
        // the upload's success deletes the rows it sent
        await("the uploaded rows deleted", () -> rows() == 0);

        WMLiveSdk.WmlHomePopupViewStudio();
        await("the room closed", () -> studioView() == null && !LiveStudio.hasStudioPlayback());
        assertEquals("", WMLiveSdk.getLiveRoomVisit());
        settle(5000);
        await("the leave record uploaded", () -> events().contains("liveroomleave"));
        assertTrue(events().indexOf("liveroomenter") < events().indexOf("liveroomleave"));
    }

    /** The room is left while its enter record is on its way up: the leave record written meanwhile goes up too. */
    @Test
    public void aLeaveRecordWrittenDuringAnUploadIsUploadedLater() throws InterruptedException {
        openRoom(0);
        // the records go up every 10 s; the room is left once the server holds the enter record, before the SDK
        // has handled the server's answer
        long end = System.currentTimeMillis() + 20000;
        while (!events().contains("liveroomenter") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(events().contains("liveroomenter"));
        WMLiveSdk.WmlHomePopupViewStudio();
        settle(5000);
        await("the leave record uploaded", () -> events().contains("liveroomleave"));
    }

    /** The rows of the room's record table that wait for upload. */
    private long rows() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("WisePostData1.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "postdatabase");
        }
    }

    /** The event ids of the records the live server holds, in order. */
    private String events() {
        Object records = server.settings.get("studio.records");
        StringBuilder ids = new StringBuilder();
        if (records instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) records).length(); i++) {
                ids.append(((JSONArray) records).optJSONObject(i).optString("event_id")).append(' ');
            }
        }
        return ids.toString();
    }
}
