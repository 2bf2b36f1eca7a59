/*
 * A license row persisted by ORMLite in the "licenses" table, holding customer details, hardware
 * binding, activation limits, usage counters and links to its product and child records. Most
 * settings that drive generation come from the LicenseBaseBean superclass. generateLicenseString
 * reads those settings plus this row's fields and builds either an ActivationPayload or an
 * ActivationData. It signs the result with the product's key pair through LicenseGenerator and
 * stores the text in licenseString. The product, and the inherited settings, must be set before
 * generateLicenseString is called. Most setters report old and new values through the inherited
 * propertySupport so listeners can follow edits.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.license4j.ActivationData;
import com.license4j.ActivationPayload;
import com.license4j.LicenseGenerator;
import com.license4j.exception.LicenseException;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

@DatabaseTable(tableName = "licenses")
public class LicenseBean extends LicenseBaseBean
{
    /**
     * The root logger receives generation and date-parsing failures; none of them are rethrown, so
     * callers only see that licenseString was left unchanged.
     */
    private static Logger logger = Logger.getRootLogger();
    
    /**
     * The primary key, assigned from the clock in the constructor. It also doubles as the default
     * generation time in the payload and as the fallback date in getGenerationDate.
     */
    @DatabaseField(id = true)
    private long licenseID;
    
    /**
     * The signed output of generateLicenseString, mapped to a long-text column rather than a
     * normal string column.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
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
     * Copied into the payload or activation data only when non-null and non-empty, so an empty
     * string means the license is not bound to hardware.
     */
    @DatabaseField
    private String hardwareID;
 
    /**
     * Defaults to 1 for a new bean and is passed unchanged into the ActivationPayload.
     */
    @DatabaseField
    private int quantity = 1;
        
    @DatabaseField
    private int allowedActivationCount;
    
    @DatabaseField
    private int allowedDeactivationCount;
    
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String activationAllowedIPs;
    
    /**
     * Defaults to true for a new bean; generation never reads it.
     */
    @DatabaseField
    private boolean allowIPs = true;
    
    @DatabaseField
    private int generationSource;
     
    @DatabaseField
    private boolean disableAutoActivations;
    
    @DatabaseField
    private boolean disableManualActivations;
    
    @DatabaseField
    private boolean disableLease;
    
    /**
     * Normalized by its setter so an empty string is stored as null. It is only written into the
     * payload for the type-2 branch.
     */
    @DatabaseField
    private String supersededFloatingLicenses;
    
    @DatabaseField
    private long lastUseTime;
    
    @DatabaseField
    private int totalUseCount;
    
    @DatabaseField
    private boolean deleted;

    /**
     * Normalized by its setter: trimmed, with blank input stored as null. It is only used for the
     * type-2 branch.
     */
    @DatabaseField
    private String floatingAllowedIPs;
    
    /**
     * ORMLite fills this with ActivationBean rows that point back at this license, ordered by
     * activationID. Jackson writes it out, and the child's matching back reference is skipped so
     * serialization does not loop.
     */
    @ForeignCollectionField(orderColumnName = "activationID")
    @JsonManagedReference("ActivationLicense")
    private Collection<ActivationBean> activations;
    
    /**
     * Stored as an indexed productID foreign-key column. foreignAutoRefresh loads the product's
     * own fields when the license is read, which generateLicenseString needs for the name, ID
     * string and key pair. As a Jackson back reference, it is omitted when a license is
     * serialized.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "productID", index = true)
    @JsonBackReference("LicenseProduct")
    private ProductBean product;
    
    @ForeignCollectionField(orderColumnName = "usageID")
    @JsonManagedReference("OnlineKeyLicense")
    private Collection<OnlineKeyUsageBean> onlineKeyUsages;

    @ForeignCollectionField(orderColumnName = "usageID")
    @JsonManagedReference("ModificationKeyUsageLicense")
    private Collection<ModificationKeyUsageBean> modificationKeyUsages;
    
    @DatabaseField
    private long lastModificationTime;
    
    /**
     * Protected rather than private, so subclasses can read and write it without going through
     * setUseCount and its change event.
     */
    @DatabaseField
    protected int useCount;
    
    @ForeignCollectionField(orderColumnName = "lmsgID")
    @JsonManagedReference("LicenseMessageLicense")
    private Collection<LicenseMessageBean> licenseMessageBeans;
    
    @ForeignCollectionField(orderColumnName = "a")
    @JsonManagedReference("LicenseNoteLicense")
    private Collection<LicenseNotesBean> licenseNotes;
    
    @ForeignCollectionField(orderColumnName = "tID")
    @JsonManagedReference("LicenseTrackLicense")
    private Collection<LicenseTrackBean> licenseTrackBeans;        
    
    public LicenseBean()
    {
    	super();
    	
    	// The creation time in milliseconds becomes the ID. Two beans built within the same
    	// millisecond receive equal IDs, which would collide as primary keys.
    	this.licenseID = System.currentTimeMillis();
    }
    
    /**
     * Builds and signs the license text for the selected type and stores it through
     * setLicenseString, firing a change event. Types below 3 use ActivationPayload, types above 3
     * use ActivationData, and type 3 matches neither branch, so nothing is generated. Each signing
     * failure is logged and leaves the previous licenseString in place. Every generating path
     * dereferences product, so a null product throws instead of logging.
     */
    public final void generateLicenseString()
    {    	
        if(getSelectedLicenseType() < 3)
        {
            ActivationPayload license = new ActivationPayload();
            // Type 2 maps to payload license type 1 and type 1 to 0. Any other value below 3
            // leaves the payload's own default type.
            if(this.getSelectedLicenseType() == 2)
            {
            	license.setLicenseType(1);
            }
            else if(this.getSelectedLicenseType() == 1 || this.getSelectedLicenseType() == 6)
            {
                license.setLicenseType(0);
            }
            
            // The ID is both the license ID and, unless overridden further down, the generation
            // time. For example, a bean created at 1700 ms gets generation time 1700.
            license.setLicenseID(this.licenseID);
            
            license.setUserRegisteredTo(this.userRegisteredTo);

            license.setUserFullName(this.userFullName);
            license.setUserEmail(this.userEMail);
            license.setUserCompany(this.userCompany);
            license.setUserTelephone(this.userTelephone);
            license.setUserFax(this.userFax);
            license.setUserStreet(this.userStreet);
            license.setUserCity(this.userCity);
            license.setUserZipCode(this.userZipCode);
            license.setUserCountry(this.userCountry);

            // The hardware ID is left off the payload when empty, so the license is not tied to a
            // machine.
            if(this.hardwareID != null && !this.hardwareID.isEmpty())
            {
                license.setHardwareID(this.hardwareID);
            }

            license.setQuantity(this.quantity);
            license.setGenerationTime(this.licenseID);

            license.setProductName(this.product.getProductName());
            
            // Edition and version are only added when non-empty, while the product name and ID
            // string are always copied.
            if(this.getValidProductEdition() != null && !this.getValidProductEdition().isEmpty())
            {
                license.setProductEdition(this.getValidProductEdition());
            }
                    
            license.setProductIDString(this.product.getProductIDString());

            if(this.getValidProductVersion() != null && !this.getValidProductVersion().isEmpty())
            {
                license.setProductVersion(this.getValidProductVersion());
            }   	

            // The validity and maintenance periods are omitted only when all three hold:
            // activation is required, generationTimetoActivation is set, and the activation return
            // choice is 2. If any one of them fails, both periods are written.
            if(!activationRequired || !this.generationTimetoActivation || this.selectedActivationReturn != 2)
            {
                license.setValidityPeriod(validityPeriod);
                license.setMaintenancePeriod(maintenancePeriod);
            }
            
        	// The colon check filters out values that cannot match the "yyyy-MM-dd HH:mm" pattern.
        	// If parsing still fails, the error is logged and the generation time stays equal to
        	// licenseID.
        	if(this.getGenerationDateTime() != null && !this.getGenerationDateTime().isEmpty() && this.getGenerationDateTime().contains(":"))
        	{
        		try
				{
	        		license.setGenerationTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(this.getGenerationDateTime()).getTime());
				}
				catch (Exception e) 
				{
					logger.error("LicenseBean105", e);
				}
        	}

            // The activation settings are only copied when activation is required, so the payload
            // keeps its defaults otherwise.
            if(activationRequired)
            {
                license.setActivationRequired(this.activationRequired);
                license.setActivationPeriod(this.activationPeriod);
                license.setActivationReturn(this.selectedActivationReturn);
                license.setHardwareIDSelection(this.selectedHardwareIDSelection);
            }

            // The time-source options are only considered when a date-time check mode above 0 is
            // selected. Each enabled source is copied independently.
            if(this.selectedDateTimeCheck > 0)
            {
                license.setDateTimeCheck(this.selectedDateTimeCheck);
                
                if(this.isNtpServerCheck())
                {
                    license.setNtpServer(this.ntpServer);

                    // A stored timeout of 0 is replaced by 1000, so the payload never receives a
                    // zero timeout. Any other value, including a negative one, passes through
                    // unchanged.
                    if(this.ntpServerTimeout == 0)
                    {
                        license.setNtpServerTimeout(1000);
                    }
                    else
                    {
                        license.setNtpServerTimeout(this.ntpServerTimeout);
                    }
                }

                if(this.isWebServerCheck())
                {
                    license.setWebServer(this.webServer);

                    if(this.webServerTimeout == 0)
                    {
                        license.setWebServerTimeout(1000);
                    }
                    else
                    {
                        license.setWebServerTimeout(this.webServerTimeout);
                    }
                }

                if(this.isQueryLocalADServer())
                {
                    license.setQueryLocalADServer(this.queryLocalADServer);
                }
            }

            // The floating-license settings apply only to selected type 2, which is the type
            // mapped to payload license type 1 above.
            if(this.getSelectedLicenseType() == 2)
            {
            	license.setFloatingAllowMultipleInstances(this.floatingAllowMultipleInstances);
            	license.setFloatingInstanceLimit(this.floatingAllowMultipleInstanceLimit);            	
            	license.setFloatingCheckPeriod(this.floatingLicenseCheckPeriod);
            	license.setFloatingOverUsePercent(this.floatingOverUsePercent);
            	license.setFloatingServerCheckPeriod(this.floatingLicenseServerConnectionCheckPeriod);
            	
            	if(this.supersededFloatingLicenses != null && !this.supersededFloatingLicenses.isEmpty())
            	{
            		license.setSupersededFloatingLicenses(this.supersededFloatingLicenses);
            	}

            	if(this.floatingAllowedIPs != null && !this.floatingAllowedIPs.isEmpty())
            	{
            		license.setFloatingAllowedIPs(this.floatingAllowedIPs);
            	}
            	            	
        		// The supersede mode is derived from three flags, and same-ID must be on for any
        		// of them to count. ID only gives 1, ID with edition gives 2, ID with version
        		// gives 3, and all three give 4. With same-ID off, no mode is set, whatever the
        		// other two flags say.
        		if(this.isSupersedeSameID() && !this.isSupersedeSameEdition() && !this.isSupersedeSameVersion()) license.setSupersedeMode(1);
        		else if(this.isSupersedeSameID() && this.isSupersedeSameEdition() && !this.isSupersedeSameVersion()) license.setSupersedeMode(2);
        		else if(this.isSupersedeSameID() && !this.isSupersedeSameEdition() && this.isSupersedeSameVersion()) license.setSupersedeMode(3);
        		else if(this.isSupersedeSameID() && this.isSupersedeSameEdition() && this.isSupersedeSameVersion()) license.setSupersedeMode(4);
            	
            	if(this.isRejectFloatingLicenseOnVirtual())
            	{
            		license.setRejectFloatingOnVirtual();
            	}
            }

            // The inactivity limits are copied only as a pair, when both are positive. If either
            // is 0, both are dropped.
            if(maxInactivePeriod > 0 && serverMaximumReCheck > 0)
            {
                license.setMaxInactivePeriod(maxInactivePeriod);
                license.setServerMaximumReCheck(serverMaximumReCheck);
            }

            // Parses "key=value" pairs separated by ";". For "a=1;b=;c;d=null;e=x=y", "a" gets
            // "1". "b", "c" and "d" get "" because split drops the trailing empty part, leaving
            // one element. "e" also gets "" because three parts fail the length check.
            if(unsignedCustomFeatures != null && !unsignedCustomFeatures.isEmpty())
            {
                StringTokenizer featureToken = new StringTokenizer(unsignedCustomFeatures, ";");

                while(featureToken.hasMoreElements())
                {
                    String key = featureToken.nextToken();
                    String value[] = key.split("=");
                    if(value.length == 2 && value[1] != null && !value[1].isEmpty() && value[1].compareToIgnoreCase("null") != 0)
                    {
                        license.addUnsignedFeature(value[0], value[1]);
                    }
                    else
                    {
                        license.addUnsignedFeature(value[0], "");
                    }
                }
            }

            // The same parsing rules as the unsigned features apply, but the entries go into the
            // signed feature set.
            if(signedCustomFeatures != null && !signedCustomFeatures.isEmpty())
            {
                StringTokenizer featureToken = new StringTokenizer(signedCustomFeatures, ";");

                while(featureToken.hasMoreElements())
                {
                    String key = featureToken.nextToken();
                    String value[] = key.split("=");
                    if(value.length == 2 && value[1] != null && !value[1].isEmpty() && value[1].compareToIgnoreCase("null") != 0)
                    {
                        license.addSignedFeature(value[0], value[1]);
                    }
                    else
                    {
                        license.addSignedFeature(value[0], "");
                    }
                }
            }         
            
            try 
            {
				// Types below 3 are signed with the full key pair built from the product's stored
				// key pair.
				this.setLicenseString(LicenseGenerator.generateActivationLicense(LicenseGenerator.fromKeyPair(product.getLicenseKeyPair()), license));
			} 
            catch (LicenseException e) 
            {
				logger.error("LicenseBean101",e);
			}
        }
        else if(this.getSelectedLicenseType() > 3)
        {
            ActivationData activationLicense = new ActivationData();
      
            // A non-empty internal hidden string wins. Otherwise type 4 falls back to the numeric
            // product ID as text, so product ID 42 gives "42".
            if(this.internalHiddenString != null && !this.internalHiddenString.isEmpty())
            {
                activationLicense.setHiddenString(this.internalHiddenString);
            }
            else if(this.getSelectedLicenseType() == 4)
            {
            	activationLicense.setHiddenString("" + product.getProductID() + "");
            }
            
            // The customer and company names are only embedded when their validation flags are on,
            // and each can be null if the field is unset.
            if(useCustomerNameValidation)
            {
            	activationLicense.setCustomerName(this.userFullName);
            }
            
            if(this.useCompanyNameValidation)
            {
            	activationLicense.setCompanyName(this.userCompany);
            }

            if(this.hardwareID != null && !this.hardwareID.isEmpty())
            {
            	activationLicense.setHardwareID(this.hardwareID);
            }

            activationLicense.setActivationRequired(this.activationRequired);
            activationLicense.setActivationPeriod(this.activationPeriod);

            if(this.getSelectedLicenseType() == 4)
            {
                try 
                {
					// Types 4 and 6 pass only the public key of the product's key pair to the
					// generator, whereas type 5 passes the whole pair.
					this.setLicenseString(LicenseGenerator.generateActivationLicense(LicenseGenerator.fromKeyPair(product.getLicenseKeyPair()).getPublicKey(), activationLicense));
				} 
                catch (LicenseException e)
                {
					logger.error("LicenseBean102",e);
				}
            }
            else if(this.getSelectedLicenseType() == 6)
            {
            	try
				{
            		// Type 6 always replaces the hidden string set above with the product's ID
            		// string, including one taken from internalHiddenString.
            		activationLicense.setHiddenString(this.getProduct().getProductIDString());
            		
	        		this.setLicenseString(LicenseGenerator.generateActivationLicense(LicenseGenerator.fromKeyPair(product.getLicenseKeyPair()).getPublicKey(), activationLicense));
				} 
            	catch (LicenseException e)
				{
            		logger.error("LicenseBean103",e);
				}            	
            }
            else if(this.getSelectedLicenseType() == 5)
            {
                try 
                {
                	this.setLicenseString(LicenseGenerator.generateActivationLicense(LicenseGenerator.fromKeyPair(product.getLicenseKeyPair()), activationLicense));
                }
                catch (LicenseException e)
                {
                	logger.error("LicenseBean104",e);
				}
            }
        }
    }
    
    /**
     * Returns the parsed generation date-time when it exists, contains a colon and matches
     * "yyyy-MM-dd HH:mm". In every other case, including a parse failure, it returns licenseID
     * read as epoch milliseconds. For example, a value of "12" has no colon, so the result is the
     * creation time.
     */
    public Date getGenerationDate()
    {
    	Date generationDate = null;
    	
		if(this.getGenerationDateTime() != null && !this.getGenerationDateTime().isEmpty() && this.getGenerationDateTime().contains(":"))
		{
			try
	    	{
				generationDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(this.getGenerationDateTime());
	    	} 
			catch (Exception e) 
			{
				generationDate = new Date(licenseID);
			}
		}
		else
		{
			generationDate = new Date(licenseID);
		}
		return generationDate;
    }
    
    public long getLicenseID()
    {
        return licenseID;
    }

    /**
     * Changing the ID leaves licenseString untouched, so the stored text keeps the old ID until
     * generateLicenseString is run again.
     */
    public void setLicenseID(long licenseID)
    {
        long oldLicenseID = this.licenseID;
        this.licenseID = licenseID;
        propertySupport.firePropertyChange("licenseID", oldLicenseID, this.licenseID);
    }

    public String getHardwareID()
    {
        return hardwareID;
    }

    public void setHardwareID(String hardwareID)
    {
        String oldHardwareID = this.hardwareID;
        this.hardwareID = hardwareID;
        propertySupport.firePropertyChange("hardwareID", oldHardwareID, this.hardwareID);
    }        

    public String getLicenseString()
    {
        return licenseString;
    }

    /**
     * Called by generateLicenseString after each successful signing, so listeners are notified
     * whenever new license text is produced.
     */
    public void setLicenseString(String licenseString)
    {
        String oldLicenseString = this.licenseString;
        this.licenseString = licenseString;
        propertySupport.firePropertyChange("licenseString", oldLicenseString, this.licenseString);
    }

    public String getUserRegisteredTo()
    {
        return userRegisteredTo;
    }

    public void setUserRegisteredTo(String userRegisteredTo)
    {
        String oldUserRegisteredTo = this.userRegisteredTo;
        this.userRegisteredTo = userRegisteredTo;
        propertySupport.firePropertyChange("userRegisteredTo", oldUserRegisteredTo, this.userRegisteredTo);
    }     

    public String getUserFullName()
    {
        return userFullName;
    }

    public void setUserFullName(String userFullName)
    {
        String oldUserFullName = this.userFullName;
        this.userFullName = userFullName;
        propertySupport.firePropertyChange("userFullName", oldUserFullName, this.userFullName);
    }

    public String getUserEMail()
    {
        return userEMail;
    }

    public void setUserEMail(String userEMail)
    {
        String olduserEMail = this.userEMail;
        this.userEMail = userEMail;
        propertySupport.firePropertyChange("userEMail", olduserEMail, this.userEMail);
    }

    public String getUserCompany()
    {
        return userCompany;
    }

    public void setUserCompany(String userCompany)
    {
        String olduserCompany = this.userCompany;
        this.userCompany = userCompany;
        propertySupport.firePropertyChange("userCompany", olduserCompany, this.userCompany);
    }

    public String getUserTelephone()
    {
        return userTelephone;
    }

    public void setUserTelephone(String userTelephone)
    {
        String olduserTelephone = this.userTelephone;
        this.userTelephone = userTelephone;
        propertySupport.firePropertyChange("userTelephone", olduserTelephone, this.userTelephone);
    }
    
    public String getUserFax()
    {
        return userFax;
    }

    public void setUserFax(String userFax)
    {
        String olduserFax = this.userFax;
        this.userFax = userFax;
        propertySupport.firePropertyChange("userFax", olduserFax, this.userFax);
    }     

    public String getUserStreet()
    {
        return userStreet;
    }

    public void setUserStreet(String userStreet)
    {
        String olduserStreet = this.userStreet;
        this.userStreet = userStreet;
        propertySupport.firePropertyChange("userStreet", olduserStreet, this.userStreet);
    }     

    public String getUserCity()
    {
        return userCity;
    }

    public void setUserCity(String userCity)
    {
        String olduserCity = this.userCity;
        this.userCity = userCity;
        propertySupport.firePropertyChange("userCity", olduserCity, this.userCity);
    }   

    public String getUserZipCode()
    {
        return userZipCode;
    }

    public void setUserZipCode(String userZipCode)
    {
        String olduserZipCode = this.userZipCode;
        this.userZipCode = userZipCode;
        propertySupport.firePropertyChange("userZipCode", olduserZipCode, this.userZipCode);
    }       
   
    public String getUserCountry()
    {
        return userCountry;
    }

    public void setUserCountry(String userCountry)
    {
        String olduserCountry = this.userCountry;
        this.userCountry = userCountry;
        propertySupport.firePropertyChange("userCountry", olduserCountry, this.userCountry);
    }       
    
    public int getQuantity() 
    {
    	return quantity;
	}

	/**
	 * The new quantity only reaches the license text on the next call to generateLicenseString.
	 */
	public void setQuantity(int quantity) 
	{
		int oldQuantity = this.quantity;
		this.quantity = quantity;
		propertySupport.firePropertyChange("quantity", oldQuantity, this.quantity);
	}  
	
	public int getAllowedActivationCount()
	{
		return this.allowedActivationCount;
	}
	
	public void setAllowedActivationCount(int allowedActivationCount)
	{
		int oldAllowedActivationCount = this.allowedActivationCount;
		this.allowedActivationCount = allowedActivationCount;
        propertySupport.firePropertyChange("allowedActivationCount", oldAllowedActivationCount, this.allowedActivationCount);
	}
	
	public int getAllowedDeactivationCount()
	{
		return this.allowedDeactivationCount;
	}
	
	public void setAllowedDeactivationCount(int allowedDeactivationCount)
	{
		int oldAllowedDeactivationCount = this.allowedDeactivationCount;
		this.allowedDeactivationCount = allowedDeactivationCount;
        propertySupport.firePropertyChange("allowedDeactivationCount", oldAllowedDeactivationCount, this.allowedDeactivationCount);
	}
	
    public String getActivationAllowedIPs()
    {
        return activationAllowedIPs;
    }

    public void setActivationAllowedIPs(String activationAllowedIPs)
    {
        String oldActivationAllowedIPs = this.activationAllowedIPs;
        this.activationAllowedIPs = activationAllowedIPs;
        propertySupport.firePropertyChange("activationAllowedIPs", oldActivationAllowedIPs, this.activationAllowedIPs);
    }
    
    public int getGenerationSource()
    {
        return generationSource;
    }

    public void setGenerationSource(int generationSource)
    {
        int oldGenerationSource = this.generationSource;
        this.generationSource = generationSource;
        propertySupport.firePropertyChange("generationSource", oldGenerationSource, this.generationSource);
    }
    
    public Collection<ActivationBean> getActivations()
    {
        return this.activations;
    }
    
    /**
     * The collection setters fire no change event, unlike the scalar setters above.
     */
    public void setActivations(Collection<ActivationBean> activations)
    {
        this.activations = activations;
    }
    
    public ProductBean getProduct()
    {
        return this.product;
    }

	/**
	 * This setter fires no change event. The product must be set before generateLicenseString,
	 * which reads its name, IDs and key pair.
	 */
	public void setProduct(ProductBean product)
	{
		this.product = product;
	}    

	public Collection<OnlineKeyUsageBean> getOnlineKeyUsages()
	{
		return onlineKeyUsages;
	}

	public void setOnlineKeyUsages(Collection<OnlineKeyUsageBean> onlineKeyUsages)
	{
		this.onlineKeyUsages = onlineKeyUsages;
	}
	
	public Collection<ModificationKeyUsageBean> getModificationKeyUsages()
	{
		return modificationKeyUsages;
	}

	public void setModificationKeyUsages(Collection<ModificationKeyUsageBean> modificationKeyUsages)
	{
		this.modificationKeyUsages = modificationKeyUsages;
	}
	
	public boolean isAllowIPs()
	{
		return allowIPs;
	}
	
	public void setAllowIPs(boolean allowIPs)
	{
		boolean oldAllowIPs = this.allowIPs;
		this.allowIPs = allowIPs;
        propertySupport.firePropertyChange("allowIPs", oldAllowIPs, this.allowIPs);
	}

	public boolean isDisableAutoActivations()
	{
		return disableAutoActivations;
	}

	public void setDisableAutoActivations(boolean disableAutoActivations)
	{
		boolean oldDisableAutoActivations = this.disableAutoActivations;
		this.disableAutoActivations = disableAutoActivations;
        propertySupport.firePropertyChange("disableAutoActivations", oldDisableAutoActivations, this.disableAutoActivations);
	}
	
	public boolean isDisableManualActivations()
	{
		return disableManualActivations;
	}
	
	public void setDisableManualActivations(boolean disableManualActivations)
	{
		boolean oldDisableManualActivations = this.disableManualActivations;
		this.disableManualActivations = disableManualActivations;
        propertySupport.firePropertyChange("disableManualActivations", oldDisableManualActivations, this.disableManualActivations);
	}

	public boolean isDisableLease()
	{
		return this.disableLease;
	}

	public void setDisableLease(boolean disableLease)
	{
		boolean oldDisableLease = this.disableLease;
		this.disableLease = disableLease;
        propertySupport.firePropertyChange("disableLease", oldDisableLease, this.disableLease);
	}

	public long getLastModificationTime() 
	{
        return lastModificationTime;
    }

    public void setLastModificationTime(long lastModificationTime)
    {
        long oldLastModificationTime = this.lastModificationTime;
    	this.lastModificationTime = lastModificationTime;
        propertySupport.firePropertyChange("lastModificationTime", oldLastModificationTime, this.lastModificationTime);
    }
   
    public int getUseCount()
    {
    	return useCount;
    }
    
    public void setUseCount(int useCount)
    {
    	int oldUseCount = this.useCount;
    	this.useCount = useCount;
        propertySupport.firePropertyChange("useCount", oldUseCount, this.useCount);
    }

	public String getSupersededFloatingLicenses()
	{
		return supersededFloatingLicenses;
	}

	public void setSupersededFloatingLicenses(String supersededFloatingLicenses)
	{
		String oldSupersededFloatingLicenses = this.supersededFloatingLicenses;
		
		// Only an exactly empty string becomes null; whitespace-only input is kept as-is and would
		// still be written into a floating payload.
		if(supersededFloatingLicenses != null && supersededFloatingLicenses.isEmpty())
			supersededFloatingLicenses = null;
		
		this.supersededFloatingLicenses = supersededFloatingLicenses;
        propertySupport.firePropertyChange("supersededFloatingLicenses", oldSupersededFloatingLicenses, this.supersededFloatingLicenses);
	}
	
	public String getFloatingAllowedIPs()
	{
		return floatingAllowedIPs;
	}

	public void setFloatingAllowedIPs(String floatingAllowedIPs)
	{
		String oldFloatingAllowedIPs = this.floatingAllowedIPs;
		
		// Input is trimmed before storing, so "  x  " becomes "x" and "   " becomes null.
		// Generation then only needs a null-or-empty check.
		if(floatingAllowedIPs != null && floatingAllowedIPs.trim().isEmpty())
			floatingAllowedIPs = null;
		
		if(floatingAllowedIPs != null)
			floatingAllowedIPs = floatingAllowedIPs.trim();
		
		this.floatingAllowedIPs = floatingAllowedIPs;
        propertySupport.firePropertyChange("floatingAllowedIPs", oldFloatingAllowedIPs, this.floatingAllowedIPs);
	}

	public Collection<LicenseMessageBean> getLicenseMessageBeans()
	{
		return licenseMessageBeans;
	}

	public void setLicenseMessageBeans(Collection<LicenseMessageBean> licenseMessageBeans)
	{
		this.licenseMessageBeans = licenseMessageBeans;
	}

	public long getLastUseTime()
	{
		return lastUseTime;
	}

	/**
	 * Like setTotalUseCount and setDeleted below, this setter skips the change event, so listeners
	 * are not told about usage updates.
	 */
	public void setLastUseTime(long lastUseTime)
	{
		this.lastUseTime = lastUseTime;
	}
    
    public int getTotalUseCount()
    {
    	return this.totalUseCount;
    }
    
    public void setTotalUseCount(int totalUseCount)
    {
    	this.totalUseCount = totalUseCount;
    }

	public Collection<LicenseNotesBean> getLicenseNotes()
	{
		return licenseNotes;
	}

	public void setLicenseNotes(Collection<LicenseNotesBean> LicenseNotes)
	{
		licenseNotes = LicenseNotes;
	}

	public boolean isDeleted() 
	{
		return deleted;
	}

	/**
	 * Sets only the flag on the row; it fires no change event and touches none of the child
	 * collections.
	 */
	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}

	public Collection<LicenseTrackBean> getLicenseTrackBeans()
	{
		return licenseTrackBeans;
	}

	public void setLicenseTrackBeans(Collection<LicenseTrackBean> licenseTrackBeans)
	{
		this.licenseTrackBeans = licenseTrackBeans;
	}
}
