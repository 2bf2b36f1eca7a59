/*
 * Maps a block entry to a row of the algasaccessblocklist table through ORMLite: an IP address, a
 * block time and an int action code. Unlike the two access-list beans, none of its columns besides
 * the key is indexed.
 */
package com.license4j.licensemanager.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.log4j.Logger;

@DatabaseTable(tableName = "algasaccessblocklist")
public class ALGASBlockListBean extends BaseBean {

	private static Logger logger = Logger.getRootLogger();

	/**
	 * Primary key, drawn from RecordID.next() by both constructors and replaced by the stored
	 * value when ORMLite loads a row.
	 */
	@DatabaseField(id = true)
	private long blockID;
	@DatabaseField
	private long blockTime;
	@DatabaseField
	private String accessIP;
	@DatabaseField
	private int action;

	public ALGASBlockListBean() {
		this.blockID = RecordID.next();
	}

	public ALGASBlockListBean(String accessIP, long blockTime, int action) {
		this.blockID = RecordID.next();
		this.accessIP = accessIP;
		this.blockTime = blockTime;
		this.action = action;
	}

	public long getBlockID() {
		return blockID;
	}

	public void setBlockID(long blockID) {
		this.blockID = blockID;
	}

	public long getBlockTime() {
		return blockTime;
	}

	public void setBlockTime(long blockTime) {
		this.blockTime = blockTime;
	}

	public String getAccessIP() {
		return accessIP;
	}

	public void setAccessIP(String accessIP) {
		this.accessIP = accessIP;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

}
