package com.license4j;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import com.license4j.exception.LicenseException;

/**
 * Stand-in for the license library's license content. A new payload is filled field by field and
 * signed into license text by LicenseGenerator; a payload read from license text checks the text's
 * signature with the product's public key first. License text is one "name=value" line a field,
 * sorted by name, then a "signature=" line holding the hex SHA256withRSA signature of the lines
 * above it.
 */
public final class ActivationPayload {

	static final String SIGNATURE = "signature=";

	private final TreeMap<String, String> fields = new TreeMap<>();

	public ActivationPayload() {
	}

	/** Reads license text made by LicenseGenerator; refuses text whose signature does not hold. */
	public ActivationPayload(String licenseText, String publicKey) throws LicenseException {
		int signatureAt = licenseText == null ? -1 : licenseText.lastIndexOf(SIGNATURE);
		if (signatureAt < 0) {
			throw new LicenseException("Not a license text.", null);
		}
		String body = licenseText.substring(0, signatureAt);
		byte[] signature = HexFormat.of().parseHex(licenseText.substring(signatureAt + SIGNATURE.length()).trim());
		if (!LicenseGenerator.verify(publicKey, body.getBytes(StandardCharsets.UTF_8), signature)) {
			throw new LicenseException("License signature does not match the public key.", null);
		}
		Properties properties = new Properties();
		try {
			properties.load(new StringReader(body));
		} catch (IOException e) {
			throw new LicenseException("License text cannot be read.", e);
		}
		properties.forEach((name, value) -> fields.put((String) name, (String) value));
	}

