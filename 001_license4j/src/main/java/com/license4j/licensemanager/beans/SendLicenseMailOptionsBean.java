package com.license4j.licensemanager.beans;

import org.apache.log4j.Logger;

/**
 * Carries the SMTP server, credential, sender, copy-recipient, subject, attachment and message
 * settings for mailing a license, as a bean with no database mapping. Each setter captures the
 * previous value, assigns the new one, and then fires a property change under the field's own name
 * through propertySupport inherited from BaseBean, so bound listeners stay in step with every
 * edit.
 */
@SuppressWarnings("serial")
public class SendLicenseMailOptionsBean extends BaseBean {

	static private Logger logger = Logger.getRootLogger();
	static private String localUserPath = System.getProperty("license4j.localuserpath");

	private String smtpHost;
	/**
	 * Starts at 0 until setSmtpPort runs; no range check is made, so any int is accepted.
	 */
	private int smtpPort;
	/**
	 * useTLS and useAuthentication start false; smtpUserName and smtpPassword stay null until set,
	 * whether or not authentication is switched on.
	 */
	private boolean useTLS;
	private boolean useAuthentication;
	private String smtpUserName;
	private String smtpPassword;
	private String smtpFromName;
	private String smtpFromEMail;
	/**
	 * Copy recipients are each held as one String; this class neither splits nor validates them.
	 */
	private String smtpCC;
	private String smtpBCC;
	private String smtpSubject;
	/**
	 * Kept as a String; nothing in this class reads or checks it.
	 */
	private String smtpAttachment;
	private String smtpMessage;

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		String oldvalue = this.smtpHost;
		this.smtpHost = smtpHost;
		// The old value is read before assignment; reading it afterwards would pass the new value
		// twice, so listeners could not see what changed.
		propertySupport.firePropertyChange("smtpHost", oldvalue, this.smtpHost);
	}

	public int getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(int smtpPort) {
		int oldvalue = this.smtpPort;
		this.smtpPort = smtpPort;
		propertySupport.firePropertyChange("smtpPort", oldvalue, this.smtpPort);
	}

	public boolean isUseTLS() {
		return useTLS;
	}

	public void setUseTLS(boolean useTLS) {
		boolean oldvalue = this.useTLS;
		this.useTLS = useTLS;
		propertySupport.firePropertyChange("useTLS", oldvalue, this.useTLS);
	}

	public boolean isUseAuthentication() {
		return useAuthentication;
	}

	public void setUseAuthentication(boolean useAuthentication) {
		boolean oldvalue = this.useAuthentication;
		this.useAuthentication = useAuthentication;
		propertySupport.firePropertyChange("useAuthentication", oldvalue, this.useAuthentication);

	}

	public String getSmtpUserName() {
		return smtpUserName;
	}

	public void setSmtpUserName(String smtpUserName) {
		String oldvalue = this.smtpUserName;
		this.smtpUserName = smtpUserName;
		propertySupport.firePropertyChange("smtpUserName", oldvalue, this.smtpUserName);
	}

	public String getSmtpPassword() {
		return smtpPassword;
	}

	public void setSmtpPassword(String smtpPassword) {
		String oldvalue = this.smtpPassword;
		this.smtpPassword = smtpPassword;
		propertySupport.firePropertyChange("smtpPassword", oldvalue, this.smtpPassword);
	}

	public String getSmtpFromName() {
		return smtpFromName;
	}

	public void setSmtpFromName(String smtpFromName) {
		String oldvalue = this.smtpFromName;
		this.smtpFromName = smtpFromName;
		propertySupport.firePropertyChange("smtpFromName", oldvalue, this.smtpFromName);
	}

	public String getSmtpFromEMail() {
		return smtpFromEMail;
	}

	public void setSmtpFromEMail(String smtpFromEMail) {
		String oldvalue = this.smtpFromEMail;
		this.smtpFromEMail = smtpFromEMail;
		propertySupport.firePropertyChange("smtpFromEMail", oldvalue, this.smtpFromEMail);

	}

	public String getSmtpCC() {
		return smtpCC;
	}

	public void setSmtpCC(String smtpCC) {
		String oldvalue = this.smtpCC;
		this.smtpCC = smtpCC;
		propertySupport.firePropertyChange("smtpCC", oldvalue, this.smtpCC);
	}

	public String getSmtpBCC() {
		return smtpBCC;
	}

	public void setSmtpBCC(String smtpBCC) {
		String oldvalue = this.smtpBCC;
		this.smtpBCC = smtpBCC;
		propertySupport.firePropertyChange("smtpBCC", oldvalue, this.smtpBCC);
	}

	public String getSmtpSubject() {
		return smtpSubject;
	}

	public void setSmtpSubject(String smtpSubject) {
		String oldvalue = this.smtpSubject;
		this.smtpSubject = smtpSubject;
		propertySupport.firePropertyChange("smtpSubject", oldvalue, this.smtpSubject);
	}

	public String getSmtpAttachment() {
		return smtpAttachment;
	}

	public void setSmtpAttachment(String smtpAttachment) {
		String oldvalue = this.smtpAttachment;
		this.smtpAttachment = smtpAttachment;
		propertySupport.firePropertyChange("smtpAttachment", oldvalue, this.smtpAttachment);
	}

	public String getSmtpMessage() {
		return smtpMessage;
	}

	/**
	 * All thirteen settings follow the same get, set and fire pattern, so a new setting needs the
	 * same steps before listeners will see it.
	 */
	public void setSmtpMessage(String smtpMessage) {
		String oldvalue = this.smtpMessage;
		this.smtpMessage = smtpMessage;
		propertySupport.firePropertyChange("smtpMessage", oldvalue, this.smtpMessage);
	}

}
