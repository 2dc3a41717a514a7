package com.talvato.android.quinoa.lib.placedetermination.visitevent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talvato.android.quinoa.lib.AbstractDatabaseHelper;
import com.talvato.android.quinoa.lib.Tracer;

/**
 * The database of stored visit events; one instance per process.
 */
public class VisitEventsDatabaseHelper extends AbstractDatabaseHelper {
    private static final int VERSION = 1;
    private static VisitEventsDatabaseHelper instance;

    private VisitEventsDatabaseHelper(Context context) {
        super(context, new Tracer("VisitEventsDatabaseHelper"), VisitEventsTable.TABLE_NAME, VERSION);
    }

    public static synchronized VisitEventsDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VisitEventsDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreateDatabase(SQLiteDatabase db) {
        db.execSQL(VisitEventsTable.CREATE_TABLE);
    }

    @Override
    public void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + VisitEventsTable.TABLE_NAME);
        db.execSQL(VisitEventsTable.CREATE_TABLE);
    }
}
