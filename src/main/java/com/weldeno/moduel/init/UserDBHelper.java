/*
 * Keeps up to ten remembered accounts (name, password, auto-login token, login count and last-use
 * time) in one SQLite table. Each public static method builds a fresh helper, runs a single
 * operation through the inner UserDB and closes it, so no connection outlives a call. The inner
 * DatabaseContext wraps the caller's Context so that the database file is located through its
 * getDatabasePath: a fixed file in a hidden folder on external storage when that storage is
 * writable, otherwise the app's own database folder. UserDB logs and swallows every failure, so
 * writes fail silently and reads then return null.
 */
package com.weldeno.moduel.init;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.utils.HostDeviceUtil;
import com.weldeno.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据库类
 *
 */
public class UserDBHelper {
    /**
     * Folder and file name for the external copy; DB_FILE_NAME is also the name handed to
     * SQLiteOpenHelper, so the internal copy is us_db.dat in the app's database folder.
     */
    private static final String DB_FILE_DIR = ".com.weldeno.db";
    private static final String DB_FILE_NAME = "us_db.dat";
    /**
     * Caps the table: insertUser evicts the oldest row when this many exist, and getUserList
     * returns at most this many rows.
     */
    private static final int MAX_USER_COUNT = 10;
    private UserDB userDb;

    public static void addUser(Context context, UserInfo user) {
        UserDBHelper dbHelper = new UserDBHelper(context);
        dbHelper.addUser(user);
        dbHelper.close();
    }

    public static void addUsers(Context context, List<UserInfo> users) {
        // A null list is ignored, while null elements inside it are still passed on to insertUser.
        if (users == null) return;
        UserDBHelper dbHelper = new UserDBHelper(context);
        for (UserInfo user : users) {
            dbHelper.addUser(user);
        }
        dbHelper.close();
    }

    public static UserInfo getUser(Context context, String name) {
        UserDBHelper dbHelper = new UserDBHelper(context);
        UserInfo user = dbHelper.getUser(name);
        dbHelper.close();
        return user;
    }

    public static List<UserInfo> getUserList(Context context) {
        UserDBHelper dbHelper = new UserDBHelper(context);
        List<UserInfo> list = dbHelper.getUserList();
        dbHelper.close();
        return list;
    }

    public static void deleteUser(Context context, String name) {
        UserDBHelper dbHelper = new UserDBHelper(context);
        dbHelper.deleteUser(name);
        dbHelper.close();
    }

    public static void updateUser(Context context, UserInfo user) {
        UserDBHelper dbHelper = new UserDBHelper(context);
        dbHelper.updateUser(user);
        dbHelper.close();
    }

    private UserDBHelper(Context context) {
        // The wrapper must be in place before UserDB is built so that every database open goes
        // through DatabaseContext's path choice.
        DatabaseContext dContext = new DatabaseContext(context);
        userDb = new UserDB(dContext);
    }

    private void updateUser(UserInfo user) {
        userDb.updateUser(user);
    }

    private void addUser(UserInfo user) {
        userDb.insertUser(user);
    }

    private UserInfo getUser(String name) {
        return userDb.getUser(name);
    }

    private List<UserInfo> getUserList() {
        return userDb.getUserList();
    }

    /**
     * Closing the database is required after each operation, since each static call creates a new
     * helper.
     */
    private void close() {
        userDb.close();
    }

    private void deleteUser(String name) {
        userDb.deleteUser(name);
    }

    class DatabaseContext extends ContextWrapper {
        /**
         * Serializes the storage choice for this wrapper instance so the check, probe and flag
         * update run as one step.
         */
        private Object lockObj = new Object();

        public DatabaseContext(Context base) {
            super(base);
        }

