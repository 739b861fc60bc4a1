/*
 * Stores devices in one SQLite table and reads them back as DeviceInfo objects. Each call opens
 * the database through the helper and closes it before returning, so no connection is held between
 * calls. The helper creates the table the first time the file is opened.
 */
package com.ralrino.p2pcms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrino.p2pcms.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/** The devices stored on this phone. */
public class DatabaseManager {

    public static final String TABLE_DEVICE = "device";
    private final DatabaseHelper helper;

    public DatabaseManager(Context context) {
        helper = new DatabaseHelper(context);
    }

    /** Stores a device and returns its row id. */
    public long addDevice(String dev_nickname, String dev_uid, String dev_name, String dev_pwd,
                          String view_acc, String view_pwd, int event_notification, int camera_channel) {
        ContentValues values = new ContentValues();
        values.put("dev_nickname", dev_nickname);
        values.put("dev_uid", dev_uid);
        values.put("dev_name", dev_name);
        values.put("dev_pwd", dev_pwd);
        values.put("view_acc", view_acc);
        values.put("view_pwd", view_pwd);
        values.put("event_notification", event_notification);
        values.put("camera_channel", camera_channel);
        // The database is opened only after the values are built, and the finally closes it even
        // when the insert throws.
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // insert returns -1 instead of throwing when the row cannot be stored. AUTOINCREMENT
            // makes ids only grow, so a deleted id is never handed out again.
            return db.insert(TABLE_DEVICE, null, values);
        } finally {
            db.close();
        }
    }

    /** Every stored device, in the order stored. */
    public List<DeviceInfo> getDevices() {
        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // dev_name and dev_pwd are not read back. The getters below use indexes into this
        // projection, so reordering it means reordering them. Sorting by _id keeps insertion
        // order.
        try (Cursor c = db.query(TABLE_DEVICE, new String[]{"_id", "dev_nickname", "dev_uid", "view_acc",
                "view_pwd", "event_notification", "camera_channel"}, null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                // status has no column, so every loaded device gets 0. An empty table gives an
                // empty list, never null.
                devices.add(new DeviceInfo(c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), 0, c.getInt(5), c.getInt(6)));
            }
        } finally {
            db.close();
        }
        return devices;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Version 1 of device.db. Raising the number calls onUpgrade, which changes nothing in
            // the table.
            super(context, "device.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "dev_nickname TEXT, dev_uid TEXT, dev_name TEXT, dev_pwd TEXT, view_acc TEXT, "
                    + "view_pwd TEXT, event_notification INTEGER, camera_channel INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
