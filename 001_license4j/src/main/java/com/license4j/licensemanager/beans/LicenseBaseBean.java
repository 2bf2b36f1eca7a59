/*
 * Holds the license-generation settings as a JavaBean that ORMLite persists (fields marked
 * @DatabaseField) and Jackson serializes, and reports changes through the propertySupport helper
 * inherited from BaseBean. Several choices are stored twice. Six boolean type flags and two
 * display labels are unpersisted views over the integer codes selectedLicenseType,
 * selectedActivationReturn and selectedDateTimeCheck, and their setters call each other to keep
 * both sides in step. String setters normalize input before storing it, mostly turning empty text
 * into null. Most other setters just store the value and fire a change event carrying the old and
 * new values.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * Jackson skips the listed properties both when writing and when reading JSON. The type flags,
 * activationReturn and dateTimeCheck are among them. The persisted integer codes they mirror are
 * not listed, so those codes are what travel in JSON.
 */
@JsonIgnoreProperties(value = { "typeLicenseFile", "typeFloatingLicenseFile", "typeLicenseKey", "typeBasicKey",
        "typeBasicKey", "typeCryptographicallySecureKey", "typeOnlineKey", "activationReturn", "dateTimeCheck",
        "generationDate" })
public class LicenseBaseBean extends BaseBean implements LicenseBeanInterface {

    // Unpersisted flag with no @DatabaseField, like the five type flags below it. Setting any of
    // them to true writes its code into selectedLicenseType, which is the persisted form of the
    // choice.
    protected boolean typeLicenseFile;

    protected boolean typeFloatingLicenseFile;

    protected boolean typeLicenseKey;

    protected boolean typeBasicKey;

    protected boolean typeCryptographicallySecureKey;

    protected boolean typeOnlineKey;

    // Persisted and indexed code for the chosen type: 1 typeLicenseFile, 2
    // typeFloatingLicenseFile, 3 typeLicenseKey, 4 typeBasicKey, 5 typeCryptographicallySecureKey,
    // 6 typeOnlineKey. The initial 0 matches no flag.
    @DatabaseField(index = true)
    protected int selectedLicenseType = 0;

    // While this is false, setActivationRequired also resets the activation return choice to code
    // 0.
    @DatabaseField
    protected boolean activationRequired;

    @DatabaseField
    protected int activationPeriod;

    // Holds the last label passed to setActivationReturn and is not persisted. getActivationReturn
    // ignores it and derives its label from selectedActivationReturn. It serves only as the old
    // value in setActivationReturn's change event.
    private Object activationReturn = "Select";

    // Persisted code behind the activation return label: 0 "Select", 1 "Activation Code", 2
    // "License Text".
    @DatabaseField
    protected int selectedActivationReturn = 0;

    @DatabaseField
    protected int selectedHardwareIDSelection;

    @DatabaseField
    protected boolean generationTimetoActivation;

    @DatabaseField
    protected int generationTimetoActivationOffset;

    @DatabaseField
    protected boolean rejectModificationKeyUsage;

    @DatabaseField
    protected String validProductEdition;

    @DatabaseField
    private String validProductVersion;

    // Indexed like selectedLicenseType and maintenancePeriod, so ORMLite creates a database index
    // on these columns for lookups that filter by them.
    @DatabaseField(index = true)
    protected int validityPeriod;

    @DatabaseField(index = true)
    protected int maintenancePeriod;

    @DatabaseField
    protected String internalHiddenString;

    @DatabaseField
    protected boolean useCustomerNameValidation;

    @DatabaseField
    protected boolean useCompanyNameValidation;

    @DatabaseField
    protected int floatingLicenseCheckPeriod;

    @DatabaseField
    protected int floatingLicenseServerConnectionCheckPeriod;

    @DatabaseField
    protected boolean floatingAllowMultipleInstances;

    @DatabaseField
    protected int floatingAllowMultipleInstanceLimit;

    // Cached label for selectedDateTimeCheck. getDateTimeCheck overwrites it from the code on
    // every call, so a label set directly survives a read only while the code is outside 0 to 3.
    protected Object dateTimeCheck = "Do not check";

    // Persisted code behind the date check label: 0 "Do not check", 1 "On each run", 2 "Once a
    // week", 3 "Once a month".
    @DatabaseField
    protected int selectedDateTimeCheck = 0;

    @DatabaseField
    protected boolean ntpServerCheck;

    @DatabaseField
    protected String ntpServer;

    @DatabaseField
    protected int ntpServerTimeout = 0;

    @DatabaseField
    protected boolean webServerCheck;

    @DatabaseField
    protected String webServer;

    @DatabaseField
    protected int webServerTimeout = 0;

    @DatabaseField
    protected boolean queryLocalADServer;

    // Starts at 60 rather than Java's default zero. Likewise serverMaximumReCheck starts at 1 and
    // disableAutoDeactivations at true, so a freshly constructed bean carries these values until a
    // setter changes them.
    @DatabaseField
    protected int maxInactivePeriod = 60;

