/*
 * Records one log entry in the logs table. An entry holds an action number, an origin string, the
 * type and id of the object acted on, a description, details of the client machine and a link to a
 * user. Every setter stores the value and then fires a property change named after its field.
 * Listeners therefore always receive the old and new values for each column.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The three action constants are named in JsonIgnoreProperties, so JSON reading and writing skip
 * those names.
 */
@DatabaseTable(tableName = "logs")
@JsonIgnoreProperties({"ACTION_CREATE", "ACTION_UPDATE", "ACTION_DELETE"})
public class LogBean extends BaseBean {

    public static final int ACTION_CREATE = 1;
    public static final int ACTION_UPDATE = 2;
    public static final int ACTION_DELETE = 3;

    // Primary key, set to the epoch milliseconds when the object is built; setLogID or a loaded
    // row overrides it.
    @DatabaseField(id = true)
    private long logID = System.currentTimeMillis();

    @DatabaseField
    private int actionID;

    @DatabaseField
    private String actionFrom;

    @DatabaseField
    private int actionObjectType;

    @DatabaseField
    private long actionObjectID;

    // Width gives ORMLite a 1024-character column for the description instead of its default
    // string width.
    @DatabaseField(width = 1024)
    private String description;

    @DatabaseField
    private String clientVersion;

    @DatabaseField
    private String clientHardwareID;

    @DatabaseField
    private String clientHostname;

    @DatabaseField
    private String clientOS;

    // Only the user's id goes into the userID column; ORMLite refreshes the UserBean on load. This
    // column carries no index. Jackson drops the field as the back side of the LogUser reference
    // pair.
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName="userID")
    @JsonBackReference("LogUser")
    private UserBean user;


    public long getLogID() {
        return logID;
    }

    public void setLogID(long logID) {
        long oldLogID = this.logID;
        this.logID = logID;
        propertySupport.firePropertyChange("logID", oldLogID, this.logID);
    }

    public int getActionID() {
        return actionID;
    }

    public void setActionID(int actionID) {
        int oldActionID = this.actionID;
        this.actionID = actionID;
        propertySupport.firePropertyChange("actionID", oldActionID, this.actionID);
    }

    public String getActionFrom() {
        return actionFrom;
    }

    public void setActionFrom(String actionFrom) {

        String oldActionFrom = this.actionFrom;
        this.actionFrom = actionFrom;
        propertySupport.firePropertyChange("actionFrom", oldActionFrom, this.actionFrom);
    }

    public int getActionObjectType() {
        return actionObjectType;
    }

    public void setActionObjectType(int actionObjectType) {
        int oldActionObjectType = this.actionObjectType;
        this.actionObjectType = actionObjectType;
        propertySupport.firePropertyChange("actionObjectType", oldActionObjectType, this.actionObjectType);
    }

    public long getActionObjectID() {
        return actionObjectID;
    }

    public void setActionObjectID(long actionObjectID) {

        long oldActionObjectID = this.actionObjectID;
        this.actionObjectID = actionObjectID;
        propertySupport.firePropertyChange("actionObjectID", oldActionObjectID, this.actionObjectID);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String oldDescription = this.description;
        this.description = description;
        propertySupport.firePropertyChange("description", oldDescription, this.description);
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        UserBean oldUser = this.user;
        this.user = user;
        propertySupport.firePropertyChange("user", oldUser, this.user);
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        String oldVersion = this.clientVersion;
        this.clientVersion = clientVersion;
        propertySupport.firePropertyChange("clientVersion", oldVersion, this.clientVersion);
    }

    public String getClientHardwareID() {
        return clientHardwareID;
    }

    public void setClientHardwareID(String clientHardwareID) {
        String oldHardwareID = this.clientHardwareID;
        this.clientHardwareID = clientHardwareID;
        propertySupport.firePropertyChange("clientHardwareID", oldHardwareID, this.clientHardwareID);
    }

    public String getClientHostname() {
        return clientHostname;
    }

    public void setClientHostname(String clientHostname) {

        String oldClientHostname = this.clientHostname;
        this.clientHostname = clientHostname;
        propertySupport.firePropertyChange("clientHostname", oldClientHostname, this.clientHostname);
    }

    public String getClientOS() {
        return clientOS;
    }

    public void setClientOS(String clientOS) {
        String oldClientOS = this.clientOS;
        this.clientOS = clientOS;
        propertySupport.firePropertyChange("clientOS", oldClientOS, this.clientOS);
    }

    @Override
    public String toString() {
        // Shows the entry by its numeric id, e.g. a logID of 42 prints as "42".
        return String.valueOf(logID);
    }

}
