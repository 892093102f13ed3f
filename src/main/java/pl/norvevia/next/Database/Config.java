/*
 * Holds one saved connection profile as plain public fields, one field per column of the Config
 * table that DBHelper reads and writes.
 */
package pl.norvevia.next.Database;

public class Config {
    public int id;
    public String name;
    public String ipAddress;
    public int port;
    public boolean enableEncryption;
    public String encryptionKey;
    public boolean autologin;
    public String autologin_login;
    public String autologin_password;
    public boolean rememberSelectedObject;
    public  String rememberSelectedObjectId;
    public long logoAgencyDate;
    public String logoAgency;

    public Config() {
        Clear();
    }

    /**
     * Resets every field to a blank default. An id of -1 marks a profile that is not stored yet,
     * and DBHelper.InserUpdate inserts such a profile instead of updating it.
     */
    public void Clear() {
        id = -1;
        name = "";
        ipAddress = "";
        port = 0;
        enableEncryption = false;
        encryptionKey = "";
        autologin = false;
        autologin_login = "";
        autologin_password = "";
        rememberSelectedObject = false;
        rememberSelectedObjectId = "";
        logoAgencyDate = 0;
        logoAgency = "";
    }
}
