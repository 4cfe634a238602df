/*
 * Creates and versions the app's SQLite database: one chart table per tooth, 32 in all, from
 * Teeth11Chart to Teeth48Chart, each with the same decimal columns, plus a PatientProfile table.
 * SQLiteOpenHelper calls onCreate when the database file does not exist yet and onUpgrade when the
 * stored version is lower than DATABASE_VERSION. onUpgrade clears a stored preference, drops every
 * table and then calls onCreate, so an upgrade discards all rows. Both methods reuse the static
 * TABLE_NAME field as a scratch variable, and two small builders produce the CREATE and DROP
 * statements from a table name.
 */
package com.zalreza.denti_endo;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Each instance opens RCTDB.db at version 3; onCreate and onUpgrade run when the database is first
 * opened through the helper, not in the constructor.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{

    // Database Version
    public static final int DATABASE_VERSION = 3;
    // Database Name
    public static final String DATABASE_NAME = "RCTDB.db";
    /**
     * Not final and static: onCreate and onUpgrade overwrite it table by table, so after either
     * has run it holds "Teeth48Chart" for all instances.
     */
    public static String TABLE_NAME = "Teeth18Chart";
    public static String PLANTABLE_NAME = "PlanTeeth18Chart";

    /**
     * Kept for onUpgrade's SharedPreferences access and for the TeethDataSource built at the end
     * of onCreate.
     */
    public Context context;

    /**
     * Each patient row gets an autoincremented id and a free-text Name.
     */
    private String CREATE_PatientProfile = "CREATE TABLE PatientProfile ( "
        + "id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT)";

    /**
     * Built once per instance from whatever TABLE_NAME holds when the instance is created, so a
     * helper made after onCreate has run gets the statement for Teeth48Chart, not Teeth18Chart.
     */
    private String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public DatabaseHelper (Context context)
    {
        // A null cursor factory keeps the default cursors; DATABASE_NAME and DATABASE_VERSION
        // decide which file is opened and whether onCreate or onUpgrade runs on first access.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        Log.d("LOG-MSG", "Constructor \n called");

    }

    /**
     * Returns the CREATE statement shared by all tooth tables; the name is pasted in unquoted, so
     * it must be a plain SQL identifier.
     */
    String CreateChartTable(String TableN)
    {
        // There is no IF NOT EXISTS, so running this against an existing table fails, which is why
        // onUpgrade drops each table before calling onCreate. Example:
        // CreateChartTable("Teeth17Chart") yields "CREATE TABLE Teeth17Chart ( id INTEGER PRIMARY
        // KEY AUTOINCREMENT, Chartid INTEGER, DB Decimal,DL Decimal,...,Notes Text )", and SQLite
        // gives the Decimal columns NUMERIC affinity.
        return "CREATE TABLE " + TableN + " ( "
            + "id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ", Chartid INTEGER,"
            + " DB Decimal,"
            + "DL Decimal,"
            + "MB Decimal,"
            + "MB2 Decimal,"
            + "ML Decimal,"
            + "C Decimal,"
            + "B Decimal,"
            + "P Decimal,"
            + "PlusRoot Decimal,"
            + "Notes Text )";
    }

    String DropTable(String TableN)
    {
        // IF EXISTS lets onUpgrade drop a table that was never created without throwing.
        return "DROP TABLE IF EXISTS " + TableN;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

        Log.d("LOG-MSG", "onCreate \n called");

        // The padding spaces become whitespace around the name in the SQL, so the table is still
        // named Teeth18Chart.
        TABLE_NAME = " Teeth18Chart "; 

        db.acquireReference();
        // Tables are created in quadrant order: 18 down to 11, then 21 to 28, 31 to 38 and 41 to
        // 48. onUpgrade drops the same 32 names, and the two lists must stay in step.
        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        db.acquireReference();

        TABLE_NAME = "Teeth17Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth16Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth15Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth14Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth13Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth12Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth11Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth21Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth22Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth23Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth24Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth25Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth26Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth27Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth28Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth31Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth32Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth33Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth34Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth35Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth36Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth37Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth38Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth41Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth42Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth43Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth44Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth45Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth46Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth47Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));
        db.acquireReference();
        TABLE_NAME = "Teeth48Chart";

        db.execSQL(CreateChartTable(TABLE_NAME));

        db.acquireReference();
        // PatientProfile is created after all 32 chart tables, and onUpgrade drops it last.
        db.execSQL(CREATE_PatientProfile);
        // The TeethDataSource is built with the helper's context and is not stored here.
        new TeethDataSource(context);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

        // Any exception stops the sequence and is only logged, so onCreate is not reached and
        // tables dropped before the failure stay dropped.
        try
        {
            Log.d("LOG-MSG", "onUpgrade \n called");

            // The LastInsertSync preference is overwritten with an empty string and committed
            // synchronously before any table is dropped.
            SharedPreferences myPrefs = context.getSharedPreferences(
                "LastInsertSync", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = myPrefs.edit();
            e.putString("LastInsertSync", "");
            e.commit();

            // Drops run in the same order onCreate creates the tables. The old and new version
            // numbers are not consulted, so every upgrade wipes every chart.
            TABLE_NAME = "Teeth18Chart";

            db.acquireReference();
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();

            TABLE_NAME = "Teeth17Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth16Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth15Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth14Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth13Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth12Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth11Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth21Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth22Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth23Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth24Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth25Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth26Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth27Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth28Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth31Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth32Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth33Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth34Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth35Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth36Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth37Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth38Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth41Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth42Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth43Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth44Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth45Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth46Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth47Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            TABLE_NAME = "Teeth48Chart";
            db.execSQL(DropTable(TABLE_NAME));
            db.acquireReference();
            // PatientProfile is dropped too, so patient rows are lost as well.
            db.execSQL(DropTable("PatientProfile"));

            // Rebuilds the full schema on the same open database, leaving TABLE_NAME at
            // Teeth48Chart.
            onCreate(db);
        }

        catch (Exception e)
        {
            Log.d("LOG-MSG", e.toString());
        }

    }

}
