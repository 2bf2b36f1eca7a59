/*
 * Maps a failed access, an IP address and a time, to a row of the algasaccessfaillist table
 * through ORMLite annotations, with accessTime and accessIP indexed for lookups.
 */
package com.license4j.licensemanager.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.log4j.Logger;

@DatabaseTable(tableName = "algasaccessfaillist")
public class ALGASAccessFailListBean extends BaseBean {

	private static Logger logger = Logger.getRootLogger();

	/**
	 * Primary key; both constructors fill it from RecordID.next(), so a new bean has a key before
	 * it is first stored.
	 */
	@DatabaseField(id = true)
	private long accessID;
	@DatabaseField(index = true)
	private long accessTime;
	@DatabaseField(index = true)
	private String accessIP;

	/**
	 * ORMLite builds loaded rows with this constructor and then overwrites the drawn key with the
	 * stored one.
	 */
	public ALGASAccessFailListBean() {
		this.accessID = RecordID.next();
	}

	public ALGASAccessFailListBean(String accessIP, long accessTime) {
		this.accessID = RecordID.next();
		this.accessIP = accessIP;
		this.accessTime = accessTime;
	}

	public long getAccessID() {
		return accessID;
	}

	public void setAccessID(long accessID) {
		this.accessID = accessID;
	}

	public long getAccessTime() {
		return accessTime;
	}

	public void setAccessTime(long accessTime) {
		this.accessTime = accessTime;
	}

	public String getAccessIP() {
		return accessIP;
	}

	public void setAccessIP(String accessIP) {
		this.accessIP = accessIP;
	}

}
