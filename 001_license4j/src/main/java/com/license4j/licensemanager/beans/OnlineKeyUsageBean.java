/*
 * Holds one stored online-key usage record in the onlinekeyusage table: client id, key text, host
 * name, operating system, source address, extra info, lease and last-connect times, a deleted flag
 * and a recheck counter, linked to one license row. ORMLite builds instances through the no-arg
 * constructor and fills the annotated fields. Most setters report changes through a
 * PropertyChangeSupport; the ones for the license, the deleted flag and the recheck counter assign
 * without an event.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import org.apache.log4j.Logger;

@DatabaseTable(tableName = "onlinekeyusage")
public class OnlineKeyUsageBean implements Serializable {

    /**
     * Notifies listeners of setter changes; because firePropertyChange drops events whose old and
     * new values are equal, setting lastConnectTime to the value it already holds sends nothing.
     */
    private PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);

    private static Logger logger = Logger.getRootLogger();

    /**
     * Primary key defaulting to the creation time in milliseconds; rows loaded from the table
     * receive their stored id instead.
     */
    @DatabaseField(id = true)
    private long usageID = System.currentTimeMillis();

    @DatabaseField
    private long clientID;

    /**
     * Stored as a long-string column, so the key text is not held to the default width ORMLite
     * uses for plain String fields.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String key;

    @DatabaseField
    private String hostname;

    @DatabaseField
    private String os;

    @DatabaseField
    private long leaseTime;

    @DatabaseField
    private long lastConnectTime;

    /**
     * A flag column, indexed for lookups that filter on it; setDeleted changes only this field and
     * fires no event.
     */
    @DatabaseField(index = true)
    private boolean deleted;

    @DatabaseField
    private String fromIP;

    @DatabaseField
    private String additionalInfo;

    @DatabaseField
    private int threadReCheckCount;

    /**
     * Stored as the licenseID column; ORMLite loads the referenced license when this row is read,
     * and Jackson omits this back reference when writing JSON.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "licenseID", index = true)
    @JsonBackReference("OnlineKeyLicense")
    private LicenseBean license;

    public OnlineKeyUsageBean() {
    }

    public long getUsageID() {
        return usageID;
    }

    public void setUsageID(long usageID) {
        long oldUsageID = this.usageID;
        this.usageID = usageID;
        propertySupport.firePropertyChange("usageID", oldUsageID, usageID);
    }

    public long getClientID() {
        return clientID;
    }

    public void setClientID(long clientID) {
        long oldClientID = this.clientID;
        this.clientID = clientID;
        propertySupport.firePropertyChange("clientID", oldClientID, clientID);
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

    public long getLeaseTime() {
        return leaseTime;
    }

    public void setLeaseTime(long leaseTime) {
        long oldLeaseTime = this.leaseTime;
        this.leaseTime = leaseTime;
        propertySupport.firePropertyChange("leaseTime", oldLeaseTime, leaseTime);
    }

    public long getLastConnectTime() {
        return lastConnectTime;
    }

    public void setLastConnectTime(long lastConnectTime) {
        long oldLastConnectTime = this.lastConnectTime;
        this.lastConnectTime = lastConnectTime;
        propertySupport.firePropertyChange("lastConnectTime", oldLastConnectTime, lastConnectTime);
    }

    public LicenseBean getLicense() {
        return license;
    }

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

    public int getThreadReCheckCount() {
        return threadReCheckCount;
    }

    /**
     * Assigns without a property change event, as setDeleted and setLicense also do.
     */
    public void setThreadReCheckCount(int threadReCheckCount) {
        this.threadReCheckCount = threadReCheckCount;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        String oldAdditionalInfo = this.additionalInfo;
        this.additionalInfo = additionalInfo;
        propertySupport.firePropertyChange("additionalInfo", oldAdditionalInfo, additionalInfo);
    }

}
