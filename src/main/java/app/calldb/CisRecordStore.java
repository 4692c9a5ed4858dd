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

/**
 * Singleton over the cis_records table in "cisdb". Each operation first reopens a missing or
 * closed database and, if that still fails, does nothing or returns -1, null or false.
 */
public final class CisRecordStore {
    public static Context appContext;
    /**
     * Column order here is the table order and the position used for every read and bind. Several
     * loops hard-code its length 39, so adding or removing a column means changing those too.
     * Constraint 0 is text, 1 a long, 2 a boolean stored as 0 or 1.
     */
    public static final ColumnDef[] cisColumns = {new ColumnDef("number", 0, 0), new ColumnDef("callid", 0, 0), new ColumnDef("tag", 0, 0), new ColumnDef("protocol_version", 0, 0), new ColumnDef("request_time", 1, 0), new ColumnDef("request_duration", 1, 0), new ColumnDef("needrerequest", 2, 0), new ColumnDef("di_displayname", 0, 0), new ColumnDef("t_displayname", 0, 0), new ColumnDef("di_company", 0, 0), new ColumnDef("t_company", 0, 0), new ColumnDef("di_rating", 0, 0), new ColumnDef("t_rating", 0, 0), new ColumnDef("di_positive_count", 0, 0), new ColumnDef("t_positive_count", 0, 0), new ColumnDef("di_negative_count", 0, 0), new ColumnDef("t_negative_count", 0, 0), new ColumnDef("di_neutral_count", 0, 0), new ColumnDef("t_neutral_count", 0, 0), new ColumnDef("di_phonenumber", 0, 0), new ColumnDef("t_phonenumber", 0, 0), new ColumnDef("di_phonelabel", 0, 0), new ColumnDef("t_phonelabel", 0, 0), new ColumnDef("di_notes", 0, 0), new ColumnDef("t_notes", 0, 0), new ColumnDef("di_nickname", 0, 0), new ColumnDef("t_nickname", 0, 0), new ColumnDef("di_geoinfo", 0, 0), new ColumnDef("t_geoinfo", 0, 0), new ColumnDef("di_userdata1", 0, 0), new ColumnDef("t_userdata1", 0, 0), new ColumnDef("di_userdata2", 0, 0), new ColumnDef("t_userdata2", 0, 0), new ColumnDef("di_userdata3", 0, 0), new ColumnDef("t_userdata3", 0, 0), new ColumnDef("di_userdata4", 0, 0), new ColumnDef("t_userdata4", 0, 0), new ColumnDef("di_userdata5", 0, 0), new ColumnDef("t_userdata5", 0, 0)};
    public static CisRecordStore instance;
    public static final ColumnDef[] summaryColumns = {new ColumnDef("number", 0, 0), new ColumnDef("protocol_version", 0, 0), new ColumnDef("request_time", 1, 0), new ColumnDef("request_duration", 1, 0), new ColumnDef("needrerequest", 2, 0), new ColumnDef("di_rating", 0, 0), new ColumnDef("t_rating", 0, 0), new ColumnDef("di_nickname", 0, 0), new ColumnDef("t_nickname", 0, 0)};
    public SQLiteDatabase database;
    public ServiceDbHelper helper;

    public static synchronized CisRecordStore getInstance(Context context) {
        // appContext is replaced on every call, even when the instance already exists; reopen uses
        // the latest one.
        appContext = context;
        if (instance == null) {
            CisRecordStore cisRecordStore2 = new CisRecordStore();
            context.getContentResolver();
            cisRecordStore2.helper = new ServiceDbHelper(cisRecordStore2, appContext, "cisdb", 0);
            // The database is opened on the calling thread while the class lock is held.
            cisRecordStore2.database = cisRecordStore2.helper.getWritableDatabase();
            instance = cisRecordStore2;
        }
        return instance;
    }

    /**
     * Empty or null strings and null numbers are left out of the JSON rather than stored as empty
     * values. A boolean is true only when the stored value is exactly 1.
     */
    public static void putColumnValue(Cursor cursor, ColumnDef columnDef, int index, JSONObject jSONObject) {
        try {
            int i = columnDef.constraint;
            if (i == 0) {
                String string = cursor.getString(index);
                if (!TextUtils.isEmpty(string)) {
                    jSONObject.put(columnDef.name, string);
                }
            } else if (i == 1) {
                if (!cursor.isNull(index)) {
                    jSONObject.put(columnDef.name, cursor.getLong(index));
                }
            } else if (i == 2 && !cursor.isNull(index)) {
                jSONObject.put(columnDef.name, cursor.getLong(index) == 1);
            }
        } catch (JSONException e) {
            Log.e("CIS_DBHelper", e.toString());
        }
    }

