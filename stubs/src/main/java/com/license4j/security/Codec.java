package com.license4j.security;

import java.util.Base64;

/**
 * Stand-in for the license library's text codec, written from its callers: a reversible
 * Base64 encoding without padding, so its output holds neither '-' nor '='.
 */
public final class Codec {

	private Codec() {
	}

	public static String encode(byte[] data) {
		return Base64.getEncoder().withoutPadding().encodeToString(data);
	}

	public static byte[] decode(char[] encoded) {
		return Base64.getDecoder().decode(new String(encoded));
	}
}
