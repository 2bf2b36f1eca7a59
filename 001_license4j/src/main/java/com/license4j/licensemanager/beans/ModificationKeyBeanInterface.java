/*
 * Declares getter and setter pairs for the key generation options: key type, valid edition and
 * version, validity and maintenance periods, the date and time check with its NTP and web server
 * sources and timeouts, a local AD server query flag, and signed and unsigned custom features. It
 * holds no state, so the implementing class decides how each value is stored and whether setters
 * fire events.
 */
package com.license4j.licensemanager.beans;

public interface ModificationKeyBeanInterface {

	public int getSelectedKeyType();

	public void setSelectedKeyType(int selectedKeyType);

	public String getValidProductEdition();

	public void setValidProductEdition(String validProductEdition);

	public String getValidProductVersion();

	public void setValidProductVersion(String validProductVersion);

	public String getValidityPeriod();

	public void setValidityPeriod(String validityPeriod);

	/**
	 * An int property kept apart from the String validity period above; both have their own getter
	 * and setter.
	 */
	public int getKeyValidityPeriod();

	public void setKeyValidityPeriod(int keyValidityPeriod);

	public String getMaintenancePeriod();

	public void setMaintenancePeriod(String maintenancePeriod);

	/**
	 * Typed as Object, so a caller has to cast the result to whatever type the implementing class
	 * stores.
	 */
	public Object getDateTimeCheck();

	public void setDateTimeCheck(Object dateTimeCheck);

	public int getSelectedDateTimeCheck();

	public void setSelectedDateTimeCheck(int selectedDateTimeCheck);

	public boolean isNtpServerCheck();

	public void setNtpServerCheck(boolean ntpServerCheck);

	public String getNtpServer();

	public void setNtpServer(String ntpServer);

	public int getNtpServerTimeout();

	public void setNtpServerTimeout(int ntpServerTimeout);

	public boolean isWebServerCheck();

	public void setWebServerCheck(boolean webServerCheck);

	public String getWebServer();

	public void setWebServer(String webServer);

	public int getWebServerTimeout();

	public void setWebServerTimeout(int webServersTimeout);

	public boolean isQueryLocalADServer();

	public void setQueryLocalADServer(boolean queryLocalADServer);
	
	public String getSignedCustomFeatures();

	public void setSignedCustomFeatures(String signedCustomFeatures);

	public String getUnsignedCustomFeatures();

	public void setUnsignedCustomFeatures(String unsignedCustomFeatures);	
}