    public final void deleteByNumber(String number) {
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase == null || !sQLiteDatabase.isOpen()) {
            reopen();
        }
        SQLiteDatabase sQLiteDatabase2 = this.database;
        if (sQLiteDatabase2 != null && sQLiteDatabase2.isOpen()) {
            try {
                // String.valueOf turns a null number into the text "null", which then matches only
                // rows stored with that text.
                this.database.execSQL("delete from cis_records where number = ?", new Object[]{String.valueOf(number)});
            } catch (Exception e) {
                Log.e("CIS_DBHelper", e.toString());
            }
        }
    }

    /**
     * Returns 0 to 2 only when t_rating is "user_review_rating" and di_rating parses to a value in
     * that range. Everything else, including an empty number or no matching row, gives -1.
     * Example: di_rating "2" gives 2, while "5" or "x" gives -1.
     */
    public final int getRating(String str) {
        String str2;
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase == null || !sQLiteDatabase.isOpen()) {
            reopen();
        }
        SQLiteDatabase sQLiteDatabase2 = this.database;
        String str3 = null;
        if (sQLiteDatabase2 == null || !sQLiteDatabase2.isOpen()) {
            return -1;
        }
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("select t_rating, di_rating from cis_records where number=?", new String[]{str});
            if (cursor != null && cursor.moveToFirst()) {
                str3 = cursor.getString(0);
                str2 = cursor.getString(1);
            } else {
                str2 = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        int rating = -1;
        if (str3 != null && str2 != null && "user_review_rating".equals(str3) && !TextUtils.isEmpty(str2)) {
            int i1 = -1;
            try {
                i1 = Integer.parseInt(str2);
            } catch (Exception unused) {
                // not a number: treated as no rating
            }
            if (i1 >= 0 && i1 <= 2) {
                rating = i1;
            }
        }
        return rating;
    }

    /**
     * Returns null when the database cannot be opened, but an empty list when it has no rows. With
     * z set, only rows whose t_rating is "user_review_rating" are kept.
     */
    public final ArrayList loadRecords(boolean z) {
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase == null || !sQLiteDatabase.isOpen()) {
            reopen();
        }
        SQLiteDatabase sQLiteDatabase2 = this.database;
        if (sQLiteDatabase2 == null || !sQLiteDatabase2.isOpen()) {
            return null;
        }
        StringBuilder sb = new StringBuilder("select ");
        int i = 0;
        while (true) {
            ColumnDef[] columnDefArr = cisColumns;
            if (i >= columnDefArr.length) {
                break;
            }
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(columnDefArr[i].name);
            i++;
        }
        sb.append(" from cis_records");
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(sb.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jSONObject = new JSONObject();
                    // Cursor position i2 matches cisColumns[i2] because the select lists the
                    // columns in that same order.
                    for (int i2 = 0; i2 < 39; i2++) {
                        putColumnValue(cursor, cisColumns[i2], i2, jSONObject);
                    }
                    if (!z || "user_review_rating".equals(CisUtils.optJsonString(jSONObject, "t_rating"))) {
                        arrayList.add(jSONObject);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Copies one row into the intent as extras and returns true only if a row for the number
     * exists. Empty strings and null numbers are not written, so the intent keeps any earlier
     * value under those names.
     */
    public final boolean fillIntent(Intent intent, String str) {
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase == null || !sQLiteDatabase.isOpen()) {
            reopen();
        }
        SQLiteDatabase sQLiteDatabase2 = this.database;
        if (sQLiteDatabase2 != null && sQLiteDatabase2.isOpen()) {
            StringBuilder sb = new StringBuilder("select ");
            int i = 0;
            while (true) {
                ColumnDef[] columnDefArr = cisColumns;
                if (i >= columnDefArr.length) {
                    break;
                }
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(columnDefArr[i].name);
                i++;
            }
            sb.append(" from cis_records where number=?");
            Cursor rawQuery = null;
            try {
                rawQuery = this.database.rawQuery(sb.toString(), new String[]{String.valueOf(str)});
                if (rawQuery != null && rawQuery.moveToFirst()) {
                    for (int i2 = 0; i2 < cisColumns.length; i2++) {
                        ColumnDef columnDef = cisColumns[i2];
                        int i3 = columnDef.constraint;
                        if (i3 == 0) {
                            String string = rawQuery.getString(i2);
                            if (!TextUtils.isEmpty(string)) {
                                intent.putExtra(columnDef.name, string);
                            }
                        } else if (i3 == 1) {
                            if (!rawQuery.isNull(i2)) {
                                intent.putExtra(columnDef.name, rawQuery.getLong(i2));
                            }
                        } else if (i3 == 2 && !rawQuery.isNull(i2)) {
                            intent.putExtra(columnDef.name, rawQuery.getLong(i2) == 1);
                        }
                    }
                    return true;
                }
            } finally {
                if (rawQuery != null) {
                    rawQuery.close();
                }
            }
        }
        return false;
    }

    /**
     * Errors closing the old helper are ignored. If opening fails, database may still point at the
     * closed connection, so callers check isOpen again after calling this.
     */
    public final void reopen() {
        try {
            ServiceDbHelper serviceDbHelper = this.helper;
            if (serviceDbHelper != null) {
                serviceDbHelper.close();
            }
        } catch (Exception e) {
            Log.e("CIS_DBHelper", e.toString());
        }
        try {
            ServiceDbHelper serviceDbHelper2 = new ServiceDbHelper(this, appContext, "cisdb", 0);
            this.helper = serviceDbHelper2;
            this.database = serviceDbHelper2.getWritableDatabase();
        } catch (Exception e2) {
            Log.e("CIS_DBHelper", e2.toString());
        }
    }

    public final void deleteNonUserReviews() {
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase == null || !sQLiteDatabase.isOpen()) {
            reopen();
        }
        SQLiteDatabase sQLiteDatabase2 = this.database;
        if (sQLiteDatabase2 != null && sQLiteDatabase2.isOpen()) {
            try {
                // The "is null" test is needed because comparing NULL with != is not true in SQL,
                // so rows with no t_rating would otherwise survive.
                this.database.execSQL("delete from cis_records where t_rating is null or t_rating != 'user_review_rating'");
            } catch (Exception e) {
                Log.e("CIS_DBHelper", e.toString());
            }
        }
    }

    /**
     * All 39 columns are written, so a replaced row keeps nothing from before: a missing string
     * extra becomes NULL, a missing long 0 and a missing boolean 0.
     */
    public final void saveFromIntent(Intent intent) {
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase == null || !sQLiteDatabase.isOpen()) {
            reopen();
        }
        SQLiteDatabase sQLiteDatabase2 = this.database;
        if (sQLiteDatabase2 != null && sQLiteDatabase2.isOpen()) {
            StringBuilder sb = new StringBuilder("INSERT OR REPLACE INTO cis_records (");
            int i = 0;
            while (true) {
                ColumnDef[] columnDefArr = cisColumns;
                if (i >= columnDefArr.length) {
                    break;
                }
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(columnDefArr[i].name);
                i++;
            }
            sb.append(") VALUES (");
            for (int i2 = 0; i2 < 39; i2++) {
                if (i2 > 0) {
                    sb.append(",");
                }
                sb.append('?');
            }
            sb.append(")");
            SQLiteStatement sQLiteStatement = this.database.compileStatement(sb.toString());
            try {
                for (int i3 = 0; i3 < 39; i3++) {
                    ColumnDef columnDef = cisColumns[i3];
                    // SQLite bind positions start at 1.
                    int i4 = i3 + 1;
                    int i5 = columnDef.constraint;
                    if (i5 == 0) {
                        String stringExtra = intent.getStringExtra(columnDef.name);
                        if (stringExtra == null) {
                            sQLiteStatement.bindNull(i4);
                        } else {
                            sQLiteStatement.bindString(i4, stringExtra);
                        }
                    } else if (i5 == 1) {
                        sQLiteStatement.bindLong(i4, intent.getLongExtra(columnDef.name, 0));
                    } else if (i5 == 2) {
                        sQLiteStatement.bindLong(i4, intent.getBooleanExtra(columnDef.name, false) ? 1 : 0);
                    }
                }
                sQLiteStatement.execute();
                sQLiteStatement.clearBindings();
            } catch (Exception e) {
                Log.e("CIS_DBHelper", e.toString());
            } finally {
                sQLiteStatement.close();
            }
        }
    }

    /**
     * As in saveFromIntent, every column is rewritten; values missing from the JSON take whatever
     * CisUtils returns for an absent key.
     */
    public final void saveFromJson(JSONObject jSONObject) {
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase == null || !sQLiteDatabase.isOpen()) {
            reopen();
        }
        SQLiteDatabase sQLiteDatabase2 = this.database;
        if (sQLiteDatabase2 != null && sQLiteDatabase2.isOpen()) {
            StringBuilder sb = new StringBuilder("INSERT OR REPLACE INTO cis_records (");
            int i = 0;
            while (true) {
                ColumnDef[] columnDefArr = cisColumns;
                if (i >= columnDefArr.length) {
                    break;
                }
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(columnDefArr[i].name);
                i++;
            }
            sb.append(") VALUES (");
            for (int i2 = 0; i2 < 39; i2++) {
                if (i2 > 0) {
                    sb.append(",");
                }
                sb.append('?');
            }
            sb.append(")");
            SQLiteStatement sQLiteStatement = this.database.compileStatement(sb.toString());
            try {
                for (int i3 = 0; i3 < 39; i3++) {
                    ColumnDef columnDef = cisColumns[i3];
                    int i4 = i3 + 1;
                    int i5 = columnDef.constraint;
                    if (i5 == 0) {
                        String value = CisUtils.optJsonString(jSONObject, columnDef.name);
                        if (value == null) {
                            sQLiteStatement.bindNull(i4);
                        } else {
                            sQLiteStatement.bindString(i4, value);
                        }
                    } else if (i5 == 1) {
                        sQLiteStatement.bindLong(i4, CisUtils.optJsonLong(jSONObject, columnDef.name));
                    } else if (i5 == 2) {
                        sQLiteStatement.bindLong(i4, CisUtils.optJsonBoolean(jSONObject, columnDef.name) ? 1 : 0);
                    }
                }
                sQLiteStatement.execute();
                sQLiteStatement.clearBindings();
            } catch (Exception e) {
                Log.e("CIS_DBHelper", e.toString());
            } finally {
                sQLiteStatement.close();
            }
        }
    }
}