    @DatabaseField
    protected int serverMaximumReCheck = 1;

    @DatabaseField
    protected int allowedUseCount;

    @DatabaseField
    protected int allowedUseTimeLimit;

    @DatabaseField
    protected boolean dkookur;
    
    @DatabaseField
    protected boolean dkdr;

    @DatabaseField
    protected boolean disableAutoDeactivations = true;

    @DatabaseField
    private String generationDateTime;

    @DatabaseField
    private boolean supersedeSameID;

    @DatabaseField
    private boolean supersedeSameEdition;

    @DatabaseField
    private boolean supersedeSameVersion;

    @DatabaseField
    private boolean rejectFloatingLicenseOnVirtual;

    // Declared as ORMLite LONG_STRING, so the column holds long text instead of using the default
    // sized string column. unsignedCustomFeatures is declared the same way.
    @DatabaseField(dataType = DataType.LONG_STRING)
    protected String signedCustomFeatures;

    @DatabaseField(dataType = DataType.LONG_STRING)
    protected String unsignedCustomFeatures;

    @DatabaseField
    protected String tag1;
    
    @DatabaseField
    protected String tag2;
    
    @DatabaseField
    protected String tag3;

    @DatabaseField
    protected int floatingOverUsePercent;

    @Override
    public boolean isTypeLicenseFile() {
        return typeLicenseFile;
    }

    @Override
    public void setTypeLicenseFile(boolean typeLicenseFile) {
        boolean oldTypeLicenseFile = this.typeLicenseFile;
        // Assigned before setSelectedLicenseType(1) runs. That method checks this flag, finds it
        // already true and does not call back here, which ends the mutual recursion after one
        // round.
        this.typeLicenseFile = typeLicenseFile;
        propertySupport.firePropertyChange("typeLicenseFile", oldTypeLicenseFile, this.typeLicenseFile);
        // Only true drives the code. Passing false leaves selectedLicenseType and the other flags
        // untouched, so several flags can be true at once while the code names the last type
        // chosen.
        if (typeLicenseFile) {
            setSelectedLicenseType(1);
        }
    }

    @Override
    public boolean isTypeFloatingLicenseFile() {
        return typeFloatingLicenseFile;
    }

    @Override
    public void setTypeFloatingLicenseFile(boolean typeFloatingLicenseFile) {
        boolean oldTypeFloatingLicenseFile = this.typeFloatingLicenseFile;
        this.typeFloatingLicenseFile = typeFloatingLicenseFile;
        propertySupport.firePropertyChange("typeFloatingLicenseFile", oldTypeFloatingLicenseFile, this.typeFloatingLicenseFile);
        // Same pattern as the license-file flag, with code 2.
        if (typeFloatingLicenseFile) {
            setSelectedLicenseType(2);
        }
    }

    @Override
    public boolean isTypeLicenseKey() {
        return typeLicenseKey;
    }

    @Override
    public void setTypeLicenseKey(boolean typeLicenseKey) {
        boolean oldTypeLicenseKey = this.typeLicenseKey;
        this.typeLicenseKey = typeLicenseKey;
        propertySupport.firePropertyChange("typeLicenseKey", oldTypeLicenseKey, this.typeLicenseKey);
        // This flag sets code 3 only while the current code is 3 or less. For example, with code 5
        // stored, setTypeLicenseKey(true) sets the flag but the code stays 5.
        if (typeLicenseKey && (getSelectedLicenseType() <= 3)) {
            setSelectedLicenseType(3);
        }
    }

    @Override
    public boolean isTypeBasicKey() {
        return typeBasicKey;
    }

    @Override
    public void setTypeBasicKey(boolean typeBasicKey) {
        boolean oldTypeBasicKey = this.typeBasicKey;
        this.typeBasicKey = typeBasicKey;
        propertySupport.firePropertyChange("typeBasicKey", oldTypeBasicKey, this.typeBasicKey);
        // Same pattern with code 4. setSelectedLicenseType(4) finds the flag already set and does
        // not call back.
        if (typeBasicKey) {
            setSelectedLicenseType(4);
        }
    }

    @Override
    public boolean isTypeCryptographicallySecureKey() {
        return typeCryptographicallySecureKey;
    }

    @Override
    public void setTypeCryptographicallySecureKey(boolean typeCryptographicallySecureKey) {
        boolean oldTypeCryptographicallySecureKey = this.typeCryptographicallySecureKey;
        this.typeCryptographicallySecureKey = typeCryptographicallySecureKey;
        propertySupport.firePropertyChange("typeCryptographicallySecureKey", oldTypeCryptographicallySecureKey, this.typeCryptographicallySecureKey);
        // Same pattern with code 5.
        if (typeCryptographicallySecureKey) {
            setSelectedLicenseType(5);
        }
    }

    @Override
    public boolean isTypeOnlineKey() {
        return typeOnlineKey;
    }

