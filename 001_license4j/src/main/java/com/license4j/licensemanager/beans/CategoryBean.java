/*
 * Models one node of a category tree stored in table categories. Each category can hold products,
 * child categories and user permissions, and it points to its parent through the indexed
 * parentCategoryID column. ORMLite fills the three foreign collections from rows that reference
 * this category, and each collection is ordered by its named column. Jackson writes the child
 * collections and drops the parent link, then rebuilds the link from the CategoryCategory
 * reference pair on input. The online flag is not persisted; this category copies it from the
 * parent when the parent is set.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = "categories")
public class CategoryBean extends BaseBean {

	/**
	 * Primary key, set by default to the creation time in milliseconds until setCategoryID
	 * replaces it.
	 */
	@DatabaseField(id = true)
	private long categoryID = System.currentTimeMillis();

	@DatabaseField
	private String categoryName;

	/**
	 * A column width of 2048 bounds the length of the stored description.
	 */
	@DatabaseField(width = 2048)
	private String categoryDescription;

	@ForeignCollectionField(orderColumnName = "productName")
	@JsonManagedReference(value = "ProductCategory")
	private Collection<ProductBean> products;

	/**
	 * Child categories, sorted by categoryName; each child's back link to this category is its
	 * parentCategory field.
	 */
	@ForeignCollectionField(orderColumnName = "categoryName")
	@JsonManagedReference(value = "CategoryCategory")
	private Collection<CategoryBean> categories;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "parentCategoryID", index = true)
	@JsonBackReference(value = "CategoryCategory")
	private CategoryBean parentCategory;

	@ForeignCollectionField(orderColumnName = "userPermissonID")
	@JsonManagedReference("UserPermissionCategory")
	private Collection<UserPermissionBean> userPermissions;

	/**
	 * Not a DatabaseField, so ORMLite neither stores nor loads it. A category read from the
	 * database starts with false and gets a value only from setOnline or setParentCategory.
	 */
	private boolean online;

	public long getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(long categoryID) {
		long oldValue = this.categoryID;
		this.categoryID = categoryID;
		propertySupport.firePropertyChange("categoryID", oldValue, this.categoryID);
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		String oldValue = this.categoryName;
		this.categoryName = categoryName;
		propertySupport.firePropertyChange("categoryName", oldValue, this.categoryName);
	}

	public String getCategoryDescription() {
		return categoryDescription;
	}

	public void setCategoryDescription(String categoryDescription) {
		String oldValue = this.categoryDescription;
		this.categoryDescription = categoryDescription;
		propertySupport.firePropertyChange("categoryDescription", oldValue, this.categoryDescription);
	}

	public Collection<ProductBean> getProducts() {
		return products;
	}

	public void setProducts(Collection<ProductBean> products) {
		this.products = products;
	}

	public Collection<CategoryBean> getCategories() {
		return categories;
	}

	public void setCategories(Collection<CategoryBean> categories) {
		this.categories = categories;
	}

	public CategoryBean getParentCategory() {
		return parentCategory;
	}

	/**
	 * Copies the parent's current online flag, so a parent that is online makes this category
	 * online too. A null parent leaves the flag as it was, and changes made to the parent later
	 * are not copied.
	 */
	public void setParentCategory(CategoryBean parentCategory) {
		this.parentCategory = parentCategory;
		if (parentCategory != null) {
			setOnline(parentCategory.isOnline());
		}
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

	public void setOnline(boolean online) {
		this.online = online;
	}

	@Override
	public String toString() {
		return categoryName;
	}

}
