/*
 * Maps one modification key to the "modificationkeys" table through ORMLite, holding the customer
 * details, IP restrictions, quantity, usage flags, the owning product and the usage rows recorded
 * against this key. Each setter except setProduct and setModificationKeyUsages stores the new
 * value and then fires a change event with the old and new values through the inherited
 * propertySupport. generateLicenseString is the only logic: it reads the product's key pair,
 * builds activation data and stores the generated text through setLicenseString, so it also fires
 * a "licenseString" event. The product must be set before generateLicenseString is called, and the
 * inherited selected key type decides which generator call is used.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.license4j.ActivationData;
import com.license4j.LicenseGenerator;
import com.license4j.exception.LicenseException;

import java.util.Collection;

import org.apache.log4j.Logger;

@DatabaseTable(tableName = "modificationkeys")
public class ModificationKeyBean extends ModificationKeyBaseBean {

	// obtain the apache log4j root logger
	private static Logger logger = Logger.getRootLogger();

	/**
	 * Primary key, filled from the clock by the constructor and kept unless setModificationID or a
	 * row loaded from the table replaces it.
	 */
	@DatabaseField(id = true)
	private long modificationID;

	/**
	 * Indexed so rows can be looked up by the license text; it stays null until
	 * generateLicenseString or setLicenseString fills it.
	 */
	@DatabaseField(index = true)
	private String licenseString;

	@DatabaseField
	private String userRegisteredTo;

	@DatabaseField
	private String userFullName;

	@DatabaseField
	private String userEMail;

	@DatabaseField
	private String userCompany;

	@DatabaseField
	private String userTelephone;

	@DatabaseField
	private String userFax;

	@DatabaseField
	private String userStreet;

	@DatabaseField
	private String userCity;

	@DatabaseField
	private String userZipCode;

	@DatabaseField
	private String userCountry;

	/**
	 * A new key counts as a single unit until setQuantity changes it.
	 */
	@DatabaseField
	private int quantity = 1;

	/**
	 * Stored as a long string column; setAllowedIPs never stores an empty string, so the column is
	 * either null or non-empty text.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String allowedIPs;

	/**
	 * New keys start with IP use allowed; only setAllowIPs changes it.
	 */
	@DatabaseField
	private boolean allowIPs = true;

	@DatabaseField
	private int generationSource;
	
	@DatabaseField
	private boolean disableUse;

	/**
	 * Left at 0 unless setDedicatedToLicenseID assigns a license ID.
	 */
	@DatabaseField
	private long dedicatedToLicenseID;
	
	/**
	 * Foreign key kept in the productID column; foreignAutoRefresh makes ORMLite load the whole
	 * product row when this key is read, and the back reference keeps Jackson from writing the
	 * product again inside the key.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "productID", index=true)
	@JsonBackReference("ModificationKeyProduct")
	private ProductBean product;
	
	/**
	 * Filled by ORMLite with usage rows sorted by usageID; as the managed side of the Jackson
	 * pair, those usages are serialized nested under this key.
	 */
	@ForeignCollectionField(orderColumnName = "usageID")
	@JsonManagedReference("ModificationKeyUsageModificationKey")
	private Collection<ModificationKeyUsageBean> modificationKeyUsages;

	public ModificationKeyBean() {
		super();
		// Uses the creation time in milliseconds as the ID, so a key gets its ID at construction
		// and before it is saved.
		modificationID = System.currentTimeMillis();
	}

	// builds the license string from the product key pair, depending on the selected key type (4 or 5)
	public final void generateLicenseString() {
		// Carries only the identifier set below into the generator.
		ActivationData activationData = new ActivationData();
		try {

			// Turns the product's stored key pair into a generator and takes its public key
			// string; a LicenseException here goes to the outer catch and leaves licenseString
			// unchanged.
			String pub = LicenseGenerator.fromKeyPair(product.getLicenseKeyPair()).getPublicKey();

			// Derived only from the public key, so every key of the same product gets the same
			// identifier; hashCode can be negative, giving text such as "mod-1234".
			activationData.setIdentifier("mod" + pub.hashCode());
			
			// Type 4 passes just the public key string to the generator.
			if(getSelectedKeyType() == 4) {

				this.setLicenseString(LicenseGenerator.generateActivationLicense(pub, activationData));
			}else if(getSelectedKeyType() == 5) {
				try {
					this.setLicenseString(LicenseGenerator.generateActivationLicense(LicenseGenerator.fromKeyPair(product.getLicenseKeyPair()), activationData));
				} catch (LicenseException e) {
					// The failure is logged under its own tag and the method returns without
					// changing licenseString.
					logger.error("LicenseBean104", e);
					return;
				}
			}
		} catch (LicenseException e) {
			// Catches failures of the first key pair conversion, which happens before any branch
			// is chosen.
			logger.error("LicenseBean102", e);
			return;
		}
	}

	public long getModificationID() {
		return modificationID;
	}

	public void setModificationID(long modificationID) {
		long oldValue = this.modificationID;
		this.modificationID = modificationID;
		// The old and new IDs are boxed into Long objects before being passed with the event.
		propertySupport.firePropertyChange("modificationID", Long.valueOf(oldValue), Long.valueOf(this.modificationID));
	}

	public String getLicenseString() {
		return licenseString;
	}

	public void setLicenseString(String licenseString) {
		String oldValue = this.licenseString;
		this.licenseString = licenseString;
		propertySupport.firePropertyChange("licenseString", oldValue, this.licenseString);
	}

	public String getUserRegisteredTo() {
		return userRegisteredTo;
	}

	public void setUserRegisteredTo(String userRegisteredTo) {
		String oldValue = this.userRegisteredTo;
		this.userRegisteredTo = userRegisteredTo;
		propertySupport.firePropertyChange("userRegisteredTo", oldValue, this.userRegisteredTo);
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		String oldValue = this.userFullName;
		this.userFullName = userFullName;
		propertySupport.firePropertyChange("userFullName", oldValue, this.userFullName);
	}

	public String getUserEMail() {
		return userEMail;
	}

	public void setUserEMail(String userEMail) {
		String oldValue = this.userEMail;
		this.userEMail = userEMail;
		propertySupport.firePropertyChange("userEMail", oldValue, this.userEMail);
	}

	public String getUserCompany() {
		return userCompany;
	}

	public void setUserCompany(String userCompany) {
		String oldValue = this.userCompany;
		this.userCompany = userCompany;
		propertySupport.firePropertyChange("userCompany", oldValue, this.userCompany);
	}

	public String getUserTelephone() {
		return userTelephone;
	}

	public void setUserTelephone(String userTelephone) {
		String oldValue = this.userTelephone;
		this.userTelephone = userTelephone;
		propertySupport.firePropertyChange("userTelephone", oldValue, this.userTelephone);
	}

	public String getUserFax() {
		return userFax;
	}

	public void setUserFax(String userFax) {
		String oldValue = this.userFax;
		this.userFax = userFax;
		propertySupport.firePropertyChange("userFax", oldValue, this.userFax);
	}

	public String getUserStreet() {
		return userStreet;
	}

	public void setUserStreet(String userStreet) {
		String oldValue = this.userStreet;
		this.userStreet = userStreet;
		propertySupport.firePropertyChange("userStreet", oldValue, this.userStreet);
	}

	public String getUserCity() {
		return userCity;
	}

	public void setUserCity(String userCity) {
		String oldValue = this.userCity;
		this.userCity = userCity;
		propertySupport.firePropertyChange("userCity", oldValue, this.userCity);
	}

	public String getUserZipCode() {
		return userZipCode;
	}

	public void setUserZipCode(String userZipCode) {
		String oldValue = this.userZipCode;
		this.userZipCode = userZipCode;
		propertySupport.firePropertyChange("userZipCode", oldValue, this.userZipCode);
	}

	public String getUserCountry() {
		return userCountry;
	}

	public void setUserCountry(String userCountry) {
		String oldValue = this.userCountry;
		this.userCountry = userCountry;
		propertySupport.firePropertyChange("userCountry", oldValue, this.userCountry);
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		int oldValue = this.quantity;
		this.quantity = quantity;
		propertySupport.firePropertyChange("quantity", oldValue, this.quantity);
	}

	public String getAllowedIPs() {
		return allowedIPs;
	}

	public void setAllowedIPs(String allowedIPs) {
		// An empty string is stored as null, so "" and null both end up as null, while a string of
		// spaces is kept.
		if (allowedIPs != null) {
			if (allowedIPs.isEmpty()) {
				allowedIPs = null;
			}
		}
		String oldValue = this.allowedIPs;
		this.allowedIPs = allowedIPs;
		propertySupport.firePropertyChange("allowedIPs", oldValue, this.allowedIPs);
	}

	public int getGenerationSource() {
		return generationSource;
	}

	public void setGenerationSource(int generationSource) {
		int oldValue = this.generationSource;
		this.generationSource = generationSource;
		propertySupport.firePropertyChange("generationSource", oldValue, this.generationSource);
	}

	public ProductBean getProduct() {
		return product;
	}

	public void setProduct(ProductBean product) {
		// Assigns the product without firing a change event, unlike the setters for the scalar
		// fields.
		this.product = product;
	}

	public Collection<ModificationKeyUsageBean> getModificationKeyUsages() {
		return modificationKeyUsages;
	}

	public void setModificationKeyUsages(Collection<ModificationKeyUsageBean> modificationKeyUsages) {
		// Replaces the collection reference directly and fires no event.
		this.modificationKeyUsages = modificationKeyUsages;
	}

	public boolean isAllowIPs() {
		return allowIPs;
	}

	public void setAllowIPs(boolean allowIPs) {
		boolean oldValue = this.allowIPs;
		this.allowIPs = allowIPs;
		propertySupport.firePropertyChange("allowIPs", oldValue, this.allowIPs);
	}

	public boolean isDisableUse() {
		return disableUse;
	}

	public void setDisableUse(boolean disableUse) {
		boolean oldValue = this.disableUse;
		this.disableUse = disableUse;
		// Fires the old and new flag values under "disableUse" after the field is updated.
		propertySupport.firePropertyChange("disableUse", oldValue, this.disableUse);
	}

	public long getDedicatedToLicenseID() {
		return dedicatedToLicenseID;
	}

	public void setDedicatedToLicenseID(long dedicatedToLicenseID) {
		long oldValue = this.dedicatedToLicenseID;
		this.dedicatedToLicenseID = dedicatedToLicenseID;
		// Fires the old and new license IDs, boxed into Long objects.
		propertySupport.firePropertyChange("dedicatedToLicenseID", Long.valueOf(oldValue), Long.valueOf(this.dedicatedToLicenseID));
	}

}