    @Override
    public void setTypeOnlineKey(boolean typeOnlineKey) {
        boolean oldTypeOnlineKey = this.typeOnlineKey;
        this.typeOnlineKey = typeOnlineKey;
        propertySupport.firePropertyChange("typeOnlineKey", oldTypeOnlineKey, this.typeOnlineKey);
        // Same pattern with code 6. Code 6 also suppresses the activationRequired change event in
        // setActivationRequired.
        if (typeOnlineKey) {
            setSelectedLicenseType(6);
        }
    }
    
    @Override
    public int getSelectedLicenseType() {
        return selectedLicenseType;
    }

    // Stores the code first, then makes sure the matching flag is true, calling its setter only
    // when the flag is still false. That setter calls back here with the same code, sees the flag
    // set and stops. For example, code 2 with typeFloatingLicenseFile false calls
    // setTypeFloatingLicenseFile(true), which fires its event and re-enters with 2, then ends. No
    // event is fired for the code itself, and no other flag is cleared.
    @Override
    public void setSelectedLicenseType(int selectedLicenseType) {
        this.selectedLicenseType = selectedLicenseType;
        switch (selectedLicenseType) {
            case 1:
                if (!typeLicenseFile) {
                    setTypeLicenseFile(true);
                }
                break;
            case 2:
                if (!typeFloatingLicenseFile) {
                    setTypeFloatingLicenseFile(true);
                }
                break;
            // Code 3 has no side effect on any flag, and typeLicenseKey is left as it is. Codes
            // outside 1 to 6, including 0, fall through the switch with only the field changed.
            case 3:
                break;
            case 4:
                if (!typeBasicKey) {
                    setTypeBasicKey(true);
                }
                break;
            case 5:
                if (!typeCryptographicallySecureKey) {
                    setTypeCryptographicallySecureKey(true);
                }
                break;
            case 6:
                if (!typeOnlineKey) {
                    setTypeOnlineKey(true);
                }
                break;
        }
    }

    @Override
    public String getValidProductEdition() {
        return validProductEdition;
    }

    @Override
    public void setValidProductEdition(String validProductEdition) {
        // Empty text becomes null before it is stored and announced. Nothing trims the value, so
        // whitespace-only text such as " " is kept as given.
        if ((validProductEdition != null) && (validProductEdition.isEmpty())) {
            validProductEdition = null;
        }
        String oldValidProductEdition = this.validProductEdition;
        this.validProductEdition = validProductEdition;
        propertySupport.firePropertyChange("validProductEdition", oldValidProductEdition, this.validProductEdition);
    }

    @Override
    public String getValidProductVersion() {
        return validProductVersion;
    }

    @Override
    public void setValidProductVersion(String validProductVersion) {
        // Same empty-to-null rule as the edition: "" becomes null, while " " and other untrimmed
        // text stay as passed.
        if ((validProductVersion != null) && (validProductVersion.isEmpty())) {
            validProductVersion = null;
        }
        String oldValidProductVersion = this.validProductVersion;
        this.validProductVersion = validProductVersion;
        propertySupport.firePropertyChange("validProductVersion", oldValidProductVersion, this.validProductVersion);
    }

    @Override
    public int getValidityPeriod() {
        return validityPeriod;
    }

    @Override
    public void setValidityPeriod(int validityPeriod) {
        int oldValidityPeriod = this.validityPeriod;
        this.validityPeriod = validityPeriod;
        propertySupport.firePropertyChange("validityPeriod", oldValidityPeriod, this.validityPeriod);
    }

    @Override
    public int getMaintenancePeriod() {
        return maintenancePeriod;
    }

    @Override
    public void setMaintenancePeriod(int maintenancePeriod) {
        int oldMaintenancePeriod = this.maintenancePeriod;
        this.maintenancePeriod = maintenancePeriod;
        propertySupport.firePropertyChange("maintenancePeriod", oldMaintenancePeriod, this.maintenancePeriod);
    }

    @Override
    public String getInternalHiddenString() {
        return internalHiddenString;
    }

    @Override
    public void setInternalHiddenString(String internalHiddenString) {
        // Same empty-to-null rule: "" is stored as null, and any non-empty text is kept unchanged.
        if ((internalHiddenString != null) && (internalHiddenString.isEmpty())) {
            internalHiddenString = null;
        }
        String oldInternalHiddenString = this.internalHiddenString;
        this.internalHiddenString = internalHiddenString;
        propertySupport.firePropertyChange("internalHiddenString", oldInternalHiddenString, this.internalHiddenString);
    }


    @Override
    public boolean isUseCustomerNameValidation() {
        return useCustomerNameValidation;
    }

    @Override
    public void setUseCustomerNameValidation(boolean useCustomerNameValidation) {
        boolean oldUseCustomerNameValidation = this.useCustomerNameValidation;
        this.useCustomerNameValidation = useCustomerNameValidation;
        // The event carries the field value after assignment, which here is just the argument.
        // Customer and company name validation flags are independent of each other.
        propertySupport.firePropertyChange("useCustomerNameValidation", oldUseCustomerNameValidation,
                this.useCustomerNameValidation);
    }

    @Override
    public boolean isUseCompanyNameValidation() {
        return useCompanyNameValidation;
    }

