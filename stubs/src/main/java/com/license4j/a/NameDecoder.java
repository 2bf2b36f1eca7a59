package com.license4j.a;

/**
 * Stand-in for the product's hidden-name decoder. It decodes nothing: the name it is given
 * comes back as it was, so a caller that needs the hidden name fails as its own code says.
 */
public final class NameDecoder {

	private NameDecoder() {
	}

	public static byte[] decode(String encoded) {
		return encoded.getBytes();
	}
}
