/*
 * Holds one stored product in the products table: descriptive text, key-pair algorithm and size
 * settings for license files and license keys, a stored key pair, a set of feature switches and a
 * parent category. Eight child collections, among them licenses, templates, modification keys,
 * generation settings, user permissions and update messages, are filled by ORMLite from rows
 * pointing at this product, and Jackson treats each as the managed side of a parent-child link.
 * The online flag is not stored; setParentCategory copies it from a non-null category. toString
 * builds a display label from name, edition and version.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

/**
 * Extends BaseBean, whose propertySupport the setters below use to fire change events.
 */
@DatabaseTable(tableName = "products")
public class ProductBean extends BaseBean {

    /**
     * Primary key; the constructor sets it to the creation time in milliseconds and a loaded row
     * overwrites it with the stored id.
     */
    @DatabaseField(id = true)
    private long productID;

    /**
     * Stored independently of productID; setProductID does not touch it.
     */
    @DatabaseField
    private String productIDString;

    @DatabaseField
    private String productName;

    @DatabaseField
    private String productEdition;

    @DatabaseField
    private String productVersion;

    @DatabaseField
    private String productDescription;

    /**
     * Defaults for a new product: RSA with 2048 for license files, EC with 256 for license keys.
     * ORMLite builds loaded rows through the no-arg constructor and then sets the fields, so
     * stored values replace these defaults.
     */
    @DatabaseField
    private String licenseFileKeypairAlgorithm = "RSA";

    @DatabaseField
    private int licenseFileKeysize = 2048;

    @DatabaseField
    private String licenseKeyKeypairAlgorithm = "EC";

    @DatabaseField
    private int licenseKeyKeysize = 256;

    /**
     * Long-string column, so the encoded key pair is not held to the default string width; its
     * setter fires no change event.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String licenseKeyPair;

    /**
     * Stored as parentCategoryID; ORMLite loads the category when the product is read, and Jackson
     * leaves this back reference out of JSON.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "parentCategoryID", index = true)
    @JsonBackReference("ProductCategory")
    private CategoryBean parentCategory;

    /**
     * ORMLite fills this with license rows whose product reference points here, ordered by
     * licenseID; the reference name must match the back reference on the child so Jackson can link
     * the two when reading JSON.
     */
    @ForeignCollectionField(orderColumnName = "licenseID")
    @JsonManagedReference("LicenseProduct")
    private Collection<LicenseBean> licenses;

    /**
     * The collections below follow the same pattern, each ordered by its child's id column and
     * paired with a back reference of the same name.
     */
    @ForeignCollectionField(orderColumnName = "templateID")
    @JsonManagedReference("TemplateProduct")
    private Collection<LicenseTemplateBean> licenseTemplates;

    @ForeignCollectionField(orderColumnName = "modificationID")
    @JsonManagedReference("ModificationKeyProduct")
    private Collection<ModificationKeyBean> modificationKeys;

    @ForeignCollectionField(orderColumnName = "templateID")
    @JsonManagedReference("ModificationKeyTemplateProduct")
    private Collection<ModificationKeyTemplateBean> modificationKeyTemplates;

    @ForeignCollectionField(orderColumnName = "settingsID")
    @JsonManagedReference("LicenseGenerationProduct")
    private Collection<LicenseGenerationSettingsBean> licenseGenerationSettings;

    @ForeignCollectionField(orderColumnName = "settingsID")
    @JsonManagedReference("ModificationKeyGenerationProduct")
    private Collection<ModificationKeyGenerationSettingsBean> modificationKeyGenerationSettings;

    @ForeignCollectionField(orderColumnName = "userPermissonID")
    @JsonManagedReference("UserPermissionProduct")
    private Collection<UserPermissionBean> userPermissions;

    /**
     * Paired with ProductUpdateMessageBean.product, whose back reference carries the same name,
     * and ordered by umsgID.
     */
    @ForeignCollectionField(orderColumnName = "umsgID")
    @JsonManagedReference("ProductUpdateMessageProduct")
    private Collection<ProductUpdateMessageBean> productUpdateMessages;

    /**
     * Not a database column, so it is never stored; it starts false and holds whatever setOnline
     * or setParentCategory last put there.
     */
    private boolean online;

    /**
     * Feature switches, each its own column and false for a new product until set.
     */
    @DatabaseField
    private boolean licenseGenerationDisabled;

    @DatabaseField
    private boolean licenseActivationDisabled;

    @DatabaseField
    private boolean licenseDeactivationDisabled;

    @DatabaseField
    private boolean licenseValidationDisabled;

    @DatabaseField
    private boolean licenseModificationDisabled;

    @DatabaseField
    private boolean viewTags;

    @DatabaseField
    private boolean viewRecycleBin;

    /**
     * A new product gets the current time in milliseconds as its id; ORMLite also calls this when
     * loading and then replaces the id with the stored one.
     */
    public ProductBean() {
        this.productID = System.currentTimeMillis();
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        String oldProductName = this.productName;
        this.productName = productName;
        propertySupport.firePropertyChange("productName", oldProductName, productName);
    }

