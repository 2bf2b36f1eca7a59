package com.license4j;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HexFormat;

import com.license4j.exception.LicenseException;

/**
 * Stand-in for the license library's generator, working from a product's key pair. The key pair
 * string (ProductBean.getLicenseKeyPair) is "PUBLIC:PRIVATE": the hex X.509 encoding of an RSA
 * public key, a colon, and the hex PKCS#8 encoding of its private key. The public key string that
 * clients hash (getPublicKey) is the part before the colon.
 *
 * License text is an ActivationPayload signed with SHA256withRSA. License keys and modification
 * keys are five groups of five characters, activation codes eleven: a random part and a part bound
 * to it and to the activation data, by the private key's signature or, for keys made from the
 * public key alone, by a SHA-256 digest with that key.
 */
public final class LicenseGenerator {

	private static final String KEY_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private final String publicKey;
	private final PrivateKey privateKey;

	private LicenseGenerator(String publicKey, PrivateKey privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public static LicenseGenerator fromKeyPair(String keyPair) throws LicenseException {
		try {
			String[] parts = keyPair.split(":");
			readPublicKey(parts[0]);
			PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(HexFormat.of().parseHex(parts[1])));
			return new LicenseGenerator(parts[0], privateKey);
		} catch (Exception e) {
			throw new LicenseException("Key pair cannot be read.", e);
		}
	}

	public String getPublicKey() {
		return publicKey;
	}

	/** Signs the payload into license text. */
	public static String generateActivationLicense(LicenseGenerator generator, ActivationPayload payload) throws LicenseException {
		String body = payload.body();
		return body + ActivationPayload.SIGNATURE + HexFormat.of().formatHex(generator.sign(body.getBytes(StandardCharsets.UTF_8))) + "\n";
	}

	/** A key for the data, bound to it by the private key's signature. */
	public static String generateActivationLicense(LicenseGenerator generator, ActivationData data) throws LicenseException {
		byte[] random = randomPart();
		return formatKey(random, generator.sign(keyInput(random, data)), data);
	}

	/** A key for the data, bound to it and to the public key by a SHA-256 digest. */
	public static String generateActivationLicense(String publicKey, ActivationData data) throws LicenseException {
		try {
			byte[] random = randomPart();
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(readPublicKey(publicKey).getEncoded());
			return formatKey(random, digest.digest(keyInput(random, data)), data);
		} catch (Exception e) {
			throw new LicenseException("Key cannot be generated.", e);
		}
	}

	static boolean verify(String publicKey, byte[] data, byte[] signature) throws LicenseException {
		try {
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(readPublicKey(publicKey));
			verifier.update(data);
			return verifier.verify(signature);
		} catch (Exception e) {
			throw new LicenseException("Signature cannot be checked.", e);
		}
	}

	private byte[] sign(byte[] data) throws LicenseException {
		try {
			Signature signer = Signature.getInstance("SHA256withRSA");
			signer.initSign(privateKey);
			signer.update(data);
			return signer.sign();
		} catch (Exception e) {
			throw new LicenseException("Signing failed.", e);
		}
	}

	private static PublicKey readPublicKey(String publicKey) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(HexFormat.of().parseHex(publicKey)));
	}

	private static byte[] randomPart() {
		byte[] random = new byte[8];
		new SecureRandom().nextBytes(random);
		return random;
	}

	private static byte[] keyInput(byte[] random, ActivationData data) {
		return (HexFormat.of().formatHex(random) + data.fields).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * One character a byte, in groups of five: eight from the random part, the rest from the
	 * binding part. Activation codes (activated data) have eleven groups, other keys five.
	 */
	private static String formatKey(byte[] random, byte[] binding, ActivationData data) {
		int length = (data.fields.containsKey("activated") ? 11 : 5) * 5;
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < length; i++) {
			if (i > 0 && i % 5 == 0) {
				key.append('-');
			}
			byte b = i < random.length ? random[i] : binding[i - random.length];
			key.append(KEY_ALPHABET.charAt((b & 0xff) % KEY_ALPHABET.length()));
		}
		return key.toString();
	}
}