        @Override
        public File getDatabasePath(String name) {
            synchronized (lockObj) {
                // The storage flag and permission checks use the PluginApplication context, not
                // the wrapped base.
                Context context = PluginApplication.getContext();
                boolean isLocalMode = DataStorage.isUserInfoSaveInternal(context);
                LogUtil.d("getDatabasePath: userInfoSaveInternal " + isLocalMode);
                // 如果确定软件安装后一直损坏sd的读写权限，就采用内存方式
                if (isLocalMode || !HostDeviceUtil.hasSdcardWritePermission(context) || !HostDeviceUtil.sdcardCanWrite()) {
                    // Sets the internal flag, the same flag read at the top of this method.
                    DataStorage.setUserInfoSaveInternal(context);
                    File file = super.getDatabasePath(name);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    LogUtil.d("getDatabasePath noPermission or sd cannot write:"
                                    + file.getAbsolutePath());
                    return file;
                } else {
                    // The requested name is not used here; the external file is always
                    // .com.weldeno.db/us_db.dat under the external storage root.
                    String dp = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator+ DB_FILE_DIR + File.separator + DB_FILE_NAME;

                    File file = new File(dp);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    boolean isCreateFileSuccess = false;
                    if (!file.exists()) {
                        try {
                            // Probes writability by creating the file and removing it at once, so
                            // the probe leaves nothing behind and SQLite creates the real file
                            // later.
                            isCreateFileSuccess = file.createNewFile();
                            file.delete();
                            LogUtil.d("getDatabasePath createNewFile:" + isCreateFileSuccess);
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtil.e(e, "getDatabasePath error");
                        }
                    } else {
                        // An existing external file is taken as usable without a further write
                        // check.
                        isCreateFileSuccess = true;
                    }

                    if (isCreateFileSuccess) {
                        LogUtil.d("getDatabasePath:" + file.getAbsolutePath());
                        return file;
                    }

                    if (!isCreateFileSuccess) LogUtil.e("getDatabasePath file create failed");
                }
                // Reached only when the probe returned false or threw IOException; the flag is set
                // and the database falls back to internal storage.
                DataStorage.setUserInfoSaveInternal(context);
                File file = super.getDatabasePath(name);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                LogUtil.d("getDatabasePath noPermission or sd cannot write:"
                                + file.getAbsolutePath());
                return file;
            }
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                                   SQLiteDatabase.CursorFactory factory) {
            // Mode and factory are ignored; the file always comes from getDatabasePath, so both
            // storage choices apply here.
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                                   SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        }
    }

    class UserDB extends SQLiteOpenHelper {
        private static final int DB_VERSION = 1;
        private static final String USER_INFO_TABLE = "user_info";

        private static final String USER_NAME = "name";
        private static final String USER_PWD = "pwd";
        private static final String USER_LOGIN_DATE = "date";
        private static final String USER_LOGIN_COUNT = "count";
        private static final String USER_AUTO_TOKEN = "auto_token";

        public UserDB(Context context) {
            super(context, DB_FILE_NAME, null, DB_VERSION);
        }

