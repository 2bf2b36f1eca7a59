package com.license4j.exception;

/**
 * Stand-in for the license library's checked exception: a key pair, license text or signature
 * that can't be read or made.
 */
public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseException(String message, Throwable cause) {
		super(message, cause);
	}
}
