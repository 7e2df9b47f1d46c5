/*
 * Keeps feeds in a SQLite table keyed by feed id, role id and list type. Each row holds the whole
 * feed as Gson JSON next to its failure flag and time. saveFeed inserts or replaces a row, and
 * saveFailureFeed sets the feed's failure flag before saving. deleteFeedByFeedId removes one row,
 * and getFailureFeedListByRoleId reads back the newest failed feed. Every public method is
 * synchronized on the class and opens and closes its own database connection, so calls never share
 * an open handle.
 */
package com.zenvolio.core.database.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.util.MyGsonUtils;

/**
 * The local feeds of each role (kept until the server has them), one row per feed, role and list type.
 */
public class FeedHandler {
    private static final String TABLE = "local_feed";

    private static class FeedDbHelper extends SQLiteOpenHelper {
        FeedDbHelper(Context context) {
            super(context, "local_feed.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The primary key spans all three ids, so one feed id may have a row per role and
            // type; failure holds 0 or 1, and feed_time orders the failed-feed query.
            db.execSQL("CREATE TABLE " + TABLE + " (feed_id INTEGER, role_id INTEGER, type INTEGER,"
                    + " failure INTEGER, feed_time INTEGER, feed TEXT, PRIMARY KEY (feed_id, role_id, type))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Builds a new helper on the application context on each call; the first call on a fresh
     * install creates the table through onCreate.
     */
    private static SQLiteDatabase open() {
        return new FeedDbHelper(BaseApplication.getInstance()).getWritableDatabase();
    }

    /**
     * Saves the feed, replacing the row of the same feed id.
     */
    public static synchronized void saveFeed(MyFeed feed, long roleId, int type) {
        ContentValues values = new ContentValues();
        values.put("feed_id", feed.getFeedId());
        values.put("role_id", roleId);
        values.put("type", type);
        values.put("failure", feed.isSendingFailure() ? 1 : 0);
        values.put("feed_time", feed.getFeedTime());
        values.put("feed", MyGsonUtils.gson.toJson(feed));
        SQLiteDatabase db = open();
        try {
            // CONFLICT_REPLACE makes a second save with the same feed id, role and type overwrite
            // the row, which is how a stored feed gets its failure flag updated in place.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    /**
     * Records that the feed could not be sent.
     */
    public static synchronized void saveFailureFeed(MyFeed feed, long roleId, int type) {
        // The flag is set on the caller's object as well, and goes into both the failure column
        // and the stored JSON.
        feed.setSendingFailure(true);
        saveFeed(feed, roleId, type);
    }

    public static synchronized void deleteFeedByFeedId(long feedId, long roleId, int type) {
        SQLiteDatabase db = open();
        try {
            db.delete(TABLE, "feed_id = ? AND role_id = ? AND type = ?",
                    new String[]{String.valueOf(feedId), String.valueOf(roleId), String.valueOf(type)});
        } finally {
            db.close();
        }
    }

    /**
     * The role's newest feed that failed to send, or null.
     */
    public static synchronized MyFeed getFailureFeedListByRoleId(long roleId, int type) {
        SQLiteDatabase db = open();
        Cursor cursor = null;
        try {
            // Sorted by feed_time descending with limit 1: with failed feeds at times 100 and 250,
            // only the one at 250 comes back.
            cursor = db.query(TABLE, new String[]{"feed"}, "role_id = ? AND type = ? AND failure = 1",
                    new String[]{String.valueOf(roleId), String.valueOf(type)}, null, null, "feed_time DESC", "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The JSON written by saveFeed is read back into a MyFeed, so fields Gson skips when
            // writing come back at their defaults.
            return MyGsonUtils.fromJson(cursor.getString(0), MyFeed.class);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }
}
