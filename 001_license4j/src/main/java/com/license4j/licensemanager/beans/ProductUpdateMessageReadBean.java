package com.license4j.licensemanager.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps one row of the productupdatemessagereads table through ORMLite, linking an update message
 * id to a client string and a count. Each setter records the old value, assigns the new one, then
 * fires a property change through the inherited propertySupport, so listeners see both values.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "productupdatemessagereads")
public class ProductUpdateMessageReadBean extends BaseBean {

	@DatabaseField(generatedId = false, id = true)
	private long umsgreadID = System.currentTimeMillis();
	@DatabaseField
	private long umsgID;


	@DatabaseField
	private String client;
	@DatabaseField
	private int count;

	public ProductUpdateMessageReadBean() {

	}

	public long getUmsgreadID() {
		return umsgreadID;
	}

	public void setUmsgreadID(long umsgreadID) {
		long oldValue = this.umsgreadID;
		this.umsgreadID = umsgreadID;
		propertySupport.firePropertyChange("umsgreadID", Long.valueOf(oldValue), Long.valueOf(this.umsgreadID));
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		String oldValue = this.client;
		this.client = client;
		propertySupport.firePropertyChange("client", oldValue, this.client);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		int oldValue = this.count;
		this.count = count;
		propertySupport.firePropertyChange("count", oldValue, this.count);
	}

	public long getUmsgID() {
		return umsgID;
	}

	public void setUmsgID(long umsgID) {
		long oldValue = this.umsgID;
		this.umsgID = umsgID;
		propertySupport.firePropertyChange("umsgID", Long.valueOf(oldValue), Long.valueOf(this.umsgID));
	}

}
