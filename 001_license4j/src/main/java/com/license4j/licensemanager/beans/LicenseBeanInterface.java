/*
 * Declares the settings of a license as JavaBeans-style property pairs, each value having a getter
 * (named with is for booleans) and a matching setter. Callers read and write every option only
 * through these accessors. The interface keeps no state and asks for no order of calls, and leaves
 * what each value means and how values interact to implementing classes.
 */
package com.license4j.licensemanager.beans;

/**
 * Every member is an abstract accessor, so an implementer must supply all of them; the is/get/set
 * naming lets java.beans introspection and bean-based tools see each pair as one read-write
 * property.
 */
public interface LicenseBeanInterface {

	/**
	 * The license kinds are separate boolean flags, and nothing here makes them exclusive or ties
	 * them to the int from getSelectedLicenseType, so callers cannot rely on the interface for
	 * that.
	 */
	public abstract boolean isTypeLicenseFile();

	public abstract void setTypeLicenseFile(boolean typeLicenseFile);

	public abstract boolean isTypeFloatingLicenseFile();

	public abstract void setTypeFloatingLicenseFile(boolean typeFloatingLicenseFile);

	public abstract boolean isTypeLicenseKey();

	public abstract void setTypeLicenseKey(boolean typeLicenseKey);

	public abstract boolean isTypeBasicKey();

	public abstract void setTypeBasicKey(boolean typeBasicKey);

	public abstract boolean isTypeCryptographicallySecureKey();

	public abstract void setTypeCryptographicallySecureKey(boolean typeCryptographicallySecureKey);

	public abstract boolean isTypeOnlineKey();

	public abstract void setTypeOnlineKey(boolean typeOnlineKey);

	public abstract int getSelectedLicenseType();

	public abstract void setSelectedLicenseType(int selectedLicenseType);

	public abstract String getValidProductEdition();

	public abstract void setValidProductEdition(String validProductEdition);

	public abstract String getValidProductVersion();

	public abstract void setValidProductVersion(String validProductVersion);

	/**
	 * Periods and timeouts are plain ints with no unit or range in the signature, and the
	 * interface itself rejects neither zero nor negative values.
	 */
	public abstract int getValidityPeriod();

	public abstract void setValidityPeriod(int validityPeriod);
	
	public abstract int getMaintenancePeriod();

	public abstract void setMaintenancePeriod(int maintenancePeriod);

	public abstract String getInternalHiddenString();

	public abstract void setInternalHiddenString(String internalHiddenString);

	public abstract boolean isUseCustomerNameValidation();

	public abstract void setUseCustomerNameValidation(boolean useCustomerNameValidation);

	public abstract boolean isUseCompanyNameValidation();

	public abstract void setUseCompanyNameValidation(boolean useCompanyNameValidation);

	public abstract int getFloatingLicenseCheckPeriod();

	public abstract void setFloatingLicenseCheckPeriod(int floatingLicenseCheckPeriod);

	public abstract boolean isFloatingAllowMultipleInstances();

	public abstract void setFloatingAllowMultipleInstances(boolean floatingAllowMultipleInstances);

	/**
	 * The setter is declared before its getter, which has no effect, since declaration order does
	 * not matter in an interface.
	 */
	public abstract void setFloatingAllowMultipleInstanceLimit(int floatingAllowMultipleInstanceLimit);
	
	public abstract int getFloatingAllowMultipleInstanceLimit();
	
	public abstract int getFloatingLicenseServerConnectionCheckPeriod();

	public abstract void setFloatingLicenseServerConnectionCheckPeriod(int floatingLicenseServerConnectionCheckPeriod);

	public abstract boolean isActivationRequired();

	public abstract void setActivationRequired(boolean activationRequired);

	public abstract boolean isGenerationTimetoActivation();

	public abstract void setGenerationTimetoActivation(boolean generationTimetoActivation);

	public abstract boolean isRejectModificationKeyUsage();

	public abstract void setRejectModificationKeyUsage(boolean rejectModificationKeyUsage);

	public abstract int getActivationPeriod();

	public abstract void setActivationPeriod(int activationPeriod);