    @Override
    public void setUseCompanyNameValidation(boolean useCompanyNameValidation) {
        boolean oldUseCompanyNameValidation = this.useCompanyNameValidation;
        this.useCompanyNameValidation = useCompanyNameValidation;
        propertySupport.firePropertyChange("useCompanyNameValidation", oldUseCompanyNameValidation,
                this.useCompanyNameValidation);
    }

    @Override
    public int getFloatingLicenseCheckPeriod() {
        return floatingLicenseCheckPeriod;
    }

    @Override
    public void setFloatingLicenseCheckPeriod(int floatingLicenseCheckPeriod) {
        int oldFloatingLicenseCheckPeriod = this.floatingLicenseCheckPeriod;
        this.floatingLicenseCheckPeriod = floatingLicenseCheckPeriod;
        // Stored without a range check, so zero or negative periods are kept as given. The server
        // connection check period below is handled the same way.
        propertySupport.firePropertyChange("floatingLicenseCheckPeriod", oldFloatingLicenseCheckPeriod,
                this.floatingLicenseCheckPeriod);
    }

    @Override
    public boolean isFloatingAllowMultipleInstances() {
        return floatingAllowMultipleInstances;
    }

    @Override
    public void setFloatingAllowMultipleInstances(boolean floatingAllowMultipleInstances) {
        boolean oldFloatingAllowMultipleInstances = this.floatingAllowMultipleInstances;
        this.floatingAllowMultipleInstances = floatingAllowMultipleInstances;
        // The flag and floatingAllowMultipleInstanceLimit are set separately. Changing one never
        // changes the other.
        propertySupport.firePropertyChange("floatingAllowMultipleInstances", oldFloatingAllowMultipleInstances,
                this.floatingAllowMultipleInstances);
    }

    

    @Override
    public int getFloatingLicenseServerConnectionCheckPeriod() {
        return floatingLicenseServerConnectionCheckPeriod;
    }

    @Override
    public void setFloatingLicenseServerConnectionCheckPeriod(int floatingLicenseServerConnectionCheckPeriod) {
        int oldFloatingLicenseServerConnectionCheckPeriod = this.floatingLicenseServerConnectionCheckPeriod;
        this.floatingLicenseServerConnectionCheckPeriod = floatingLicenseServerConnectionCheckPeriod;
        propertySupport.firePropertyChange("floatingLicenseServerConnectionCheckPeriod",
                oldFloatingLicenseServerConnectionCheckPeriod, this.floatingLicenseServerConnectionCheckPeriod);
    }

    @Override
    public boolean isActivationRequired() {
        return activationRequired;
    }

    @Override
    public void setActivationRequired(boolean activationRequired) {
        boolean oldActivationRequired = this.activationRequired;
        this.activationRequired = activationRequired;
        // The field still changes, but no change event is fired while selectedLicenseType is 6, so
        // listeners miss this update for that type.
        if (getSelectedLicenseType() != 6)
            propertySupport.firePropertyChange("activationRequired", oldActivationRequired, this.activationRequired);
        // Turning activation off resets the return choice. setActivationReturn("Select") also
        // writes 0 into selectedActivationReturn. Turning activation on leaves the return choice
        // as it was.
        if (!activationRequired) {
            setActivationReturn("Select");
        }
    }

    @Override
    public boolean isGenerationTimetoActivation() {
        return generationTimetoActivation;
    }

    @Override
    public void setGenerationTimetoActivation(boolean generationTimetoActivation) {
        boolean oldGenerationTimetoActivation = this.generationTimetoActivation;
        this.generationTimetoActivation = generationTimetoActivation;
        // Only stores and announces the flag. The offset is kept separately, and neither setter
        // reads the other.
        propertySupport.firePropertyChange("generationTimetoActivation", oldGenerationTimetoActivation,
                this.generationTimetoActivation);
    }

    @Override
    public int getGenerationTimetoActivationOffset() {
        return generationTimetoActivationOffset;
    }

    @Override
    public void setGenerationTimetoActivationOffset(int generationTimetoActivationOffset) {
        int oldGenerationTimetoActivationOffset = this.generationTimetoActivationOffset;
        this.generationTimetoActivationOffset = generationTimetoActivationOffset;
        propertySupport.firePropertyChange("generationTimetoActivationOffset", oldGenerationTimetoActivationOffset,
                this.generationTimetoActivationOffset);
    }

    @Override
    public int getActivationPeriod() {
        return activationPeriod;
    }

    @Override
    public void setActivationPeriod(int activationPeriod) {
        int oldActivationPeriod = this.activationPeriod;
        this.activationPeriod = activationPeriod;
        propertySupport.firePropertyChange("activationPeriod", oldActivationPeriod, this.activationPeriod);
    }

    @Override
    public Object getActivationReturn() {
        // Derived from the persisted code on every call rather than from the activationReturn
        // field. Codes other than 0, 1 or 2 give "undefined", so code 7 returns "undefined".
        if (selectedActivationReturn == 0) {
            return "Select";
        } else {
            if (selectedActivationReturn == 1) {
                return "Activation Code";
            } else {
                if (selectedActivationReturn == 2) {
                    return "License Text";
                } else {
                    return "undefined";
                }
            }
        }
    }

