/*
 * Routes each uri's first path segment to one of eight Table objects and runs query, insert, bulk
 * insert, delete or update on that table in one SQLite database reached through DBHelper. Table
 * names are resolved from a static map built once from TABLES, so an unknown name throws before
 * the database is touched. Writes notify only when a row actually changed, and bulk inserts go
 * through a single transaction with one notification for the whole batch.
 */
package com.selvivo.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.selvivo.database.table.ArticleReadCountTable;
import com.selvivo.database.table.CollectArticleTable;
import com.selvivo.database.table.DownloadTable;
import com.selvivo.database.table.EventTable;
import com.selvivo.database.table.GeneRadioStyleTable;
import com.selvivo.database.table.LocalSongTable;
import com.selvivo.database.table.MyLikeTable;
import com.selvivo.database.table.SongDetailTable;
import com.selvivo.database.table.Table;

import java.util.HashMap;

/**
 * The provider behind DB: content://com.selvivo.activity/<table> reaches the table of that name.
 * Queries are registered for change notification on their uri, and every write notifies it, so
 * a CursorLoader on a table reloads after each change.
 */
public class DBProvider extends ContentProvider {

    private static final String DB_NAME = "selvivo.db";
    /**
     * Raising this makes onUpgrade run, which only runs each table's create statement again; it
     * runs no ALTER or DROP of its own.
     */
    private static final int DB_VERSION = 1;

    /**
     * Tables are created in this order, and their names must differ: the map below keeps only the
     * last table put under a given name.
     */
    private static final Table[] TABLES = {
            new DownloadTable(), new SongDetailTable(), new EventTable(), new GeneRadioStyleTable(),
            new MyLikeTable(), new ArticleReadCountTable(), new CollectArticleTable(), new LocalSongTable()
    };

    /**
     * Filled once when the class loads and only read afterwards.
     */
    private static final HashMap<String, Table> tableMap = new HashMap<String, Table>();

    static {
        for (Table table : TABLES) {
            tableMap.put(table.getTableName(), table);
        }
    }

    private DBHelper dbHelper;

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Creates every table from its own CREATE TABLE IF NOT EXISTS statement.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            for (Table table : TABLES) {
                db.execSQL(table.getCreateTableSql());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        // The database is not opened here; the first query or write opens it through the helper,
        // which creates the tables on that first open.
        dbHelper = new DBHelper(getContext());
        return true;
    }

    /**
     * The table named by the uri's first path segment.
     */
    private String getTableName(Uri uri) {
        // Only the first path segment counts, so a uri with a row id appended, as insert returns,
        // names the same table and its id is ignored; a uri with no path throws from get(0).
        Table table = tableMap.get(uri.getPathSegments().get(0));
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table.getTableName();
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(getTableName(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
        // Ties the cursor to this uri, so a notifyChange on the same uri marks it as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri, including one with a row id, gets the dir type built from the authority and
        // the table name.
        return "vnd.android.cursor.dir/vnd." + Table.AUTHORITY + "." + getTableName(uri);
    }

    /**
     * Returns the new row's uri, or null when the row breaks a constraint (e.g. a NOT NULL column
     * left out).
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(getTableName(uri), null, values);
        if (id < 0) {
            // SQLiteDatabase.insert gives -1 when the row fails, so no change is reported and the
            // caller gets null.
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * All rows go in one transaction; the result counts the rows that were inserted.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getTableName(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        // endTransaction commits only when setTransactionSuccessful was reached; an exception
        // before it rolls back every row of the batch.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // A row that fails comes back as -1 and is skipped while the rest still commit:
                // with five values and one missing a NOT NULL column, four rows are stored and 4
                // is returned.
                if (db.insert(table, null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification for the whole batch, and none when nothing went in.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table, and the count then gives how many there
        // were.
        int count = dbHelper.getWritableDatabase().delete(getTableName(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // count is the number of rows the selection matched and changed; zero means no
        // notification.
        int count = dbHelper.getWritableDatabase().update(getTableName(uri), values, selection,
                selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
