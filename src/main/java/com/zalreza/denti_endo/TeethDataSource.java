/*
 * Reads and writes patient profiles and per-tooth chart rows in the app's SQLite database,
 * obtained from DatabaseHelper. open() must be called before any query method, since it assigns
 * the database field they all use. Chart methods work on whichever table SetTableNum last selected
 * through DatabaseHelper's static names. Each query returns a cursor already moved to its first
 * row, or an empty one when nothing matched, and the caller is left to close it.
 */
package com.zalreza.denti_endo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class TeethDataSource {

	// Database fields
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	Context context;

	public TeethDataSource(Context context) {
		dbHelper = new DatabaseHelper(context);
		this.context = context;
	}

	/**
	 * getWritableDatabase may create or upgrade the database through the helper on first use.
	 */
	public void open() throws SQLException {

		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Selects the chart table pair used by later calls; e.g. 3 selects "Teeth3Chart" and
	 * "PlanTeeth3Chart". The names are DatabaseHelper's static fields, so they stay in effect
	 * until changed.
	 */
	public void SetTableNum(int TableNum) {
		DatabaseHelper.TABLE_NAME = "Teeth"+TableNum+"Chart";
		DatabaseHelper.PLANTABLE_NAME = "PlanTeeth"+TableNum+"Chart";
	}

	/**
	 * Returns every row of the current chart table whose Chartid matches.
	 */
	public Cursor GetTeethData(int TeethID) {

		String query = "SELECT *   FROM " + DatabaseHelper.TABLE_NAME + " WHERE Chartid = ?";
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(TeethID) });
		cursor.moveToFirst();
		return cursor;
	}
		
		public Cursor GetPatientProfileData(String id) {

				String query = "SELECT *   FROM PatientProfile WHERE id = ?";
				Cursor cursor = database.rawQuery(query,
						new String[] { id });
				cursor.moveToFirst();
				return cursor;
			}
			
	public Cursor GetAllPatientProfileData() {

		String query = "SELECT *   FROM PatientProfile ";
		Cursor cursor = database.rawQuery(query,
				null);
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Inserts one chart row with empty Notes, then reads it back by the row ID that insert
	 * returns. If insert fails it returns -1, so the read-back cursor matches no row.
	 */
	public  Cursor insertData(int Chartid, String DB, String DL, String MB, String MB2, String ML,  String C, String B, String P, String PlusRoot) {
		ContentValues cv = new ContentValues();
		cv.put("Chartid", Chartid);
		cv.put("DB",DB);
		cv.put("DL",DL);
		cv.put("MB",MB);
		cv.put("MB2",MB2);
		cv.put("ML",ML);
		cv.put("C",C);
		cv.put("B",B);
		cv.put("P",P);
		cv.put("PlusRoot",PlusRoot);
		cv.put("Notes","");
		long insertId = database.insert(DatabaseHelper.TABLE_NAME, null, cv);
		String query = "SELECT *   FROM " + DatabaseHelper.TABLE_NAME + " WHERE id = ?";
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(insertId) });
		cursor.moveToFirst();
		return cursor;
	}
	
	public  Cursor insertPatientProfileData(String Name) {
		ContentValues cv = new ContentValues();
		cv.put("Name", Name);
		// The reference count is raised around the insert, so a close on the database in between
		// does not release it until releaseReference.
		database.acquireReference();
		long insertId = database.insert("PatientProfile", null, cv);
		database.releaseReference();
		String query = "SELECT *   FROM PatientProfile WHERE id = ?";
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(insertId) });
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Overwrites every column, Notes included, of the rows with this Chartid and returns them. If
	 * no row matches, nothing is inserted and the cursor is empty.
	 */
	public  Cursor updatePlups(int Chartid, String DB, String DL, String MB, String MB2, String ML,  String C, String B, String P, String PlusRoot, String Notes) {
		ContentValues cv = new ContentValues();
		cv.put("Chartid", Chartid);
		cv.put("DB",DB);
		cv.put("DL",DL);
		cv.put("MB",MB);
		cv.put("MB2",MB2);
		cv.put("ML",ML);
		cv.put("C",C);
		cv.put("B",B);
		cv.put("p",P);
		cv.put("PlusRoot",PlusRoot);
		cv.put("Notes",Notes);
		database.acquireReference();
		database.update(DatabaseHelper.TABLE_NAME, cv,"Chartid = ?", new String[] { String.valueOf(Chartid) });
		database.releaseReference();
		String query = "SELECT *   FROM " + DatabaseHelper.TABLE_NAME + " WHERE Chartid = ?";
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(Chartid) });
		cursor.moveToFirst();
		return cursor;
	}
	
	
	/**
	 * The DELETE runs through rawQuery, so it executes when moveToFirst fills the cursor; the
	 * returned cursor has no rows.
	 */
	public  Cursor deleteProfileData(String id) {
		
		String query = "Delete   FROM PatientProfile WHERE id = ?";
		Cursor cursor = database.rawQuery(query,
				new String[] { id });
		cursor.moveToFirst();
		return cursor;
	}
}
