package com.license4j;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HexFormat;
import java.util.TreeSet;

/**
 * Stand-in for the license library's machine fingerprint: the hardware id is a digest of this
 * machine's network hardware addresses, the system id a digest of its operating system and host
 * name. Both stay the same between runs on one machine.
 */
public final class SystemFingerprint {

	private SystemFingerprint() {
	}

	public static String getHardwareId() {
		TreeSet<String> addresses = new TreeSet<>();
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = networkInterface.getHardwareAddress();
				if (address != null && !networkInterface.isVirtual()) {
					addresses.add(HexFormat.of().formatHex(address));
				}
			}
		} catch (Exception e) {
			// no readable interfaces: the digest of none
		}
		return digest(addresses.toString());
	}

	public static String getSystemId() {
		String hostName = "";
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			// unknown host: left empty
		}
		return digest(System.getProperty("os.name") + System.getProperty("os.arch") + hostName);
	}

	private static String digest(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))).substring(0, 32);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
