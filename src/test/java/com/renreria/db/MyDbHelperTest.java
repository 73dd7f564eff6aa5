/*
 * Checks that opening the app database over an older schema upgrades it to the current version
 * with all three tables, starting from version 1 or version 2.
 */
package com.renreria.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyDbHelperTest {
    private Context context;

    @Before
    public void setUp() {
        MyDbHelper.helper = null;
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds an old database by hand with the given tables and version, then clears the cached
     * helper so that getHelper opens the file anew and runs the upgrade. Returns the user tables,
     * leaving out the ones that SQLite and Android create on their own.
     */
    private List<String> tablesAfterUpgradeFrom(int version, String... oldTables) {
        context.deleteDatabase(MyDbHelper.DATABASE_NAME);
        SQLiteDatabase old = context.openOrCreateDatabase(MyDbHelper.DATABASE_NAME, 0, null);
        for (String table : oldTables) {
            old.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        }
        old.setVersion(version);
        old.close();
        // Reset again because getHelper caches its helper, and a cached one would not open this
        // file fresh.
        MyDbHelper.helper = null;
        SQLiteDatabase db = MyDbHelper.getHelper(context).getWritableDatabase();
        List<String> tables = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'sqlite_sequence'"
                + " AND name != 'android_metadata' ORDER BY name", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        assertEquals(MyDbHelper.DATABASE_VERSION, db.getVersion());
        db.close();
        return tables;
    }

    @Test
    public void upgradesFromVersionOneAndTwoToAllThreeTables() {
        List<String> all = List.of("NameMaps", "PicturePath", "Synchronize_table");
        assertEquals(all, tablesAfterUpgradeFrom(1, "NameMaps"));
        assertEquals(all, tablesAfterUpgradeFrom(2, "NameMaps", "PicturePath"));
    }
}