	/**
	 * Typed as Object, so callers must cast what they read; the int from
	 * getSelectedActivationReturn is a separate property that nothing here keeps in step with it.
	 */
	public abstract Object getActivationReturn();

	public abstract void setActivationReturn(Object activationReturn);

	public abstract int getSelectedActivationReturn();

	public abstract void setSelectedActivationReturn(int selectedActivationReturn);

	/**
	 * Same pattern as the activation return: an untyped value plus a separate int selection, each
	 * set on its own.
	 */
	public abstract Object getDateTimeCheck();

	public abstract void setDateTimeCheck(Object dateTimeCheck);

	public abstract int getSelectedDateTimeCheck();

	public abstract void setSelectedDateTimeCheck(int selectedDateTimeCheck);

	public abstract boolean isNtpServerCheck();

	public abstract void setNtpServerCheck(boolean ntpServerCheck);

	public abstract String getNtpServer();

	public abstract void setNtpServer(String ntpServer);

	public abstract int getNtpServerTimeout();

	public abstract void setNtpServerTimeout(int ntpServerTimeout);

	public abstract boolean isWebServerCheck();

	public abstract void setWebServerCheck(boolean webServerCheck);

	public abstract String getWebServer();

	public abstract void setWebServer(String webServer);
	
	public abstract int getWebServerTimeout();

	public abstract void setWebServerTimeout(int webServerTimeout);
	
	public abstract boolean isQueryLocalADServer();

	public abstract void setQueryLocalADServer(boolean queryLocalADServer);

	/**
	 * Custom features come as two independent Strings, with no structure enforced here.
	 */
	public abstract String getSignedCustomFeatures();

	public abstract void setSignedCustomFeatures(String signedCustomFeatures);

	public abstract String getUnsignedCustomFeatures();

	public abstract void setUnsignedCustomFeatures(String unsignedCustomFeatures);

	public abstract int getSelectedHardwareIDSelection();

	public abstract void setSelectedHardwareIDSelection(int selectedHardwareIDSelection);

	public abstract int getMaxInactivePeriod();

	public abstract void setMaxInactivePeriod(int maxInactivePeriod);

	public abstract int getServerMaximumReCheck();

	public abstract void setServerMaximumReCheck(int serverMaximumReCheck);

	public abstract int getAllowedUseCount();

	public abstract void setAllowedUseCount(int allowedUseCount);

	public abstract boolean isDisableAutoDeactivations();

	public abstract void setDisableAutoDeactivations(boolean disableAutoDeactivations);

	/**
	 * The generation time is carried as a String, so no parsing or format check happens at this
	 * level.
	 */
	public abstract String getGenerationDateTime();

	public abstract void setGenerationDateTime(String generationDateTime);

	public abstract int getGenerationTimetoActivationOffset();

	public abstract void setGenerationTimetoActivationOffset(int generationTimetoActivationOffset);

	public abstract boolean isDkookur();

	public abstract void setDkookur(boolean dkookur);

	public abstract boolean isDkdr() ;

	public abstract void setDkdr(boolean dkdr);

	public abstract boolean isSupersedeSameID();

	public abstract void setSupersedeSameID(boolean supersedeSameID);

	public abstract boolean isSupersedeSameEdition();

	public abstract void setSupersedeSameEdition(boolean supersedeSameEdition);

	public abstract boolean isSupersedeSameVersion();

	public abstract void setSupersedeSameVersion(boolean supersedeSameVersion);
	
	public abstract boolean isRejectFloatingLicenseOnVirtual();

	public abstract void setRejectFloatingLicenseOnVirtual(boolean rejectFloatingLicenseOnVirtual);
	
	/**
	 * These and the following accessors omit public abstract, which changes nothing, since
	 * interface methods are implicitly public and abstract.
	 */
	public String getTag1();
	
	public void setTag1(String tag1);
	
	public String getTag2();
	
	public void setTag2(String tag2);
	
	public String getTag3();
	
	public void setTag3(String tag3);
	
	/**
	 * An int with no declared bound, so nothing here holds the percentage to the range 0 to 100.
	 */
	public int getFloatingOverUsePercent();
	
	public void setFloatingOverUsePercent(int floatingOverUsePercent);
}
