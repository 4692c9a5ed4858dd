/*
 * Keeps one SQLite table, cis_records in the "cisdb" database, with one row per phone number, and
 * moves those rows to and from JSON objects and Intent extras. getInstance creates a single store
 * whose ServiceDbHelper of kind 0 builds the table from cisColumns. Every read and write rebuilds
 * its SQL from that same array, so the column list, the select order and the bind positions always
 * agree. Each record operation first calls reopen when the database is missing or closed, then
 * checks again. If it still cannot open the database, it does nothing, or returns -1, null or
 * false.
 */
package app.calldb;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import cis.services.CisUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class CisRecordStore {
    /**
     * Replaced on every getInstance call and read by reopen, so a reopened database uses the
     * context from the latest call rather than the one that built the store.
     */
    public static Context appContext;
    /**
     * Column order here is the table order and the position used for every read and bind.
     * Constraint 0 is text, 1 a long, 2 a boolean stored as 0 or 1.
     */
    public static final ColumnDef[] cisColumns = {new ColumnDef("number", 0, 0), new ColumnDef("callid", 0, 0), new ColumnDef("tag", 0, 0), new ColumnDef("protocol_version", 0, 0), new ColumnDef("request_time", 1, 0), new ColumnDef("request_duration", 1, 0), new ColumnDef("needrerequest", 2, 0), new ColumnDef("di_displayname", 0, 0), new ColumnDef("t_displayname", 0, 0), new ColumnDef("di_company", 0, 0), new ColumnDef("t_company", 0, 0), new ColumnDef("di_rating", 0, 0), new ColumnDef("t_rating", 0, 0), new ColumnDef("di_positive_count", 0, 0), new ColumnDef("t_positive_count", 0, 0), new ColumnDef("di_negative_count", 0, 0), new ColumnDef("t_negative_count", 0, 0), new ColumnDef("di_neutral_count", 0, 0), new ColumnDef("t_neutral_count", 0, 0), new ColumnDef("di_phonenumber", 0, 0), new ColumnDef("t_phonenumber", 0, 0), new ColumnDef("di_phonelabel", 0, 0), new ColumnDef("t_phonelabel", 0, 0), new ColumnDef("di_notes", 0, 0), new ColumnDef("t_notes", 0, 0), new ColumnDef("di_nickname", 0, 0), new ColumnDef("t_nickname", 0, 0), new ColumnDef("di_geoinfo", 0, 0), new ColumnDef("t_geoinfo", 0, 0), new ColumnDef("di_userdata1", 0, 0), new ColumnDef("t_userdata1", 0, 0), new ColumnDef("di_userdata2", 0, 0), new ColumnDef("t_userdata2", 0, 0), new ColumnDef("di_userdata3", 0, 0), new ColumnDef("t_userdata3", 0, 0), new ColumnDef("di_userdata4", 0, 0), new ColumnDef("t_userdata4", 0, 0), new ColumnDef("di_userdata5", 0, 0), new ColumnDef("t_userdata5", 0, 0)};
    /**
     * Set once by getInstance and never cleared here, so later calls return the same store
     * whatever context they pass.
     */
    public static CisRecordStore instance;
    /**
     * Nine of the cisColumns entries, with the same names and constraints and in table order: the
     * key, the protocol and timing fields, needrerequest, and the rating and nickname pairs.
     */
    public static final ColumnDef[] summaryColumns = {new ColumnDef("number", 0, 0), new ColumnDef("protocol_version", 0, 0), new ColumnDef("request_time", 1, 0), new ColumnDef("request_duration", 1, 0), new ColumnDef("needrerequest", 2, 0), new ColumnDef("di_rating", 0, 0), new ColumnDef("t_rating", 0, 0), new ColumnDef("di_nickname", 0, 0), new ColumnDef("t_nickname", 0, 0)};
    /**
     * Replaced by reopen, which is why callers read it again after calling reopen: a failed reopen
     * can leave a closed database here.
     */
    public SQLiteDatabase database;
    public ServiceDbHelper helper;

    /**
     * Synchronized so concurrent first calls cannot build two stores. The helper and the writable
     * database are set before instance is assigned, so no caller gets a store without a database.
     */
    public static synchronized CisRecordStore getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            CisRecordStore store = new CisRecordStore();
            store.helper = new ServiceDbHelper(store, appContext, "cisdb", 0);
            store.database = store.helper.getWritableDatabase();
            instance = store;
        }
        return instance;
    }

    /**
     * Copies one cursor cell into json under the column's name, following its constraint. Text is
     * copied only when it is non-empty, a long only when it is not NULL, and a boolean as value ==
     * 1 when it is not NULL, so a stored 1 gives true and 0 or 2 give false. A skipped cell leaves
     * the key absent rather than set to null, and a JSON error is logged with the key left out.
     * index must be the cell's cursor position, which callers take from the column's place in
     * cisColumns.
     */
    public static void putColumnValue(Cursor cursor, ColumnDef columnDef, int index, JSONObject json) {
        try {
            int constraint = columnDef.constraint;
            if (constraint == 0) {
                String columnText = cursor.getString(index);
                if (!TextUtils.isEmpty(columnText)) {
                    json.put(columnDef.name, columnText);
                }
            } else if (constraint == 1) {
                if (!cursor.isNull(index)) {
                    json.put(columnDef.name, cursor.getLong(index));
                }
            } else if (constraint == 2 && !cursor.isNull(index)) {
                json.put(columnDef.name, cursor.getLong(index) == 1);
            }
        } catch (JSONException e) {
            Log.e("CIS_DBHelper", e.toString());
        }
    }

    /**
     * Removes the row for number, if there is one; a database error is logged and swallowed.
     * String.valueOf turns a null number into the text "null", which is then matched like any
     * other number.
     */
    public final void deleteByNumber(String number) {
        if (this.database == null || !this.database.isOpen()) {
            reopen();
        }
        if (this.database != null && this.database.isOpen()) {
            try {
                this.database.execSQL("delete from cis_records where number = ?", new Object[]{String.valueOf(number)});
            } catch (Exception e) {
                Log.e("CIS_DBHelper", e.toString());
            }
        }
    }

    /**
     * Returns the rating stored in di_rating as 0, 1 or 2, but only when the row's t_rating is
     * "user_review_rating". Every other case gives -1: an empty number, an unopenable database, no
     * row, another or missing t_rating, a non-numeric di_rating, or a value out of range. For
     * example, di_rating "2" gives 2, while "5" or "abc" gives -1.
     */
    public final int getRating(String number) {
        String ratingValue;
        if (TextUtils.isEmpty(number)) {
            return -1;
        }
        if (this.database == null || !this.database.isOpen()) {
            reopen();
        }
        String ratingTag = null;
        if (this.database == null || !this.database.isOpen()) {
            return -1;
        }
        Cursor cursor = null;
        try {
            // Cursor position 0 is t_rating and 1 is di_rating, following this select list rather
            // than cisColumns. Only the first row is read, and it is the only one because number
            // is the table key.
            cursor = this.database.rawQuery("select t_rating, di_rating from cis_records where number=?", new String[]{number});
            if (cursor != null && cursor.moveToFirst()) {
                ratingTag = cursor.getString(0);
                ratingValue = cursor.getString(1);
            } else {
                ratingValue = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        int rating = -1;
        if (ratingTag != null && ratingValue != null && "user_review_rating".equals(ratingTag) && !TextUtils.isEmpty(ratingValue)) {
            int parsed = -1;
            try {
                parsed = Integer.parseInt(ratingValue);
            } catch (Exception unused) {
                // not a number: treated as no rating
            }
            // Values such as -1 or 3 fail this check and leave rating at -1.
            if (parsed >= 0 && parsed <= 2) {
                rating = parsed;
            }
        }
        return rating;
    }

    /**
     * Returns null when the database cannot be opened, but an empty list when it has no rows. With
     * userReviewsOnly set, only rows whose t_rating is "user_review_rating" are kept.
     */
    public final ArrayList loadRecords(boolean userReviewsOnly) {
        if (this.database == null || !this.database.isOpen()) {
            reopen();
        }
        if (this.database == null || !this.database.isOpen()) {
            return null;
        }
        // The select lists every cisColumns name in order, as in "select number, callid, tag, ...,
        // t_userdata5 from cis_records", with no where clause, so every row is read.
        StringBuilder sb = new StringBuilder("select ");
        int i = 0;
        while (true) {
            ColumnDef[] columns = cisColumns;
            if (i >= columns.length) {
                break;
            }
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(columns[i].name);
            i++;
        }
        sb.append(" from cis_records");
        ArrayList records = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(sb.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject json = new JSONObject();
                    // Cursor positions match cisColumns indexes because the select lists the
                    // columns in that same order.
                    for (int column = 0; column < cisColumns.length; column++) {
                        putColumnValue(cursor, cisColumns[column], column, json);
                    }
                    // The filter runs after conversion. Because putColumnValue leaves out empty
                    // text, a row with a NULL or empty t_rating has no such key and is dropped
                    // when userReviewsOnly is set. Each kept element is a JSONObject.
                    if (!userReviewsOnly || "user_review_rating".equals(CisUtils.optJsonString(json, "t_rating"))) {
                        records.add(json);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Puts the row for number into intent as extras named after the columns, using the same rules
     * as putColumnValue. Returns true once a row is copied, and false when the database cannot be
     * opened or no row matches. Extras already in the intent under skipped names stay as they
     * were.
     */
    public final boolean fillIntent(Intent intent, String number) {
        if (this.database == null || !this.database.isOpen()) {
            reopen();
        }
        if (this.database != null && this.database.isOpen()) {
            StringBuilder sb = new StringBuilder("select ");
            int i = 0;
            while (true) {
                ColumnDef[] columns = cisColumns;
                if (i >= columns.length) {
                    break;
                }
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(columns[i].name);
                i++;
            }
            sb.append(" from cis_records where number=?");
            Cursor cursor = null;
            try {
                cursor = this.database.rawQuery(sb.toString(), new String[]{String.valueOf(number)});
                if (cursor != null && cursor.moveToFirst()) {
                    for (int column = 0; column < cisColumns.length; column++) {
                        ColumnDef columnDef = cisColumns[column];
                        int constraint = columnDef.constraint;
                        if (constraint == 0) {
                            String columnText = cursor.getString(column);
                            if (!TextUtils.isEmpty(columnText)) {
                                intent.putExtra(columnDef.name, columnText);
                            }
                        } else if (constraint == 1) {
                            if (!cursor.isNull(column)) {
                                intent.putExtra(columnDef.name, cursor.getLong(column));
                            }
                        } else if (constraint == 2 && !cursor.isNull(column)) {
                            intent.putExtra(columnDef.name, cursor.getLong(column) == 1);
                        }
                    }
                    // Returning here still runs the finally block, so the cursor is closed on the
                    // success path too.
                    return true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Closes the current helper, logging any failure, then builds a new kind-0 helper for "cisdb"
     * from appContext. If getWritableDatabase throws, helper is already the new one but database
     * still holds the old reference. Callers detect this through their second isOpen check.
     */
    public final void reopen() {
        try {
            ServiceDbHelper oldHelper = this.helper;
            if (oldHelper != null) {
                oldHelper.close();
            }
        } catch (Exception e) {
            Log.e("CIS_DBHelper", e.toString());
        }
        try {
            ServiceDbHelper newHelper = new ServiceDbHelper(this, appContext, "cisdb", 0);
            this.helper = newHelper;
            this.database = newHelper.getWritableDatabase();
        } catch (Exception e) {
            Log.e("CIS_DBHelper", e.toString());
        }
    }

    public final void deleteNonUserReviews() {
        if (this.database == null || !this.database.isOpen()) {
            reopen();
        }
        if (this.database != null && this.database.isOpen()) {
            try {
                // The explicit "is null" test is needed because comparing a NULL t_rating with !=
                // yields NULL in SQL, not true, so those rows would otherwise survive.
                this.database.execSQL("delete from cis_records where t_rating is null or t_rating != 'user_review_rating'");
            } catch (Exception e) {
                Log.e("CIS_DBHelper", e.toString());
            }
        }
    }

    /**
     * All columns are written, so a replaced row keeps nothing from before: a missing string
     * extra becomes NULL, a missing long 0 and a missing boolean 0.
     */
    public final void saveFromIntent(Intent intent) {
        if (this.database == null || !this.database.isOpen()) {
            reopen();
        }
        if (this.database != null && this.database.isOpen()) {
            // Builds one statement over all 39 cisColumns, as in "INSERT OR REPLACE INTO
            // cis_records (number,callid,...) VALUES (?,?,...)". An existing row with the same
            // number is replaced through the key on number.
            StringBuilder sb = new StringBuilder("INSERT OR REPLACE INTO cis_records (");
            int i = 0;
            while (true) {
                ColumnDef[] columns = cisColumns;
                if (i >= columns.length) {
                    break;
                }
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(columns[i].name);
                i++;
            }
            sb.append(") VALUES (");
            for (int column = 0; column < cisColumns.length; column++) {
                if (column > 0) {
                    sb.append(",");
                }
                sb.append('?');
            }
            sb.append(")");
            SQLiteStatement statement = this.database.compileStatement(sb.toString());
            try {
                for (int column = 0; column < cisColumns.length; column++) {
                    ColumnDef columnDef = cisColumns[column];
                    // SQLite parameters are 1-based, so cisColumns index 0 (number) binds to
                    // parameter 1.
                    int bindIndex = column + 1;
                    int constraint = columnDef.constraint;
                    if (constraint == 0) {
                        String stringExtra = intent.getStringExtra(columnDef.name);
                        if (stringExtra == null) {
                            statement.bindNull(bindIndex);
                        } else {
                            statement.bindString(bindIndex, stringExtra);
                        }
                    } else if (constraint == 1) {
                        statement.bindLong(bindIndex, intent.getLongExtra(columnDef.name, 0));
                    } else if (constraint == 2) {
                        // Booleans are stored as 1 or 0, the encoding that putColumnValue and
                        // fillIntent read back with == 1.
                        statement.bindLong(bindIndex, intent.getBooleanExtra(columnDef.name, false) ? 1 : 0);
                    }
                }
                statement.execute();
                statement.clearBindings();
            } catch (Exception e) {
                // Bind and execute failures are logged and the row is not written; a missing
                // number extra binds NULL and breaks the NOT NULL key.
                Log.e("CIS_DBHelper", e.toString());
            } finally {
                statement.close();
            }
        }
    }

    /**
     * Uses the same statement and bind order as saveFromIntent, so every column of an existing row
     * for the number is overwritten. Values come from json through the CisUtils opt helpers, so
     * those helpers decide what a missing key binds; a null string result binds NULL.
     */
    public final void saveFromJson(JSONObject json) {
        if (this.database == null || !this.database.isOpen()) {
            reopen();
        }
        if (this.database != null && this.database.isOpen()) {
            StringBuilder sb = new StringBuilder("INSERT OR REPLACE INTO cis_records (");
            int i = 0;
            while (true) {
                ColumnDef[] columns = cisColumns;
                if (i >= columns.length) {
                    break;
                }
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(columns[i].name);
                i++;
            }
            sb.append(") VALUES (");
            for (int column = 0; column < cisColumns.length; column++) {
                if (column > 0) {
                    sb.append(",");
                }
                sb.append('?');
            }
            sb.append(")");
            SQLiteStatement statement = this.database.compileStatement(sb.toString());
            try {
                for (int column = 0; column < cisColumns.length; column++) {
                    ColumnDef columnDef = cisColumns[column];
                    int bindIndex = column + 1;
                    int constraint = columnDef.constraint;
                    if (constraint == 0) {
                        String value = CisUtils.optJsonString(json, columnDef.name);
                        if (value == null) {
                            statement.bindNull(bindIndex);
                        } else {
                            statement.bindString(bindIndex, value);
                        }
                    } else if (constraint == 1) {
                        statement.bindLong(bindIndex, CisUtils.optJsonLong(json, columnDef.name));
                    } else if (constraint == 2) {
                        statement.bindLong(bindIndex, CisUtils.optJsonBoolean(json, columnDef.name) ? 1 : 0);
                    }
                }
                statement.execute();
                statement.clearBindings();
            } catch (Exception e) {
                Log.e("CIS_DBHelper", e.toString());
            } finally {
                statement.close();
            }
        }
    }
}
