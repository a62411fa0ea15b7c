/*
 * Stores vehicles keyed by plate, a history log of work items, and a record of which revision
 * reminders were already sent, all in one SQLite file. saveVehicle and markReminderSent lean on
 * UNIQUE constraints to replace or ignore duplicates instead of checking first. Reads turn SQL
 * nulls into empty strings through value(), matching the empty-string defaults of the data
 * classes. Every date is stored as text, so sorting and matching depend on the exact string
 * formats written here and by callers.
 */
package com.lanlarix.gestionale.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "gestionale_demo.db";
    /**
     * Raising this runs onUpgrade on existing installs only; a new column must be added both in
     * onCreate and as a new step in onUpgrade, since fresh installs skip onUpgrade.
     */
    private static final int DB_VERSION = 4;
    private static final String VEHICLES = "vehicles";
    private static final String HISTORY = "history";
    private static final String SENT_REMINDERS = "sent_reminders";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // plate is UNIQUE, so saveVehicle's CONFLICT_REPLACE swaps in the new row for a known
        // plate instead of failing.
        db.execSQL("CREATE TABLE vehicles (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "plate TEXT UNIQUE NOT NULL," +
                "customer_name TEXT," +
                "phone TEXT," +
                "brand TEXT," +
                "model TEXT," +
                "trim_level TEXT," +
                "fuel TEXT," +
                "engine_displacement TEXT," +
                "power_kw TEXT," +
                "power_cv TEXT," +
                "transmission TEXT," +
                "traction TEXT," +
                "euro_class TEXT," +
                "vin TEXT," +
                "engine_code TEXT," +
                "color TEXT," +
                "registration_date TEXT," +
                "revision_date TEXT," +
                "updated_at TEXT)");
        createHistoryTable(db);
        // UNIQUE(plate, revision_date) allows one reminder record per plate per revision date; a
        // new revision date for the same plate gets its own row.
        db.execSQL("CREATE TABLE sent_reminders (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "plate TEXT," +
                "revision_date TEXT," +
                "sent_at TEXT," +
                "UNIQUE(plate, revision_date))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: a version 1 database runs all three blocks in order, a version 3
        // database only the last. Moving past version 1 drops history, so its rows are lost.
        if (oldVersion < 2) {
            db.execSQL("DROP TABLE IF EXISTS history");
            createHistoryTable(db);
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE vehicles ADD COLUMN trim_level TEXT");
        }
        if (oldVersion < 4) {
            // These nine columns match the ones onCreate defines beyond version 3, so both paths
            // end with the same vehicles schema.
            addColumn(db, "engine_displacement");
            addColumn(db, "power_kw");
            addColumn(db, "power_cv");
            addColumn(db, "transmission");
            addColumn(db, "traction");
            addColumn(db, "euro_class");
            addColumn(db, "vin");
            addColumn(db, "engine_code");
            addColumn(db, "color");
        }
    }

    /**
     * id is not written, so replacing an existing plate deletes the old row and inserts a new one
     * with a fresh id. updatedAt is stored exactly as the caller gives it, and getVehicles sorts
     * on that text.
     */
    public void saveVehicle(Vehicle vehicle) {
        ContentValues values = new ContentValues();
        values.put("plate", vehicle.plate);
        values.put("customer_name", vehicle.customerName);
        values.put("phone", vehicle.phone);
        values.put("brand", vehicle.brand);
        values.put("model", vehicle.model);
        values.put("trim_level", vehicle.trimLevel);
        values.put("fuel", vehicle.fuel);
        values.put("engine_displacement", vehicle.engineDisplacement);
        values.put("power_kw", vehicle.powerKw);
        values.put("power_cv", vehicle.powerCv);
        values.put("transmission", vehicle.transmission);
        values.put("traction", vehicle.traction);
        values.put("euro_class", vehicle.euroClass);
        values.put("vin", vehicle.vin);
        values.put("engine_code", vehicle.engineCode);
        values.put("color", vehicle.color);
        values.put("registration_date", vehicle.registrationDate);
        values.put("revision_date", vehicle.revisionDate);
        values.put("updated_at", vehicle.updatedAt);
        getWritableDatabase().insertWithOnConflict(VEHICLES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void createHistoryTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS history (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "section TEXT," +
                "plate TEXT," +
                "title TEXT," +
                "notes TEXT," +
                "amount TEXT," +
                "status TEXT," +
                "created_at TEXT)");
    }

    /**
     * Shortcut for a free-text entry: title copies section, status is SALVATO, and id stays 0 so
     * addWorkItem inserts a new row with the current time.
     */
    public void addHistory(String section, String notes) {
        WorkItem item = new WorkItem();
        item.section = section;
        item.notes = notes;
        item.title = section;
        item.status = "SALVATO";
        addWorkItem(item);
    }

    /**
     * id above zero means edit an existing row; zero or negative means insert a new one stamped
     * with the current time.
     */
    public void addWorkItem(WorkItem item) {
        ContentValues values = new ContentValues();
        values.put("section", item.section);
        values.put("plate", item.plate);
        values.put("title", item.title);
        values.put("notes", item.notes);
        values.put("amount", item.amount);
        values.put("status", item.status);
        if (item.id > 0) {
            // created_at is not in values here, so an edit keeps the row's original creation time.
            int updated = getWritableDatabase().update(HISTORY, values, "id = ?", new String[]{String.valueOf(item.id)});
            // No row has this id, for example after deleteHistory, so it is reinserted under the
            // same id, keeping the item's createdAt when set.
            if (updated == 0) {
                values.put("id", item.id);
                values.put("created_at", item.createdAt != null && !item.createdAt.isEmpty() ? item.createdAt : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ITALY).format(new Date()));
                getWritableDatabase().insertWithOnConflict(HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } else {
            // yyyy-MM-dd HH:mm sorts chronologically as text, which getHistory's created_at DESC
            // ordering relies on.
            values.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ITALY).format(new Date()));
            getWritableDatabase().insert(HISTORY, null, values);
        }
    }

    public void deleteVehicle(String plate) {
        getWritableDatabase().delete(VEHICLES, "plate = ?", new String[]{plate});
    }

    public void deleteHistory(long id) {
        getWritableDatabase().delete(HISTORY, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * A null or empty section returns entries from every section, newest first.
     */
    public List<HistoryEntry> getHistory(String section) {
        List<HistoryEntry> result = new ArrayList<>();
        String selection = null;
        String[] args = null;
        if (section != null && !section.isEmpty()) {
            selection = "section = ?";
            args = new String[]{section};
        }
        Cursor cursor = getReadableDatabase().query(HISTORY, null, selection, args, null, null, "created_at DESC");
        try {
            // The cursor is closed in finally, even if reading a column throws.
            while (cursor.moveToNext()) {
                HistoryEntry entry = new HistoryEntry();
                entry.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                entry.section = value(cursor, "section");
                entry.plate = value(cursor, "plate");
                entry.title = value(cursor, "title");
                entry.notes = value(cursor, "notes");
                entry.amount = value(cursor, "amount");
                entry.status = value(cursor, "status");
                entry.createdAt = value(cursor, "created_at");
                result.add(entry);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public List<Vehicle> getVehicles() {
        List<Vehicle> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(VEHICLES, null, null, null, null, null, "updated_at DESC");
        try {
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * The target is today plus days on the device clock: 0 matches today, 7 a week ahead, negative
     * values look back. Only the date is formatted, so the time of day does not matter.
     */
    public List<Vehicle> getVehiclesDueInDays(int days) {
        List<Vehicle> result = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(Locale.ITALY);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        String targetIt = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(calendar.getTime());
        String targetIso = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY).format(calendar.getTime());
        // Matching is plain string equality against both formats; a date stored as 5/3/2025-style
        // text without leading zeros, or in any other layout, is not found.
        Cursor cursor = getReadableDatabase().query(VEHICLES, null,
                "revision_date = ? OR revision_date = ?",
                new String[]{targetIt, targetIso}, null, null, "customer_name ASC");
        try {
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * True when at least one row holds exactly this plate and revision date.
     */
    public boolean wasReminderSent(String plate, String revisionDate) {
        Cursor cursor = getReadableDatabase().query(SENT_REMINDERS,
                new String[]{"id"},
                "plate = ? AND revision_date = ?",
                new String[]{plate, revisionDate},
                null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void markReminderSent(String plate, String revisionDate) {
        ContentValues values = new ContentValues();
        values.put("plate", plate);
        values.put("revision_date", revisionDate);
        values.put("sent_at", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ITALY).format(new Date()));
        // With CONFLICT_IGNORE a repeat call leaves the first sent_at in place and does not throw.
        getWritableDatabase().insertWithOnConflict(SENT_REMINDERS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private Vehicle fromCursor(Cursor cursor) {
        Vehicle vehicle = new Vehicle();
        vehicle.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        // plate is NOT NULL in the schema, so it is read directly instead of through value().
        vehicle.plate = cursor.getString(cursor.getColumnIndexOrThrow("plate"));
        vehicle.customerName = value(cursor, "customer_name");
        vehicle.phone = value(cursor, "phone");
        vehicle.brand = value(cursor, "brand");
        vehicle.model = value(cursor, "model");
        vehicle.trimLevel = value(cursor, "trim_level");
        vehicle.fuel = value(cursor, "fuel");
        vehicle.engineDisplacement = value(cursor, "engine_displacement");
        vehicle.powerKw = value(cursor, "power_kw");
        vehicle.powerCv = value(cursor, "power_cv");
        vehicle.transmission = value(cursor, "transmission");
        vehicle.traction = value(cursor, "traction");
        vehicle.euroClass = value(cursor, "euro_class");
        vehicle.vin = value(cursor, "vin");
        vehicle.engineCode = value(cursor, "engine_code");
        vehicle.color = value(cursor, "color");
        vehicle.registrationDate = value(cursor, "registration_date");
        vehicle.revisionDate = value(cursor, "revision_date");
        vehicle.updatedAt = value(cursor, "updated_at");
        return vehicle;
    }

    /**
     * getColumnIndexOrThrow throws if the column is missing; the queries here select all columns,
     * so every name used must exist in the table.
     */
    private String value(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? "" : cursor.getString(index);
    }

    private void addColumn(SQLiteDatabase db, String column) {
        // The column name is concatenated into the SQL, so only the literal names in onUpgrade are
        // passed.
        db.execSQL("ALTER TABLE vehicles ADD COLUMN " + column + " TEXT");
    }
}
