/*
 * Decrypts a password-based-encrypted text into a UTF-8 string. decrypt stretches the caller's key
 * material into a longer password and passes it to decryptWithKey. decryptWithKey joins the input
 * onto one line, drops any prefix up to the first ')', decodes the rest with Codec and runs it
 * through a PBE cipher whose algorithm name comes from NameDecoder. Setup errors propagate as
 * checked exceptions, but a failure in the final decryption is only logged and yields an empty
 * string.
 */
package com.license4j.a;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.log4j.Logger;

import com.license4j.security.Codec;

public final class StringDecryptor {

	private static final Logger logger = Logger.getRootLogger();

	/**
	 * keyMaterial must hold at least 5 characters or substring throws; for "abcdefgh" the password
	 * becomes "abcdefgh" + "efgh" + "abcde".
	 */
	public static String decrypt(String encrypted, String keyMaterial) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {

		// Derived password: key material plus its last 4 and first 5 characters
		String key = keyMaterial + keyMaterial.substring(keyMaterial.length() - 4, keyMaterial.length()) + keyMaterial.substring(0, 5);
		return decryptWithKey(encrypted, key);
	}

	private static String decryptWithKey(String encrypted, String keyMaterial) throws NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {

		// Use PBEKey to generate secret key that is used for decryption
		// purpose.
		String singleLine = encrypted.replace("\r\n", "").replace("\n", "");
		// With no ')' indexOf gives -1, so +1 yields 0 and the whole line is kept; "(x)ABC" yields
		// "ABC".
		String encoded = singleLine.substring(singleLine.indexOf(")") + 1, singleLine.length());

		// Stays empty when decoding or doFinal fails, so callers get "" rather than an exception
		// for a wrong key or corrupt input.
		String decrypted = "";

		// Placeholder salt
		byte[] salt = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		int iterationCount = 10;

		PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, iterationCount);
		PBEKeySpec pbeKeySpec = new PBEKeySpec(keyMaterial.toCharArray());

		SecretKeyFactory keyFac = SecretKeyFactory.getInstance(new String(NameDecoder.decode("KBBEKV3JORUE2RBVIFXGIRCFKM")));

		SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);

		Cipher pbeCipher = Cipher.getInstance(new String(NameDecoder.decode("KBBEKV3JORUE2RBVIFXGIRCFKM")));

		// The salt and iteration count in pbeParamSpec must match those used when the text was
		// encrypted, otherwise doFinal fails with a padding error.
		pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, pbeParamSpec);

		try {
			decrypted = new String(pbeCipher.doFinal(Codec.decode(encoded.toCharArray())), "UTF-8");
		} catch (Exception e) {
			logger.error("Crypto101", e);
		}
		return decrypted;
	}

}
