/*
 * Stores call records in one SQLite table, calls_records, reached through a single shared instance
 * created by getInstance. The columns array drives every statement: insert, select and
 * insert-or-replace SQL are built by joining its names, and bindValue and readValue convert each
 * column between JSON and SQLite by its constraint code. Each instance method first calls reopen
 * if the database is null or closed, then gives up quietly (returning 0, null or nothing) if it is
 * still unusable. insertCall also trims the table to the newest 500 rows by date and broadcasts to
 * the app's own package.
 */
package app.calls;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import app.calldb.ColumnDef;
import app.calldb.ServiceDbHelper;
import numbers.NumberUtils;
import cis.services.CisUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallsDatabase {
    /**
     * Replaced by every getInstance call and read by reopen, by number normalisation and by the
     * broadcast in insertCall; it is null until getInstance has run.
     */
    public static Context appContext;
    /**
     * Order here fixes the SQL column order and parameter positions in every statement; insertCall
     * binds positions 1 to 4 by hand, assuming number, type, date and duration follow _id.
     */
    public static final ColumnDef[] columns = new ColumnDef[]{
            new ColumnDef("_id", 3, 3),
            new ColumnDef("number", 0, 3),
            new ColumnDef("type", 4, 3),
            new ColumnDef("date", 1, 3),
            new ColumnDef("duration", 1, 3)};
    public static final ColumnDef[] defaultColumns = new ColumnDef[]{
            new ColumnDef("_id", 3, 3),
            new ColumnDef("number", 0, 3),
            new ColumnDef("type", 4, 3),
            new ColumnDef("date", 1, 3),
            new ColumnDef("duration", 1, 3)};
    public static CallsDatabase instance;
    public SQLiteDatabase database;
    public ServiceDbHelper dbHelper;

    /**
     * Binds one JSON field to a 1-based parameter by constraint code: 0 as text, or NULL when
     * absent; 1 and 3 as long; 2 as 1 or 0; 4 as int widened to long. Any other code returns
     * without binding.
     */
    public static void bindValue(SQLiteStatement statement, ColumnDef columnDef, int index, JSONObject payload) {
        int constraint = columnDef.constraint;
        if (constraint == 0) {
            String str = CisUtils.optJsonString(payload, columnDef.name);
            if (str == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, str);
            }

        } else if (constraint != 1) {
            if (constraint == 2) {
                boolean flag = CisUtils.optJsonBoolean(payload, columnDef.name);
                statement.bindLong(index, flag ? 1 : 0);
            } else if (constraint != 3) {
                if (constraint != 4) {
                    return;
                }
                int value = CisUtils.optJsonInt(payload, columnDef.name, 0);
                statement.bindLong(index, value);
            } else {
                long value = CisUtils.optJsonLong(payload, columnDef.name);
                statement.bindLong(index, value);
            }
        } else {
            long value = CisUtils.optJsonLong(payload, columnDef.name);
            statement.bindLong(index, value);
        }
    }

    /**
     * Synchronized so only one instance is created; later calls reuse it but still replace
     * appContext. An exception from opening the database propagates and leaves instance null, so
     * the next call tries again.
     */
    public static synchronized CallsDatabase getInstance(Context context) {
        CallsDatabase.appContext = context;
        if (instance == null) {
            CallsDatabase created = new CallsDatabase();
            created.dbHelper = new ServiceDbHelper(created, appContext, "callsdb", 2);
            created.database = created.dbHelper.getWritableDatabase();
            instance = created;
        }
        return instance;
    }

    /**
     * Reverse of bindValue: SQL NULLs, and empty strings for constraint 0, add no key, so a
     * missing key means no value. Constraint 2 becomes true only when the stored long is exactly
     * 1. A JSONException is logged and the key is left out.
     */
    public static void readValue(Cursor cursor, ColumnDef columnDef, int index, JSONObject payload) {
        String str;
        try {
            int constraint = columnDef.constraint;
            if (constraint == 0) {
                str = cursor.getString(index);
                if (!TextUtils.isEmpty(str)) {
                    payload.put(columnDef.name, str);
                }

            } else if (constraint == 1) {
                if (!cursor.isNull(index)) {
                    payload.put(columnDef.name, cursor.getLong(index));
                }
            } else if (constraint != 2) {
                if (constraint != 3) {
                    if (constraint == 4 && !cursor.isNull(index)) {
                        payload.put(columnDef.name, cursor.getInt(index));
                    }
                } else if (!cursor.isNull(index)) {
                    payload.put(columnDef.name, cursor.getLong(index));
                }

            } else {
                if (!cursor.isNull(index)) {
                    payload.put(columnDef.name, cursor.getLong(index) == 1);
                }

            }
        } catch (JSONException e) {
            str = e.toString();
            Log.e("CallsDBHelper", str);
        }

    }

    /**
     * Used for the trim and clear deletes, whose failure must not interrupt the caller; errors are
     * only logged.
     */
    public static void execQuietly(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e("CallsDBHelper", e.toString());
        }
    }

    /**
     * Returns 0 both for an empty table and when the database cannot be opened.
     */
    public final long count() {
        if (database == null || !database.isOpen()) {
            reopen();
        }
        if (database == null || !database.isOpen()) {
            return 0L;
        }
        return DatabaseUtils.queryNumEntries(this.database, "calls_records");
    }

    public final void insertCall(String number, int type, long date) {
        if (database == null || !database.isOpen()) {
            reopen();
        }
        if (database == null || !database.isOpen()) {
            return;
        }
        // Starts at index 1 to skip _id so SQLite assigns the row id; with five columns this
        // builds INSERT INTO calls_records (number,type,date,duration) VALUES (?,?,?,?).
        StringBuilder sql = new StringBuilder("INSERT INTO calls_records (");
        int columnIndex = 1;
        while (columnIndex < columns.length) {
            if (columnIndex > 1) {
                sql.append(",");
            }
            sql.append(columns[columnIndex].name);
            columnIndex += 1;
        }
        sql.append(") VALUES (");
        columnIndex = 1;
        while (columnIndex < columns.length) {
            if (columnIndex > 1) {
                sql.append(",");
            }
            sql.append('?');
            columnIndex += 1;
        }
        sql.append(")");

        SQLiteStatement stmt = database.compileStatement(sql.toString());
        try {
            // Positions follow the SQL built above; duration is always stored as 0 here.
            stmt.bindString(1, NumberUtils.normalizeNumber(appContext, number));
            stmt.bindLong(2, type);
            stmt.bindLong(3, date);
            stmt.bindLong(4, 0L);
            stmt.execute();
            stmt.clearBindings();
        } catch (Exception e) {
            String message = e.toString();
            Log.e("CallsDBHelper", message);
        } finally {
            stmt.close();
        }
        if (database == null || !database.isOpen()) {
            reopen();
        }
        // In SQLite, LIMIT -1 means no limit, so the subquery picks every row after the first 500
        // in date-descending order; with 503 rows, the three oldest are deleted.
        if (database != null && database.isOpen()) {
            // keep only the 500 most recent records
            execQuietly(database, "delete from calls_records where _id IN (SELECT _id FROM calls_records ORDER BY date DESC LIMIT -1 OFFSET 500)");
        }
        if (appContext != null) {
            Intent intent = new Intent("ru.lanlaren.callsdb");
            // Limits delivery to this app's own package; a send failure is logged and ignored.
            intent.setPackage(appContext.getPackageName());
            try {
                appContext.sendBroadcast(intent);
            } catch (Exception e2) {
                Log.e("CallsDBHelper", e2.toString());
            }
        }
    }

    /**
     * Returns a live cursor, newest date first, that the caller must close, or null if the
     * database is unusable or the query fails.
     */
    public final Cursor queryAll() {
        if (database == null || !database.isOpen()) {
            reopen();
        }
        if (database == null || !database.isOpen()) {
            return null;
        }
        StringBuilder sql = new StringBuilder("select ");
        int columnIndex = 0;
        while (columnIndex < columns.length) {
            if (columnIndex > 0) {
                sql.append(", ");
            }
            sql.append(columns[columnIndex].name);
            columnIndex += 1;
        }
        sql.append(" from calls_records ORDER BY date DESC");
        try {
            Cursor cursor = database.rawQuery(sql.toString(), null);
            return cursor;
        } catch (Exception e) {
            String value = e.toString();
            Log.e("CallsDBHelper", value);


        }
        return null;
    }

    /**
     * There is no ORDER BY here, so list order is whatever SQLite returns. Returns null when the
     * database cannot be opened but an empty list for an empty table; a query exception
     * propagates, and the finally block closes any opened cursor.
     */
    public final ArrayList<JSONObject> listAll() {
        if (database == null || !database.isOpen()) {
            reopen();
        }
        if (database == null || !database.isOpen()) {
            return null;
        }
        StringBuilder sql = new StringBuilder("select ");
        int columnIndex = 0;
        while (columnIndex < columns.length) {
            if (columnIndex > 0) {
                sql.append(", ");
            }
            sql.append(columns[columnIndex].name);
            columnIndex += 1;
        }
        sql.append(" from calls_records");
        ArrayList<JSONObject> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject row = new JSONObject();
                    columnIndex = 0;
                    while (columnIndex < columns.length) {
                        // The cursor index equals the columns index because the select lists
                        // columns in the same order.
                        readValue(cursor, columns[columnIndex], columnIndex, row);
                        columnIndex += 1;
                    }
                    rows.add(row);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    /**
     * If opening fails, the error is logged and database keeps its old closed or null value, so
     * the caller's second check makes it give up.
     */
    public final void reopen() {
        try {
            if (this.dbHelper != null) {
                this.dbHelper.close();
            }
        } catch (Exception e) {
            String message = e.toString();
            Log.e("CallsDBHelper", message);
        }
        try {
            this.dbHelper = new ServiceDbHelper(this, appContext, "callsdb", 2);
            this.database = this.dbHelper.getWritableDatabase();
        } catch (Exception e2) {
            String message = e2.toString();
            Log.e("CallsDBHelper", message);
        }

    }

    public final void clearAll() {
        if (this.database == null || !this.database.isOpen()) {
            reopen();
        }
        if (this.database == null || !this.database.isOpen()) {
            return;
        }
        execQuietly(this.database, "delete from calls_records");
    }

    /**
     * Unlike insertCall, this binds every column, including _id, from the payload, so a payload
     * whose _id matches an existing row replaces that row.
     */
    public final void insertOrReplace(JSONObject payload) {
        if (this.database == null || !this.database.isOpen()) {
            reopen();
        }
        if (this.database == null || !this.database.isOpen()) {
            return;
        }
        StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO calls_records (");
        int columnIndex = 0;
        while (columnIndex < columns.length) {
            if (columnIndex > 0) {
                sql.append(",");
            }
            sql.append(columns[columnIndex].name);
            columnIndex += 1;
        }
        sql.append(") VALUES (");
        columnIndex = 0;
        while (columnIndex < columns.length) {
            if (columnIndex > 0) {
                sql.append(",");
            }
            sql.append('?');
            columnIndex += 1;
        }
        sql.append(")");
        SQLiteStatement stmt = this.database.compileStatement(sql.toString());


        try {
            int bindColumn = 0;
            while (bindColumn < columns.length) {
                // SQLite parameters are 1-based, hence bindColumn + 1.
                bindValue(stmt, columns[bindColumn], bindColumn + 1, payload);

                bindColumn += 1;
            }
            stmt.execute();
            stmt.clearBindings();
        } catch (Exception e) {
            String message = e.toString();
            Log.e("CallsDBHelper", message);
        } finally {
            stmt.close();
        }
    }

}
