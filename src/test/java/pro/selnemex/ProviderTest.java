/*
 * Exercises the calculator's content provider through a Robolectric ContentResolver over three
 * tables: constants, history and matrices. One test runs insert, query, update, delete and getType
 * on whole-table and single-row URIs, and checks sort order, default columns and row counts.
 * Another checks that URIs the provider does not match are refused. The last one writes a version
 * 7 database file by hand and then reaches it through the provider. This shows that the upgrade
 * keeps the old rows, adds the matrix table and raises the stored version.
 */
package pro.selnemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.selnemex.CalculProviderMetaData.ConstTableMetaData;
import pro.selnemex.CalculProviderMetaData.HistoryTableMetaData;
import pro.selnemex.CalculProviderMetaData.MatrixTableMetaData;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest
{
	/**
	 * Every test talks to the provider only through this resolver, so each call passes the
	 * provider's URI matching.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * The pairs alternate column name and value, so an odd count would fail on the missing last
	 * value. Every value is stored as a String, and the provider or SQLite converts it.
	 */
	private Uri insert(Uri table, String... pairs)
	{
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			values.put(pairs[i], pairs[i + 1]);
		return resolver.insert(table, values);
	}

	/** The given column of each row, in the order the provider gives them. */
	private String column(Uri uri, String column, String where, String... args)
	{
		// The rows are joined with commas, so "a,b" means two rows in that order, and an empty
		// string means no rows at all.
		StringBuilder rows = new StringBuilder();
		// try-with-resources closes the cursor even when an assertion inside the loop fails.
		try (Cursor c = resolver.query(uri, null, where, args, null))
		{
			while (c.moveToNext())
				rows.append(rows.length() == 0 ? "" : ",").append(c.getString(c.getColumnIndexOrThrow(column)));
		}
		return rows.toString();
	}

	@Test
	public void storesReadsChangesAndRemovesRows()
	{
		Uri b = insert(ConstTableMetaData.CONTENT_URI, "name", "b", "znach", "2");
		insert(ConstTableMetaData.CONTENT_URI, "name", "a", "znach", "1", "comment", "one");
		// The URI returned for a new row is the table URI plus the new id as its last segment.
		assertEquals(ConstTableMetaData.CONTENT_URI, Uri.parse(b.toString().substring(0, b.toString().lastIndexOf('/'))));
		// Row "b" was inserted before "a" but is listed second, so the constants come back sorted
		// by name, not by insertion.
		assertEquals("a,b", column(ConstTableMetaData.CONTENT_URI, "name", null));
		// A null column would be appended as "null". The empty result therefore shows that the
		// provider stores an empty comment when none is given.
		assertEquals("", column(b, "comment", null));

		ContentValues first = new ContentValues();
		first.put("viraj", "1+1");
		first.put("createItem", 1000L);
		Uri old = resolver.insert(HistoryTableMetaData.CONTENT_URI, first);
		Uri pinned = insert(HistoryTableMetaData.CONTENT_URI, "viraj", "2+2", "name", "fav");
		// History is listed newest first, so the later "2+2" comes before "1+1".
		assertEquals("2+2,1+1", column(HistoryTableMetaData.CONTENT_URI, "viraj", null));
		assertEquals("", column(old, "name", null));
		// The pinned row was given no createItem, so the provider filled in its own time. That
		// time exceeds the explicit 1000 given to the first row.
		long created = Long.parseLong(column(pinned, "createItem", null));
		assertTrue(created > 1000L);

		Uri m2 = insert(MatrixTableMetaData.CONTENT_URI, "name", "m2", "znach", "((1))");
		insert(MatrixTableMetaData.CONTENT_URI, "name", "m1", "znach", "((2))");
		assertEquals("m1,m2", column(MatrixTableMetaData.CONTENT_URI, "name", null));
		assertEquals("((1))", column(m2, "znach", null));
		assertEquals(b.getLastPathSegment(), column(b, "_id", null));
		assertEquals(old.getLastPathSegment(), column(old, "_id", null));
		assertEquals(m2.getLastPathSegment(), column(m2, "_id", null));

		ContentValues comment = new ContentValues();
		comment.put("comment", "two");
		// On a table URI the where clause alone picks the rows. Here it matches exactly one
		// constant.
		assertEquals(1, resolver.update(ConstTableMetaData.CONTENT_URI, comment, "name=?", new String[] {"b"}));
		assertEquals("one,two", column(ConstTableMetaData.CONTENT_URI, "comment", null));
		ContentValues name = new ContentValues();
		name.put("name", "top");
		// On a row URI the id and the where clause must both match. "other" is not the row's name,
		// so nothing changes.
		assertEquals(0, resolver.update(pinned, name, "name=?", new String[] {"other"}));
		assertEquals(1, resolver.update(pinned, name, "name=?", new String[] {"fav"}));
		// A row URI with no where clause still changes only that one row, so only m2 is renamed.
		assertEquals(1, resolver.update(m2, name, null, null));
		assertEquals("m1,top", column(MatrixTableMetaData.CONTENT_URI, "name", null));

		assertEquals(0, resolver.delete(b, "name=?", new String[] {"a"}));
		assertEquals(1, resolver.delete(b, null, null));
		// Only the unpinned history row has an empty name. The pinned "fav" row, renamed "top"
		// above, survives.
		assertEquals(1, resolver.delete(HistoryTableMetaData.CONTENT_URI, "name=?", new String[] {""}));
		assertEquals("2+2", column(HistoryTableMetaData.CONTENT_URI, "viraj", null));
		// A table URI with no where clause deletes every row, here both matrices.
		assertEquals(2, resolver.delete(MatrixTableMetaData.CONTENT_URI, null, null));
		assertEquals("a", column(ConstTableMetaData.CONTENT_URI, "name", null));

		// Table URIs map to the list type and row URIs to the item type, for each of the three
		// tables.
		assertEquals(ConstTableMetaData.CONTENT_TYPE, resolver.getType(ConstTableMetaData.CONTENT_URI));
		assertEquals(ConstTableMetaData.CONTENT_ITEM_TYPE, resolver.getType(b));
		assertEquals(HistoryTableMetaData.CONTENT_TYPE, resolver.getType(HistoryTableMetaData.CONTENT_URI));
		assertEquals(HistoryTableMetaData.CONTENT_ITEM_TYPE, resolver.getType(pinned));
		assertEquals(MatrixTableMetaData.CONTENT_TYPE, resolver.getType(MatrixTableMetaData.CONTENT_URI));
		assertEquals(MatrixTableMetaData.CONTENT_ITEM_TYPE, resolver.getType(m2));
	}

	@Test
	public void unknownUrisAndInsertOnARowAreRefused()
	{
		// The authority is valid but the path matches no table. Every provider operation must
		// refuse it with IllegalArgumentException.
		Uri unknown = Uri.parse("content://" + CalculProviderMetaData.AUTHORITY + "/other");
		Uri row = ContentUris.withAppendedId(HistoryTableMetaData.CONTENT_URI, 1);
		ContentValues values = new ContentValues();
		values.put("name", "x");
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, values));
		// Inserting needs a table URI. A URI that already names a row is refused.
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(row, values));
		assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, values, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
	}

	@Test
	public void versionSevenGainsTheMatrixTable()
	{
		// The old-schema file is created and closed before the first provider call of this test.
		// That call therefore meets version 7 and has to upgrade it.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
			RuntimeEnvironment.getApplication().getDatabasePath(CalculProviderMetaData.DATABASE_NAME), null);
		db.execSQL("CREATE TABLE const (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, comment TEXT, znach REAL)");
		db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, otvet TEXT, viraj TEXT,"
			+ " createItem INTEGER)");
		db.execSQL("INSERT INTO const (name, comment, znach) VALUES (?, ?, ?)", new Object[] {"g", "", 9.8});
		db.execSQL("INSERT INTO history (name, otvet, viraj, createItem) VALUES (?, ?, ?, ?)",
			new Object[] {"", "4.0", "2+2", 1});
		db.setVersion(7);
		db.close();

		// The constant and history rows written under the old schema are still readable after the
		// upgrade.
		assertEquals("g", column(ConstTableMetaData.CONTENT_URI, "name", null));
		assertEquals("2+2", column(HistoryTableMetaData.CONTENT_URI, "viraj", null));
		// The matrix table exists after the upgrade but has no rows yet. It then accepts an
		// insert.
		assertEquals("", column(MatrixTableMetaData.CONTENT_URI, "name", null));
		insert(MatrixTableMetaData.CONTENT_URI, "name", "m", "znach", "((1))");
		assertEquals("m", column(MatrixTableMetaData.CONTENT_URI, "name", null));
		try (SQLiteDatabase opened = SQLiteDatabase.openDatabase(
			RuntimeEnvironment.getApplication().getDatabasePath(CalculProviderMetaData.DATABASE_NAME).getPath(), null,
			SQLiteDatabase.OPEN_READONLY))
		{
			// The file is reopened read-only, outside the provider, to see the version the upgrade
			// stored.
			assertEquals(CalculProviderMetaData.DATABASE_VERSION, opened.getVersion());
		}
	}
}