    // Fires the event with the previously stored label, then maps the new label's text onto the
    // code. A label other than the three known ones is stored and announced but leaves
    // selectedActivationReturn unchanged, so getActivationReturn keeps reporting the earlier
    // choice.
    @Override
    public void setActivationReturn(Object activationReturn) {
        Object oldActivationReturn = this.activationReturn;
        this.activationReturn = activationReturn;
        propertySupport.firePropertyChange("activationReturn", oldActivationReturn, this.activationReturn);
        // The comparison uses toString(), so any object whose text matches a label counts. The
        // argument must be non-null, because toString() is called here after the field and event
        // have already changed.
        if (activationReturn.toString().equals("Select")) {
            selectedActivationReturn = 0;
        } else {
            if (activationReturn.toString().equals("Activation Code")) {
                selectedActivationReturn = 1;
            } else {
                if (activationReturn.toString().equals("License Text")) {
                    selectedActivationReturn = 2;
                }
            }
        }
    }

    @Override
    public int getSelectedActivationReturn() {
        return selectedActivationReturn;
    }

    // Fires an event for the code, boxed as Integer, then passes the matching label to
    // setActivationReturn. That call fires an activationReturn event and writes the same code
    // again. For example, 1 leads to setActivationReturn("Activation Code"), which sets the code
    // to 1 once more.
    @Override
    public void setSelectedActivationReturn(int selectedActivationReturn) {
        Integer oldSelectedActivationReturn = this.selectedActivationReturn;
        this.selectedActivationReturn = selectedActivationReturn;
        propertySupport.firePropertyChange("selectedActivationReturn", oldSelectedActivationReturn,
                Integer.valueOf(this.selectedActivationReturn));
        if (selectedActivationReturn == 0) {
            setActivationReturn("Select");
        } else {
            if (selectedActivationReturn == 1) {
                setActivationReturn("Activation Code");
            } else {
                // Codes outside 0 to 2 are stored and announced but reach no label, so the
                // activationReturn field keeps its earlier value.
                if (selectedActivationReturn == 2) {
                    setActivationReturn("License Text");
                }
            }
        }
    }

    @Override
    public Object getDateTimeCheck() {
        // The getter has a side effect: it rewrites dateTimeCheck from selectedDateTimeCheck
        // before returning it. For a code outside 0 to 3, such as 4, nothing matches and the last
        // stored label is returned.
        if (selectedDateTimeCheck == 0) {
            dateTimeCheck = "Do not check";
        } else {
            if (selectedDateTimeCheck == 1) {
                dateTimeCheck = "On each run";
            } else {
                if (selectedDateTimeCheck == 2) {
                    dateTimeCheck = "Once a week";
                } else {
                    if (selectedDateTimeCheck == 3) {
                        dateTimeCheck = "Once a month";
                    }
                }
            }
        }
        return dateTimeCheck;
    }

    // Fires the event with the prior label, then maps the text onto the code. An unknown label is
    // stored and announced but leaves selectedDateTimeCheck unchanged, and the next
    // getDateTimeCheck replaces it with the label for that code if the code is in range.
    @Override
    public void setDateTimeCheck(Object dateTimeCheck) {
        Object oldDateTimeCheck = this.dateTimeCheck;
        this.dateTimeCheck = dateTimeCheck;
        propertySupport.firePropertyChange("dateTimeCheck", oldDateTimeCheck, this.dateTimeCheck);
        // As with activation return, toString() is called on the argument, so it must be non-null.
        if (dateTimeCheck.toString().equals("Do not check")) {
            selectedDateTimeCheck = 0;
        } else {
            if (dateTimeCheck.toString().equals("On each run")) {
                selectedDateTimeCheck = 1;
            } else {
                if (dateTimeCheck.toString().equals("Once a week")) {
                    selectedDateTimeCheck = 2;
                } else {
                    if (dateTimeCheck.toString().equals("Once a month")) {
                        selectedDateTimeCheck = 3;
                    }
                }
            }
        }
    }

    @Override
    public int getSelectedDateTimeCheck() {
        return selectedDateTimeCheck;
    }

    // Fires no event for the code itself. It assigns the code, and for 0 to 3 passes the matching
    // label to setDateTimeCheck, which fires the dateTimeCheck event and writes the same code
    // again. Any other code is stored silently.
    @Override
    public void setSelectedDateTimeCheck(int selectedDateTimeCheck) {
        this.selectedDateTimeCheck = selectedDateTimeCheck;
        if (selectedDateTimeCheck == 0) {
            setDateTimeCheck("Do not check");
        } else {
            if (selectedDateTimeCheck == 1) {
                setDateTimeCheck("On each run");
            } else {
                if (selectedDateTimeCheck == 2) {
                    setDateTimeCheck("Once a week");
                } else {
                    if (selectedDateTimeCheck == 3) {
                        setDateTimeCheck("Once a month");
                    }
                }
            }
        }
    }

