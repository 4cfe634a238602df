/*
 * Tests the records database through TeethDataSource, and checks the file it leaves under the
 * app's database path. Each test opens and closes the source itself; setUp only builds it over the
 * Robolectric application. file() opens the same file straight with SQLiteDatabase, so a test can
 * read the schema and version without the source, or plant an older schema before the source first
 * opens it. Chart calls act on the table last chosen with SetTableNum, which takes a quadrant
 * digit followed by a tooth digit.
 */
package com.zalreza.denti_endo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Jobs 1 to 4: the records database, opened through TeethDataSource as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private Context ctx;
	private TeethDataSource source;

	@Before
	public void setUp() {
		// getDatabasePath and getSharedPreferences are later called on this same context, so
		// file() and the preference checks reach what the source uses.
		ctx = RuntimeEnvironment.getApplication();
		source = new TeethDataSource(ctx);
	}

	/**
	 * Returns the int in the first column of the first row, as a count(*) gives; the query must
	 * return at least one row, and the cursor is closed before returning.
	 */
	private static int count(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private SQLiteDatabase file() {
		File path = ctx.getDatabasePath(DatabaseHelper.DATABASE_NAME);
		// The databases folder may not exist yet when a test plants a file before the source has
		// ever opened one.
		path.getParentFile().mkdirs();
		return SQLiteDatabase.openOrCreateDatabase(path, null);
	}

	/**
	 * Quadrants 1 to 4 and teeth 1 to 8 name the 32 tables Teeth11Chart to Teeth48Chart, and each
	 * must exist and be empty after one open and close.
	 */
	@Test
	public void openCreatesTheChartTablesAndPatientProfile() {
		source.open();
		source.close();
		SQLiteDatabase db = file();
		assertEquals(DatabaseHelper.DATABASE_VERSION, db.getVersion());
		for (int quadrant = 1; quadrant <= 4; quadrant++) {
			for (int tooth = 1; tooth <= 8; tooth++) {
				assertEquals(0, count(db, "SELECT count(*) FROM Teeth" + quadrant + tooth + "Chart"));
			}
		}
		assertEquals(0, count(db, "SELECT count(*) FROM PatientProfile"));
		// 32 chart tables plus PatientProfile make 33; the LIKE pattern would also count any other
		// table named Teeth…Chart.
		assertEquals(33, count(db, "SELECT count(*) FROM sqlite_master WHERE type = 'table'"
				+ " AND (name LIKE 'Teeth%Chart' OR name = 'PatientProfile')"));
		db.close();
	}

	@Test
	public void upgradeResetsTheSyncPreferenceAndEveryTable() {
		// A bare PatientProfile and a two-column Teeth11Chart, each with one row, stand in the
		// place of the current tables.
		SQLiteDatabase old = file();
		old.execSQL("CREATE TABLE PatientProfile (id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT)");
		old.execSQL("CREATE TABLE Teeth11Chart (id INTEGER PRIMARY KEY, Chartid INTEGER)");
		old.execSQL("INSERT INTO PatientProfile (Name) VALUES ('Old')");
		old.execSQL("INSERT INTO Teeth11Chart (Chartid) VALUES (5)");
		// A user version one below DATABASE_VERSION makes the source treat the file as older when
		// it opens it.
		old.setVersion(DatabaseHelper.DATABASE_VERSION - 1);
		old.close();
		// commit writes synchronously, so the value is stored before open runs.
		ctx.getSharedPreferences("LastInsertSync", Context.MODE_PRIVATE).edit()
				.putString("LastInsertSync", "2026-01-01").commit();

		source.open();

		// The key ends up holding the empty string, not null, so it is rewritten rather than
		// removed.
		assertEquals("", ctx.getSharedPreferences("LastInsertSync", Context.MODE_PRIVATE)
				.getString("LastInsertSync", null));
		assertEquals(0, source.GetAllPatientProfileData().getCount());
		source.SetTableNum(11);
		// The planted chart row with Chartid 5 is gone as well.
		assertEquals(0, source.GetTeethData(5).getCount());
		// The old table is made again with the full chart columns
		assertEquals(1, source.insertData(5, "1", "2", "3", "4", "5", "6", "7", "8", "9").getCount());
		source.close();
	}

	@Test
	public void patientProfilesAreAddedReadAndDeleted() {
		source.open();
		// The name and id are read without moving the cursors, so each returned cursor must
		// already sit on the inserted row.
		Cursor ann = source.insertPatientProfileData("Ann");
		Cursor bob = source.insertPatientProfileData("Bob");
		assertEquals("Ann", ann.getString(ann.getColumnIndex("Name")));
		String annId = ann.getString(ann.getColumnIndex("id"));
		String bobId = bob.getString(bob.getColumnIndex("id"));

		Cursor one = source.GetPatientProfileData(bobId);
		assertEquals(1, one.getCount());
		assertEquals("Bob", one.getString(one.getColumnIndex("Name")));
		assertEquals(2, source.GetAllPatientProfileData().getCount());

		source.deleteProfileData(annId);
		Cursor all = source.GetAllPatientProfileData();
		assertEquals(1, all.getCount());
		assertEquals("Bob", all.getString(all.getColumnIndex("Name")));
		// A lookup of a deleted id gives an empty cursor, which getCount can still be called on.
		assertEquals(0, source.GetPatientProfileData(annId).getCount());
		source.close();
	}

	@Test
	public void updatePlupsReturnsTheUpdatedChartRow() {
		source.open();
		source.SetTableNum(11);
		Cursor first = source.insertData(1, "1", "1", "1", "1", "1", "1", "1", "1", "1");
		source.insertData(2, "2", "2", "2", "2", "2", "2", "2", "2", "2");
		assertEquals(1, first.getInt(first.getColumnIndex("Chartid")));
		// insertData takes no notes, and Notes reads back as the empty string.
		assertEquals("", first.getString(first.getColumnIndex("Notes")));

		// The nine values keep insertData's order: DB is the first, so "20.5" reads back as 20.5,
		// and P is the eighth, so "27" reads back as 27.
		Cursor updated = source.updatePlups(2, "20.5", "21", "22", "23", "24", "25", "26", "27", "28", "root filled");
		assertEquals(2, updated.getInt(updated.getColumnIndex("Chartid")));
		assertEquals(20.5, updated.getDouble(updated.getColumnIndex("DB")), 0);
		assertEquals(27, updated.getInt(updated.getColumnIndex("P")));
		assertEquals("root filled", updated.getString(updated.getColumnIndex("Notes")));

		// The other chart is left as it was
		Cursor other = source.GetTeethData(1);
		// Chart 1 keeps DB 1 and its empty notes, so the update matched only Chartid 2.
		assertEquals(1, other.getInt(other.getColumnIndex("DB")));
		assertEquals("", other.getString(other.getColumnIndex("Notes")));
		source.close();
	}

	@Test
	public void eachToothHasItsOwnChartTable() {
		source.open();
		source.SetTableNum(11);
		source.insertData(7, "1", "1", "1", "1", "1", "1", "1", "1", "1");
		// Teeth48Chart has no chart 7 yet, although Teeth11Chart does.
		source.SetTableNum(48);
		assertEquals(0, source.GetTeethData(7).getCount());
		Cursor lower = source.insertData(7, "4", "4", "4", "4", "4", "4", "4", "4", "4");
		assertEquals(4, lower.getInt(lower.getColumnIndex("DB")));
		source.SetTableNum(11);
		Cursor upper = source.GetTeethData(7);
		assertEquals(1, upper.getCount());
		assertEquals(1, upper.getInt(upper.getColumnIndex("DB")));
		// Chart 7 of tooth 11 has exactly one row, so the insert made after switching to 48 did
		// not land in it.
		assertFalse(upper.moveToNext());
		source.close();
	}
}
