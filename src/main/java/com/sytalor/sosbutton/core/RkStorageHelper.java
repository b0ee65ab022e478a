/*
 * Serves one SQLite file holding a single key/value table through a lazily built singleton tied to
 * the application context. getDatabase calls openDatabase, which retries once after deleting the
 * file and caps the file at 6 MiB.
 */
package com.sytalor.sosbutton.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class RkStorageHelper extends SQLiteOpenHelper {

    private static RkStorageHelper instance;
    private SQLiteDatabase database;
    private Context context;
    /**
     * 6 * 1024 * 1024 = 6,291,456 bytes, applied each time a new handle is opened.
     */
    private long maxSize = 6 * 1024 * 1024;

    private RkStorageHelper(Context context) {
        super(context, "RKStorage", null, 1);
        this.context = context;
    }

    private synchronized void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }

    private synchronized boolean resetDatabase() {
        closeDatabase();
        return context.deleteDatabase("RKStorage");
    }

    public static RkStorageHelper getInstance(Context context) {
        if (instance == null)
            instance = new RkStorageHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * The first attempt opens the file as it is. After a SQLiteException it waits 30 ms, deletes
     * the file and tries again. If both attempts fail, the second error is thrown, so the method
     * either returns true or throws.
     */
    synchronized boolean openDatabase() {
        if (database != null && database.isOpen())
            return true;

        SQLiteException latestError = null;

        for (int i = 0; i < 2; ++i) {
            try {
                if (i > 0) resetDatabase();
                database = getWritableDatabase();
                break;
            } catch (SQLiteException error) {
                latestError = error;
                try {
                    Thread.sleep(30);
                } catch (InterruptedException interruptedException) {
                    // Restores the interrupt flag so callers can still see it, and the retry goes
                    // on.
                    Thread.currentThread().interrupt();
                }
            }
        }

        if (database != null) {
            database.setMaximumSize(maxSize);
            return true;
        } else
            throw latestError;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String columnARGs = "key TEXT PRIMARY KEY, value TEXT NOT NULL";
        String tableName = "catalystLocalStorage";
        // The primary key makes each key unique, and values may not be null.
        database.execSQL("CREATE TABLE " + tableName + " (" + columnARGs + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            resetDatabase();
            onCreate(db);
        }
    }

    /**
     * Returns an open handle or lets the SQLiteException from openDatabase propagate.
     */
    public synchronized SQLiteDatabase getDatabase() {
        openDatabase();
        return database;
    }
}
