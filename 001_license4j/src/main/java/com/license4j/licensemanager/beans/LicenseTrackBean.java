/*
 * Persists one key/value pair tied to a license, with a lastUpdate number, in the licensetrack
 * table. Its setters only assign fields and fire no change events.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "licensetrack")
public class LicenseTrackBean extends BaseBean {

    /**
     * Primary key, defaulting to the epoch milliseconds at construction.
     */
    @DatabaseField(id = true)
    private long tID = System.currentTimeMillis();

    @DatabaseField
    private String key;

    @DatabaseField
    private String value;

    @DatabaseField
    private long lastUpdate;

    /**
     * The license is stored by id in the indexed licenseID column and re-read on load. Jackson
     * omits it as the back side of the LicenseTrackLicense pair.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName="licenseID", index = true)
    @JsonBackReference("LicenseTrackLicense")
    private LicenseBean license;


    public long gettID() {
        return tID;
    }

    public void settID(long tID) {
        this.tID = tID;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LicenseBean getLicense() {
        return license;
    }

    public void setLicense(LicenseBean license) {
        this.license = license;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

}