    @Override
    public boolean isNtpServerCheck() {
        return ntpServerCheck;
    }

    @Override
    public void setNtpServerCheck(boolean ntpServerCheck) {
        boolean oldNtpServerCheck = this.ntpServerCheck;
        this.ntpServerCheck = ntpServerCheck;
        propertySupport.firePropertyChange("ntpServerCheck", oldNtpServerCheck, this.ntpServerCheck);
    }

    @Override
    public String getNtpServer() {
        return ntpServer;
    }

    @Override
    public void setNtpServer(String ntpServer) {
        // Every non-null value is trimmed, so "  " is stored as "" rather than null, unlike the
        // edition, version and tag setters. null stays null.
        if (ntpServer != null) {
            ntpServer = ntpServer.trim();
        }
        String oldNtpServer = this.ntpServer;
        this.ntpServer = ntpServer;
        propertySupport.firePropertyChange("ntpServer", oldNtpServer, this.ntpServer);
    }

    @Override
    public boolean isWebServerCheck() {
        return webServerCheck;
    }

    @Override
    public void setWebServerCheck(boolean webServerCheck) {
        boolean oldWebServerCheck = this.webServerCheck;
        this.webServerCheck = webServerCheck;
        propertySupport.firePropertyChange("webServerCheck", oldWebServerCheck, this.webServerCheck);
    }

    @Override
    public String getWebServer() {
        return webServer;
    }

    @Override
    public void setWebServer(String webServer) {
        // Trims only values that are not blank. " host " becomes "host", while "   " is stored
        // untrimmed and null stays null.
        if ((webServer != null) && !webServer.trim().isEmpty()) {
            webServer = webServer.trim();
        }
        String oldWebServer = this.webServer;
        this.webServer = webServer;
        propertySupport.firePropertyChange("webServer", oldWebServer, this.webServer);
    }

    @Override
    public boolean isQueryLocalADServer() {
        return queryLocalADServer;
    }

    @Override
    public void setQueryLocalADServer(boolean queryLocalADServer) {
        boolean oldQueryLocalADServer = this.queryLocalADServer;
        this.queryLocalADServer = queryLocalADServer;
        propertySupport.firePropertyChange("queryLocalADServer", oldQueryLocalADServer, this.queryLocalADServer);
    }

    @Override
    public int getSelectedHardwareIDSelection() {
        return selectedHardwareIDSelection;
    }

    @Override
    public void setSelectedHardwareIDSelection(int selectedHardwareIDSelection) {
        int oldSelectedHardwareIDSelection = this.selectedHardwareIDSelection;
        this.selectedHardwareIDSelection = selectedHardwareIDSelection;
        // Stores any int without validation. This class attaches no meaning to particular values
        // of this selection.
        propertySupport.firePropertyChange("selectedHardwareIDSelection", oldSelectedHardwareIDSelection, this.selectedHardwareIDSelection);
    }

    @Override
    public int getNtpServerTimeout() {
        return ntpServerTimeout;
    }

    @Override
    public void setNtpServerTimeout(int ntpServerTimeout) {
        int oldNtpServerTimeout = this.ntpServerTimeout;
        this.ntpServerTimeout = ntpServerTimeout;
        // Both timeouts start at 0 and are stored without a range check.
        propertySupport.firePropertyChange("ntpServerTimeout", oldNtpServerTimeout, this.ntpServerTimeout);
    }

    @Override
    public int getWebServerTimeout() {
        return webServerTimeout;
    }

    @Override
    public void setWebServerTimeout(int webServerTimeout) {
        int oldWebServerTimeout = this.webServerTimeout;
        this.webServerTimeout = webServerTimeout;
        propertySupport.firePropertyChange("webServerTimeout", oldWebServerTimeout, this.webServerTimeout);
    }

    @Override
    public String getSignedCustomFeatures() {
        return signedCustomFeatures;
    }

    @Override
    public void setSignedCustomFeatures(String signedCustomFeatures) {
        // A value of exactly ";" counts as no features and becomes null. compareToIgnoreCase
        // against ";" is zero only for that one-character string, so " ;" or ";;" are kept.
        if ((signedCustomFeatures != null) && (signedCustomFeatures.compareToIgnoreCase(";") == 0))
            signedCustomFeatures = null;
        // Runs after the ";" check, so both ";" and "" end as null before the event fires.
        if ((signedCustomFeatures != null) && (signedCustomFeatures.isEmpty())) {
            signedCustomFeatures = null;
        }
        String oldSignedCustomFeatures = this.signedCustomFeatures;
        this.signedCustomFeatures = signedCustomFeatures;
        propertySupport.firePropertyChange("signedCustomFeatures", oldSignedCustomFeatures, this.signedCustomFeatures);
    }

    @Override
    public String getUnsignedCustomFeatures() {
        return unsignedCustomFeatures;
    }

