/*
 * Checks DatabaseHelper under Robolectric in two cases. In the first, a database file is written
 * by hand in an old schema and stamped with its version number, so opening it through
 * DatabaseHelper runs the upgrade. A round trip of a Vehicle whose every String field holds a
 * distinct value, plus one note, then fails if any column was lost. In the second, addWorkItem
 * receives ids the table lacks, and the test expects them to be kept as given.
 */
package com.lanlarix.gestionale.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * The version-1 vehicles table. The version-3 schema is derived from it by inserting
     * trim_level before fuel.
     */
    private static final String VEHICLES_V1 = "CREATE TABLE vehicles (id INTEGER PRIMARY KEY AUTOINCREMENT, plate TEXT UNIQUE NOT NULL,"
            + " customer_name TEXT, phone TEXT, brand TEXT, model TEXT, fuel TEXT, registration_date TEXT, revision_date TEXT, updated_at TEXT)";

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void upgradeFromVersionsOneAndThreeKeepsEveryVehicleField() throws IllegalAccessException {
        upgradeAndCheck(1, VEHICLES_V1, "CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, plate TEXT, notes TEXT)");
        upgradeAndCheck(3, VEHICLES_V1.replace("fuel TEXT", "trim_level TEXT, fuel TEXT"),
                "CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, section TEXT, plate TEXT, title TEXT, notes TEXT,"
                        + " amount TEXT, status TEXT, created_at TEXT)");
    }

    private void upgradeAndCheck(int version, String vehiclesSql, String historySql) throws IllegalAccessException {
        // The file must be the one DatabaseHelper opens. Deleting it first means each call starts
        // from only the old schema, not from the file upgraded by the previous call.
        context.deleteDatabase("gestionale_demo.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("gestionale_demo.db"), null);
        old.execSQL(vehiclesSql);
        old.execSQL(historySql);
        // This writes SQLite's user_version, which SQLiteOpenHelper compares with its own version
        // to decide whether to run onUpgrade.
        old.setVersion(version);
        old.close();

        // Every text field of Vehicle gets its own value, so a column the upgrade misses fails the comparison.
        Vehicle vehicle = new Vehicle();
        // getFields returns public fields only, so each public String field gets a value such as
        // "plate-3".
        for (Field field : Vehicle.class.getFields()) {
            if (field.getType() == String.class) {
                field.set(vehicle, field.getName() + "-" + version);
            }
        }
        DatabaseHelper database = new DatabaseHelper(context);
        // SQLiteOpenHelper opens the file lazily, so the upgrade runs on this first access.
        database.saveVehicle(vehicle);
        // The note also checks that the upgraded history table can store and filter by section.
        database.addHistory("Tagliando", "Olio");

        // The file was deleted first, so this is the only vehicle.
        Vehicle read = database.getVehicles().get(0);
        for (Field field : Vehicle.class.getFields()) {
            if (field.getType() == String.class) {
                assertEquals(field.get(vehicle), field.get(read));
            }
        }
        assertEquals("Olio", database.getHistory("Tagliando").get(0).notes);
        // Closed so that the next call's deleteDatabase does not act on an open file.
        database.close();
    }

    @Test
    public void workItemWithAnUnknownIdIsInsertedUnderThatId() {
        DatabaseHelper database = new DatabaseHelper(context);
        WorkItem kept = new WorkItem();
        kept.id = 42;
        kept.section = "Preventivi";
        kept.title = "Frizione";
        kept.createdAt = "2026-01-05 10:30";
        database.addWorkItem(kept);
        WorkItem stamped = new WorkItem();
        stamped.id = 7;
        stamped.section = "Preventivi";
        // createdAt is never set here, yet the assertion below expects a "yyyy-MM-dd HH:mm" time,
        // so addWorkItem must stamp it.
        database.addWorkItem(stamped);

        List<HistoryEntry> entries = database.getHistory("Preventivi");
        assertEquals(2, entries.size());
        // Expects the stamped entry, id 7, to be listed before id 42.
        assertEquals(7, entries.get(0).id);
        assertTrue(entries.get(0).createdAt.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertEquals(42, entries.get(1).id);
        assertEquals("Frizione 2026-01-05 10:30", entries.get(1).title + " " + entries.get(1).createdAt);
    }
}
