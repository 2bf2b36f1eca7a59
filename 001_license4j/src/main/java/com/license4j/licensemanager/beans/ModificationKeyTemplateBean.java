/*
 * Maps one named modification key template to the "modificationkeytemplates" table through
 * ORMLite, extending the shared modification key base with an ID, a name and the owning product.
 * The name can be read and written through two pairs of accessors, getName/setName and
 * getTemplateName/setTemplateName, which use the same field but fire events under different
 * property names. toString returns the name.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "modificationkeytemplates")
public class ModificationKeyTemplateBean extends ModificationKeyBaseBean {

	/**
	 * Set from the clock when the field is initialized, so a new template has its ID before it is
	 * saved.
	 */
	@DatabaseField(id = true)
	private long templateID = System.currentTimeMillis();

	@DatabaseField
	private String templateName;

	/**
	 * Foreign key in the productID column; ORMLite loads the full product on read, and the back
	 * reference keeps Jackson from writing it again.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "productID", index=true)
	@JsonBackReference("ModificationKeyTemplateProduct")
	private ProductBean product;

	// alias of templateName, fired under the property name "name"
	public String getName() {
		return templateName;
	}

	public void setName(String name) {
		String oldValue = this.templateName;
		this.templateName = name;
		// Changes templateName but fires under "name", so a listener on "templateName" gets no
		// event from this setter.
		propertySupport.firePropertyChange("name", oldValue, this.templateName);
	}

	public long getTemplateID() {
		return templateID;
	}

	public void setTemplateID(long templateID) {
		long oldValue = this.templateID;
		this.templateID = templateID;
		propertySupport.firePropertyChange("templateID", Long.valueOf(oldValue), Long.valueOf(this.templateID));
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		String oldValue = this.templateName;
		this.templateName = templateName;
		// Fires under "templateName" only, so a listener on "name" gets no event from this setter.
		propertySupport.firePropertyChange("templateName", oldValue, this.templateName);
	}

	public ProductBean getProduct() {
		return product;
	}

	public void setProduct(ProductBean product) {
		// Assigns the product without firing a change event.
		this.product = product;
	}

	@Override
	public String toString() {
		// Returns the name as stored, which is null until a name is set.
		return this.templateName;
	};

}
