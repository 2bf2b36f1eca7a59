/*
 * Maps one row of the licensemessages table through ORMLite. The row holds a message text with two
 * counters and is attached to a license by foreign key. Each setter except setLicense passes the
 * old and new value to listeners through the inherited propertySupport.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "licensemessages")
public class LicenseMessageBean extends BaseBean {

	/**
	 * The primary key defaults to the creation time in milliseconds, so two messages made in the
	 * same millisecond start with the same key.
	 */
	@DatabaseField(id = true)
	private long lmsgID = System.currentTimeMillis();

	@DatabaseField
	private int count;
	
	@DatabaseField
	private int readCount;

	@DatabaseField(dataType = DataType.LONG_STRING)
	private String msg;
	
	/**
	 * Stored as the indexed licenseID column. ORMLite loads the whole license when reading, and
	 * Jackson leaves this side out of JSON to avoid a loop with the license.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "licenseID", index = true)
	@JsonBackReference("LicenseMessageLicense")
	private LicenseBean license;

	public long getLmsgID() {
		return lmsgID;
	}
	
	public void setLmsgID(long lmsgID) {
		long oldValue = this.lmsgID;
		this.lmsgID = lmsgID;
		this.propertySupport.firePropertyChange("lmsgID", oldValue, this.lmsgID);
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		int oldValue = this.count;
		this.count = count;
		this.propertySupport.firePropertyChange("count", oldValue, this.count);
	}

	public String getMsg() {
		return msg;
	}
	
	public void setMsg(String msg) {
		String oldValue = this.msg;
		this.msg = msg;
		this.propertySupport.firePropertyChange("msg", oldValue, this.msg);
	}

	public LicenseBean getLicense() {
		return license;
	}
	
	public void setLicense(LicenseBean license) {
		this.license = license;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		int oldValue = this.readCount;
		this.readCount = readCount;
		this.propertySupport.firePropertyChange("readCount", oldValue, this.readCount);
	}
}