    @Override
    public void setUnsignedCustomFeatures(String unsignedCustomFeatures) {
        // Same normalization as the signed features: ";" and "" become null, and all other text is
        // kept as given.
        if ((unsignedCustomFeatures != null) && (unsignedCustomFeatures.compareToIgnoreCase(";") == 0))
            unsignedCustomFeatures = null;
        if ((unsignedCustomFeatures != null) && (unsignedCustomFeatures.isEmpty())) {
            unsignedCustomFeatures = null;
        }
        String oldUnsignedCustomFeatures = this.unsignedCustomFeatures;
        this.unsignedCustomFeatures = unsignedCustomFeatures;
        propertySupport.firePropertyChange("unsignedCustomFeatures", oldUnsignedCustomFeatures, this.unsignedCustomFeatures);
    }

    @Override
    public int getMaxInactivePeriod() {
        return maxInactivePeriod;
    }

    @Override
    public void setMaxInactivePeriod(int maxInactivePeriod) {
        int oldMaxInactivePeriod = this.maxInactivePeriod;
        this.maxInactivePeriod = maxInactivePeriod;
        // The initial 60 is replaced by whatever is passed, with no bounds check.
        propertySupport.firePropertyChange("maxInactivePeriod", oldMaxInactivePeriod, this.maxInactivePeriod);
    }

    @Override
    public int getServerMaximumReCheck() {
        return serverMaximumReCheck;
    }

    @Override
    public void setServerMaximumReCheck(int serverMaximumReCheck) {
        int oldServerMaximumReCheck = this.serverMaximumReCheck;
        this.serverMaximumReCheck = serverMaximumReCheck;
        // Starts at 1 from the field initializer. Any int, including 0, is accepted here.
        propertySupport.firePropertyChange("serverMaximumReCheck", oldServerMaximumReCheck, this.serverMaximumReCheck);
    }

    @Override
    public int getAllowedUseCount() {
        return allowedUseCount;
    }

    @Override
    public void setAllowedUseCount(int allowedUseCount) {
        int oldAllowedUseCount = this.allowedUseCount;
        this.allowedUseCount = allowedUseCount;
        // allowedUseCount and allowedUseTimeLimit are stored independently, and neither setter
        // reads the other.
        propertySupport.firePropertyChange("allowedUseCount", oldAllowedUseCount, this.allowedUseCount);
    }

    @Override
    public boolean isDisableAutoDeactivations() {
        return disableAutoDeactivations;
    }

    @Override
    public void setDisableAutoDeactivations(boolean disableAutoDeactivations) {
        boolean oldDisableAutoDeactivations = this.disableAutoDeactivations;
        this.disableAutoDeactivations = disableAutoDeactivations;
        // The field starts true, so a new bean has this option on until it is set to false here.
        propertySupport.firePropertyChange("disableAutoDeactivations", oldDisableAutoDeactivations,
                this.disableAutoDeactivations);
    }

    public int getAllowedUseTimeLimit() {
        return allowedUseTimeLimit;
    }

    public void setAllowedUseTimeLimit(int allowedUseTimeLimit) {
        int oldAllowedUseTimeLimit = this.allowedUseTimeLimit;
        this.allowedUseTimeLimit = allowedUseTimeLimit;
        // Stores and announces the value like the other period setters, with no validation.
        propertySupport.firePropertyChange("allowedUseTimeLimit", oldAllowedUseTimeLimit, this.allowedUseTimeLimit);
    }

    @Override
    public boolean isRejectModificationKeyUsage() {
        return rejectModificationKeyUsage;
    }

    @Override
    public void setRejectModificationKeyUsage(boolean rejectModificationKeyUsage) {
        boolean oldRejectModificationKeyUsage = this.rejectModificationKeyUsage;
        this.rejectModificationKeyUsage = rejectModificationKeyUsage;
        propertySupport.firePropertyChange("rejectModificationKeyUsage", oldRejectModificationKeyUsage,
                this.rejectModificationKeyUsage);
    }

    @Override
    public String getGenerationDateTime() {
        return generationDateTime;
    }

    @Override
    public void setGenerationDateTime(String generationDateTime) {
        String oldGenerationDateTime = this.generationDateTime;
        // Stored exactly as given, with no parsing or trimming. Empty text is kept, unlike
        // validProductEdition.
        this.generationDateTime = generationDateTime;
        propertySupport.firePropertyChange("generationDateTime", oldGenerationDateTime, this.generationDateTime);
    }

    
    @Override
    public boolean isDkookur() {
        return dkookur;
    }

    @Override
    public void setDkookur(boolean dkookur) {
        boolean oldDkookur = this.dkookur;
        this.dkookur = dkookur;
        // Stored and announced like the other boolean settings. No other method of this class
        // reads this flag.
        propertySupport.firePropertyChange("dkookur", oldDkookur, this.dkookur);
    }
    
    @Override
    public boolean isSupersedeSameID() {
        return supersedeSameID;
    }

    @Override
    public void setSupersedeSameID(boolean supersedeSameID) {
        boolean oldSupersedeSameID = this.supersedeSameID;
        this.supersedeSameID = supersedeSameID;
        // The three supersede flags are independent booleans, and setting one does not change the
        // others.
        propertySupport.firePropertyChange("supersedeSameID", oldSupersedeSameID, this.supersedeSameID);
    }

