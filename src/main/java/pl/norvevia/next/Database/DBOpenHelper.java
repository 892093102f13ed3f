/*
 * Creates and migrates the single Config table that DBHelper uses. Android calls onCreate for a
 * new database, which builds the full current schema, and calls onUpgrade when the stored version
 * is below DB_VERSION. Databases at version 2 or later gain the missing columns one version step
 * at a time. Version 1 databases are dropped and recreated.
 */
package pl.norvevia.next.Database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "ServiceConsoleDB";
    public static final String DB_CONFIGS_TABLE = "Config";

    /**
     * Raising this triggers onUpgrade. Each new version needs a case in alterTableConfig and a
     * matching column in DB_CREATE_CONFIG, so that new and upgraded databases end up with the same
     * columns.
     */
    public static final int DB_VERSION = 5;

    /**
     * Full current schema for new databases. Its columns must match the ones alterTableConfig3 to
     * alterTableConfig5 add to upgraded databases.
     */
    private static final String DB_CREATE_CONFIG = "CREATE TABLE " + DB_CONFIGS_TABLE +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT, " +
            "ip_address TEXT, " +
            "port INTEGER, " +
            "enable_encryption INTEGER, " +
            "encryption_key TEXT, " +
            "autologin INTEGER DEFAULT 0, " +
            "autologin_login TEXT, " +
            "autologin_password TEXT, " +
            "remember_selected_object INTEGER DEFAULT 0, " +
            "remember_selected_object_id TEXT, " +
            "logoAgencyDate TEXT DEFAULT '0', " +
            "logoAgency TEXT" +
            ");";

    DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private void createConfig(SQLiteDatabase db) throws SQLException {
        db.execSQL(DB_CREATE_CONFIG);
    }

    private void deleteConfig(SQLiteDatabase db) throws SQLException {
        db.execSQL("DROP TABLE IF EXISTS " + DB_CONFIGS_TABLE);
    }

    /**
     * Version 3 step: adds the three autologin columns. Existing rows get 0 for autologin and null
     * for the two text columns.
     */
    private void alterTableConfig3(SQLiteDatabase db) throws SQLException {
        String DB_ALTER_CONFIG3_1 =
                "ALTER TABLE " + DB_CONFIGS_TABLE + " " +
                "ADD COLUMN autologin INTEGER DEFAULT 0;";
        String DB_ALTER_CONFIG3_2 =
                "ALTER TABLE " + DB_CONFIGS_TABLE + " " +
                "ADD COLUMN autologin_login TEXT;";
        String DB_ALTER_CONFIG3_3 =
                "ALTER TABLE " + DB_CONFIGS_TABLE + " " +
                "ADD COLUMN autologin_password TEXT;";

        db.execSQL(DB_ALTER_CONFIG3_1);
        db.execSQL(DB_ALTER_CONFIG3_2);
        db.execSQL(DB_ALTER_CONFIG3_3);
    }

    /**
     * Version 4 step: existing rows get 0 for remember_selected_object and null for its id.
     */
    private void alterTableConfig4(SQLiteDatabase db) throws SQLException {
        String DB_ALTER_CONFIG4_1 =
                "ALTER TABLE " + DB_CONFIGS_TABLE + " " +
                "ADD COLUMN remember_selected_object INTEGER DEFAULT 0;";
        String DB_ALTER_CONFIG4_2 =
                "ALTER TABLE " + DB_CONFIGS_TABLE + " " +
                "ADD COLUMN remember_selected_object_id TEXT;";

        db.execSQL(DB_ALTER_CONFIG4_1);
        db.execSQL(DB_ALTER_CONFIG4_2);
    }

    /**
     * Version 5 step: existing rows get the date text '0', which DBHelper parses to 0, and null
     * for logoAgency.
     */
    private void alterTableConfig5(SQLiteDatabase db) throws SQLException {
        String DB_ALTER_CONFIG5_1 =
                "ALTER TABLE " + DB_CONFIGS_TABLE + " " +
                "ADD COLUMN logoAgencyDate TEXT DEFAULT '0';";
        String DB_ALTER_CONFIG5_2 =
                "ALTER TABLE " + DB_CONFIGS_TABLE + " " +
                "ADD COLUMN logoAgency TEXT;";

        db.execSQL(DB_ALTER_CONFIG5_1);
        db.execSQL(DB_ALTER_CONFIG5_2);
    }

    /**
     * Runs each step from oldVersion + 1 up to DB_VERSION, in order. For example, oldVersion 3
     * runs case 4 and then case 5, so every missing column is added exactly once.
     */
    private void alterTableConfig(int oldVersion, SQLiteDatabase db) throws SQLException {
        for(int v = oldVersion + 1; v <=DB_VERSION; v++) {
            switch(v){
                case 3:
                    alterTableConfig3(db);
                    break;
                case 4:
                    alterTableConfig4(db);
                    break;
                case 5:
                    alterTableConfig5(db);
                    break;
            }
        }
    }

    /**
     * Builds the current schema directly, so a new database never runs the alter steps.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            createConfig(db);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Databases at version 1 lose their saved profiles, because the table is dropped and rebuilt
     * with the current schema. Later versions keep their rows and only gain columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion > 1) {
            alterTableConfig(oldVersion, db);
        } else {
            deleteConfig(db);

            onCreate(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
    }
}
