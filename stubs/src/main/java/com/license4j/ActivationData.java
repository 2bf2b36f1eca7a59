package com.license4j;

import java.util.TreeMap;

/**
 * Stand-in for the license library's activation data: the fields that a license key or an
 * activation code is made from (see LicenseGenerator).
 */
public final class ActivationData {

	final TreeMap<String, String> fields = new TreeMap<>();

	public ActivationData() {
	}

	public ActivationData(String identifier, String hardwareID) {
		setIdentifier(identifier);
		setHardwareID(hardwareID);
	}

	private void put(String name, Object value) {
		if (value != null) {
			fields.put(name, String.valueOf(value));
		}
	}

	public void setIdentifier(String identifier) {
		put("identifier", identifier);
	}

	public void setHardwareID(String hardwareID) {
		put("hardwareID", hardwareID);
	}

	public void setHiddenString(String hiddenString) {
		put("hiddenString", hiddenString);
	}

	public void setCustomerName(String customerName) {
		put("customerName", customerName);
	}

	public void setCompanyName(String companyName) {
		put("companyName", companyName);
	}

	public void setActivationRequired(boolean activationRequired) {
		put("activationRequired", activationRequired);
	}

	public void setActivationPeriod(int activationPeriod) {
		put("activationPeriod", activationPeriod);
	}

	/** Marks the data as an activation made now. */
	public void markActivated() {
		put("activated", true);
		put("activationTime", System.currentTimeMillis());
	}
}
