/*
 * Tracks what is selected in the main tree, whether a category, a product or a tag, and exposes
 * that choice as bound properties with matching boolean flags. Selecting a non-null category or
 * product sets its own flag, clears the other flags and sets the other selections to null, and
 * each of these steps fires its own event. The category and product setters call each other only
 * with null, and a null argument just stores the value and fires an event, so the chain stops
 * after one level. Selecting a tag stores the value and fires an event without touching any flag;
 * tagSelected is set separately.
 */
package com.license4j.licensemanager.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class GUIBeanMainTree implements Serializable {

	private PropertyChangeSupport propertySupport;

	private CategoryBean selectedCategory;
	private ProductBean selectedProduct;
	private LicenseTagBean selectedTag;

	private boolean productSelected;
	private boolean tagSelected;
	private boolean productSelectedOnline;
	private boolean categorySelected;

	public GUIBeanMainTree() {
		propertySupport = new PropertyChangeSupport(this);
		productSelected = false;
		tagSelected = false;
		categorySelected = false;
		productSelectedOnline = false;
	}

	/**
	 * The selectedCategory event fires before the flags change, so a listener that reacts to it
	 * still reads the previous flags. Passing null only clears the field and leaves the category
	 * flag as it was.
	 */
	public void setSelectedCategory(CategoryBean selectedCategory) {
		CategoryBean oldPropertyValue = this.selectedCategory;
		this.selectedCategory = selectedCategory;
		propertySupport.firePropertyChange("selectedCategory", oldPropertyValue, this.selectedCategory);
		if (selectedCategory != null) {
			setCategorySelected(true);
			setProductSelected(false);
			setTagSelected(false);
			setProductSelectedOnline(false);
			setSelectedProduct(null);
			setSelectedTag(null);
		}
	}

	public void setSelectedProduct(ProductBean selectedProduct) {
		ProductBean oldProductValue = this.selectedProduct;
		this.selectedProduct = selectedProduct;
		propertySupport.firePropertyChange("selectedProduct", oldProductValue, this.selectedProduct);
		if (selectedProduct != null) {
			setCategorySelected(false);
			setProductSelected(true);
			setTagSelected(false);
			// setSelectedCategory(null) fires selectedCategory and returns without touching the
			// flags, so the categorySelected value of false set just above stays in place.
			setSelectedCategory(null);
			setSelectedTag(null);
			// productSelectedOnline copies the product's isOnline() value at the moment of
			// selection and is not updated if the product changes afterwards.
			if (selectedProduct.isOnline()) {
				setProductSelectedOnline(true);
			} else {
				setProductSelectedOnline(false);
			}
		}
	}

	public CategoryBean getSelectedCategory() {
		return selectedCategory;
	}

	public ProductBean getSelectedProduct() {
		return selectedProduct;
	}

	public boolean isCategorySelected() {
		return categorySelected;
	}

	public void setCategorySelected(boolean categorySelected) {
		boolean oldPropertyValue = this.categorySelected;
		this.categorySelected = categorySelected;
		propertySupport.firePropertyChange("categorySelected", oldPropertyValue, this.categorySelected);
	}

	public boolean isProductSelected() {
		return productSelected;
	}

	public void setProductSelected(boolean productSelected) {
		boolean oldPropertyValue = this.productSelected;
		this.productSelected = productSelected;
		propertySupport.firePropertyChange("productSelected", oldPropertyValue, this.productSelected);
	}

	public LicenseTagBean getSelectedTag() {
		return selectedTag;
	}

	public void setSelectedTag(LicenseTagBean selectedTag) {
		LicenseTagBean oldPropertyValue = this.selectedTag;
		this.selectedTag = selectedTag;
		propertySupport.firePropertyChange("selectedTag", oldPropertyValue, this.selectedTag);
	}

	public boolean isTagSelected() {
		return tagSelected;
	}

	public void setTagSelected(boolean tagSelected) {
		boolean oldPropertyValue = this.tagSelected;
		this.tagSelected = tagSelected;
		propertySupport.firePropertyChange("tagSelected", oldPropertyValue, this.tagSelected);
	}

	public boolean isProductSelectedOnline() {
		return productSelectedOnline;
	}

	public void setProductSelectedOnline(boolean productSelectedOnline) {
		boolean oldPropertyValue = this.productSelectedOnline;
		this.productSelectedOnline = productSelectedOnline;
		propertySupport.firePropertyChange("productSelectedOnline", oldPropertyValue, this.productSelectedOnline);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.removePropertyChangeListener(listener);
	}

}