        public UserInfo getUser(String name) {
            try {
                UserInfo user = null;
                SQLiteDatabase db = getReadableDatabase();
                if (db != null) {
                    // COLLATE NOCASE makes the lookup case-insensitive, so "Bob" finds a row
                    // stored as "bob"; only the first matching row is read.
                    String querySQL = "select * from " + USER_INFO_TABLE + " where " + USER_NAME
                            + "=? COLLATE NOCASE";
                    // String.valueOf turns a null name into the text "null", which is then matched
                    // like any other name.
                    Cursor cursor = db.rawQuery(querySQL, new String[]{String.valueOf(name)});
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            user = new UserInfo();
                            user.userName = cursor
                                    .getString(cursor.getColumnIndex(USER_NAME));
                            user.passwd = cursor
                                    .getString(cursor.getColumnIndex(USER_PWD));
                            user.autoToken = cursor
                                    .getString(cursor.getColumnIndex(USER_AUTO_TOKEN));
                            user.loginCount = cursor
                                    .getInt(cursor.getColumnIndex(USER_LOGIN_COUNT));
                        }
                    }
                    if (cursor != null) cursor.close();
                }
                // Null when no row matched or no database was returned; any exception also yields
                // null.
                return user;
            } catch (Exception ex) {
                LogUtil.e("db getUser:" + ex.getMessage());
                return null;
            }
        }

        public void updateUser(UserInfo user) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                // Overwrites token, password and count and stamps the current time in milliseconds
                // as text; if no row matches the name (case-insensitively), nothing changes.
                String sql = "update " + USER_INFO_TABLE + " set " + USER_AUTO_TOKEN + "=?,"
                        + USER_LOGIN_DATE + "=?," + USER_PWD + "=?," + USER_LOGIN_COUNT
                        + "=? where " + USER_NAME + "=? COLLATE NOCASE";
                // Values follow the placeholder order: token, date, password, count, then name;
                // null or empty token and password are stored as "".
                db.execSQL(sql, new Object[]{notNull(user.autoToken),
                        String.valueOf(System.currentTimeMillis()), notNull(user.passwd),
                        String.valueOf(user.loginCount), String.valueOf(user.userName)});
            } catch (Exception ex) {
                LogUtil.e("db updateUser:" + ex.getMessage());
            }
        }

        public List<UserInfo> getUserList() {
            try {
                List<UserInfo> list = null;
                SQLiteDatabase db = getReadableDatabase();
                if (db != null) {
                    // Dates are stored as millisecond text, so the descending sort is textual; it
                    // matches time order while all stamps have the same number of digits.
                    String queryAll = "select * from " + USER_INFO_TABLE
                            + " order by " + USER_LOGIN_DATE + " desc limit "
                            + MAX_USER_COUNT;

                    Cursor cursor = db.rawQuery(queryAll, null);
                    while (cursor != null && cursor.moveToNext()) {
                        UserInfo user = new UserInfo();
                        user.userName = cursor
                                .getString(cursor.getColumnIndex(USER_NAME));
                        user.passwd = cursor
                                .getString(cursor.getColumnIndex(USER_PWD));
                        user.autoToken = cursor
                                .getString(cursor.getColumnIndex(USER_AUTO_TOKEN));
                        user.loginCount = cursor
                                .getInt(cursor.getColumnIndex(USER_LOGIN_COUNT));

                        if (list == null) {
                            list = new ArrayList<UserInfo>();
                        }
                        list.add(user);
                    }
                    if (cursor != null) cursor.close();
                }
                // Returns null, not an empty list, when the table has no rows.
                return list;
            } catch (Exception ex) {
                LogUtil.e("db getUserList:" + ex.getMessage());
                return null;
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtil.d("UserDB onCreate");
            // The name column is the primary key with the default collation, so names differing
            // only in case are separate rows.
            String createTongJiTable = "create table " + USER_INFO_TABLE + " ("
                    + USER_NAME + " text primary key," + USER_PWD + " text,"
                    + USER_LOGIN_DATE + " text," + USER_LOGIN_COUNT + " int,"
                    + USER_AUTO_TOKEN + " text)";
            db.execSQL(createTongJiTable);
            LogUtil.d("UserDB onCreate over");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * Matches the name exactly, case-sensitive, unlike getUser and updateUser.
         */
        public synchronized void deleteUser(String name) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                db.delete(USER_INFO_TABLE, USER_NAME + "=?", new String[]{name});
            } catch (Exception ex) {
                LogUtil.e("db deleteUser:" + ex.getMessage());
            }
        }

        /**
         * Inserts a new account; an existing row with exactly this name is left as it is, so its
         * password and token aren't refreshed here.
         */
        public synchronized void insertUser(UserInfo user) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                String username = user.userName;

                String sql = "select * from " + USER_INFO_TABLE + " where "
                        + USER_NAME + " = ?";
                // This existence check is case-sensitive, so "Bob" is inserted as a new row beside
                // "bob".
                Cursor cursor = db.rawQuery(sql, new String[]{username});
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {
                        // 记录已存在
                        cursor.close();
                        return;
                    }
                }
                if (cursor != null) cursor.close();
                // 不插入存在的用户，如果已经存在 ，返回不做任何操作；否则超出数量进行删除旧数据
                sql = "select * from " + USER_INFO_TABLE;
                cursor = db.rawQuery(sql, null);
                // With 10 rows already stored, the row with the smallest date text is deleted
                // first, so after the insert there are still 10.
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getCount() >= MAX_USER_COUNT) {
                        // The subquery picks one name, so a single row is deleted even if several
                        // share the oldest date.
                        sql = "delete from " + USER_INFO_TABLE + " where "
                                + USER_NAME + " = (select " + USER_NAME
                                + " from " + USER_INFO_TABLE + " order by "
                                + USER_LOGIN_DATE + " asc limit 1)";
                        db.execSQL(sql);
                    }
                }
                if (cursor != null) cursor.close();

                sql = "insert into "
                        + USER_INFO_TABLE
                        + "("
                        + USER_NAME
                        + ","
                        + USER_PWD
                        + ","
                        + USER_AUTO_TOKEN
                        + ","
                        + USER_LOGIN_DATE
                        + ","
                        + USER_LOGIN_COUNT
                        + ") values (?,?,?,?,?)";
                // The login count is bound as text; SQLite's integer affinity on the count column
                // stores it as a number.
                db.execSQL(sql, new Object[]{username, notNull(user.passwd),
                        notNull(user.autoToken), String.valueOf(System.currentTimeMillis()),
                        String.valueOf(user.loginCount)});
            } catch (Exception ex) {
                LogUtil.e("db insertUser:" + ex.getMessage());
            }
        }

        private String notNull(String str) {
            // Both null and "" become "", so stored text columns never hold NULL from these
            // fields.
            return TextUtils.isEmpty(str) ? "" : str;
        }

        public void close() {
            try {
                // getWritableDatabase returns the open database or opens it, so close may open the
                // file just to close it; errors are logged only.
                SQLiteDatabase db = getWritableDatabase();
                if (db != null && db.isOpen()) {
                    db.close();
                }
            } catch (Exception ex) {
                LogUtil.e("db close:" + ex.getMessage());
            }
        }
    }
}
