package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps one row of the userpermissions table through ORMLite, tying one int permission value to a
 * user, a category and a product. Each reference is an indexed foreign key column whose object
 * ORMLite refreshes when the row is read. The Jackson back references are skipped on output, so
 * serializing a UserBean nests its permissions without looping back to it.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "userpermissions")
public class UserPermissionBean extends BaseBean {

	@DatabaseField(generatedId = false, id = true)
	private long userPermissonID = System.currentTimeMillis();
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "userID", index = true)
	@JsonBackReference("UserPermissionUser")
	private UserBean user;
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "categoryID", index = true)
	@JsonBackReference("UserPermissionCategory")
	private CategoryBean category;
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "productID", index = true)
	@JsonBackReference("UserPermissionProduct")
	private ProductBean product;
	@DatabaseField
	private int permission;

	private static final long serialVersionUID = 43L;

	public UserPermissionBean() {
	}

	public long getUserPermissonID() {
		return userPermissonID;
	}

	public void setUserPermissonID(long userPermissonID) {
		long oldValue = this.userPermissonID;
		this.userPermissonID = userPermissonID;
		propertySupport.firePropertyChange("userPermissonID", Long.valueOf(oldValue), Long.valueOf(this.userPermissonID));
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		// The three reference setters assign without firing a property change, unlike the id and
		// permission setters.
		this.user = user;
	}

	public CategoryBean getCategory() {
		return category;
	}

	public void setCategory(CategoryBean category) {
		this.category = category;
	}

	public ProductBean getProduct() {
		return product;
	}

	public void setProduct(ProductBean product) {
		this.product = product;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		int oldValue = this.permission;
		this.permission = permission;
		propertySupport.firePropertyChange("permission", Integer.valueOf(oldValue), Integer.valueOf(this.permission));
	}
}
