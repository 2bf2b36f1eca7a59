/*
 * Holds one name and value configuration entry with signed and hidden flags, fixed by the
 * constructor; toString gives a signed or unsigned line, and compareTo orders entries by that text
 * ignoring case.
 */
package com.license4j.licensemanager.beans;

import java.beans.PropertyChangeSupport;

public final class ConfigEntry implements Comparable<Object> {
	private String name;
	private String value;
	private boolean signed;
	private boolean hidden;
	private PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
	
	public ConfigEntry(String name, String value, boolean signed, boolean hidden) {
		super();
		this.name = name;
		this.value = value;
		this.signed = signed;
		this.hidden = hidden;
	}

	public ConfigEntry() {
		super();
	}

	public final String getName() {
		return this.name;
	}

	public final String getValue() {
		return this.value;
	}

	public final boolean isSigned() {
		return this.signed;
	}

	public final String toString() {
		// Unlike ConfigChange, the value is always printed, so a null value shows as "= null".
		if (signed)
			return "signed   | " + this.name + " = " + this.value;
		else
			return "unsigned | " + this.name + " = " + this.value;
	}

	public final int compareTo(Object arg0) {
		return this.toString().compareToIgnoreCase(arg0.toString());
	}
}