    @Override
    public boolean isSupersedeSameEdition() {
        return supersedeSameEdition;
    }

    @Override
    public void setSupersedeSameEdition(boolean supersedeSameEdition) {
        boolean oldSupersedeSameEdition = this.supersedeSameEdition;
        this.supersedeSameEdition = supersedeSameEdition;
        propertySupport.firePropertyChange("supersedeSameEdition", oldSupersedeSameEdition, this.supersedeSameEdition);
    }

    @Override
    public boolean isSupersedeSameVersion() {
        return supersedeSameVersion;
    }

    @Override
    public void setSupersedeSameVersion(boolean supersedeSameVersion) {
        boolean oldSupersedeSameVersion = this.supersedeSameVersion;
        this.supersedeSameVersion = supersedeSameVersion;
        propertySupport.firePropertyChange("supersedeSameVersion", oldSupersedeSameVersion, this.supersedeSameVersion);
    }

    @Override
    public boolean isRejectFloatingLicenseOnVirtual() {
        return rejectFloatingLicenseOnVirtual;
    }

    @Override
    public void setRejectFloatingLicenseOnVirtual(boolean rejectFloatingLicenseOnVirtual) {
        boolean oldRejectFloatingLicenseOnVirtual = this.rejectFloatingLicenseOnVirtual;
        this.rejectFloatingLicenseOnVirtual = rejectFloatingLicenseOnVirtual;
        // Stored and announced only. No other setter of this class reads this flag.
        propertySupport.firePropertyChange("rejectFloatingLicenseOnVirtual", oldRejectFloatingLicenseOnVirtual,
                this.rejectFloatingLicenseOnVirtual);
    }
    
    @Override
    public boolean isDkdr() {
        return dkdr;
    }

    @Override
    public void setDkdr(boolean dkdr) {
        boolean oldDkdr = this.dkdr;
        this.dkdr = dkdr;
        // Stored and announced like dkookur. No other method of this class reads this flag.
        propertySupport.firePropertyChange("dkdr", oldDkdr, this.dkdr);
    }
    

	@Override
	public String getTag1() {
		return tag1;
	}

	@Override
	public void setTag1(String tag1) {
		// Trims first, then turns blank text into null. " x " becomes "x" and "   " becomes null,
		// and the event reports the normalized value.
		if ((null != tag1)) {
			tag1 = tag1.trim();
			if (tag1.length() == 0) {
				tag1 = null;
			}
		}
		String oldTag1 = this.tag1;
		this.tag1 = tag1;
		propertySupport.firePropertyChange("tag1", oldTag1, this.tag1);
	}

	@Override
	public String getTag2() {
		return tag2;
	}

	@Override
	public void setTag2(String tag2) {
		// Same trim-then-null rule as tag1.
		if ((null != tag2)) {
			tag2 = tag2.trim();
			if (tag2.length() == 0) {
				tag2 = null;
			}
		}
		String oldTag2 = this.tag2;
		this.tag2 = tag2;
		propertySupport.firePropertyChange("tag2", oldTag2, this.tag2);
	}

	@Override
	public String getTag3() {
		return tag3;
	}

	@Override
	public void setTag3(String tag3) {
		// Same trim-then-null rule as tag1 and tag2.
		if ((null != tag3)) {
			tag3 = tag3.trim();
			if (tag3.length() == 0) {
				tag3 = null;
			}
		}
		String oldTag3 = this.tag3;
		this.tag3 = tag3;
		propertySupport.firePropertyChange("tag3", oldTag3, this.tag3);
	}

	@Override
	public int getFloatingOverUsePercent() {
		return floatingOverUsePercent;
	}

	@Override
	public void setFloatingOverUsePercent(int floatingOverUsePercent) {
		// Stored without a range check, so a negative value or one above 100 is kept as given.
		int oldfloatingOverUsePercent = this.floatingOverUsePercent;
		this.floatingOverUsePercent = floatingOverUsePercent;
		propertySupport.firePropertyChange("floatingOverUsePercent", oldfloatingOverUsePercent, this.floatingOverUsePercent);

	}

    @Override
    public void setFloatingAllowMultipleInstanceLimit(int floatingAllowMultipleInstanceLimit) {
        // Independent of floatingAllowMultipleInstances. Setting a limit does not switch that flag
        // on.
        int oldFloatingAllowMultipleInstanceLimit = this.floatingAllowMultipleInstanceLimit;
        this.floatingAllowMultipleInstanceLimit = floatingAllowMultipleInstanceLimit;
        propertySupport.firePropertyChange("floatingAllowMultipleInstanceLimit", oldFloatingAllowMultipleInstanceLimit,
                this.floatingAllowMultipleInstanceLimit);
        
    }

	@Override
	public int getFloatingAllowMultipleInstanceLimit() {
		return floatingAllowMultipleInstanceLimit;
	}
}
