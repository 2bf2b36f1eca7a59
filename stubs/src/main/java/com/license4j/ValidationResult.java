package com.license4j;

import java.util.Date;

/**
 * Stand-in for the result of the server's own licence check. It stands for the maker's licence
 * service, which can't be reached here, so every result is a refusal: the license is invalid,
 * nothing is activated, and there is no license data or text.
 */
public final class ValidationResult {

	public LicenseStatus getStatus() {
		return LicenseStatus.LICENSE_INVALID;
	}

	public LicenseStatus getActivationStatus() {
		return LicenseStatus.LICENSE_INVALID;
	}

	public ActivationPayload getLicenseData() {
		return null;
	}

	public String getLicenseText() {
		return null;
	}

	/** No expiry to compare with: a refused license counts as already expired. */
	public int compareExpiry(Date date) {
		return -1;
	}
}
