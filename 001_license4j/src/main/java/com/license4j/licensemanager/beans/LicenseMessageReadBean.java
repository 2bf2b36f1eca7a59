/*
 * Maps one row of the licensemessagereads table through ORMLite, pairing a message ID with a
 * client string and a count. Each setter passes the old and new value to listeners through the
 * inherited propertySupport.
 */
package com.license4j.licensemanager.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "licensemessagereads")
public class LicenseMessageReadBean extends BaseBean {

	/**
	 * Like the message key, this key defaults to the creation time in milliseconds.
	 */
	@DatabaseField(id = true)
	private long lmsgreadID = System.currentTimeMillis();

	/**
	 * This is a plain number column, not a foreign field, so ORMLite neither loads nor checks the
	 * message it names.
	 */
	@DatabaseField
	private long lmsgID;

	@DatabaseField
	private String client;
	
	@DatabaseField
	private int count;

	public long getLmsgreadID() {
		return lmsgreadID;
	}
	
	public void setLmsgreadID(long lmsgreadID) {
		long oldValue = this.lmsgreadID;
		this.lmsgreadID = lmsgreadID;
		this.propertySupport.firePropertyChange("lmsgreadID", oldValue, this.lmsgreadID);
	}
	
	public String getClient() {
		return client;
	}
	
	public void setClient(String client) {
		String oldValue = this.client;
		this.client = client;
		this.propertySupport.firePropertyChange("client", oldValue, this.client);
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		int oldValue = this.count;
		this.count = count;
		this.propertySupport.firePropertyChange("count", oldValue, this.count);
	}

	public long getLmsgID() {
		return lmsgID;
	}
	
	public void setLmsgID(long lmsgID) {
		long oldValue = this.lmsgID;
		this.lmsgID = lmsgID;
		this.propertySupport.firePropertyChange("lmsgID", oldValue, this.lmsgID);
	}
}
