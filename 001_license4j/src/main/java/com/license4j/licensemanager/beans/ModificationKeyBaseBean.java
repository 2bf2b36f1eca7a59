/*
 * Holds the persisted settings of a modification key: key type, valid edition and version,
 * validity and maintenance periods, time-check options and two custom-feature strings. The class
 * has no table annotation of its own. ORMLite adds these columns to the tables of the subclasses
 * that carry one. Each setter cleans its input (empty strings to null, server names trimmed, a
 * lone ";" to null), stores it and fires a property change. The date-time check exists twice: a
 * stored integer 0 to 3 and an unstored label. getDateTimeCheck, setDateTimeCheck and
 * setSelectedDateTimeCheck keep the two in step.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

@JsonIgnoreProperties("dateTimeCheck")
public class ModificationKeyBaseBean extends BaseBean implements ModificationKeyBeanInterface {

    @DatabaseField
    private int selectedKeyType;

    @DatabaseField
    private String validProductEdition;

    @DatabaseField
    private String validProductVersion;

    @DatabaseField
    protected int keyValidityPeriod;

    @DatabaseField
    protected String validityPeriod;

    @DatabaseField
    protected String maintenancePeriod;

    /**
     * Display label of the date-time check. It is not a database column and JsonIgnoreProperties
     * keeps it out of JSON, so after a load or deserialization only selectedDateTimeCheck carries
     * the setting.
     */
    private Object dateTimeCheck = "Do not check";

    /**
     * Stored form of the time check: 0 do not check, 1 on each run, 2 once a week, 3 once a month.
     */
    @DatabaseField
    protected int selectedDateTimeCheck = 0;

    @DatabaseField
    private boolean ntpServerCheck;

    @DatabaseField
    protected String ntpServer;

    @DatabaseField
    protected int ntpServerTimeout = 0;

    @DatabaseField
    private boolean webServerCheck;

    @DatabaseField
    protected String webServer;

    @DatabaseField
    protected int webServerTimeout = 0;

    @DatabaseField
    protected boolean queryLocalADServer;

    /**
     * LONG_STRING makes ORMLite use a long text column, so these values are not bound by the
     * default string width.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    protected String signedCustomFeatures;

    @DatabaseField(dataType = DataType.LONG_STRING)
    protected String unsignedCustomFeatures;

    @Override
    public int getSelectedKeyType() {
        return selectedKeyType;
    }

    @Override
    public void setSelectedKeyType(int selectedKeyType) {
        int oldSelectedKeyType = this.selectedKeyType;
        this.selectedKeyType = selectedKeyType;

        propertySupport.firePropertyChange("selectedKeyType", oldSelectedKeyType, this.selectedKeyType);
    }

    @Override
    public String getValidProductEdition() {
        return validProductEdition;
    }

    @Override
    public void setValidProductEdition(String validProductEdition) {

        // An empty edition is stored as null, so "" and null read back alike as null.
        if(validProductEdition!=null && validProductEdition.isEmpty()) {
            validProductEdition=null;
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

        if(validProductVersion!=null && validProductVersion.isEmpty()) {
            validProductVersion=null;
        }
        String oldValidProductVersion = this.validProductVersion;
        this.validProductVersion = validProductVersion;

        propertySupport.firePropertyChange("validProductVersion", oldValidProductVersion, this.validProductVersion);
    }


    @Override
    public String getValidityPeriod() {
        return validityPeriod;
    }

    /**
     * Unlike the edition, version and maintenance period, an empty string is stored as given here.
     */
    @Override
    public void setValidityPeriod(String validityPeriod) {
        String oldValidityPeriod = this.validityPeriod;
        this.validityPeriod = validityPeriod;

        propertySupport.firePropertyChange("validityPeriod", oldValidityPeriod, this.validityPeriod);
    }

    @Override
    public String getMaintenancePeriod() {
        return maintenancePeriod;
    }

    @Override
    public void setMaintenancePeriod(String maintenancePeriod) {

        // Same empty-to-null rule as the edition and version setters.
        if(maintenancePeriod!=null && maintenancePeriod.isEmpty()) {
            maintenancePeriod=null;
        }
        String oldMaintenancePeriod = this.maintenancePeriod;
        this.maintenancePeriod = maintenancePeriod;

        propertySupport.firePropertyChange("maintenancePeriod", oldMaintenancePeriod, this.maintenancePeriod);
    }

    @Override
    public Object getDateTimeCheck() {

        // Rebuilds the label from the stored index on every call, so a freshly loaded row yields
        // the right text. An index outside 0 to 3 leaves the last label in place; for example,
        // with index 7 and a previous label "Once a week", that label is returned.
        if(selectedDateTimeCheck== 0) {
            dateTimeCheck = "Do not check";
        }else if(selectedDateTimeCheck== 1) {
            dateTimeCheck = "On each run";
        }else if (selectedDateTimeCheck== 2) {
            dateTimeCheck = "Once a week";
        }else if (selectedDateTimeCheck== 3) {
            dateTimeCheck = "Once a month";
        }
        return dateTimeCheck;
    }

    @Override
    public void setDateTimeCheck(Object dateTimeCheck) {

        // The argument must not be null. The event fires and the field is set before toString is
        // called on it below.
        Object oldDateTimeCheck = this.dateTimeCheck;
        this.dateTimeCheck = dateTimeCheck;
        propertySupport.firePropertyChange("dateTimeCheck", oldDateTimeCheck, this.dateTimeCheck);

        // Maps the label back to the index. An unknown label is still stored and announced, but
        // the index keeps its old value.
        if(dateTimeCheck.toString().equals("Do not check")) {
            selectedDateTimeCheck = 0;
        }else if(dateTimeCheck.toString().equals("On each run")) {
            selectedDateTimeCheck = 1;
        }else if(dateTimeCheck.toString().equals("Once a week")) {
            selectedDateTimeCheck = 2;
        }else if(dateTimeCheck.toString().equals("Once a month")) {
            selectedDateTimeCheck = 3;
        }

    }

    @Override
    public int getSelectedDateTimeCheck() {
        return selectedDateTimeCheck;
    }

    /**
     * Stores the index first, then routes through setDateTimeCheck. The dateTimeCheck event fires
     * and the index is written again with the same value. Example: 2 leads to
     * setDateTimeCheck("Once a week"), which sets the label and index 2. A value such as 5 is
     * stored with no event, and the label stays unchanged.
     */
    @Override
    public void setSelectedDateTimeCheck(int selectedDateTimeCheck) {
        this.selectedDateTimeCheck = selectedDateTimeCheck;

        if(selectedDateTimeCheck== 0) {
            setDateTimeCheck("Do not check");
        }else if(selectedDateTimeCheck== 1) {
            setDateTimeCheck("On each run");
        }else if (selectedDateTimeCheck== 2) {
            setDateTimeCheck("Once a week");
        }else if (selectedDateTimeCheck== 3) {
            setDateTimeCheck("Once a month");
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
        // Trimming removes surrounding spaces, but a blank name becomes "" rather than null. For
        // example, "  pool.example  " becomes "pool.example".
        if(ntpServer!=null) {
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
        if(webServer!=null) {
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
    public int getNtpServerTimeout() {
        return ntpServerTimeout;
    }

    @Override
    public void setNtpServerTimeout(int ntpServerTimeout) {
        int oldNtpServerTimeout = this.ntpServerTimeout;
        this.ntpServerTimeout = ntpServerTimeout;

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
        // A value of just ";" counts as no features. The check against ";" with case ignored
        // matches only that exact string. An empty string is likewise turned into null. Any longer
        // text, such as "a;", is kept as given.
        if(signedCustomFeatures!=null) {
            if(signedCustomFeatures.compareToIgnoreCase(";")==0) {
                signedCustomFeatures = null;
            }
        }
        if(signedCustomFeatures!=null && signedCustomFeatures.isEmpty()) {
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
        // Same rule as the signed features: ";" or "" becomes null.
        if(unsignedCustomFeatures!=null) {
            if(unsignedCustomFeatures.compareToIgnoreCase(";")==0) {
                unsignedCustomFeatures = null;
            }
        }

        if(unsignedCustomFeatures!=null && unsignedCustomFeatures.isEmpty()) {
            unsignedCustomFeatures = null;
        }
        String oldUnsignedCustomFeatures = this.unsignedCustomFeatures;
        this.unsignedCustomFeatures = unsignedCustomFeatures;

        propertySupport.firePropertyChange("unsignedCustomFeatures", oldUnsignedCustomFeatures, this.unsignedCustomFeatures);
    }

    @Override
    public int getKeyValidityPeriod() {
        return keyValidityPeriod;
    }

    @Override
    public void setKeyValidityPeriod(int keyValidityPeriod) {
        int oldKeyValidityPeriod = this.keyValidityPeriod;
        this.keyValidityPeriod = keyValidityPeriod;

        propertySupport.firePropertyChange("keyValidityPeriod", oldKeyValidityPeriod, this.keyValidityPeriod);
    }

}
