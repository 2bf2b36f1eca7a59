/*
 * Maps one license note to the licensenotes table through ORMLite, holding a text note and the
 * license it belongs to; the ID and text setters notify listeners with old and new values.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "licensenotes")
public class LicenseNotesBean extends BaseBean {

	/**
	 * The columns are named a and b in the database, so renaming these fields leaves the schema
	 * alone, while changing columnName alters it.
	 */
	@DatabaseField(id = true, columnName = "a")
	private long noteID = System.currentTimeMillis();

	@DatabaseField(dataType = DataType.LONG_STRING, columnName = "b")
	private String note;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "licenseID", index = true)
	@JsonBackReference("LicenseNoteLicense")
	private LicenseBean license;

	public long getNoteID() {
		return noteID;
	}

	public void setNoteID(long noteID) {
		long oldValue = this.noteID;
		this.noteID = noteID;
		this.propertySupport.firePropertyChange("noteID", oldValue, this.noteID);
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		String oldValue = this.note;
		this.note = note;
		this.propertySupport.firePropertyChange("note", oldValue, this.note);
	}

	public LicenseBean getLicense() {
		return license;
	}

	/**
	 * No change event is fired here, unlike the other setters.
	 */
	public void setLicense(LicenseBean license) {
		this.license = license;
	}
}