    public long getProductID() {
        return productID;
    }

    public void setProductID(long productID) {
        long oldProductID = this.productID;
        this.productID = productID;
        propertySupport.firePropertyChange("productID", oldProductID, productID);
    }

    public String getProductIDString() {
        return productIDString;
    }

    public void setProductIDString(String productIDString) {
        String oldProductIDString = this.productIDString;
        this.productIDString = productIDString;
        propertySupport.firePropertyChange("productIDString", oldProductIDString, productIDString);
    }

    public String getProductEdition() {
        return productEdition;
    }

    public void setProductEdition(String productEdition) {
        String oldProductEdition = this.productEdition;
        this.productEdition = productEdition;
        propertySupport.firePropertyChange("productEdition", oldProductEdition, productEdition);
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        String oldProductVersion = this.productVersion;
        this.productVersion = productVersion;
        propertySupport.firePropertyChange("productVersion", oldProductVersion, productVersion);
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        String oldProductDescription = this.productDescription;
        this.productDescription = productDescription;
        propertySupport.firePropertyChange("productDescription", oldProductDescription, productDescription);
    }

    public String getLicenseFileKeypairAlgorithm() {
        return licenseFileKeypairAlgorithm;
    }

    public void setLicenseFileKeypairAlgorithm(String licenseFileKeypairAlgorithm) {
        String oldLicenseFileKeypairAlgorithm = this.licenseFileKeypairAlgorithm;
        this.licenseFileKeypairAlgorithm = licenseFileKeypairAlgorithm;
        propertySupport.firePropertyChange("licenseFileKeypairAlgorithm", oldLicenseFileKeypairAlgorithm, licenseFileKeypairAlgorithm);
    }

    public int getLicenseFileKeysize() {
        return licenseFileKeysize;
    }

    public void setLicenseFileKeysize(int licenseFileKeysize) {
        int oldLicenseFileKeysize = this.licenseFileKeysize;
        this.licenseFileKeysize = licenseFileKeysize;
        propertySupport.firePropertyChange("licenseFileKeysize", oldLicenseFileKeysize, licenseFileKeysize);
    }

    public String getLicenseKeyKeypairAlgorithm() {
        return licenseKeyKeypairAlgorithm;
    }

    public void setLicenseKeyKeypairAlgorithm(String licenseKeyKeypairAlgorithm) {
        String oldLicenseKeyKeypairAlgorithm = this.licenseKeyKeypairAlgorithm;
        this.licenseKeyKeypairAlgorithm = licenseKeyKeypairAlgorithm;
        propertySupport.firePropertyChange("licenseKeyKeypairAlgorithm", oldLicenseKeyKeypairAlgorithm, licenseKeyKeypairAlgorithm);
    }

    public int getLicenseKeyKeysize() {
        return licenseKeyKeysize;
    }

    public void setLicenseKeyKeysize(int licenseKeyKeysize) {
        int oldLicenseKeyKeysize = this.licenseKeyKeysize;
        this.licenseKeyKeysize = licenseKeyKeysize;
        propertySupport.firePropertyChange("licenseKeyKeysize", oldLicenseKeyKeysize, licenseKeyKeysize);
    }

    public CategoryBean getParentCategory() {
        return parentCategory;
    }

    public void setParentCategory(CategoryBean parentCategory) {
        CategoryBean oldParentCategory = this.parentCategory;
        this.parentCategory = parentCategory;
        propertySupport.firePropertyChange("parentCategory", oldParentCategory, parentCategory);
        // Copies the category's online state only for a non-null category; setting null leaves
        // online as it was, so a product moved from an online category to none still reports true.
        if (parentCategory != null) {
            setOnline(parentCategory.isOnline());
        }
    }

    /**
     * Returns the field itself, not a copy; it is null until set or filled by ORMLite on load.
     */
    public Collection<LicenseBean> getLicenses() {
        return licenses;
    }

    public Collection<LicenseTemplateBean> getLicenseTemplates() {
        return licenseTemplates;
    }

    public Collection<LicenseGenerationSettingsBean> getLicenseGenerationSettings() {
        return licenseGenerationSettings;
    }

    public void setLicenses(Collection<LicenseBean> licenses) {
        this.licenses = licenses;
    }

    public void setLicenseTemplates(Collection<LicenseTemplateBean> licenseTemplates) {
        this.licenseTemplates = licenseTemplates;
    }

    public void setLicenseGenerationSettings(Collection<LicenseGenerationSettingsBean> licenseGenerationSettings) {
        this.licenseGenerationSettings = licenseGenerationSettings;
    }

    public Collection<ModificationKeyGenerationSettingsBean> getModificationKeyGenerationSettings() {
        return modificationKeyGenerationSettings;
    }

    public void setModificationKeyGenerationSettings(Collection<ModificationKeyGenerationSettingsBean> modificationKeyGenerationSettings) {
        this.modificationKeyGenerationSettings = modificationKeyGenerationSettings;
    }

