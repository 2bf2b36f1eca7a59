/*
 * Maps one row of the ORMLite table license4jsettings, holding the database version and type under
 * an id that defaults to the creation time in milliseconds.
 */
package com.license4j.licensemanager.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import org.apache.log4j.Logger;

@DatabaseTable(tableName = "license4jsettings")
public class License4JSettingsBean implements Serializable {
    private PropertyChangeSupport propertySupport;
    private static Logger logger = Logger.getRootLogger();

    public License4JSettingsBean() {
        propertySupport = new PropertyChangeSupport(this);
    }

    /**
     * Each new bean takes System.currentTimeMillis() as its key, so beans created in the same
     * millisecond share one id unless it is set.
     */
    @DatabaseField(id = true)
    private long license4JSettingsID = System.currentTimeMillis();

    /**
     * Stays 0 until set.
     */
    @DatabaseField
    private int databaseVersion;

    @DatabaseField
    private String databaseType;

    public long getLicense4JSettingsID() {
        return license4JSettingsID;
    }

    public void setLicense4JSettingsID(long license4JSettingsID) {
        this.license4JSettingsID = license4JSettingsID;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    public void setDatabaseVersion(int databaseVersion) {
        this.databaseVersion = databaseVersion;
    }

    public String getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(String databaseType) {
        this.databaseType = databaseType;
    }
}
