/*
 * SQLiteOpenHelper for three databases, chosen by dbKind. Kind 0 builds cis_records from
 * CisRecordStore.cisColumns, kind 1 builds mnp_records from MnpDbHelper.columns, and any other
 * value builds calls_records from CallsDatabase.columns. Create, open and upgrade steps run
 * through execSafely, which logs a failing statement under a per-kind tag instead of throwing, so
 * the database still opens without that change. On upgrade the cis and mnp tables are dropped and
 * rebuilt, while calls_records keeps its rows and has its numbers normalized.
 */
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

public final class ServiceDbHelper extends SQLiteOpenHelper {
    public final int dbKind;
    /**
     * The object that created the helper; only the calls upgrade reads it, casting it to
     * CallsDatabase.
     */
    public final Object owner;

    /**
     * Makes the first column the key, giving "create table cis_records (number text primary key
     * NOT NULL UNIQUE, callid text, ..., request_time integer, ...);".
     */
    public static String createCisTableSql() {
        StringBuilder sb = new StringBuilder("create table cis_records (");
        ColumnDef[] columns = CisRecordStore.cisColumns;
        sb.append(columns[0].name);
        sb.append(' ');
        sb.append(columns[0].sqlType());
        sb.append(" primary key NOT NULL UNIQUE");
        for (int i = 1; i < columns.length; i++) {
            sb.append(", ");
            sb.append(columns[i].name);
            sb.append(' ');
            sb.append(columns[i].sqlType());
        }
        sb.append(");");
        return sb.toString();
    }

    public ServiceDbHelper(Object owner, Context context, String name, int dbKind) {
        // 6 is the schema version; a database stored with a lower version is handed to onUpgrade
        // when it is opened.
        super(context, name, null, 6);
        this.dbKind = dbKind;
        this.owner = owner;
    }

    /**
     * Kind 1 uses the same key clause as cis_records. Every other kind, including 0, builds
     * calls_records, whose key clause depends on the first column's constraint. Constraints 0, 1
     * and 4 keep "primary key NOT NULL UNIQUE", 2 adds no key, and 3 gives "PRIMARY KEY
     * AUTOINCREMENT NOT NULL". onCreate does not use this for kind 0.
     */
    public final String createTableSql() {
        String keyClause = "primary key NOT NULL UNIQUE";
        switch (this.dbKind) {
            case 1:
                StringBuilder sb = new StringBuilder("create table mnp_records (");
                ColumnDef[] mnpColumns = MnpDbHelper.columns;
                sb.append(mnpColumns[0].name);
                sb.append(' ');
                sb.append(mnpColumns[0].sqlType());
                sb.append(" primary key NOT NULL UNIQUE");
                for (int i = 1; i < mnpColumns.length; i++) {
                    sb.append(", ");
                    sb.append(mnpColumns[i].name);
                    sb.append(' ');
                    sb.append(mnpColumns[i].sqlType());
                }
                sb.append(");");
                return sb.toString();
            default:
                StringBuilder callsSql = new StringBuilder("create table calls_records (");
                ColumnDef[] callsColumns = CallsDatabase.columns;
                callsSql.append(callsColumns[0].name);
                callsSql.append(' ');
                callsSql.append(callsColumns[0].sqlType());
                callsSql.append(' ');
                int keyConstraint = callsColumns[0].constraint;
                if (keyConstraint == 2) {
                    keyClause = "";
                } else if (keyConstraint == 3) {
                    keyClause = "PRIMARY KEY AUTOINCREMENT NOT NULL";
                } else if (keyConstraint != 0 && keyConstraint != 1 && keyConstraint != 4) {
                    keyClause = null;
                }
                callsSql.append(keyClause);
                for (int i = 1; i < callsColumns.length; i++) {
                    callsSql.append(", ");
                    callsSql.append(callsColumns[i].name);
                    callsSql.append(' ');
                    callsSql.append(callsColumns[i].sqlType());
                }
                callsSql.append(");");
                return callsSql.toString();
        }
    }