    public Collection<UserPermissionBean> getUserPermissions() {
        return userPermissions;
    }

    public void setUserPermissions(Collection<UserPermissionBean> userPermissions) {
        this.userPermissions = userPermissions;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Assigns without a change event, so when setParentCategory calls this, listeners see only the
     * parentCategory change.
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getLicenseKeyPair() {
        return licenseKeyPair;
    }

    public void setLicenseKeyPair(String licenseKeyPair) {
        this.licenseKeyPair = licenseKeyPair;
    }

    public Collection<ModificationKeyBean> getModificationKeys() {
        return modificationKeys;
    }

    public void setModificationKeys(Collection<ModificationKeyBean> modificationKeys) {
        this.modificationKeys = modificationKeys;
    }

    public Collection<ModificationKeyTemplateBean> getModificationKeyTemplates() {
        return modificationKeyTemplates;
    }

    /**
     * Sets the modificationKeyTemplates field that getModificationKeyTemplates returns.
     */
    public void setModificationTemplateKeys(Collection<ModificationKeyTemplateBean> modificationKeyTemplates) {
        this.modificationKeyTemplates = modificationKeyTemplates;
    }

    public boolean isLicenseGenerationDisabled() {
        return licenseGenerationDisabled;
    }

    public void setLicenseGenerationDisabled(boolean licenseGenerationDisabled) {
        boolean oldLicenseGenerationDisabled = this.licenseGenerationDisabled;
        this.licenseGenerationDisabled = licenseGenerationDisabled;
        propertySupport.firePropertyChange("licenseGenerationDisabled", oldLicenseGenerationDisabled, licenseGenerationDisabled);
    }

    public boolean isLicenseActivationDisabled() {
        return licenseActivationDisabled;
    }

    public void setLicenseActivationDisabled(boolean licenseActivationDisabled) {
        boolean oldLicenseActivationDisabled = this.licenseActivationDisabled;
        this.licenseActivationDisabled = licenseActivationDisabled;
        propertySupport.firePropertyChange("licenseActivationDisabled", oldLicenseActivationDisabled, licenseActivationDisabled);
    }

    public boolean isLicenseValidationDisabled() {
        return licenseValidationDisabled;
    }

    public void setLicenseValidationDisabled(boolean licenseValidationDisabled) {
        boolean oldLicenseValidationDisabled = this.licenseValidationDisabled;
        this.licenseValidationDisabled = licenseValidationDisabled;
        propertySupport.firePropertyChange("licenseValidationDisabled", oldLicenseValidationDisabled, licenseValidationDisabled);
    }

    public boolean isLicenseModificationDisabled() {
        return licenseModificationDisabled;
    }

    public void setLicenseModificationDisabled(boolean licenseModificationDisabled) {
        boolean oldLicenseModificationDisabled = this.licenseModificationDisabled;
        this.licenseModificationDisabled = licenseModificationDisabled;
        propertySupport.firePropertyChange("licenseModificationDisabled", oldLicenseModificationDisabled, licenseModificationDisabled);
    }

    public boolean isLicenseDeactivationDisabled() {
        return licenseDeactivationDisabled;
    }

    public void setLicenseDeactivationDisabled(boolean licenseDeactivationDisabled) {
        boolean oldLicenseDeactivationDisabled = this.licenseDeactivationDisabled;
        this.licenseDeactivationDisabled = licenseDeactivationDisabled;
        propertySupport.firePropertyChange("licenseDeactivationDisabled", oldLicenseDeactivationDisabled, licenseDeactivationDisabled);
    }

    public Collection<ProductUpdateMessageBean> getProductUpdateMessages() {
        return productUpdateMessages;
    }

    public void setProductUpdateMessages(Collection<ProductUpdateMessageBean> productUpdateMessages) {
        this.productUpdateMessages = productUpdateMessages;
    }

    public boolean isViewTags() {
        return viewTags;
    }

    public void setViewTags(boolean viewTags) {
        boolean oldviewTags = this.viewTags;
        this.viewTags = viewTags;
        propertySupport.firePropertyChange("viewTags", oldviewTags, viewTags);
    }

    public boolean isViewRecycleBin() {
        return viewRecycleBin;
    }

    public void setViewRecycleBin(boolean viewRecycleBin) {
        boolean oldViewRecycleBin = this.viewRecycleBin;
        this.viewRecycleBin = viewRecycleBin;
        propertySupport.firePropertyChange("viewRecycleBin", oldViewRecycleBin, viewRecycleBin);
    }

    @Override
    public String toString() {
        // Starts from productName and appends edition then version, each after a space and only
        // when non-null and non-empty: name App, empty edition, version 2.0 gives App 2.0. A null
        // name with nothing appended returns null; with version 2.0 it becomes the text null 2.0.
        String ret = productName;
        if (productEdition != null && !productEdition.isEmpty()) {
            ret = ret + " " + productEdition;
        }
        if (productVersion != null && !productVersion.isEmpty()) {
            ret = ret + " " + productVersion;
        }
        return ret;
    }

}
