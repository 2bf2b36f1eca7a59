/*
 * Holds one row of notification switches that ORMLite stores in the algasnotificationsettings
 * table, keyed by a long id. Most columns are boolean flags. Each of twelve operations has a
 * successful flag and a failed flag, both sets are repeated under a user prefix, and eight more
 * flags cover validity and maintenance expiry, before and after. Two text fields hold day counts.
 * Every setter reads the old value, stores the new one, then reports the change through one shared
 * PropertyChangeSupport, which skips the event when nothing changed. No method reads one field to
 * decide another, so the flags can be set in any order.
 */
package com.license4j.licensemanager.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * ORMLite uses this table name to create and query the table, so changing it points the class at a
 * different table and leaves existing rows behind. Serializable covers the persisted fields and
 * the change-support object, which is itself serializable; the static logger is not part of the
 * serialized state.
 */
@DatabaseTable(tableName = "algasnotificationsettings")
public class ALGASNotificationSettingsBean implements Serializable {

	final private PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);

	final private static Logger logger = Logger.getRootLogger();

	/**
	 * Primary key column (id = true): ORMLite finds, updates and deletes the row by this value. It
	 * starts as the construction time in milliseconds. When a row is read back, ORMLite builds the
	 * bean with the no-arg constructor and then writes the stored key into this field, so the
	 * construction-time value only survives on beans never loaded.
	 */
	@DatabaseField(id = true)
	private long algasID = System.currentTimeMillis();

	/**
	 * As a primitive boolean this starts false, so a new bean has every switch off until a setter
	 * or a database load turns it on. With no columnName given, ORMLite names each column after
	 * its field, so renaming any field here also renames the column it maps to.
	 */
	@DatabaseField
	private boolean successfulAutoLicenseGeneration;

	@DatabaseField
	private boolean successfulAutoModificationKeyGeneration;

	@DatabaseField
	private boolean successfulAutoLicenseActivation;

	@DatabaseField
	private boolean successfulManualLicenseActivation;

	@DatabaseField
	private boolean successfulAutoLicenseReActivation;

	@DatabaseField
	private boolean successfulManualLicenseReActivation;

	@DatabaseField
	private boolean successfulAutoLicenseDeactivation;

	@DatabaseField
	private boolean successfulManualLicenseDeactivation;

	@DatabaseField
	private boolean successfulAutoLicenseModification;

	@DatabaseField
	private boolean successfulManualLicenseModification;

	@DatabaseField
	private boolean successfulOnlineKeyValidation;

	@DatabaseField
	private boolean successfulLicenseAvailabilityCheck;

	/**
	 * The failed flags mirror the successful ones name for name. For one operation, the success
	 * and failure switches are independent: both, either or neither may be true, and no code here
	 * keeps them exclusive.
	 */
	@DatabaseField
	private boolean failedAutoLicenseGeneration;

	@DatabaseField
	private boolean failedAutoModificationKeyGeneration;

	@DatabaseField
	private boolean failedAutoLicenseActivation;

	@DatabaseField
	private boolean failedManualLicenseActivation;

	@DatabaseField
	private boolean failedAutoLicenseReActivation;

	@DatabaseField
	private boolean failedManualLicenseReActivation;

	@DatabaseField
	private boolean failedAutoLicenseDeactivation;

	@DatabaseField
	private boolean failedManualLicenseDeactivation;

	@DatabaseField
	private boolean failedAutoLicenseModification;

	@DatabaseField
	private boolean failedManualLicenseModification;

	@DatabaseField
	private boolean failedOnlineKeyValidation;

	@DatabaseField
	private boolean failedLicenseAvailabilityCheck;

	/**
	 * This group repeats the twelve successful names with a lowercase user prefix. The accessors
	 * capitalise only the first letter, as in isUsersuccessfulAutoLicenseGeneration, which is the
	 * form JavaBeans introspection expects for a field spelled this way.
	 */
	@DatabaseField
	private boolean usersuccessfulAutoLicenseGeneration;

	@DatabaseField
	private boolean usersuccessfulAutoModificationKeyGeneration;

	@DatabaseField
	private boolean usersuccessfulAutoLicenseActivation;

	@DatabaseField
	private boolean usersuccessfulManualLicenseActivation;

	@DatabaseField
	private boolean usersuccessfulAutoLicenseReActivation;

	@DatabaseField
	private boolean usersuccessfulManualLicenseReActivation;

	@DatabaseField
	private boolean usersuccessfulAutoLicenseDeactivation;

	@DatabaseField
	private boolean usersuccessfulManualLicenseDeactivation;

	@DatabaseField
	private boolean usersuccessfulAutoLicenseModification;

	@DatabaseField
	private boolean usersuccessfulManualLicenseModification;

	@DatabaseField
	private boolean usersuccessfulOnlineKeyValidation;

	@DatabaseField
	private boolean usersuccessfulLicenseAvailabilityCheck;

	/**
	 * The userfailed group mirrors the failed group one for one, under the same lowercase prefix
	 * rule as the usersuccessful group above.
	 */
	@DatabaseField
	private boolean userfailedAutoLicenseGeneration;

	@DatabaseField
	private boolean userfailedAutoModificationKeyGeneration;

	@DatabaseField
	private boolean userfailedAutoLicenseActivation;

	@DatabaseField
	private boolean userfailedManualLicenseActivation;

	@DatabaseField
	private boolean userfailedAutoLicenseReActivation;

	@DatabaseField
	private boolean userfailedManualLicenseReActivation;

	@DatabaseField
	private boolean userfailedAutoLicenseDeactivation;

	@DatabaseField
	private boolean userfailedManualLicenseDeactivation;

	@DatabaseField
	private boolean userfailedAutoLicenseModification;

	@DatabaseField
	private boolean userfailedManualLicenseModification;

	@DatabaseField
	private boolean userfailedOnlineKeyValidation;

	@DatabaseField
	private boolean userfailedLicenseAvailabilityCheck;

	/**
	 * These four flags cross two dates, validity and maintenance, with two timings, before and
	 * after expiration. The spelling Maintanence appears in the field, the column, the accessor
	 * and the event name, so all four must change together or lookups by name stop matching.
	 */
	@DatabaseField
	private boolean expireBeforeLicenseValidityExpiration;

	@DatabaseField
	private boolean expireBeforeLicenseMaintanenceExpiration;

	@DatabaseField
	private boolean expireAfterLicenseValidityExpiration;

	@DatabaseField
	private boolean expireAfterLicenseMaintanenceExpiration;

	/**
	 * The user-prefixed copies of the four expiry flags. They are stored and changed separately
	 * from the unprefixed ones.
	 */
	@DatabaseField
	private boolean userexpireBeforeLicenseValidityExpiration;

	@DatabaseField
	private boolean userexpireBeforeLicenseMaintanenceExpiration;

	@DatabaseField
	private boolean userexpireAfterLicenseValidityExpiration;

	@DatabaseField
	private boolean userexpireAfterLicenseMaintanenceExpiration;

	/**
	 * Stored as text rather than a number. This class never parses it, so any string, including an
	 * empty string or null, is saved and returned as given. Turning it into a day count, and
	 * handling text that is not a number, is left to whatever code reads it.
	 */
	@DatabaseField
	private String daysBeforeLicenseValidityExpiration;

	/**
	 * Maintenance counterpart of the validity day count. It starts null, because no initializer is
	 * given, until a setter or a load fills it.
	 */
	@DatabaseField
	private String daysBeforeLicenseMaintanenceExpiration;

	/**
	 * For a bean that has not been saved or loaded, this still returns the value taken from the
	 * clock at construction.
	 */
	public long getAlgasID() {
		return algasID;
	}

	/**
	 * ORMLite locates rows by this field. After the key of a loaded bean changes, a later update
	 * or delete by id acts on the row with the new key, not on the row the bean came from.
	 */
	public void setAlgasID(long algasID) {
		long oldValue = this.algasID;
		this.algasID = algasID;
		// PropertyChangeSupport has no long overload, so both values are boxed to Long and
		// compared with equals. Setting 42 when the id is already 42 fires nothing. Changing 42 to
		// 43 fires one event with old 42 and new 43.
		propertySupport.firePropertyChange("algasID", oldValue, this.algasID);
	}

	public boolean isSuccessfulAutoLicenseGeneration() {
		return successfulAutoLicenseGeneration;
	}

	/**
	 * Trace: with the field false, a call with true captures false, stores true, and the boolean
	 * overload fires because false differs from true. A second call with true compares true with
	 * true and fires nothing, so listeners see only real transitions.
	 */
	public void setSuccessfulAutoLicenseGeneration(boolean successfulAutoLicenseGeneration) {
		// The old value must be read before the assignment below. Read afterwards, old and new
		// would always be equal and no event would ever fire.
		boolean oldValue = this.successfulAutoLicenseGeneration;
		this.successfulAutoLicenseGeneration = successfulAutoLicenseGeneration;
		// The property name is a hand-written string. Listeners registered for a named property
		// are matched against this text, not against the field, so it must equal the field name
		// exactly.
		propertySupport.firePropertyChange("successfulAutoLicenseGeneration", oldValue, this.successfulAutoLicenseGeneration);
	}

	public boolean isSuccessfulAutoModificationKeyGeneration() {
		return successfulAutoModificationKeyGeneration;
	}

	/**
	 * This setter and setSuccessfulAutoLicenseGeneration are independent: calling one never
	 * changes the other's field or fires the other's event.
	 */
	public void setSuccessfulAutoModificationKeyGeneration(boolean successfulAutoModificationKeyGeneration) {
		boolean oldValue = this.successfulAutoModificationKeyGeneration;
		this.successfulAutoModificationKeyGeneration = successfulAutoModificationKeyGeneration;
		propertySupport.firePropertyChange("successfulAutoModificationKeyGeneration", oldValue, this.successfulAutoModificationKeyGeneration);
	}

	public boolean isSuccessfulAutoLicenseActivation() {
		return successfulAutoLicenseActivation;
	}

	public void setSuccessfulAutoLicenseActivation(boolean successfulAutoLicenseActivation) {
		boolean oldValue = this.successfulAutoLicenseActivation;
		this.successfulAutoLicenseActivation = successfulAutoLicenseActivation;
		propertySupport.firePropertyChange("successfulAutoLicenseActivation", oldValue, this.successfulAutoLicenseActivation);
	}

	public boolean isSuccessfulManualLicenseActivation() {
		return successfulManualLicenseActivation;
	}

	/**
	 * The Manual variant is a separate column from the Auto variant above. Turning on one leaves
	 * the other at whatever value it had.
	 */
	public void setSuccessfulManualLicenseActivation(boolean successfulManualLicenseActivation) {
		boolean oldValue = this.successfulManualLicenseActivation;
		this.successfulManualLicenseActivation = successfulManualLicenseActivation;
		propertySupport.firePropertyChange("successfulManualLicenseActivation", oldValue, this.successfulManualLicenseActivation);
	}

	public boolean isSuccessfulAutoLicenseReActivation() {
		return successfulAutoLicenseReActivation;
	}

	/**
	 * Re-activation is spelled with a capital A in ReActivation. The event name keeps that
	 * capital, so a listener registered under "successfulAutoLicenseReactivation" would never be
	 * called.
	 */
	public void setSuccessfulAutoLicenseReActivation(boolean successfulAutoLicenseReActivation) {
		boolean oldValue = this.successfulAutoLicenseReActivation;
		this.successfulAutoLicenseReActivation = successfulAutoLicenseReActivation;
		propertySupport.firePropertyChange("successfulAutoLicenseReActivation", oldValue, this.successfulAutoLicenseReActivation);
	}

	public boolean isSuccessfulManualLicenseReActivation() {
		return successfulManualLicenseReActivation;
	}

	public void setSuccessfulManualLicenseReActivation(boolean successfulManualLicenseReActivation) {
		boolean oldValue = this.successfulManualLicenseReActivation;
		this.successfulManualLicenseReActivation = successfulManualLicenseReActivation;
		propertySupport.firePropertyChange("successfulManualLicenseReActivation", oldValue, this.successfulManualLicenseReActivation);
	}

	public boolean isSuccessfulAutoLicenseDeactivation() {
		return successfulAutoLicenseDeactivation;
	}

	/**
	 * Deactivation, by contrast, uses a lowercase a. The pair of naming styles must be copied
	 * exactly when adding similar flags or matching event names.
	 */
	public void setSuccessfulAutoLicenseDeactivation(boolean successfulAutoLicenseDeactivation) {
		boolean oldValue = this.successfulAutoLicenseDeactivation;
		this.successfulAutoLicenseDeactivation = successfulAutoLicenseDeactivation;
		propertySupport.firePropertyChange("successfulAutoLicenseDeactivation", oldValue, this.successfulAutoLicenseDeactivation);
	}

	public boolean isSuccessfulManualLicenseDeactivation() {
		return successfulManualLicenseDeactivation;
	}

	public void setSuccessfulManualLicenseDeactivation(boolean successfulManualLicenseDeactivation) {
		boolean oldValue = this.successfulManualLicenseDeactivation;
		this.successfulManualLicenseDeactivation = successfulManualLicenseDeactivation;
		propertySupport.firePropertyChange("successfulManualLicenseDeactivation", oldValue, this.successfulManualLicenseDeactivation);
	}

	public boolean isSuccessfulAutoLicenseModification() {
		return successfulAutoLicenseModification;
	}

	public void setSuccessfulAutoLicenseModification(boolean successfulAutoLicenseModification) {
		boolean oldValue = this.successfulAutoLicenseModification;
		this.successfulAutoLicenseModification = successfulAutoLicenseModification;
		propertySupport.firePropertyChange("successfulAutoLicenseModification", oldValue, this.successfulAutoLicenseModification);
	}

	public boolean isSuccessfulManualLicenseModification() {
		return successfulManualLicenseModification;
	}

	public void setSuccessfulManualLicenseModification(boolean successfulManualLicenseModification) {
		boolean oldValue = this.successfulManualLicenseModification;
		this.successfulManualLicenseModification = successfulManualLicenseModification;
		propertySupport.firePropertyChange("successfulManualLicenseModification", oldValue, this.successfulManualLicenseModification);
	}

	public boolean isSuccessfulOnlineKeyValidation() {
		return successfulOnlineKeyValidation;
	}

	/**
	 * Like every setter here, this only records the switch and fires an event; nothing in this
	 * class performs or schedules a key validation.
	 */
	public void setSuccessfulOnlineKeyValidation(boolean successfulOnlineKeyValidation) {
		boolean oldValue = this.successfulOnlineKeyValidation;
		this.successfulOnlineKeyValidation = successfulOnlineKeyValidation;
		propertySupport.firePropertyChange("successfulOnlineKeyValidation", oldValue, this.successfulOnlineKeyValidation);
	}

	public boolean isSuccessfulLicenseAvailabilityCheck() {
		return successfulLicenseAvailabilityCheck;
	}

	/**
	 * The last of the successful group. The matching failure switch is
	 * setFailedLicenseAvailabilityCheck further down.
	 */
	public void setSuccessfulLicenseAvailabilityCheck(boolean successfulLicenseAvailabilityCheck) {
		boolean oldValue = this.successfulLicenseAvailabilityCheck;
		this.successfulLicenseAvailabilityCheck = successfulLicenseAvailabilityCheck;
		propertySupport.firePropertyChange("successfulLicenseAvailabilityCheck", oldValue, this.successfulLicenseAvailabilityCheck);
	}

	public boolean isFailedAutoLicenseGeneration() {
		return failedAutoLicenseGeneration;
	}

	/**
	 * Setting this true while isSuccessfulAutoLicenseGeneration is also true is accepted. The two
	 * flags are stored in separate columns and each fires only its own event.
	 */
	public void setFailedAutoLicenseGeneration(boolean failedAutoLicenseGeneration) {
		boolean oldValue = this.failedAutoLicenseGeneration;
		this.failedAutoLicenseGeneration = failedAutoLicenseGeneration;
		propertySupport.firePropertyChange("failedAutoLicenseGeneration", oldValue, this.failedAutoLicenseGeneration);
	}

	public boolean isFailedAutoModificationKeyGeneration() {
		return failedAutoModificationKeyGeneration;
	}

	/**
	 * The old value comes from this field alone, so the event reports the transition of the failed
	 * flag only, never the state of the matching successful flag.
	 */
	public void setFailedAutoModificationKeyGeneration(boolean failedAutoModificationKeyGeneration) {
		boolean oldValue = this.failedAutoModificationKeyGeneration;
		this.failedAutoModificationKeyGeneration = failedAutoModificationKeyGeneration;
		propertySupport.firePropertyChange("failedAutoModificationKeyGeneration", oldValue, this.failedAutoModificationKeyGeneration);
	}

	public boolean isFailedAutoLicenseActivation() {
		return failedAutoLicenseActivation;
	}

	public void setFailedAutoLicenseActivation(boolean failedAutoLicenseActivation) {
		boolean oldValue = this.failedAutoLicenseActivation;
		this.failedAutoLicenseActivation = failedAutoLicenseActivation;
		propertySupport.firePropertyChange("failedAutoLicenseActivation", oldValue, this.failedAutoLicenseActivation);
	}

	public boolean isFailedManualLicenseActivation() {
		return failedManualLicenseActivation;
	}

	public void setFailedManualLicenseActivation(boolean failedManualLicenseActivation) {
		boolean oldValue = this.failedManualLicenseActivation;
		this.failedManualLicenseActivation = failedManualLicenseActivation;
		propertySupport.firePropertyChange("failedManualLicenseActivation", oldValue, this.failedManualLicenseActivation);
	}

	public boolean isFailedAutoLicenseReActivation() {
		return failedAutoLicenseReActivation;
	}

	/**
	 * The event name carries the capital A of ReActivation, matching the field, the same as its
	 * successful counterpart.
	 */
	public void setFailedAutoLicenseReActivation(boolean failedAutoLicenseReActivation) {
		boolean oldValue = this.failedAutoLicenseReActivation;
		this.failedAutoLicenseReActivation = failedAutoLicenseReActivation;
		propertySupport.firePropertyChange("failedAutoLicenseReActivation", oldValue, this.failedAutoLicenseReActivation);
	}

	public boolean isFailedManualLicenseReActivation() {
		return failedManualLicenseReActivation;
	}

	public void setFailedManualLicenseReActivation(boolean failedManualLicenseReActivation) {
		boolean oldValue = this.failedManualLicenseReActivation;
		this.failedManualLicenseReActivation = failedManualLicenseReActivation;
		propertySupport.firePropertyChange("failedManualLicenseReActivation", oldValue, this.failedManualLicenseReActivation);
	}

	public boolean isFailedAutoLicenseDeactivation() {
		return failedAutoLicenseDeactivation;
	}

	public void setFailedAutoLicenseDeactivation(boolean failedAutoLicenseDeactivation) {
		boolean oldValue = this.failedAutoLicenseDeactivation;
		this.failedAutoLicenseDeactivation = failedAutoLicenseDeactivation;
		propertySupport.firePropertyChange("failedAutoLicenseDeactivation", oldValue, this.failedAutoLicenseDeactivation);
	}

	public boolean isFailedManualLicenseDeactivation() {
		return failedManualLicenseDeactivation;
	}

	public void setFailedManualLicenseDeactivation(boolean failedManualLicenseDeactivation) {
		boolean oldValue = this.failedManualLicenseDeactivation;
		this.failedManualLicenseDeactivation = failedManualLicenseDeactivation;
		propertySupport.firePropertyChange("failedManualLicenseDeactivation", oldValue, this.failedManualLicenseDeactivation);
	}

	public boolean isFailedAutoLicenseModification() {
		return failedAutoLicenseModification;
	}

	/**
	 * When ORMLite loads a row, it writes these fields directly by default rather than through the
	 * setters, so loading fires no change events. Only explicit setter calls after construction
	 * do.
	 */
	public void setFailedAutoLicenseModification(boolean failedAutoLicenseModification) {
		boolean oldValue = this.failedAutoLicenseModification;
		this.failedAutoLicenseModification = failedAutoLicenseModification;
		propertySupport.firePropertyChange("failedAutoLicenseModification", oldValue, this.failedAutoLicenseModification);
	}

	public boolean isFailedManualLicenseModification() {
		return failedManualLicenseModification;
	}

	public void setFailedManualLicenseModification(boolean failedManualLicenseModification) {
		boolean oldValue = this.failedManualLicenseModification;
		this.failedManualLicenseModification = failedManualLicenseModification;
		propertySupport.firePropertyChange("failedManualLicenseModification", oldValue, this.failedManualLicenseModification);
	}

	public boolean isFailedOnlineKeyValidation() {
		return failedOnlineKeyValidation;
	}

	/**
	 * Passing the value already held, for example false when the flag is false, leaves the field
	 * as it is and fires no event.
	 */
	public void setFailedOnlineKeyValidation(boolean failedOnlineKeyValidation) {
		boolean oldValue = this.failedOnlineKeyValidation;
		this.failedOnlineKeyValidation = failedOnlineKeyValidation;
		propertySupport.firePropertyChange("failedOnlineKeyValidation", oldValue, this.failedOnlineKeyValidation);
	}

	public boolean isFailedLicenseAvailabilityCheck() {
		return failedLicenseAvailabilityCheck;
	}

	/**
	 * Last flag of the failed group. The user-prefixed copy is
	 * setUserfailedLicenseAvailabilityCheck.
	 */
	public void setFailedLicenseAvailabilityCheck(boolean failedLicenseAvailabilityCheck) {
		boolean oldValue = this.failedLicenseAvailabilityCheck;
		this.failedLicenseAvailabilityCheck = failedLicenseAvailabilityCheck;
		propertySupport.firePropertyChange("failedLicenseAvailabilityCheck", oldValue, this.failedLicenseAvailabilityCheck);
	}

	public boolean isUsersuccessfulAutoLicenseGeneration() {
		return usersuccessfulAutoLicenseGeneration;
	}

	/**
	 * The event name starts with lowercase "usersuccessful". A listener registered under
	 * "userSuccessfulAutoLicenseGeneration" with a capital S would not be matched.
	 */
	public void setUsersuccessfulAutoLicenseGeneration(boolean usersuccessfulAutoLicenseGeneration) {
		boolean oldValue = this.usersuccessfulAutoLicenseGeneration;
		this.usersuccessfulAutoLicenseGeneration = usersuccessfulAutoLicenseGeneration;
		propertySupport.firePropertyChange("usersuccessfulAutoLicenseGeneration", oldValue, this.usersuccessfulAutoLicenseGeneration);
	}

	public boolean isUsersuccessfulAutoModificationKeyGeneration() {
		return usersuccessfulAutoModificationKeyGeneration;
	}

	public void setUsersuccessfulAutoModificationKeyGeneration(boolean usersuccessfulAutoModificationKeyGeneration) {
		boolean oldValue = this.usersuccessfulAutoModificationKeyGeneration;
		this.usersuccessfulAutoModificationKeyGeneration = usersuccessfulAutoModificationKeyGeneration;
		propertySupport.firePropertyChange("usersuccessfulAutoModificationKeyGeneration", oldValue, this.usersuccessfulAutoModificationKeyGeneration);
	}

	public boolean isUsersuccessfulAutoLicenseActivation() {
		return usersuccessfulAutoLicenseActivation;
	}

	/**
	 * This is a separate column from successfulAutoLicenseActivation. Changing one leaves the
	 * other and its listeners untouched.
	 */
	public void setUsersuccessfulAutoLicenseActivation(boolean usersuccessfulAutoLicenseActivation) {
		boolean oldValue = this.usersuccessfulAutoLicenseActivation;
		this.usersuccessfulAutoLicenseActivation = usersuccessfulAutoLicenseActivation;
		propertySupport.firePropertyChange("usersuccessfulAutoLicenseActivation", oldValue, this.usersuccessfulAutoLicenseActivation);
	}

	public boolean isUsersuccessfulManualLicenseActivation() {
		return usersuccessfulManualLicenseActivation;
	}

	public void setUsersuccessfulManualLicenseActivation(boolean usersuccessfulManualLicenseActivation) {
		boolean oldValue = this.usersuccessfulManualLicenseActivation;
		this.usersuccessfulManualLicenseActivation = usersuccessfulManualLicenseActivation;
		propertySupport.firePropertyChange("usersuccessfulManualLicenseActivation", oldValue, this.usersuccessfulManualLicenseActivation);
	}

	public boolean isUsersuccessfulAutoLicenseReActivation() {
		return usersuccessfulAutoLicenseReActivation;
	}

	public void setUsersuccessfulAutoLicenseReActivation(boolean usersuccessfulAutoLicenseReActivation) {
		boolean oldValue = this.usersuccessfulAutoLicenseReActivation;
		this.usersuccessfulAutoLicenseReActivation = usersuccessfulAutoLicenseReActivation;
		propertySupport.firePropertyChange("usersuccessfulAutoLicenseReActivation", oldValue, this.usersuccessfulAutoLicenseReActivation);
	}

	public boolean isUsersuccessfulManualLicenseReActivation() {
		return usersuccessfulManualLicenseReActivation;
	}

	/**
	 * Trace: with the field true, a call with false captures true, stores false, and fires one
	 * event whose old value is true and new value is false.
	 */
	public void setUsersuccessfulManualLicenseReActivation(boolean usersuccessfulManualLicenseReActivation) {
		boolean oldValue = this.usersuccessfulManualLicenseReActivation;
		this.usersuccessfulManualLicenseReActivation = usersuccessfulManualLicenseReActivation;
		propertySupport.firePropertyChange("usersuccessfulManualLicenseReActivation", oldValue, this.usersuccessfulManualLicenseReActivation);
	}

	public boolean isUsersuccessfulAutoLicenseDeactivation() {
		return usersuccessfulAutoLicenseDeactivation;
	}

	public void setUsersuccessfulAutoLicenseDeactivation(boolean usersuccessfulAutoLicenseDeactivation) {
		boolean oldValue = this.usersuccessfulAutoLicenseDeactivation;
		this.usersuccessfulAutoLicenseDeactivation = usersuccessfulAutoLicenseDeactivation;
		propertySupport.firePropertyChange("usersuccessfulAutoLicenseDeactivation", oldValue, this.usersuccessfulAutoLicenseDeactivation);
	}

	public boolean isUsersuccessfulManualLicenseDeactivation() {
		return usersuccessfulManualLicenseDeactivation;
	}

	public void setUsersuccessfulManualLicenseDeactivation(boolean usersuccessfulManualLicenseDeactivation) {
		boolean oldValue = this.usersuccessfulManualLicenseDeactivation;
		this.usersuccessfulManualLicenseDeactivation = usersuccessfulManualLicenseDeactivation;
		propertySupport.firePropertyChange("usersuccessfulManualLicenseDeactivation", oldValue, this.usersuccessfulManualLicenseDeactivation);
	}

	public boolean isUsersuccessfulAutoLicenseModification() {
		return usersuccessfulAutoLicenseModification;
	}

	/**
	 * Like the unprefixed group, this flag is stored only when the bean is saved through ORMLite.
	 * Calling the setter alone changes the in-memory field and fires an event, but writes nothing
	 * to the table.
	 */
	public void setUsersuccessfulAutoLicenseModification(boolean usersuccessfulAutoLicenseModification) {
		boolean oldValue = this.usersuccessfulAutoLicenseModification;
		this.usersuccessfulAutoLicenseModification = usersuccessfulAutoLicenseModification;
		propertySupport.firePropertyChange("usersuccessfulAutoLicenseModification", oldValue, this.usersuccessfulAutoLicenseModification);
	}

	public boolean isUsersuccessfulManualLicenseModification() {
		return usersuccessfulManualLicenseModification;
	}

	public void setUsersuccessfulManualLicenseModification(boolean usersuccessfulManualLicenseModification) {
		boolean oldValue = this.usersuccessfulManualLicenseModification;
		this.usersuccessfulManualLicenseModification = usersuccessfulManualLicenseModification;
		propertySupport.firePropertyChange("usersuccessfulManualLicenseModification", oldValue, this.usersuccessfulManualLicenseModification);
	}

	public boolean isUsersuccessfulOnlineKeyValidation() {
		return usersuccessfulOnlineKeyValidation;
	}

	public void setUsersuccessfulOnlineKeyValidation(boolean usersuccessfulOnlineKeyValidation) {
		boolean oldValue = this.usersuccessfulOnlineKeyValidation;
		this.usersuccessfulOnlineKeyValidation = usersuccessfulOnlineKeyValidation;
		propertySupport.firePropertyChange("usersuccessfulOnlineKeyValidation", oldValue, this.usersuccessfulOnlineKeyValidation);
	}

	public boolean isUsersuccessfulLicenseAvailabilityCheck() {
		return usersuccessfulLicenseAvailabilityCheck;
	}

	/**
	 * Last of the usersuccessful group. Its failure counterpart is
	 * setUserfailedLicenseAvailabilityCheck.
	 */
	public void setUsersuccessfulLicenseAvailabilityCheck(boolean usersuccessfulLicenseAvailabilityCheck) {
		boolean oldValue = this.usersuccessfulLicenseAvailabilityCheck;
		this.usersuccessfulLicenseAvailabilityCheck = usersuccessfulLicenseAvailabilityCheck;
		propertySupport.firePropertyChange("usersuccessfulLicenseAvailabilityCheck", oldValue, this.usersuccessfulLicenseAvailabilityCheck);
	}

	public boolean isUserfailedAutoLicenseGeneration() {
		return userfailedAutoLicenseGeneration;
	}

	/**
	 * The userfailed setters follow the same capture, assign, fire order. The event name begins
	 * with lowercase "userfailed", matching the field exactly.
	 */
	public void setUserfailedAutoLicenseGeneration(boolean userfailedAutoLicenseGeneration) {
		boolean oldValue = this.userfailedAutoLicenseGeneration;
		this.userfailedAutoLicenseGeneration = userfailedAutoLicenseGeneration;
		propertySupport.firePropertyChange("userfailedAutoLicenseGeneration", oldValue, this.userfailedAutoLicenseGeneration);
	}

	public boolean isUserfailedAutoModificationKeyGeneration() {
		return userfailedAutoModificationKeyGeneration;
	}

	public void setUserfailedAutoModificationKeyGeneration(boolean userfailedAutoModificationKeyGeneration) {
		boolean oldValue = this.userfailedAutoModificationKeyGeneration;
		this.userfailedAutoModificationKeyGeneration = userfailedAutoModificationKeyGeneration;
		propertySupport.firePropertyChange("userfailedAutoModificationKeyGeneration", oldValue, this.userfailedAutoModificationKeyGeneration);
	}

	public boolean isUserfailedAutoLicenseActivation() {
		return userfailedAutoLicenseActivation;
	}

	public void setUserfailedAutoLicenseActivation(boolean userfailedAutoLicenseActivation) {
		boolean oldValue = this.userfailedAutoLicenseActivation;
		this.userfailedAutoLicenseActivation = userfailedAutoLicenseActivation;
		propertySupport.firePropertyChange("userfailedAutoLicenseActivation", oldValue, this.userfailedAutoLicenseActivation);
	}

	public boolean isUserfailedManualLicenseActivation() {
		return userfailedManualLicenseActivation;
	}

	/**
	 * A Manual flag kept apart from its Auto sibling. The two may differ, and both may be true
	 * together with the success flags.
	 */
	public void setUserfailedManualLicenseActivation(boolean userfailedManualLicenseActivation) {
		boolean oldValue = this.userfailedManualLicenseActivation;
		this.userfailedManualLicenseActivation = userfailedManualLicenseActivation;
		propertySupport.firePropertyChange("userfailedManualLicenseActivation", oldValue, this.userfailedManualLicenseActivation);
	}

	public boolean isUserfailedAutoLicenseReActivation() {
		return userfailedAutoLicenseReActivation;
	}

	public void setUserfailedAutoLicenseReActivation(boolean userfailedAutoLicenseReActivation) {
		boolean oldValue = this.userfailedAutoLicenseReActivation;
		this.userfailedAutoLicenseReActivation = userfailedAutoLicenseReActivation;
		propertySupport.firePropertyChange("userfailedAutoLicenseReActivation", oldValue, this.userfailedAutoLicenseReActivation);
	}

	public boolean isUserfailedManualLicenseReActivation() {
		return userfailedManualLicenseReActivation;
	}

	public void setUserfailedManualLicenseReActivation(boolean userfailedManualLicenseReActivation) {
		boolean oldValue = this.userfailedManualLicenseReActivation;
		this.userfailedManualLicenseReActivation = userfailedManualLicenseReActivation;
		propertySupport.firePropertyChange("userfailedManualLicenseReActivation", oldValue, this.userfailedManualLicenseReActivation);
	}

	public boolean isUserfailedAutoLicenseDeactivation() {
		return userfailedAutoLicenseDeactivation;
	}

	public void setUserfailedAutoLicenseDeactivation(boolean userfailedAutoLicenseDeactivation) {
		boolean oldValue = this.userfailedAutoLicenseDeactivation;
		this.userfailedAutoLicenseDeactivation = userfailedAutoLicenseDeactivation;
		propertySupport.firePropertyChange("userfailedAutoLicenseDeactivation", oldValue, this.userfailedAutoLicenseDeactivation);
	}

	public boolean isUserfailedManualLicenseDeactivation() {
		return userfailedManualLicenseDeactivation;
	}

	public void setUserfailedManualLicenseDeactivation(boolean userfailedManualLicenseDeactivation) {
		boolean oldValue = this.userfailedManualLicenseDeactivation;
		this.userfailedManualLicenseDeactivation = userfailedManualLicenseDeactivation;
		propertySupport.firePropertyChange("userfailedManualLicenseDeactivation", oldValue, this.userfailedManualLicenseDeactivation);
	}

	public boolean isUserfailedAutoLicenseModification() {
		return userfailedAutoLicenseModification;
	}

	/**
	 * The event's source is this bean, so a listener shared by several beans can tell which one
	 * changed from the event itself.
	 */
	public void setUserfailedAutoLicenseModification(boolean userfailedAutoLicenseModification) {
		boolean oldValue = this.userfailedAutoLicenseModification;
		this.userfailedAutoLicenseModification = userfailedAutoLicenseModification;
		propertySupport.firePropertyChange("userfailedAutoLicenseModification", oldValue, this.userfailedAutoLicenseModification);
	}

	public boolean isUserfailedManualLicenseModification() {
		return userfailedManualLicenseModification;
	}

	public void setUserfailedManualLicenseModification(boolean userfailedManualLicenseModification) {
		boolean oldValue = this.userfailedManualLicenseModification;
		this.userfailedManualLicenseModification = userfailedManualLicenseModification;
		propertySupport.firePropertyChange("userfailedManualLicenseModification", oldValue, this.userfailedManualLicenseModification);
	}

	public boolean isUserfailedOnlineKeyValidation() {
		return userfailedOnlineKeyValidation;
	}

	public void setUserfailedOnlineKeyValidation(boolean userfailedOnlineKeyValidation) {
		boolean oldValue = this.userfailedOnlineKeyValidation;
		this.userfailedOnlineKeyValidation = userfailedOnlineKeyValidation;
		propertySupport.firePropertyChange("userfailedOnlineKeyValidation", oldValue, this.userfailedOnlineKeyValidation);
	}

	public boolean isUserfailedLicenseAvailabilityCheck() {
		return userfailedLicenseAvailabilityCheck;
	}

	/**
	 * Last flag of the userfailed group, and the last of the operation outcome flags.
	 */
	public void setUserfailedLicenseAvailabilityCheck(boolean userfailedLicenseAvailabilityCheck) {
		boolean oldValue = this.userfailedLicenseAvailabilityCheck;
		this.userfailedLicenseAvailabilityCheck = userfailedLicenseAvailabilityCheck;
		propertySupport.firePropertyChange("userfailedLicenseAvailabilityCheck", oldValue, this.userfailedLicenseAvailabilityCheck);
	}

	public boolean isExpireBeforeLicenseValidityExpiration() {
		return expireBeforeLicenseValidityExpiration;
	}

	/**
	 * Only the switch is stored here. The number of days it refers to is kept separately, as text,
	 * in daysBeforeLicenseValidityExpiration.
	 */
	public void setExpireBeforeLicenseValidityExpiration(boolean expireBeforeLicenseValidityExpiration) {
		boolean oldValue = this.expireBeforeLicenseValidityExpiration;
		this.expireBeforeLicenseValidityExpiration = expireBeforeLicenseValidityExpiration;
		propertySupport.firePropertyChange("expireBeforeLicenseValidityExpiration", oldValue, this.expireBeforeLicenseValidityExpiration);
	}

	public boolean isExpireBeforeLicenseMaintanenceExpiration() {
		return expireBeforeLicenseMaintanenceExpiration;
	}

	/**
	 * The event name uses the Maintanence spelling, the same as the field and column, so listeners
	 * must register under that exact spelling.
	 */
	public void setExpireBeforeLicenseMaintanenceExpiration(boolean expireBeforeLicenseMaintanenceExpiration) {
		boolean oldValue = this.expireBeforeLicenseMaintanenceExpiration;
		this.expireBeforeLicenseMaintanenceExpiration = expireBeforeLicenseMaintanenceExpiration;
		propertySupport.firePropertyChange("expireBeforeLicenseMaintanenceExpiration", oldValue, this.expireBeforeLicenseMaintanenceExpiration);
	}

	public boolean isExpireAfterLicenseValidityExpiration() {
		return expireAfterLicenseValidityExpiration;
	}

	public void setExpireAfterLicenseValidityExpiration(boolean expireAfterLicenseValidityExpiration) {
		boolean oldValue = this.expireAfterLicenseValidityExpiration;
		this.expireAfterLicenseValidityExpiration = expireAfterLicenseValidityExpiration;
		propertySupport.firePropertyChange("expireAfterLicenseValidityExpiration", oldValue, this.expireAfterLicenseValidityExpiration);
	}

	public boolean isExpireAfterLicenseMaintanenceExpiration() {
		return expireAfterLicenseMaintanenceExpiration;
	}

	/**
	 * The after-expiration switches have no day-count field in this class; only the two
	 * before-expiration settings have one.
	 */
	public void setExpireAfterLicenseMaintanenceExpiration(boolean expireAfterLicenseMaintanenceExpiration) {
		boolean oldValue = this.expireAfterLicenseMaintanenceExpiration;
		this.expireAfterLicenseMaintanenceExpiration = expireAfterLicenseMaintanenceExpiration;
		propertySupport.firePropertyChange("expireAfterLicenseMaintanenceExpiration", oldValue, this.expireAfterLicenseMaintanenceExpiration);
	}

	public boolean isUserexpireBeforeLicenseValidityExpiration() {
		return userexpireBeforeLicenseValidityExpiration;
	}

	/**
	 * The user-prefixed copy of the before-validity switch. It is stored and fired separately from
	 * expireBeforeLicenseValidityExpiration.
	 */
	public void setUserexpireBeforeLicenseValidityExpiration(boolean userexpireBeforeLicenseValidityExpiration) {
		boolean oldValue = this.userexpireBeforeLicenseValidityExpiration;
		this.userexpireBeforeLicenseValidityExpiration = userexpireBeforeLicenseValidityExpiration;
		propertySupport.firePropertyChange("userexpireBeforeLicenseValidityExpiration", oldValue, this.userexpireBeforeLicenseValidityExpiration);
	}

	public boolean isUserexpireBeforeLicenseMaintanenceExpiration() {
		return userexpireBeforeLicenseMaintanenceExpiration;
	}

	public void setUserexpireBeforeLicenseMaintanenceExpiration(boolean userexpireBeforeLicenseMaintanenceExpiration) {
		boolean oldValue = this.userexpireBeforeLicenseMaintanenceExpiration;
		this.userexpireBeforeLicenseMaintanenceExpiration = userexpireBeforeLicenseMaintanenceExpiration;
		propertySupport.firePropertyChange("userexpireBeforeLicenseMaintanenceExpiration", oldValue, this.userexpireBeforeLicenseMaintanenceExpiration);
	}

	public boolean isUserexpireAfterLicenseValidityExpiration() {
		return userexpireAfterLicenseValidityExpiration;
	}

	public void setUserexpireAfterLicenseValidityExpiration(boolean userexpireAfterLicenseValidityExpiration) {
		boolean oldValue = this.userexpireAfterLicenseValidityExpiration;
		this.userexpireAfterLicenseValidityExpiration = userexpireAfterLicenseValidityExpiration;
		propertySupport.firePropertyChange("userexpireAfterLicenseValidityExpiration", oldValue, this.userexpireAfterLicenseValidityExpiration);
	}

	public boolean isUserexpireAfterLicenseMaintanenceExpiration() {
		return userexpireAfterLicenseMaintanenceExpiration;
	}

	/**
	 * Last of the boolean setters, with the same capture, assign, fire order and the Maintanence
	 * spelling in its event name.
	 */
	public void setUserexpireAfterLicenseMaintanenceExpiration(boolean userexpireAfterLicenseMaintanenceExpiration) {
		boolean oldValue = this.userexpireAfterLicenseMaintanenceExpiration;
		this.userexpireAfterLicenseMaintanenceExpiration = userexpireAfterLicenseMaintanenceExpiration;
		propertySupport.firePropertyChange("userexpireAfterLicenseMaintanenceExpiration", oldValue, this.userexpireAfterLicenseMaintanenceExpiration);
	}

	/**
	 * Returns null for a bean whose value was never set or loaded, so callers must handle null as
	 * well as text that is not a number.
	 */
	public String getDaysBeforeLicenseValidityExpiration() {
		return daysBeforeLicenseValidityExpiration;
	}

	/**
	 * Accepts any string without checks. Trimming, range limits and numeric parsing are not done
	 * here, so "abc" or "-5" is stored as given.
	 */
	public void setDaysBeforeLicenseValidityExpiration(
			String daysBeforeLicenseValidityExpiration) {
		// Saved before the assignment for the same reason as in the boolean setters, so the event
		// can carry the previous text.
		String oldValue = this.daysBeforeLicenseValidityExpiration;
		this.daysBeforeLicenseValidityExpiration = daysBeforeLicenseValidityExpiration;
		// This call uses the Object overload, which skips only equal non-null pairs. Setting "30"
		// over "30" fires nothing, "30" to "31" fires one event, and null to null still fires an
		// event because null values are never treated as equal.
		propertySupport.firePropertyChange("daysBeforeLicenseValidityExpiration", oldValue, this.daysBeforeLicenseValidityExpiration);
	}

	public String getDaysBeforeLicenseMaintanenceExpiration() {
		return daysBeforeLicenseMaintanenceExpiration;
	}

	/**
	 * Behaves the same as the validity day-count setter, applied to the maintenance field. Empty,
	 * null or non-numeric text is stored unchanged.
	 */
	public void setDaysBeforeLicenseMaintanenceExpiration(
			String daysBeforeLicenseMaintanenceExpiration) {
		String oldValue = this.daysBeforeLicenseMaintanenceExpiration;
		this.daysBeforeLicenseMaintanenceExpiration = daysBeforeLicenseMaintanenceExpiration;
		// "" to null and null to "" each fire an event, because one side is null. "7" to a
		// different String object holding "7" fires nothing, because the comparison uses equals,
		// not identity.
		propertySupport.firePropertyChange("daysBeforeLicenseMaintanenceExpiration", oldValue, this.daysBeforeLicenseMaintanenceExpiration);
	}
}
