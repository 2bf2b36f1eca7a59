package com.license4j.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Stand-in for the license library's string helpers. The hidden-string methods decode nothing:
 * they hand back what they were given. encodePassword is a real one-way encoding (SHA-256, hex).
 */
public final class Crypto {

	private Crypto() {
	}

	public static String decrypt(String hidden) {
		return hidden;
	}

	public static String decrypt(String hidden, String key) {
		return hidden;
	}

	public static String encrypt(String plain) {
		return plain;
	}

	public static String encodePassword(String password) throws NoSuchAlgorithmException {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
	}
}
