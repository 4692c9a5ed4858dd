package app.calldb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.calls.CallsDatabase;
import app.db.MnpDbHelper;
import numbers.NumberUtils;

import java.util.HashSet;

/**
 * One helper serves three databases picked by dbKind: 0 for cis_records, 1 for mnp_records,
 * anything else for calls_records. The schema version is fixed at 6 for all of them.
 */
public final class ServiceDbHelper extends SQLiteOpenHelper {
    public final int dbKind;
    public final Object owner;

    /**
     * Column order follows CisRecordStore.cisColumns, and the store reads and binds by position,
     * so the table must keep that order. Only the first column gets the key clause.
     */
    public static String createCisTableSql() {
        StringBuilder sb = new StringBuilder("create table cis_records (");
        ColumnDef[] columnDefArr = CisRecordStore.cisColumns;
        sb.append(columnDefArr[0].name);
        sb.append(' ');
        sb.append(columnDefArr[0].sqlType());
        sb.append(" primary key NOT NULL UNIQUE");
        for (int i = 1; i < columnDefArr.length; i++) {
            sb.append(", ");
            sb.append(columnDefArr[i].name);
            sb.append(' ');
            sb.append(columnDefArr[i].sqlType());
        }
        sb.append(");");
        return sb.toString();
    }

    /**
     * For dbKind other than 0 and 1, owner must be a CallsDatabase, since onUpgrade casts it.
     */
    public ServiceDbHelper(Object obj, Context context, String str, int i) {
        super(context, str, null, 6);
        this.dbKind = i;
        this.owner = obj;
    }

    public final String createTableSql() {
        String str = "primary key NOT NULL UNIQUE";
        switch (this.dbKind) {
            case 1:
                StringBuilder sb = new StringBuilder("create table mnp_records (");
                ColumnDef[] columnDefArr = MnpDbHelper.columns;
                sb.append(columnDefArr[0].name);
                sb.append(' ');
                sb.append(columnDefArr[0].sqlType());
                sb.append(" primary key NOT NULL UNIQUE");
                // Only the first 11 entries of MnpDbHelper.columns are created, so that array
                // needs at least 11.
                for (int i = 1; i < 11; i++) {
                    sb.append(", ");
                    sb.append(columnDefArr[i].name);
                    sb.append(' ');
                    sb.append(columnDefArr[i].sqlType());
                }
                sb.append(");");
                return sb.toString();
            default:
                StringBuilder sb2 = new StringBuilder("create table calls_records (");
                ColumnDef[] columnDefArr2 = CallsDatabase.columns;
                sb2.append(columnDefArr2[0].name);
                sb2.append(' ');
                sb2.append(columnDefArr2[0].sqlType());
                sb2.append(' ');
                // The first column's constraint picks its key clause: 3 adds autoincrement, 2 adds
                // none, and 0, 1 and 4 keep the plain primary key clause.
                int i2 = columnDefArr2[0].constraint;
                if (i2 == 2) {
                    str = "";
                } else if (i2 == 3) {
                    str = "PRIMARY KEY AUTOINCREMENT NOT NULL";
                } else if (i2 != 0 && i2 != 1 && i2 != 4) {
                    str = null;
                }
                sb2.append(str);
                // Only the first 5 entries of CallsDatabase.columns become table columns.
                for (int i3 = 1; i3 < 5; i3++) {
                    sb2.append(", ");
                    sb2.append(columnDefArr2[i3].name);
                    sb2.append(' ');
                    sb2.append(columnDefArr2[i3].sqlType());
                }
                sb2.append(");");
                return sb2.toString();
        }
    }

