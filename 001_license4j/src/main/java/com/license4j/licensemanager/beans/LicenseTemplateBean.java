/*
 * Stores one license template row in the licensetemplate table: a name, two integer coefficients
 * and a link to its product. Each setter except setProduct records the new value and then
 * announces the change through the inherited propertySupport, so bound listeners see old and new
 * values. The name is held in a single field but exposed twice, through getName/setName and
 * getTemplateName/setTemplateName.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "licensetemplate")
public class LicenseTemplateBean extends LicenseBaseBean {

    /**
     * Primary key, set to the epoch milliseconds at construction; setTemplateID or a row read from
     * the table replaces it.
     */
    @DatabaseField(id = true)
    private long templateID = System.currentTimeMillis();

    @DatabaseField
    private String templateName;

    @DatabaseField
    private int activationCoefficient;

    @DatabaseField
    private int deactivationCoefficient;

    /**
     * ORMLite stores only the product's id in the indexed productID column and re-reads the whole
     * ProductBean when this row is loaded. As the back side of the Jackson pair named
     * TemplateProduct, it is left out of serialized JSON.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName="productID", index = true)
    @JsonBackReference("TemplateProduct")
    private ProductBean product;

    public String getName() {
        return templateName;
    }

    /**
     * Writes the same field as setTemplateName, but listeners registered for "templateName" are
     * not told, since the event here is named "name".
     */
    public void setName(String name) {
        String oldName = this.templateName;
        this.templateName = name;
        propertySupport.firePropertyChange("name", oldName, this.templateName);
    }

    public long getTemplateID() {
        return templateID;
    }

    public void setTemplateID(long templateID) {
        long oldTemplateID = this.templateID;
        this.templateID = templateID;
        propertySupport.firePropertyChange("templateID", oldTemplateID, this.templateID);
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        String oldName = this.templateName;
        this.templateName = templateName;
        propertySupport.firePropertyChange("templateName", oldName, this.templateName);
    }

    public ProductBean getProduct() {
        return product;
    }

    /**
     * Unlike the other setters, fires no property change event.
     */
    public void setProduct(ProductBean product) {
        this.product = product;
    }

    public int getActivationCoefficient() {
        return activationCoefficient;
    }

    public void setActivationCoefficient(int activationCoefficient) {
        int oldActivationCoefficient = this.activationCoefficient;
        this.activationCoefficient = activationCoefficient;
        propertySupport.firePropertyChange("activationCoefficient", oldActivationCoefficient, this.activationCoefficient);
    }

    public int getDeactivationCoefficient() {
        return deactivationCoefficient;
    }

    public void setDeactivationCoefficient(int deactivationCoefficient) {
        int oldDeactivationCoefficient = this.deactivationCoefficient;
        this.deactivationCoefficient = deactivationCoefficient;
        propertySupport.firePropertyChange("deactivationCoefficient", oldDeactivationCoefficient, this.deactivationCoefficient);
    }

    @Override
    public String toString() {
        // Returns null until a name has been set.
        return templateName;
    }
}
