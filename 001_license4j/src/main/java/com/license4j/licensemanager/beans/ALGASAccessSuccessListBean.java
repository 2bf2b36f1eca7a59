/*
 * Maps a successful access, an IP address and a time, to a row of the algasaccesssuccesslist table
 * through ORMLite; it has the same fields as the fail-list bean but is stored in its own table.
 */
package com.license4j.licensemanager.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.log4j.Logger;

@DatabaseTable(tableName = "algasaccesssuccesslist")
public class ALGASAccessSuccessListBean extends BaseBean {

	private static Logger logger = Logger.getRootLogger();

	@DatabaseField(id = true)
	private long accessID;
	@DatabaseField(index = true)
	private long accessTime;
	@DatabaseField(index = true)
	private String accessIP;

	public ALGASAccessSuccessListBean() {
		this.accessID = RecordID.next();
	}

	public ALGASAccessSuccessListBean(String accessIP, long accessTime) {
		this.accessID = RecordID.next();
		this.accessIP = accessIP;
		this.accessTime = accessTime;
	}

	public long getAccessID() {
		return accessID;
	}

	/**
	 * Changing the key after a save makes later ORMLite updates or deletes by id address a
	 * different row.
	 */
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
