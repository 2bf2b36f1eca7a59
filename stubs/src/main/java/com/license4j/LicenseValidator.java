package com.license4j;

import java.util.Date;

/**
 * Stand-in for the maker's licence service that the server's own licence check asks. That service
 * can't be reached here, so the stand-in always refuses; no key or license text passes it.
 */
public final class LicenseValidator {

	private LicenseValidator() {
	}

	public static ValidationResult validateLicense(String licenseText, String publicKey, String productId, Date releaseDate) {
		return new ValidationResult();
	}

	public static ValidationResult activateLicense(String licenseKey, String publicKey, String productId, int timeout) {
		return new ValidationResult();
	}

	public static ValidationResult reactivateLicense(ValidationResult activation) {
		return new ValidationResult();
	}

	/** 0: the license could not be verified. */
	public static long verifyLicense(String publicKey, ValidationResult result) {
		return 0L;
	}

	/** Non-zero: the server lock does not match. */
	public static int validateServerLock(String licenseData, ValidationResult result) {
		return -1;
	}
}
