/*
 * Stores live room view events in one SQLite table whose columns are all text, alongside an
 * autoincrement _id. insertPostData builds each row from the event arguments, the stored user
 * profile and Config values. It keeps the time of the last enter event in this instance, so
 * view_time is measured only between calls on the same helper.
 */
package cn.teldero.livesdk.home.view.widget.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import cn.teldero.livesdk.config.Config;
import cn.teldero.livesdk.generic.model.UserInfo;

/**
 * SQLite store of live room view events ("postdatabase" table, all columns text) that LiveStudio
 * later uploads in batches.
 */
public class MyDBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "postdatabase";
    private static final String[] COLUMNS = new String[]{"account", "op_id", "game_id", "app_id", "server_id",
            "role_id", "platform", "time", "view_time", "room_type", "anchor_account", "room_id", "table_type",
            "sdk_version", "platform_type", "receive_time"};
    /** Unix seconds of the last enter (table type 1) or re-enter (4) event. */
    private long enterTimeSec;

    public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each name in COLUMNS becomes a text column, so adding a name there changes the schema;
        // existing databases only get it through onUpgrade.
        StringBuilder sql = new StringBuilder("create table if not exists postdatabase (_id integer primary key autoincrement");
        for (String column : COLUMNS) {
            sql.append(", ").append(column).append(" text");
        }
        sql.append(")");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and every stored event with it, then creates it again.
        db.execSQL("drop table if exists postdatabase");
        onCreate(db);
    }

    /**
     * Records one event. tableType is 1 enter, 2 leave, 3 return to game, 4 re-enter, 5 close;
     * view_time is the seconds since the last (re-)enter, or 0 for enter events and before any enter.
     */
    public void insertPostData(SQLiteDatabase db, int tableType, String anchorAccount, String studioId) {
        if (db == null) {
            return;
        }
        long nowMs = System.currentTimeMillis();
        long nowSec = nowMs / 1000L;
        // Example: an enter (1) at 1000 s and a leave (2) at 1090 s give view_time 90; the enter
        // row itself gets 0.
        if (tableType == 1 || tableType == 4) {
            enterTimeSec = nowSec;
        }
        // Before any enter in this instance, enterTimeSec is 0, so later events record 0 rather
        // than the whole current epoch time.
        long viewTime = tableType == 1 || tableType == 4 || enterTimeSec == 0L ? 0L : nowSec - enterTimeSec;
        Config cfg = Config.get();
        UserInfo user = (UserInfo) cfg.configuration("cn.teldero.sdk.live.CONF_USER_PROFILE");
        ContentValues values = new ContentValues();
        // Without a stored profile, the account falls back to the open id from Config, and app_id
        // is written as an empty string.
        values.put("account", user != null ? value(user.getUserId()) : cfg.value("cn.teldero.sdk.live.CONF_OPEN_ID"));
        values.put("op_id", cfg.value("cn.teldero.sdk.live.CONF_OP_ID"));
        values.put("game_id", cfg.value("cn.teldero.sdk.live.CONF_GAME_ID"));
        values.put("app_id", user != null ? value(user.getAppId()) : "");
        values.put("server_id", cfg.value("cn.teldero.sdk.live.CONF_SERVER_ID"));
        values.put("role_id", cfg.value("cn.teldero.sdk.live.CONF_ROLE_ID"));
        values.put("platform", "android");
        values.put("time", String.valueOf(nowSec));
        values.put("view_time", String.valueOf(viewTime));
        values.put("room_type", "live");
        values.put("anchor_account", value(anchorAccount));
        values.put("room_id", value(studioId));
        values.put("table_type", String.valueOf(tableType));
        values.put("sdk_version", cfg.value("cn.teldero.sdk.live.PRODUCT_VERSION"));
        values.put("platform_type", "sdk");
        // receive_time keeps milliseconds, while time holds the same moment in seconds.
        values.put("receive_time", String.valueOf(nowMs));
        db.insert(TABLE, null, values);
    }

    private static String value(String v) {
        return v == null ? "" : v;
    }
}