    /**
     * Every failure is logged under the kind's tag and swallowed, so callers such as onCreate
     * carry on even when a statement failed.
     */
    public final void execSafely(SQLiteDatabase sQLiteDatabase, String str) {
        switch (this.dbKind) {
            case 0:
                try {
                    sQLiteDatabase.execSQL(str);
                    return;
                } catch (Exception e) {
                    Log.e("CIS_DBHelper", e.toString());
                    return;
                }
            case 1:
                try {
                    sQLiteDatabase.execSQL(str);
                    return;
                } catch (Exception e2) {
                    Log.e("MNPDBHelper", e2.toString());
                    return;
                }
            default:
                try {
                    sQLiteDatabase.execSQL(str);
                    return;
                } catch (Exception e3) {
                    Log.e("CallsDBHelper", e3.toString());
                    return;
                }
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        switch (this.dbKind) {
            case 0:
                execSafely(sQLiteDatabase, createCisTableSql());
                return;
            case 1:
                execSafely(sQLiteDatabase, createTableSql());
                return;
            default:
                execSafely(sQLiteDatabase, createTableSql());
                return;
        }
    }

    @Override
    public final void onOpen(SQLiteDatabase sQLiteDatabase) {
        switch (this.dbKind) {
            case 0:
                super.onOpen(sQLiteDatabase);
                if (!sQLiteDatabase.isReadOnly()) {
                    execSafely(sQLiteDatabase, "PRAGMA foreign_keys=ON;");
                    try {
                        Cursor rawQuery = sQLiteDatabase.rawQuery("PRAGMA foreign_keys", null);
                        if (rawQuery.moveToFirst()) {
                            rawQuery.getInt(0);
                        }
                        if (!rawQuery.isClosed()) {
                            rawQuery.close();
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        Log.e("CIS_DBHelper", e.toString());
                        return;
                    }
                }
                return;
            case 1:
                super.onOpen(sQLiteDatabase);
                if (!sQLiteDatabase.isReadOnly()) {
                    execSafely(sQLiteDatabase, "PRAGMA foreign_keys=ON;");
                    try {
                        Cursor rawQuery2 = sQLiteDatabase.rawQuery("PRAGMA foreign_keys", null);
                        if (rawQuery2.moveToFirst()) {
                            rawQuery2.getInt(0);
                        }
                        if (!rawQuery2.isClosed()) {
                            rawQuery2.close();
                            return;
                        }
                        return;
                    } catch (Exception e2) {
                        Log.e("MNPDBHelper", e2.toString());
                        return;
                    }
                }
                return;
            default:
                super.onOpen(sQLiteDatabase);
                if (!sQLiteDatabase.isReadOnly()) {
                    execSafely(sQLiteDatabase, "PRAGMA foreign_keys=ON;");
                    try {
                        Cursor rawQuery3 = sQLiteDatabase.rawQuery("PRAGMA foreign_keys", null);
                        if (rawQuery3.moveToFirst()) {
                            rawQuery3.getInt(0);
                        }
                        if (!rawQuery3.isClosed()) {
                            rawQuery3.close();
                            return;
                        }
                        return;
                    } catch (Exception e3) {
                        Log.e("CallsDBHelper", e3.toString());
                        return;
                    }
                }
                return;
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        switch (this.dbKind) {
            case 0:
                // Any version change drops the cis and mnp tables and every stored row with them
                // before recreating them empty.
                execSafely(sQLiteDatabase, "DROP TABLE IF EXISTS cis_records");
                execSafely(sQLiteDatabase, createCisTableSql());
                return;
            case 1:
                execSafely(sQLiteDatabase, "DROP TABLE IF EXISTS mnp_records");
                execSafely(sQLiteDatabase, createTableSql());
                return;
            default:
                // Calls rows are kept; only databases older than version 6 get their numbers
                // rewritten.
                if (i < 6) {
                    // Rewrite every stored number into its normalized form
                    CallsDatabase callsDatabase = (CallsDatabase) this.owner;
                    ColumnDef[] columnDefArr = CallsDatabase.columns;
                    callsDatabase.getClass();
                    // Distinct numbers are gathered first so each is updated once, and the read
                    // cursor is closed before any write.
                    HashSet<String> hashSet = new HashSet<>();
                    Cursor cursor = null;
                    try {
                        cursor = sQLiteDatabase.rawQuery("select number from calls_records", null);
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                hashSet.add(cursor.getString(0));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    for (String str : hashSet) {
                        SQLiteStatement compileStatement = sQLiteDatabase.compileStatement("UPDATE calls_records SET number=? WHERE number=?");
                        try {
                            // Numbers that normalize to the same value end up sharing it. A failed
                            // update is logged and the loop moves on to the next number.
                            compileStatement.bindString(1, NumberUtils.normalizeNumber(CallsDatabase.appContext, str));
                            compileStatement.bindString(2, str);
                            compileStatement.execute();
                            compileStatement.clearBindings();
                        } catch (Exception e) {
                            Log.e("CallsDBHelper", e.toString());
                        } finally {
                            compileStatement.close();
                        }
                    }
                }
                return;
        }
    }
}
