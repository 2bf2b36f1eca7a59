/*
 * Holds one stored usage record of a modification key in the modificationkeyusages table: the key
 * text, client host name, operating system, source address and a numeric usage time, linked to one
 * license row and one modification key row. ORMLite builds instances through the no-arg
 * constructor and then fills the annotated fields. Every setter except the two for the linked rows
 * reports its change through a PropertyChangeSupport bound to this bean.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import org.apache.log4j.Logger;

@DatabaseTable(tableName = "modificationkeyusages")
public class ModificationKeyUsageBean implements Serializable {

    /**
     * Reports the setters' changes; firePropertyChange skips events whose old and new values are
     * equal, so setting usageTime from 5 to 5 notifies nobody, while 5 to 6 does.
     */
    private PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);

    private static Logger logger = Logger.getRootLogger();

    /**
     * Primary key, defaulting to the creation time in milliseconds; a row read from the table gets
     * its stored id in place of this default.
     */
    @DatabaseField(id = true)
    private long usageID = System.currentTimeMillis();

    @DatabaseField
    private String key;

    @DatabaseField
    private String hostname;

    @DatabaseField
    private String os;

    @DatabaseField
    private long usageTime;

    @DatabaseField
    private String fromIP;

    /**
     * Stored as the licenseID column holding the linked row's id; foreignAutoRefresh makes ORMLite
     * load that license when this row is read, and Jackson leaves this back reference out of JSON
     * output.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "licenseID", index = true)
    @JsonBackReference("ModificationKeyUsageLicense")
    private LicenseBean license;

    /**
     * Same pattern for the modificationID column, linking the usage to its modification key row.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "modificationID", index = true)
    @JsonBackReference("ModificationKeyUsageModificationKey")
    private ModificationKeyBean modificationKey;

    public ModificationKeyUsageBean() {
    }

    public long getUsageID() {
        return usageID;
    }

    public void setUsageID(long usageID) {
        long oldUsageID = this.usageID;
        this.usageID = usageID;
        propertySupport.firePropertyChange("usageID", oldUsageID, usageID);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        String oldKey = this.key;
        this.key = key;
        propertySupport.firePropertyChange("key", oldKey, key);
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        String oldHostname = this.hostname;
        this.hostname = hostname;
        propertySupport.firePropertyChange("hostname", oldHostname, hostname);
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        String oldOs = this.os;
        this.os = os;
        propertySupport.firePropertyChange("os", oldOs, os);
    }

    public LicenseBean getLicense() {
        return license;
    }

    /**
     * Assigns without firing a property change, unlike the plain-value setters.
     */
    public void setLicense(LicenseBean license) {
        this.license = license;
    }

    public String getFromIP() {
        return fromIP;
    }

    public void setFromIP(String fromIP) {
        String oldFromIP = this.fromIP;
        this.fromIP = fromIP;
        propertySupport.firePropertyChange("fromIP", oldFromIP, fromIP);
    }

    public long getUsageTime() {
        return usageTime;
    }

    public void setUsageTime(long usageTime) {
        long oldUsageTime = this.usageTime;
        this.usageTime = usageTime;
        propertySupport.firePropertyChange("usageTime", oldUsageTime, usageTime);
    }

    public ModificationKeyBean getModificationKey() {
        return modificationKey;
    }

    public void setModificationKey(ModificationKeyBean modificationKey) {
        this.modificationKey = modificationKey;
    }

}
