/*
 * Reads and writes connection profiles in the SQLite Config table, copying each row into a Config
 * object by column position. Every method uses the db field, which open() sets and close() clears,
 * so open() must be called before any query or write. DBOpenHelper supplies the database and
 * creates or upgrades the table. InserUpdate chooses between insert and update from the profile's
 * id, and Get and GetAll copy rows back field by field.
 */
package pl.norvevia.next.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBHelper {
    private DBOpenHelper dbOpenHelper;
    private SQLiteDatabase db;

    /**
     * The order of these names fixes the cursor indexes used in Get and GetAll: index 0 is _id and
     * index 12 is logoAgency. Reordering or inserting a name means renumbering every getX call in
     * both methods.
     */
    private static final String[] CONFIG_COLS = new String[]{
            "_id",
            "name",
            "ip_address",
            "port",
            "enable_encryption",
            "encryption_key",
            "autologin",
            "autologin_login",
            "autologin_password",
            "remember_selected_object",
            "remember_selected_object_id",
            "logoAgencyDate",
            "logoAgency"
    };

    public DBHelper(Context context) {
        this.dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * Opens lazily and only once: repeat calls reuse the same handle until close() sets it back to
     * null. On first use, getWritableDatabase may run DBOpenHelper's create or upgrade step.
     */
    public void open() throws SQLException {
        if (db == null) {
            db = dbOpenHelper.getWritableDatabase();
        }
    }

    /**
     * Setting db to null lets a later open() obtain a fresh handle instead of using the closed
     * one.
     */
    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Writes every field except id, so SQLite assigns a new _id by autoincrement. The new row id
     * is not copied back, and cfg.id keeps whatever value it had.
     */
    public void Insert(Config cfg) {
        ContentValues values = new ContentValues();
        values.put("ip_address", cfg.ipAddress);
        values.put("name", cfg.name);
        values.put("port", cfg.port);
        // Booleans are stored as 1 or 0, which Get and GetAll turn back into booleans with == 1.
        values.put("enable_encryption", cfg.enableEncryption);
        values.put("encryption_key", cfg.encryptionKey);
        values.put("autologin", cfg.autologin);
        values.put("autologin_login", cfg.autologin_login);
        values.put("autologin_password", cfg.autologin_password);
        values.put("remember_selected_object", cfg.rememberSelectedObject);
        values.put("remember_selected_object_id", cfg.rememberSelectedObjectId);
        // The date is written as text to fit the TEXT column; for example, 1234 is stored as
        // "1234". Get parses it back with Long.valueOf.
        values.put("logoAgencyDate", String.valueOf(cfg.logoAgencyDate));
        values.put("logoAgency", cfg.logoAgency);

        db.insert(DBOpenHelper.DB_CONFIGS_TABLE, null, values);
    }

    public void Update(Config cfg) {
        ContentValues values = new ContentValues();
        values.put("ip_address", cfg.ipAddress);
        values.put("name", cfg.name);
        values.put("port", cfg.port);
        values.put("enable_encryption", cfg.enableEncryption);
        values.put("encryption_key", cfg.encryptionKey);
        values.put("autologin", cfg.autologin);
        values.put("autologin_login", cfg.autologin_login);
        values.put("autologin_password", cfg.autologin_password);
        values.put("remember_selected_object", cfg.rememberSelectedObject);
        values.put("remember_selected_object_id", cfg.rememberSelectedObjectId);
        values.put("logoAgencyDate", String.valueOf(cfg.logoAgencyDate));
        values.put("logoAgency", cfg.logoAgency);

        // Matches the row by cfg.id. If no row has that id, nothing changes and no error is
        // raised.
        db.update(DBOpenHelper.DB_CONFIGS_TABLE, values, "_id=" + cfg.id, null);

    }

    /**
     * An id of -1, the value Config.Clear sets, means a new profile; any other id updates the
     * existing row.
     */
    public void InserUpdate(Config cfg) {
        if (cfg.id == -1)
            Insert(cfg);
        else
            Update(cfg);
    }

    public void Delete(Config cfg) {
        db.delete(DBOpenHelper.DB_CONFIGS_TABLE, "_id=" + cfg.id, null);
    }

    /**
     * Returns the profile with the given _id, or null when no row matches or the query throws
     * SQLException.
     */
    public Config Get(long id) {
        Cursor cursor = null;
        Config result = null;

        try {
            // A distinct query on the primary key yields at most one row, so only the first row is
            // read.
            cursor = db.query(true, DBOpenHelper.DB_CONFIGS_TABLE, CONFIG_COLS, "_id = " + String.valueOf(id), null, null, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new Config();
                result.id = cursor.getInt(0);
                result.name = cursor.getString(1);
                result.ipAddress = cursor.getString(2);
                result.port = cursor.getInt(3);
                result.enableEncryption = (cursor.getInt(4) == 1);
                result.encryptionKey = cursor.getString(5);
                result.autologin = (cursor.getInt(6) == 1);
                result.autologin_login = cursor.getString(7);
                result.autologin_password = cursor.getString(8);
                result.rememberSelectedObject = (cursor.getInt(9) == 1);
                result.rememberSelectedObjectId = cursor.getString(10);
                // Null or non-numeric date text makes Long.valueOf throw. In that case the date
                // falls back to 0 rather than losing the whole profile.
                try {
                    result.logoAgencyDate = Long.valueOf(cursor.getString(11));
                } catch (Exception e) {
                    e.printStackTrace();
                    result.logoAgencyDate = 0;
                }
                result.logoAgency = cursor.getString(12);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on every path, including after a caught SQLException.
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return result;
    }

    /**
     * Returns every stored profile sorted by name, ignoring case, so "alpha" comes before "Beta".
     * When the table is empty or the query fails, the result is an empty list, not null.
     */
    public ArrayList<Config> GetAll() {
        ArrayList<Config> cfgs = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = db.query(DBOpenHelper.DB_CONFIGS_TABLE, CONFIG_COLS, null, null, null, null, "name COLLATE NOCASE");

            int count = cursor.getCount();

            // The loop runs by row count rather than by the result of moveToNext. With zero rows,
            // moveToFirst returns false and the loop body never runs.
            cursor.moveToFirst();

            for (int j = 0; j < count; j++) {
                Config cfg = new Config();
                cfg.id = cursor.getInt(0);
                cfg.name = cursor.getString(1);
                cfg.ipAddress = cursor.getString(2);
                cfg.port = cursor.getInt(3);
                cfg.enableEncryption = (cursor.getInt(4) == 1);
                cfg.encryptionKey = cursor.getString(5);
                cfg.autologin = (cursor.getInt(6) == 1);
                cfg.autologin_login = cursor.getString(7);
                cfg.autologin_password = cursor.getString(8);
                cfg.rememberSelectedObject = (cursor.getInt(9) == 1);
                cfg.rememberSelectedObjectId = cursor.getString(10);
                // Uses the same fallback to 0 as Get when the stored date text does not parse.
                try {
                    cfg.logoAgencyDate = Long.valueOf(cursor.getString(11));
                } catch (Exception e) {
                    e.printStackTrace();
                    cfg.logoAgencyDate = 0;
                }
                cfg.logoAgency = cursor.getString(12);
                cfgs.add(cfg);

                cursor.moveToNext();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return cfgs;
    }
}
