/*
 * Records one activation of a license on a machine as a row in table activations. The row holds
 * the host name, hardware ID, a numeric source code, OS text, origin text, the full activation
 * string, a deactivated flag, and activation and deactivation timestamps. ORMLite persists the
 * annotated fields and resolves the owning LicenseBean through the indexed licenseID column.
 * Setters fire through the propertySupport inherited from BaseBean, so listeners added with
 * addPropertyChangeListener get each change as an old/new pair; setLicense stores its value
 * without an event.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "activations")
public class ActivationBean extends BaseBean {

	@DatabaseField(id = true)
	private long activationID = System.currentTimeMillis();

	@DatabaseField
	private String hostname;

	@DatabaseField
	private String hardwareID;

	@DatabaseField
	private int activationSource;

	@DatabaseField
	private String activationOS;

	@DatabaseField
	private String activationFrom;

	/**
	 * Stored as LONG_STRING so the whole activation string goes into a long text column.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String activationString;
	
	@DatabaseField
	private boolean deactivated;

	@DatabaseField
	private long activationDateTime;

	@DatabaseField
	private long deactivationDateTime;
	
	/**
	 * foreignAutoRefresh loads the license when the activation row is read. The JSON back
	 * reference named ActivationLicense is left out on output, and on input Jackson fills it in
	 * from the license's managed side.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "licenseID", index = true)
	@JsonBackReference(value = "ActivationLicense")
	private LicenseBean license;

	
	public long getActivationID() {
		return activationID;
	}

	public void setActivationID(long activationID) {
		long oldValue = this.activationID;
		this.activationID = activationID;
		propertySupport.firePropertyChange("activationID", oldValue, this.activationID);
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		String oldValue = this.hostname;
		this.hostname = hostname;
		propertySupport.firePropertyChange("hostname", oldValue, this.hostname);
	}

	public String getHardwareID() {
		return hardwareID;
	}

	public void setHardwareID(String hardwareID) {
		String oldValue = this.hardwareID;
		this.hardwareID = hardwareID;
		propertySupport.firePropertyChange("hardwareID", oldValue, this.hardwareID);
	}

	public int getActivationSource() {
		return activationSource;
	}

	public void setActivationSource(int activationSource) {
		int oldValue = this.activationSource;
		this.activationSource = activationSource;
		propertySupport.firePropertyChange("activationSource", oldValue, this.activationSource);
	}

	public String getActivationOS() {
		return activationOS;
	}

	public void setActivationOS(String activationOS) {
		String oldValue = this.activationOS;
		this.activationOS = activationOS;
		propertySupport.firePropertyChange("activationOS", oldValue, this.activationOS);
	}

	public String getActivationFrom() {
		return activationFrom;
	}

	public void setActivationFrom(String activationFrom) {
		String oldValue = this.activationFrom;
		this.activationFrom = activationFrom;
		propertySupport.firePropertyChange("activationFrom", oldValue, this.activationFrom);
	}

	public LicenseBean getLicense() {
		return license;
	}

	public void setLicense(LicenseBean license) {
		this.license = license;
	}

	public String getActivationString() {
		return activationString;
	}

	public void setActivationString(String activationString) {
		String oldValue = this.activationString;
		this.activationString = activationString;
		propertySupport.firePropertyChange("activationString", oldValue, this.activationString);
	}

	public boolean isDeactivated() {
		return deactivated;
	}

	/**
	 * Fires only when the flag actually changes. Calling setDeactivated(true) on a bean that is
	 * already deactivated sends no event, because PropertyChangeSupport drops events whose old and
	 * new values are equal.
	 */
	public void setDeactivated(boolean deactivated) {
		boolean oldValue = this.deactivated;
		this.deactivated = deactivated;
		propertySupport.firePropertyChange("deactivated", oldValue, this.deactivated);
	}

	public long getDeactivationDateTime() {
		return deactivationDateTime;
	}

	public void setDeactivationDateTime(long deactivationDateTime) {
		long oldValue = this.deactivationDateTime;
		this.deactivationDateTime = deactivationDateTime;
		propertySupport.firePropertyChange("deactivationDateTime", oldValue, this.deactivationDateTime);
	}

	public long getActivationDateTime() {
		return activationDateTime;
	}

	public void setActivationDateTime(long activationDateTime) {
		long oldValue = this.activationDateTime;
		this.activationDateTime = activationDateTime;
		propertySupport.firePropertyChange("activationDateTime", oldValue, this.activationDateTime);
	}
	
	/**
	 * Returns the host name, so any display that relies on toString shows the host, or null before
	 * setHostname has run.
	 */
	@Override
	public String toString(){
		return hostname;
	}
	

}
