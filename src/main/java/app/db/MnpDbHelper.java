/*
 * Stores one row per number in the mnp_records table of the mnpdb database and moves rows to and
 * from Intent extras and JSONObjects. A single shared instance made by getInstance owns the
 * ServiceDbHelper and the writable database. Every data method first calls reopenDatabase when the
 * database is missing or closed, and stops if it is still unusable. All SQL is built from the
 * columns array, so select lists, insert placeholders and cursor or bind positions share one
 * order, and each column's constraint picks how its value is read or bound.
 */
package app.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import cis.services.CisUtils;

import app.calldb.ColumnDef;

import app.calldb.ServiceDbHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class MnpDbHelper {
    /**
     * Replaced on every getInstance call, even after the instance exists, so reopenDatabase builds
     * its new helper with the most recently passed context.
     */
    public static Context appContext;
    public static MnpDbHelper instance;
    /**
     * Replaced together with database by reopenDatabase.
     */
    public ServiceDbHelper dbHelper;
    public SQLiteDatabase database;
    /**
     * This order sets both the select column order and the bind order.
     */
    public static final ColumnDef[] columns = {new ColumnDef("number", 0, 1), new ColumnDef("callid", 0, 1), new ColumnDef("tag", 0, 1), new ColumnDef("protocol_version", 0, 1), new ColumnDef("request_time", 1, 1), new ColumnDef("operator", 0, 1), new ColumnDef("t_operator", 0, 1), new ColumnDef("region", 0, 1), new ColumnDef("t_region", 0, 1), new ColumnDef("moved2operator", 0, 1), new ColumnDef("t_moved2operator", 0, 1)};
    /**
     * Synchronized so concurrent first calls create only one helper. The database is opened here
     * without a catch, so a failure to open reaches the caller instead of being logged as in
     * reopenDatabase.
     */
    public static synchronized MnpDbHelper getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            MnpDbHelper store = new MnpDbHelper();
            ServiceDbHelper helper = new ServiceDbHelper(store, appContext, "mnpdb", 1);
            store.dbHelper = helper;
            store.database = helper.getWritableDatabase();
            instance = store;
        }
        return instance;
    }

    /**
     * Close and open are guarded separately, so a failed close still lets a new helper be tried.
     * If opening fails, the error is only logged and database keeps its earlier reference, which
     * callers then find null or closed.
     */
    public final void reopenDatabase() {
        try {
            ServiceDbHelper oldHelper = this.dbHelper;
            if (oldHelper != null) {
                oldHelper.close();
            }
        } catch (Exception e) {
            Log.e("MNPDBHelper", e.toString());
        }
        try {
            ServiceDbHelper newHelper = new ServiceDbHelper(this, appContext, "mnpdb", 1);
            this.dbHelper = newHelper;
            this.database = newHelper.getWritableDatabase();
        } catch (Exception e) {
            Log.e("MNPDBHelper", e.toString());
        }
    }

    // Column types: 0 text, 1 integer, 2 boolean stored as 0/1
    public static void readColumn(Cursor cursor, ColumnDef columnDef, int position, JSONObject json) {
        // Null or empty text and SQL NULL numbers add no key, so readers must treat an absent key
        // as no value. A boolean column is true only for a stored 1; a stored 2 reads as false.
        try {
            int type = columnDef.constraint;
            if (type == 0) {
                String columnText = cursor.getString(position);
                if (!TextUtils.isEmpty(columnText)) {
                    json.put(columnDef.name, columnText);
                }
            } else if (type == 1) {
                if (!cursor.isNull(position)) {
                    json.put(columnDef.name, cursor.getLong(position));
                }
            } else if (type == 2 && !cursor.isNull(position)) {
                json.put(columnDef.name, cursor.getLong(position) == 1);
            }
        } catch (JSONException e) {
            // A failed put skips only this field; the caller still reads the remaining columns.
            Log.e("MNPDBHelper", e.toString());
        }
    }

    /**
     * Returns true after copying the first row whose number equals number into intent extras, and
     * false when no row matches or the database cannot be opened. Columns without a value add no
     * extra, so an extra of that name already on the intent is left unchanged.
     */
    public final boolean putRecordForNumber(Intent intent, String number) {
        // The first check triggers one reopen attempt; the second stops if that attempt still left
        // no open database.
        if (this.database == null || !this.database.isOpen()) {
            reopenDatabase();
        }
        if (this.database == null || !this.database.isOpen()) {
            return false;
        }
        StringBuilder sb = new StringBuilder("select ");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(columns[i].name);
        }
        sb.append(" from mnp_records where number");
        sb.append("=?");
        Cursor cursor = null;
        try {
            // String.valueOf turns a null number into the text "null", which is then matched
            // literally. Query errors are not caught; the finally block still closes the cursor.
            cursor = this.database.rawQuery(sb.toString(), new String[]{String.valueOf(number)});
            if (cursor != null && cursor.moveToFirst()) {
                // Cursor and columns indexes line up because the select list was built from
                // the same array in the same order.
                for (int column = 0; column < columns.length; column++) {
                    ColumnDef columnDef = columns[column];
                    int type = columnDef.constraint;
                    // Same per-type rules as readColumn, written as Intent extras; other
                    // constraint values are skipped.
                    if (type != 0) {
                        if (type == 1) {
                            if (!cursor.isNull(column)) {
                                intent.putExtra(columnDef.name, cursor.getLong(column));
                            }
                        } else if (type == 2 && !cursor.isNull(column)) {
                            intent.putExtra(columnDef.name, cursor.getLong(column) == 1);
                        }
                    } else {
                        String columnText = cursor.getString(column);
                        if (!TextUtils.isEmpty(columnText)) {
                            intent.putExtra(columnDef.name, columnText);
                        }
                    }
                }
                return true;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes one row from the intent's extras with INSERT OR REPLACE, so SQLite first deletes any
     * row that clashes on a uniqueness constraint. Missing extras are not skipped: text binds NULL
     * and integer or boolean binds 0, so a replace can overwrite stored values with these
     * defaults.
     */
    public final void saveFromIntent(Intent intent) {
        if (this.database == null || !this.database.isOpen()) {
            reopenDatabase();
        }
        if (this.database == null || !this.database.isOpen()) {
            return;
        }
        StringBuilder sb = new StringBuilder("INSERT OR REPLACE INTO mnp_records (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(columns[i].name);
        }
        sb.append(") VALUES (");
        for (int column = 0; column < columns.length; column++) {
            if (column > 0) {
                sb.append(",");
            }
            sb.append('?');
        }
        sb.append(")");
        // For the 11 columns this compiles INSERT OR REPLACE INTO mnp_records
        // (number,...,t_moved2operator) VALUES with 11 placeholders. A compile error occurs
        // outside the try and reaches the caller.
        SQLiteStatement statement = this.database.compileStatement(sb.toString());
        try {
            int bindIndex = 0;
            // SQLite bind positions start at 1, so bindIndex is index + 1 and also becomes the
            // next index: column 0 binds at 1, column 10 at 11. A constraint other than 0, 1 or 2
            // gets no bind call and stays NULL.
            for (int index = 0; index < columns.length; index = bindIndex) {
                ColumnDef columnDef = columns[index];
                bindIndex = index + 1;
                int type = columnDef.constraint;
                if (type != 0) {
                    if (type == 1) {
                        statement.bindLong(bindIndex, intent.getLongExtra(columnDef.name, 0L));
                    } else if (type == 2) {
                        statement.bindLong(bindIndex, intent.getBooleanExtra(columnDef.name, false) ? 1L : 0L);
                    }
                } else {
                    String stringExtra = intent.getStringExtra(columnDef.name);
                    if (stringExtra == null) {
                        statement.bindNull(bindIndex);
                    } else {
                        statement.bindString(bindIndex, stringExtra);
                    }
                }
            }
            statement.execute();
            statement.clearBindings();
        } catch (Exception e) {
            Log.e("MNPDBHelper", e.toString());
        } finally {
            statement.close();
        }
    }

    /**
     * Same statement and binding as saveFromIntent, with values taken from json through the
     * CisUtils helpers; text binds NULL only when optJsonString returns null.
     */
    public final void saveFromJson(JSONObject json) {
        if (this.database == null || !this.database.isOpen()) {
            reopenDatabase();
        }
        if (this.database == null || !this.database.isOpen()) {
            return;
        }
        StringBuilder sb = new StringBuilder("INSERT OR REPLACE INTO mnp_records (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(columns[i].name);
        }
        sb.append(") VALUES (");
        for (int column = 0; column < columns.length; column++) {
            if (column > 0) {
                sb.append(",");
            }
            sb.append('?');
        }
        sb.append(")");
        SQLiteStatement statement = this.database.compileStatement(sb.toString());
        try {
            int bindIndex = 0;
            for (int index = 0; index < columns.length; index = bindIndex) {
                ColumnDef columnDef = columns[index];
                bindIndex = index + 1;
                int type = columnDef.constraint;
                if (type != 0) {
                    if (type == 1) {
                        statement.bindLong(bindIndex, CisUtils.optJsonLong(json, columnDef.name));
                    } else if (type == 2) {
                        statement.bindLong(bindIndex, CisUtils.optJsonBoolean(json, columnDef.name) ? 1L : 0L);
                    }
                } else {
                    String value = CisUtils.optJsonString(json, columnDef.name);
                    if (value == null) {
                        statement.bindNull(bindIndex);
                    } else {
                        statement.bindString(bindIndex, value);
                    }
                }
            }
            statement.execute();
            statement.clearBindings();
        } catch (Exception e) {
            Log.e("MNPDBHelper", e.toString());
        } finally {
            statement.close();
        }
    }

    /**
     * Returns one JSONObject per row, an empty list for an empty table, and null rather than an
     * empty list when the database cannot be opened. No ORDER BY is given, so row order is
     * whatever SQLite returns.
     */
    public final ArrayList queryAllRecords() {
        if (this.database == null || !this.database.isOpen()) {
            reopenDatabase();
        }
        if (this.database == null || !this.database.isOpen()) {
            return null;
        }
        StringBuilder sb = new StringBuilder("select ");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(columns[i].name);
        }
        sb.append(" from mnp_records");
        ArrayList records = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(sb.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject json = new JSONObject();
                    for (int column = 0; column < columns.length; column++) {
                        readColumn(cursor, columns[column], column, json);
                    }
                    records.add(json);
                } while (cursor.moveToNext());
            }
            return records;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the row of one number. Does nothing when the database cannot be opened.
     */
    public final void deleteRecord(String number) {
        if (this.database == null || !this.database.isOpen()) {
            reopenDatabase();
        }
        if (this.database == null || !this.database.isOpen()) {
            return;
        }
        this.database.delete("mnp_records", "number = ?", new String[]{number});
    }

    /**
     * Deletes every row. Does nothing when the database cannot be opened.
     */
    public final void clearAll() {
        if (this.database == null || !this.database.isOpen()) {
            reopenDatabase();
        }
        if (this.database == null || !this.database.isOpen()) {
            return;
        }
        this.database.delete("mnp_records", null, null);
    }
}
