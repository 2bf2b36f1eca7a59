/*
 * Holds one configuration change as a name, a value, signed and hidden flags and an operation
 * code, all set only by the constructor since there are no setters. toString renders the change as
 * one summary line, and compareTo orders changes by that text ignoring case, so signed changes
 * sort before unsigned ones.
 */
package com.license4j.licensemanager.beans;

import java.beans.PropertyChangeSupport;

public final class ConfigChange implements Comparable<Object> {
	private String name;
	private String value;
	private boolean signed;
	private boolean hidden;
	private String operation;
	private PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
	
	public ConfigChange(String name, String value, boolean signed, boolean hidden, String operation) {
		super();
		this.name = name;
		this.value = value;
		this.signed = signed;
		this.hidden = hidden;
		this.operation = operation;
	}

	public ConfigChange() {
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
	
	public final boolean isHidden() {
		return this.hidden;
	}

	public final String toString() {
		String s;
		// operation must be non-null here, and the no-argument constructor leaves it null; "+"
		// maps to add, "-" to remove, anything else to replace, each padded to seven characters.
		if (operation.compareTo("+") == 0)
			s = "add    ";
		else if (operation.compareTo("-") == 0)
			s = "remove ";
		else
			s = "replace";

		if (this.signed) {
			// The value is shown only if it is non-null, non-empty and not "null" in any case;
			// e.g. signed, "+", name a, value 1 gives "signed   | add     a = 1".
			if (this.value != null && this.value.compareToIgnoreCase("null") != 0 && this.value.length() != 0)
				return "signed   | " + s + " " + this.name + " = " + this.value;
			else
				return "signed   | " + s + " " + this.name;
		} else {
			if (this.value != null && this.value.compareToIgnoreCase("null") != 0 && this.value.length() != 0)
				return "unsigned | " + s + " " + this.name + " = " + this.value;
			else
				return "unsigned | " + s + " " + this.name;
		}
	}

	public final String getOperation() {
		return this.operation;
	}

	public final int compareTo(Object arg0) {
		return this.toString().compareToIgnoreCase(arg0.toString());
	}
}
