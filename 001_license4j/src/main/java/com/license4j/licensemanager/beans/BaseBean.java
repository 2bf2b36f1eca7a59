/*
 * Shared base for the persisted beans. It defines integer codes for entity kinds, activation
 * sources and generation sources, and it owns the PropertyChangeSupport that subclass setters fire
 * through. Listeners attach with addPropertyChangeListener and receive events whose source is the
 * bean instance. Jackson writes the fully qualified class name under @class, so a JSON array of
 * mixed beans deserializes back into the right subclasses.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Jackson skips the listed constant names when reading or writing JSON, so input that carries one
 * of these names is accepted without being mapped to a field.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonIgnoreProperties({ "CATEGORY", "PRODUCT", "LICENSETEMPLATE", "LICENSEGENERATIONSETTING", "LICENSE", "USER",
		"USERPERMISSION", "ACTIVATION", "ONLINEUSAGE", "MODIFICATIONKEY", "MODIFICATIONKEYTEMPLATE",
		"MODIFICATIONKEYUSAGE", "MODIFICATIONKEYGENERATIONSETTING", "AGLASBLOCKEDIP", "USERLICENSE", "LOG",
		"PRODUCTUPDATEMESSAGE", "LICENSEMESSAGE", "PRODUCTUPDATEMESSAGEREAD", "LICENSEMESSAGEREAD", "LICENSENOTES",
		"LICENSEUSETRACK", "ALGAS", "ACTIVATION_SOURCE_MANUAL_ADMIN", "ACTIVATION_SOURCE_MANUAL_USER",
		"ACTIVATION_SOURCE_AUTOMATIC", "GENERATION_SOURCE_MANUAL_ADMIN", "GENERATION_SOURCE_AUTOMATIC" })
public class BaseBean implements Serializable {
	// Entity-kind codes run from 1 to 23 with no gaps. GUIBeanMainTable compares a license's
	// selected type against LICENSEGENERATIONSETTING (6).
	public static final int CATEGORY = 1;
	public static final int PRODUCT = 2;
	public static final int LICENSETEMPLATE = 3;
	public static final int LICENSE = 4;
	public static final int ACTIVATION = 5;
	public static final int LICENSEGENERATIONSETTING = 6;
	public static final int ONLINEUSAGE = 7;
	public static final int MODIFICATIONKEY = 8;
	public static final int MODIFICATIONKEYTEMPLATE = 9;
	public static final int USER = 10;
	public static final int USERPERMISSION = 11;
	public static final int USERLICENSE = 12;
	public static final int LOG = 13;
	public static final int MODIFICATIONKEYUSAGE = 14;
	public static final int MODIFICATIONKEYGENERATIONSETTING = 15;
	public static final int AGLASBLOCKEDIP = 16;
	public static final int PRODUCTUPDATEMESSAGE = 17;
	public static final int LICENSEMESSAGE = 18;
	public static final int PRODUCTUPDATEMESSAGEREAD = 19;
	public static final int LICENSEMESSAGEREAD = 20;
	public static final int ALGAS = 21;
	public static final int LICENSENOTES = 22;
	public static final int LICENSEUSETRACK = 23;

	// These codes reuse the values 1 to 3 from the entity list. For example, 2 means
	// ACTIVATION_SOURCE_MANUAL_USER or PRODUCT depending only on the field it is read from.
	public static final int ACTIVATION_SOURCE_MANUAL_ADMIN = 1;
	public static final int ACTIVATION_SOURCE_MANUAL_USER = 2;
	public static final int ACTIVATION_SOURCE_AUTOMATIC = 3;

	public static final int GENERATION_SOURCE_MANUAL_ADMIN = 1;
	public static final int GENERATION_SOURCE_AUTOMATIC = 2;

	// Java initializes this field while constructing the BaseBean part of the object, before any
	// subclass field initializer runs, so subclass setters always find it set.
	protected PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.removePropertyChangeListener(listener);
	}
}
