/*
 * Stores each role's notifications in a SQLite table and passes new ones to listeners. getInstance
 * hands out one helper tied to the current application object. saveNotify inserts a row with the
 * current time and read 0, then calls every registered listener on the calling thread.
 * getNotifyList, getUnReadCount and setAllRead query or mark the same rows by role id.
 */
package com.zenvolio.core.database.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.DbNotifyBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The notification centre: a SQLite store of the notifications delivered to each role. Push
 * delivery (outside this part of the app) hands each notification to saveNotify, which stores it
 * and tells the registered listeners, possibly off the main thread.
 */
public class NotifyCenterHandler extends SQLiteOpenHelper {
    private static final String TABLE = "notify";
    /**
     * Shared by every getInstance call and replaced when the application object changes.
     */
    private static NotifyCenterHandler instance;

    private final Context context;
    /**
     * A copy-on-write list, so a listener may add or remove itself during onNotify without
     * disturbing the loop in saveNotify, and registration from another thread does not race that
     * loop.
     */
    private final List<ReceiveNotifyListener> listeners = new CopyOnWriteArrayList<>();

    public interface ReceiveNotifyListener {
        void onNotify(DbNotifyBean bean, long roleId);
    }

    private NotifyCenterHandler(Context context) {
        super(context, "notify_center.db", null, 1);
        this.context = context;
    }

    /**
     * One handler per application instance (a new one only when the application was created anew).
     */
    public static synchronized NotifyCenterHandler getInstance() {
        // Compared by identity: a handler built on an earlier application object is dropped and a
        // new one opened on the current one.
        if (instance == null || instance.context != BaseApplication.getInstance()) {
            instance = new NotifyCenterHandler(BaseApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id grows with each insert and breaks ties between notifications with equal time; read
        // defaults to 0, so new rows start unread.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, role_id INTEGER,"
                + " title TEXT, content TEXT, time INTEGER, read INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void setListener(ReceiveNotifyListener listener) {
        // Nothing checks for duplicates; a listener added twice is called twice per notification.
        listeners.add(listener);
    }

    public void removeListener(ReceiveNotifyListener listener) {
        listeners.remove(listener);
    }

    public long getUnReadCount(long roleId) {
        // Counts the role's rows still at read = 0 without loading them.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "role_id = ? AND read = 0",
                new String[]{String.valueOf(roleId)});
    }

    /**
     * Stores a delivered push notification for the role and tells the listeners.
     */
    public DbNotifyBean saveNotify(long roleId, String title, String content) {
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("role_id", roleId);
        values.put("title", title);
        values.put("content", content);
        values.put("time", time);
        // insert returns the new row id, or -1 if the row could not be written; the bean carries
        // that value either way.
        long id = getWritableDatabase().insert(TABLE, null, values);
        DbNotifyBean bean = new DbNotifyBean(id, roleId, title, content, time, false);
        // Listeners run synchronously after the row is stored, so a listener that queries the
        // table already sees the new notification.
        for (ReceiveNotifyListener listener : listeners) {
            listener.onNotify(bean, roleId);
        }
        return bean;
    }

    /**
     * The role's notifications, newest first.
     */
    public List<DbNotifyBean> getNotifyList(long roleId) {
        List<DbNotifyBean> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, "role_id = ?",
                new String[]{String.valueOf(roleId)}, null, null, "time DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                // Columns are looked up by name, since the query selects all of them.
                list.add(new DbNotifyBean(cursor.getLong(cursor.getColumnIndex("_id")), roleId,
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("content")),
                        cursor.getLong(cursor.getColumnIndex("time")),
                        cursor.getInt(cursor.getColumnIndex("read")) != 0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void setAllRead(long roleId) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // Only the role's unread rows are touched; rows already read and other roles' rows stay as
        // they are.
        getWritableDatabase().update(TABLE, values, "role_id = ? AND read = 0", new String[]{String.valueOf(roleId)});
    }
}