	/** The text that LicenseGenerator signs. */
	String body() {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			body.append(escape(field.getKey())).append('=').append(escape(field.getValue())).append('\n');
		}
		return body.toString();
	}

	/** Escapes what java.util.Properties would otherwise read as a line end or a separator. */
	private static String escape(String text) {
		return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace(" ", "\\ ").replace(":", "\\:").replace("=", "\\=");
	}

	private void put(String name, Object value) {
		if (value != null) {
			fields.put(name, String.valueOf(value));
		}
	}

	private long getLong(String name) {
		String value = fields.get(name);
		return value == null ? 0L : Long.parseLong(value);
	}

	public long getGenerationTime() {
		return getLong("generationTime");
	}

	public long getActivationTime() {
		return getLong("activationTime");
	}

	public String getCustomProperty(String name) {
		return fields.get("feature." + name);
	}

	/** The end of the validity period, or null for a license that never expires. */
	public Date getExpiryDate() {
		long days = getLong("validityPeriod");
		long start = fields.containsKey("activationTime") ? getActivationTime() : getGenerationTime();
		return days <= 0 ? null : new Date(start + days * 24 * 60 * 60 * 1000);
	}

	public void setGenerationTime(long generationTime) {
		put("generationTime", generationTime);
	}

	public void setActivated(boolean activated) {
		put("activated", activated);
	}

	public void setActivationTime(long activationTime) {
		put("activationTime", activationTime);
	}

	public void setActivationID(long activationID) {
		put("activationID", activationID);
	}

	public void setLicenseType(int licenseType) {
		put("licenseType", licenseType);
	}

	public void setLicenseID(long licenseID) {
		put("licenseID", licenseID);
	}

	public void setUserRegisteredTo(String userRegisteredTo) {
		put("userRegisteredTo", userRegisteredTo);
	}

	public void setUserFullName(String userFullName) {
		put("userFullName", userFullName);
	}

	public void setUserEmail(String userEmail) {
		put("userEmail", userEmail);
	}

	public void setUserCompany(String userCompany) {
		put("userCompany", userCompany);
	}

	public void setUserTelephone(String userTelephone) {
		put("userTelephone", userTelephone);
	}

	public void setUserFax(String userFax) {
		put("userFax", userFax);
	}

	public void setUserStreet(String userStreet) {
		put("userStreet", userStreet);
	}

	public void setUserCity(String userCity) {
		put("userCity", userCity);
	}

	public void setUserZipCode(String userZipCode) {
		put("userZipCode", userZipCode);
	}

	public void setUserCountry(String userCountry) {
		put("userCountry", userCountry);
	}

	public void setHardwareID(String hardwareID) {
		put("hardwareID", hardwareID);
	}

	public void setQuantity(int quantity) {
		put("quantity", quantity);
	}

	public void setProductName(String productName) {
		put("productName", productName);
	}

	public void setProductEdition(String productEdition) {
		put("productEdition", productEdition);
	}

	public void setProductIDString(String productIDString) {
		put("productIDString", productIDString);
	}

	public void setProductVersion(String productVersion) {
		put("productVersion", productVersion);
	}

	public void setValidityPeriod(int validityPeriod) {
		put("validityPeriod", validityPeriod);
	}

	public void setMaintenancePeriod(int maintenancePeriod) {
		put("maintenancePeriod", maintenancePeriod);
	}

	public void setActivationRequired(boolean activationRequired) {
		put("activationRequired", activationRequired);
	}

	public void setActivationPeriod(int activationPeriod) {
		put("activationPeriod", activationPeriod);
	}

	public void setActivationReturn(int activationReturn) {
		put("activationReturn", activationReturn);
	}

	public void setHardwareIDSelection(int hardwareIDSelection) {
		put("hardwareIDSelection", hardwareIDSelection);
	}

	public void setDateTimeCheck(int dateTimeCheck) {
		put("dateTimeCheck", dateTimeCheck);
	}

	public void setNtpServer(String ntpServer) {
		put("ntpServer", ntpServer);
	}

	public void setNtpServerTimeout(int ntpServerTimeout) {
		put("ntpServerTimeout", ntpServerTimeout);
	}

	public void setWebServer(String webServer) {
		put("webServer", webServer);
	}

	public void setWebServerTimeout(int webServerTimeout) {
		put("webServerTimeout", webServerTimeout);
	}

	public void setQueryLocalADServer(boolean queryLocalADServer) {
		put("queryLocalADServer", queryLocalADServer);
	}

	public void setFloatingAllowMultipleInstances(boolean floatingAllowMultipleInstances) {
		put("floatingAllowMultipleInstances", floatingAllowMultipleInstances);
	}

	public void setFloatingInstanceLimit(int floatingInstanceLimit) {
		put("floatingInstanceLimit", floatingInstanceLimit);
	}

	public void setFloatingCheckPeriod(int floatingCheckPeriod) {
		put("floatingCheckPeriod", floatingCheckPeriod);
	}

	public void setFloatingOverUsePercent(int floatingOverUsePercent) {
		put("floatingOverUsePercent", floatingOverUsePercent);
	}

	public void setFloatingServerCheckPeriod(int floatingServerCheckPeriod) {
		put("floatingServerCheckPeriod", floatingServerCheckPeriod);
	}

	public void setSupersededFloatingLicenses(String supersededFloatingLicenses) {
		put("supersededFloatingLicenses", supersededFloatingLicenses);
	}

	public void setFloatingAllowedIPs(String floatingAllowedIPs) {
		put("floatingAllowedIPs", floatingAllowedIPs);
	}

	public void setSupersedeMode(int supersedeMode) {
		put("supersedeMode", supersedeMode);
	}

	public void setRejectFloatingOnVirtual() {
		put("rejectFloatingOnVirtual", true);
	}

	public void setMaxInactivePeriod(int maxInactivePeriod) {
		put("maxInactivePeriod", maxInactivePeriod);
	}

	public void setServerMaximumReCheck(int serverMaximumReCheck) {
		put("serverMaximumReCheck", serverMaximumReCheck);
	}

	public void addSignedFeature(String name, String value) {
		put("feature." + name, value);
	}

	public void addUnsignedFeature(String name, String value) {
		put("unsignedFeature." + name, value);
	}
}