    /**
     * Logs and swallows any failure so the calling step carries on; the branches differ only in
     * their log tag.
     */
    public final void execSafely(SQLiteDatabase db, String sql) {
        switch (this.dbKind) {
            case 0:
                try {
                    db.execSQL(sql);
                    return;
                } catch (Exception e) {
                    Log.e("CIS_DBHelper", e.toString());
                    return;
                }
            case 1:
                try {
                    db.execSQL(sql);
                    return;
                } catch (Exception e) {
                    Log.e("MNPDBHelper", e.toString());
                    return;
                }
            default:
                try {
                    db.execSQL(sql);
                    return;
                } catch (Exception e) {
                    Log.e("CallsDBHelper", e.toString());
                    return;
                }
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        switch (this.dbKind) {
            case 0:
                execSafely(db, createCisTableSql());
                return;
            case 1:
                execSafely(db, createTableSql());
                return;
            default:
                execSafely(db, createTableSql());
                return;
        }
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        switch (this.dbKind) {
            case 0:
                super.onOpen(db);
                if (!db.isReadOnly()) {
                    execSafely(db, "PRAGMA foreign_keys=ON;");
                    try {
                        Cursor pragma = db.rawQuery("PRAGMA foreign_keys", null);
                        if (pragma.moveToFirst()) {
                            pragma.getInt(0);
                        }
                        if (!pragma.isClosed()) {
                            pragma.close();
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
                super.onOpen(db);
                if (!db.isReadOnly()) {
                    execSafely(db, "PRAGMA foreign_keys=ON;");
                    try {
                        Cursor pragma = db.rawQuery("PRAGMA foreign_keys", null);
                        if (pragma.moveToFirst()) {
                            pragma.getInt(0);
                        }
                        if (!pragma.isClosed()) {
                            pragma.close();
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        Log.e("MNPDBHelper", e.toString());
                        return;
                    }
                }
                return;
            default:
                super.onOpen(db);
                if (!db.isReadOnly()) {
                    execSafely(db, "PRAGMA foreign_keys=ON;");
                    try {
                        Cursor pragma = db.rawQuery("PRAGMA foreign_keys", null);
                        if (pragma.moveToFirst()) {
                            pragma.getInt(0);
                        }
                        if (!pragma.isClosed()) {
                            pragma.close();
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        Log.e("CallsDBHelper", e.toString());
                        return;
                    }
                }
                return;
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (this.dbKind) {
            case 0:
                // Whatever oldVersion is, the old table and its rows are dropped and recreated
                // from the current column list.
                execSafely(db, "DROP TABLE IF EXISTS cis_records");
                execSafely(db, createCisTableSql());
                return;
            case 1:
                execSafely(db, "DROP TABLE IF EXISTS mnp_records");
                execSafely(db, createTableSql());
                return;
            default:
                // Only databases older than version 6 are migrated; newer ones keep their rows
                // unchanged.
                if (oldVersion < 6) {
                    // Rewrite every stored number into its normalized form
                    CallsDatabase callsDatabase = (CallsDatabase) this.owner;
                    // If owner is null, getClass throws NullPointerException before any row is
                    // touched; the cast fails earlier if owner is another type.
                    callsDatabase.getClass();
                    // A set, so each distinct stored number is updated once: one UPDATE changes
                    // every row holding that number, so three rows sharing a number need a single
                    // statement.
                    HashSet<String> numbers = new HashSet<>();
                    Cursor cursor = null;
                    try {
                        cursor = db.rawQuery("select number from calls_records", null);
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                numbers.add(cursor.getString(0));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    for (String number : numbers) {
                        SQLiteStatement updateStatement = db.compileStatement("UPDATE calls_records SET number=? WHERE number=?");
                        try {
                            // Failures are logged per number, so one failing update does not stop
                            // the rest.
                            updateStatement.bindString(1, NumberUtils.normalizeNumber(CallsDatabase.appContext, number));
                            updateStatement.bindString(2, number);
                            updateStatement.execute();
                            updateStatement.clearBindings();
                        } catch (Exception e) {
                            Log.e("CallsDBHelper", e.toString());
                        } finally {
                            updateStatement.close();
                        }
                    }
                }
                return;
        }
    }
}
