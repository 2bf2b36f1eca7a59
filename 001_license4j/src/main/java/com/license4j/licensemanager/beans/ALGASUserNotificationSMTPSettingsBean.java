/*
 * Holds one persisted e-mail notification template row in table algasusernotificationsmtpsettings.
 * The row has a notification type code, CC and BCC recipients, a subject and a message body, plus
 * a flag and a file name for attaching a license string. ORMLite maps each annotated field to a
 * column and loads the linked ALGASSettingsBean through the algasID foreign key, and Jackson
 * leaves that link out when it writes JSON. Each setter stores the new value and then reports the
 * old and new values through this bean's own PropertyChangeSupport.
 */
package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import org.apache.log4j.Logger;

@DatabaseTable(tableName = "algasusernotificationsmtpsettings")
public class ALGASUserNotificationSMTPSettingsBean implements Serializable {
	/**
	 * Created per instance in the constructor, with this bean as the event source, and each setter
	 * fires through it. PropertyChangeSupport sends nothing when the old and new values are equal,
	 * so calling setNotificationType(3) twice in a row yields only one event.
	 */
	private final PropertyChangeSupport propertySupport;

	private static final Logger logger = Logger.getRootLogger();

	public ALGASUserNotificationSMTPSettingsBean() {
		propertySupport = new PropertyChangeSupport(this);
	}

	@DatabaseField(id = true)
	private long algasusernotificationsmtpID = System.currentTimeMillis();

	@DatabaseField
	private int notificationType;

	@DatabaseField
	private String smtpCC;

	@DatabaseField
	private String smtpBCC;

	@DatabaseField
	private String smtpSubject;

	@DatabaseField
	private boolean smtpAttachLicenseString;

	@DatabaseField
	private String smtpAttachmentName;

	/**
	 * LONG_STRING stores the message body in a long text column instead of the default string
	 * column.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String smtpMessage;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "algasID", index = true)
	@JsonBackReference(value = "ALGASandUserNotificationsSMTP")
	private ALGASSettingsBean algas;

	public long getAlgasusernotificationsmtpID() {
		return algasusernotificationsmtpID;
	}

	public void setAlgasusernotificationsmtpID(long algasusernotificationsmtpID) {
		long oldValue = this.algasusernotificationsmtpID;
		this.algasusernotificationsmtpID = algasusernotificationsmtpID;
		propertySupport.firePropertyChange("algasusernotificationsmtpID", oldValue, this.algasusernotificationsmtpID);
	}

	public int getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(int notificationType) {
		int oldValue = this.notificationType;
		this.notificationType = notificationType;
		propertySupport.firePropertyChange("notificationType", oldValue, this.notificationType);
	}

	public String getSmtpCC() {
		return smtpCC;
	}

	public void setSmtpCC(String smtpCC) {
		String oldValue = this.smtpCC;
		this.smtpCC = smtpCC;
		propertySupport.firePropertyChange("smtpCC", oldValue, this.smtpCC);
	}

	public String getSmtpBCC() {
		return smtpBCC;
	}

	public void setSmtpBCC(String smtpBCC) {
		String oldValue = this.smtpBCC;
		this.smtpBCC = smtpBCC;
		propertySupport.firePropertyChange("smtpBCC", oldValue, this.smtpBCC);
	}

	public String getSmtpSubject() {
		return smtpSubject;
	}

	public void setSmtpSubject(String smtpSubject) {
		String oldValue = this.smtpSubject;
		this.smtpSubject = smtpSubject;
		propertySupport.firePropertyChange("smtpSubject", oldValue, this.smtpSubject);
	}

	public boolean isSmtpAttachLicenseString() {
		return smtpAttachLicenseString;
	}

	public void setSmtpAttachLicenseString(boolean smtpAttachLicenseString) {
		boolean oldValue = this.smtpAttachLicenseString;
		this.smtpAttachLicenseString = smtpAttachLicenseString;
		propertySupport.firePropertyChange("smtpAttachLicenseString", oldValue, this.smtpAttachLicenseString);
	}

	public String getSmtpAttachmentName() {
		return smtpAttachmentName;
	}

	public void setSmtpAttachmentName(String smtpAttachmentName) {
		String oldValue = this.smtpAttachmentName;
		this.smtpAttachmentName = smtpAttachmentName;
		propertySupport.firePropertyChange("smtpAttachmentName", oldValue, this.smtpAttachmentName);
	}

	public String getSmtpMessage() {
		return smtpMessage;
	}

	public void setSmtpMessage(String smtpMessage) {
		String oldValue = this.smtpMessage;
		this.smtpMessage = smtpMessage;
		propertySupport.firePropertyChange("smtpMessage", oldValue, this.smtpMessage);
	}

	public ALGASSettingsBean getAlgas() {
		return algas;
	}

	public void setAlgas(ALGASSettingsBean algas) {
		ALGASSettingsBean oldValue = this.algas;
		this.algas = algas;
		propertySupport.firePropertyChange("algas", oldValue, this.algas);
	}

}
