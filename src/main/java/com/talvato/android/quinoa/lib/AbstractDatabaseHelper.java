package com.talvato.android.quinoa.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base helper for one table stored in its own database file. Call openForWriting or openForReading
 * before any data call. Until then, and after closeConnection, the data calls return -1 or null
 * instead of throwing.
 */
public abstract class AbstractDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_EXT = ".db";
    private Tracer tracer;

    private String tableName;
    private SQLiteDatabase database;

    public AbstractDatabaseHelper(Context context, Tracer tracer, String tableName, int version) {
        // The file name is the table name plus ".db", so a table "events" lives in "events.db".
        super(context, tableName + DB_EXT, null, version);
        this.tracer = tracer;
        this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failure in subclass schema creation is traced and rethrown. SQLiteOpenHelper then
        // does not record the new version, so creation is retried on the next open.
        try {
            onCreateDatabase(db);
        } catch (Exception e) {
            tracer.traceError(e);
            throw new SQLiteException("Unable to create " + tableName + ": " + e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            onUpgradeDatabase(db, oldVersion, newVersion);
        } catch (Exception e) {
            tracer.traceError(e);
        }
    }

    /**
     * Returns false instead of throwing when the file cannot be opened. On failure the field keeps
     * whatever connection it held before.
     */
    public boolean openForWriting() {
        try {
            database = getWritableDatabase();
            return database.isOpen();
        } catch (SQLiteException ex) {
            tracer.traceError(ex);
            return false;
        }
    }

    public boolean openForReading() {
        try {
            database = getReadableDatabase();
            return database.isOpen();
        } catch (SQLiteException ex) {
            tracer.traceError(ex);
            return false;
        }
    }

    public long insert(ContentValues contentValues) {
        try {
            // database is null until an open call succeeds, and again after closeConnection.
            if (database == null) {
                tracer.trace("Unable to insert into " + tableName + " because db is closed");
                return -1;
            }
            return database.insert(tableName, null, contentValues);
        } catch (Exception ex) {
            tracer.traceError(ex);
            return -1;
        }
    }

    public long update(ContentValues contentValues, String whereClause, String[] whereArgs) {
        try {
            if (database == null) {
                tracer.trace("Unable to update " + tableName + " because db is closed");
                return -1;
            }
            return database.update(tableName, contentValues, whereClause, whereArgs);
        } catch (Exception ex) {
            tracer.traceError(ex);
            return -1;
        }
    }

    public int delete(String whereClause, String[] whereArgs) {
        try {
            if (database == null) {
                tracer.trace("Unable to delete from " + tableName + " because db is closed");
                // -1 keeps "not open" or "failed" apart from a delete that matched zero rows.
                return -1;
            }
            return database.delete(tableName, whereClause, whereArgs);
        } catch (Exception ex) {
            tracer.traceError(ex);
            return -1;
        }
    }

    public Cursor query(String selection, String[] selectionArgs, String groupBy,
                        String orderBy, String limit) {
        try {
            if (database == null) {
                tracer.trace("Unable to query " + tableName + " because db is closed");
                return null;
            }
            // Null columns selects every column, and the having clause is always null.
            return database.query(tableName, null, selection,
                    selectionArgs, groupBy, null, orderBy, limit);
        } catch (Exception ex) {
            tracer.traceError(ex);
            return null;
        }
    }

    public void closeConnection() {
        try {
            close();
            // Cleared only after close succeeds, so later data calls stop at the "db is closed"
            // check. If close throws, the old reference is kept.
            database = null;
        } catch (Exception ex) {
            tracer.traceError(ex);
        }
    }

    public abstract void onCreateDatabase(SQLiteDatabase db);
    public abstract void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);
}
