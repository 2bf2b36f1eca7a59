/*
 * Maps one set of modification key generation settings for a product to the
 * "modificationkeygenerationsettings" table through ORMLite: security codes, allowed IPs and
 * domains, registration and contact details, custom features, quantity and the volume and disable
 * flags. Each setter except setProduct fires a change event with the old and new values through
 * the inherited propertySupport. Several setters store null in place of text that carries no
 * value: empty strings, and for the two custom feature fields a lone ";". The settings name and
 * each address field are stored as given.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "modificationkeygenerationsettings")
public class ModificationKeyGenerationSettingsBean extends BaseBean {


	/**
	 * Primary key, set from the clock by the constructor; toString returns it.
	 */
	@DatabaseField(id = true)
	private long settingsID;

	@DatabaseField
	private String settingsName;
	
	/**
	 * Stored as an int, unlike the second security code, which is text.
	 */
	@DatabaseField
	private int securityCode1;
	
	/**
	 * setSecurityCode2 stores null in place of an empty string.
	 */
	@DatabaseField
	private String securityCode2;
	
	/**
	 * setSecurityCode2Value stores null in place of an empty string.
	 */
	@DatabaseField
	private String securityCode2Value;
	
	
	/**
	 * Long string column; setAllowedIPs stores null in place of an empty string.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String allowedIPs;

	/**
	 * Long string column; setAllowedDomains stores null in place of an empty string.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String allowedDomains;
	
	@DatabaseField
	private String regName;
	
	@DatabaseField
	private String firstName;
	
	@DatabaseField
	private String lastName;
	
	@DatabaseField
	private String email;
	
	@DatabaseField
	private String tel;
	
	@DatabaseField
	private String fax;

	@DatabaseField
	private String street1;
	
	@DatabaseField
	private String street2;
	
	@DatabaseField
	private String city;
	
	@DatabaseField
	private String state;
	
	@DatabaseField
	private String zip;
	
	@DatabaseField
	private String country;
	
	@DatabaseField
	private String company;

	/**
	 * Stored as text here; setDedicatedToLicense stores null in place of an empty string.
	 */
	@DatabaseField
	private String dedicatedToLicense;

	
	/**
	 * Protected so subclasses can reach it directly; setSignedCustomFeatures stores null for an
	 * empty string or a lone ";".
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	protected String signedCustomFeatures;
	
	/**
	 * Protected like the signed features, and normalized the same way by
	 * setUnsignedCustomFeatures.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	protected String unsignedCustomFeatures;
	
	/**
	 * Held as a String, unlike the int quantity of a modification key, so any text is stored.
	 */
	@DatabaseField
	private String quantity;
	
	/**
	 * New settings start as non-volume until setVolumeLicense changes it.
	 */
	@DatabaseField
	private boolean volumeLicense = false;
	
	@DatabaseField
	private boolean disableGeneration;
	
	/**
	 * Foreign key in the productID column; ORMLite loads the full product when these settings are
	 * read, and the back reference keeps Jackson from writing the product again.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "productID", index=true)
	@JsonBackReference("ModificationKeyGenerationProduct")
	private ProductBean product;

	public ModificationKeyGenerationSettingsBean() {
		super();
		// The ID is the creation time in milliseconds unless setSettingsID or a loaded row
		// replaces it.
		this.settingsID = System.currentTimeMillis();
	}

	public long getSettingsID() {
		return settingsID;
	}

	public void setSettingsID(long settingsID) {
		long oldValue = this.settingsID;
		this.settingsID = settingsID;
		propertySupport.firePropertyChange("settingsID", Long.valueOf(oldValue), Long.valueOf(this.settingsID));
	}

	public String getSettingsName() {
		return settingsName;
	}

	public void setSettingsName(String settingsName) {
		String oldValue = this.settingsName;
		this.settingsName = settingsName;
		propertySupport.firePropertyChange("settingsName", oldValue, this.settingsName);
	}

	public int getSecurityCode1() {
		return securityCode1;
	}

	public void setSecurityCode1(int securityCode1) {
		int oldValue = this.securityCode1;
		this.securityCode1 = securityCode1;
		propertySupport.firePropertyChange("securityCode1", oldValue, this.securityCode1);
	}

	public String getSecurityCode2() {
		return securityCode2;
	}

	public void setSecurityCode2(String securityCode2) {
		// An empty code becomes null, so "" and null are stored alike.
		if (securityCode2 != null) {
			if (securityCode2.isEmpty()) {
				securityCode2 = null;
			}
		}
		String oldValue = this.securityCode2;
		this.securityCode2 = securityCode2;
		propertySupport.firePropertyChange("securityCode2", oldValue, this.securityCode2);
	}

	public String getSignedCustomFeatures() {
		return signedCustomFeatures;
	}
	
	public void setSignedCustomFeatures(String signedCustomFeatures) {
		if( signedCustomFeatures != null) {
			// compareToIgnoreCase returns 0 only for text equal to ";", so ";" becomes null while
			// "a;" or "; " are kept.
			if(signedCustomFeatures.compareToIgnoreCase(";") == 0) {
				signedCustomFeatures = null;
			}
		}
		// Runs after the ";" check, so both a lone separator and an empty string end up as null.
		if (signedCustomFeatures != null) {
			if (signedCustomFeatures.isEmpty()) {
				signedCustomFeatures = null;
			}
		}
		String oldValue = this.signedCustomFeatures;
		this.signedCustomFeatures = signedCustomFeatures;
		propertySupport.firePropertyChange("signedCustomFeatures", oldValue, this.signedCustomFeatures);
	}

	public String getUnsignedCustomFeatures() {
		return unsignedCustomFeatures;
	}
	
	public void setUnsignedCustomFeatures(String unsignedCustomFeatures) {
		if( unsignedCustomFeatures != null) {
			// Same ";" rule as the signed features: only text equal to ";" becomes null.
			if(unsignedCustomFeatures.compareToIgnoreCase(";") == 0) {
				unsignedCustomFeatures = null;
			}
		}
		// An empty string also becomes null, so "" and ";" are stored alike.
		if (unsignedCustomFeatures != null) {
			if (unsignedCustomFeatures.isEmpty()) {
				unsignedCustomFeatures = null;
			}
		}
		String oldValue = this.unsignedCustomFeatures;
		this.unsignedCustomFeatures = unsignedCustomFeatures;
		propertySupport.firePropertyChange("unsignedCustomFeatures", oldValue, this.unsignedCustomFeatures);
	}

	public String getSecurityCode2Value() {
		return securityCode2Value;
	}
	
	public void setSecurityCode2Value(String securityCode2Value) {
		// An empty value becomes null before the old value is read for the event.
		if (securityCode2Value != null) {
			if (securityCode2Value.isEmpty()) {
				securityCode2Value = null;
			}
		}
		String oldValue = this.securityCode2Value;
		this.securityCode2Value = securityCode2Value;
		propertySupport.firePropertyChange("securityCode2Value", oldValue, this.securityCode2Value);
	}

	public String getAllowedIPs() {
		return allowedIPs;
	}
	
	public void setAllowedIPs(String allowedIPs) {
		// An empty list becomes null, so the column never holds "".
		if (allowedIPs != null) {
			if (allowedIPs.isEmpty()) {
				allowedIPs = null;
			}
		}
		String oldValue = this.allowedIPs;
		this.allowedIPs = allowedIPs;
		propertySupport.firePropertyChange("allowedIPs", oldValue, this.allowedIPs);
	}

	public String getAllowedDomains() {
		return allowedDomains;
	}
	
	public void setAllowedDomains(String allowedDomains) {
		// An empty list becomes null, so the column never holds "".
		if (allowedDomains != null) {
			if (allowedDomains.isEmpty()) {
				allowedDomains = null;
			}
		}
		String oldValue = this.allowedDomains;
		this.allowedDomains = allowedDomains;
		propertySupport.firePropertyChange("allowedDomains", oldValue, this.allowedDomains);
	}

	public String getRegName() {
		return regName;
	}

	public void setRegName(String regName) {
		String oldValue = this.regName;
		this.regName = regName;
		propertySupport.firePropertyChange("regName", oldValue, this.regName);
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		String oldValue = this.firstName;
		this.firstName = firstName;
		propertySupport.firePropertyChange("firstName", oldValue, this.firstName);
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		String oldValue = this.lastName;
		this.lastName = lastName;
		propertySupport.firePropertyChange("lastName", oldValue, this.lastName);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		String oldValue = this.email;
		this.email = email;
		propertySupport.firePropertyChange("email", oldValue, this.email);
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		String oldValue = this.tel;
		this.tel = tel;
		propertySupport.firePropertyChange("tel", oldValue, this.tel);
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		String oldValue = this.fax;
		this.fax = fax;
		propertySupport.firePropertyChange("fax", oldValue, this.fax);
	}

	public String getStreet1() {
		return street1;
	}

	public void setStreet1(String street1) {
		String oldValue = this.street1;
		this.street1 = street1;
		propertySupport.firePropertyChange("street1", oldValue, this.street1);
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		String oldValue = this.street2;
		this.street2 = street2;
		propertySupport.firePropertyChange("street2", oldValue, this.street2);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		String oldValue = this.city;
		this.city = city;
		propertySupport.firePropertyChange("city", oldValue, this.city);
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		String oldValue = this.state;
		this.state = state;
		propertySupport.firePropertyChange("state", oldValue, this.state);
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		String oldValue = this.zip;
		this.zip = zip;
		propertySupport.firePropertyChange("zip", oldValue, this.zip);
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		String oldValue = this.country;
		this.country = country;
		propertySupport.firePropertyChange("country", oldValue, this.country);
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		String oldValue = this.company;
		this.company = company;
		propertySupport.firePropertyChange("company", oldValue, this.company);
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		String oldValue = this.quantity;
		// The text is stored as given, with no numeric check.
		this.quantity = quantity;
		propertySupport.firePropertyChange("quantity", oldValue, this.quantity);
	}

	public boolean isVolumeLicense() {
		return volumeLicense;
	}

	public void setVolumeLicense(boolean volumeLicense) {
		boolean oldValue = this.volumeLicense;
		this.volumeLicense = volumeLicense;
		propertySupport.firePropertyChange("volumeLicense", oldValue, this.volumeLicense);
	}

	public ProductBean getProduct() {
		return product;
	}

	public void setProduct(ProductBean product) {
		// Assigns the product without firing a change event, unlike the other setters.
		this.product = product;
	}

	public boolean isDisableGeneration() {
		return disableGeneration;
	}

	public void setDisableGeneration(boolean disableGeneration) {
		boolean oldValue = this.disableGeneration;
		this.disableGeneration = disableGeneration;
		propertySupport.firePropertyChange("disableGeneration", oldValue, this.disableGeneration);
	}
	
	@Override
	public String toString() {
		// Returns the numeric ID as text, so settings with ID 12345 print as "12345".
		return String.valueOf(settingsID);
	}

	public String getDedicatedToLicense() {
		return dedicatedToLicense;
	}

	public void setDedicatedToLicense(String dedicatedToLicense) {
		// An empty value becomes null, so "" and null are stored alike.
		if (dedicatedToLicense != null) {
			if (dedicatedToLicense.isEmpty()) {
				dedicatedToLicense = null;
			}
		}
		String oldValue = this.dedicatedToLicense;
		this.dedicatedToLicense = dedicatedToLicense;
		propertySupport.firePropertyChange("dedicatedToLicense", oldValue, this.dedicatedToLicense);
	}

}
