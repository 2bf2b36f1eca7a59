package com.license4j.licensemanager.beans;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.license4j.crypto.Crypto;

import java.security.SecureRandom;
import java.util.Collection;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.log4j.Logger;

/**
 * Maps the users table through ORMLite, one row per account, and is also serialized with Jackson.
 * The constructor assigns an id from the clock and an encoded random starting password; the other
 * columns come from setters or from ORMLite when a row is read. Permissions and log entries are
 * foreign collections filled from their own tables. The named managed references pair with back
 * references, such as the one in UserPermissionBean, so JSON output nests those rows under the
 * user without looping back.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "users")
public class UserBean extends BaseBean {
	static private Logger logger = Logger.getRootLogger();
	@DatabaseField(generatedId = false, id = true)
	private long userID;
	@DatabaseField(index=true)
	private String userName;

	@DatabaseField(index=true)
	private String userPassword;
	@DatabaseField
	private String userFullName;
	@DatabaseField
	private String userEMail;
	@DatabaseField
	private String userCompany;
	@DatabaseField
	private String userCountry;
	@DatabaseField
	private String lastLoginFrom;
	@DatabaseField
	private String clientVersion;
	@DatabaseField
	private long lastLoginTime;
	/**
	 * expireDate, maxAllowedLicenseCount and licenseCount start at 0 explicitly; productCount and
	 * expireNotificationSent also start at 0 as int defaults.
	 */
	@DatabaseField
	private long expireDate=0;
	@DatabaseField
	private int maxAllowedLicenseCount=0;
	/**
	 * ORMLite fills this from userpermissions rows whose userID column refers to this user,
	 * ordered by userPermissonID ascending; the order column must keep the field's spelling in
	 * UserPermissionBean.
	 */
	@ForeignCollectionField(orderColumnName = "userPermissonID")
	@JsonManagedReference("UserPermissionUser")
	private Collection<UserPermissionBean> userPermissions;
	/**
	 * Log rows come back with the highest logID first because orderAscending is false.
	 */
	@ForeignCollectionField(orderColumnName = "logID", orderAscending = false)
	@JsonManagedReference("LogUser")
	private Collection<LogBean> logs;
	@DatabaseField
	private int licenseCount=0;
	@DatabaseField
	private int productCount;
	@DatabaseField
	private int expireNotificationSent;
	public UserBean() {
		// The id is the construction time in milliseconds, so users created in the same
		// millisecond get equal ids unless setUserID replaces one before saving.
		this.userID = System.currentTimeMillis();
		// With start and end both 0 and letters and numbers both true, RandomStringUtils draws 10
		// letters and digits using SecureRandom. Crypto.encodePassword then encodes them, and the
		// plain string is kept nowhere.
		try {
			// initial random password for a new user
			this.userPassword = Crypto.encodePassword(
					RandomStringUtils.random(10, 0, 0, true, true, null, new SecureRandom()));
		} catch (Exception e) {
			// If encoding fails, the error is logged under the tag UserBean101 and userPassword
			// stays null, but the object is still built.
			logger.error("UserBean101", e);
		}
	}

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		long oldValue = this.userID;
		this.userID = userID;
		propertySupport.firePropertyChange("userID", Long.valueOf(oldValue), Long.valueOf(this.userID));
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		String oldValue = this.userName;
		this.userName = userName;
		propertySupport.firePropertyChange("userName", oldValue, this.userName);
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		String oldValue = this.userPassword;
		this.userPassword = userPassword;
		propertySupport.firePropertyChange("userPassword", oldValue, this.userPassword);
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		String oldValue = this.userFullName;
		this.userFullName = userFullName;
		propertySupport.firePropertyChange("userFullName", oldValue, this.userFullName);
	}

	public String getUserEMail() {
		return userEMail;
	}

	public void setUserEMail(String userEMail) {
		String oldValue = this.userEMail;
		this.userEMail = userEMail;
		propertySupport.firePropertyChange("userEMail", oldValue, this.userEMail);
	}

	public String getUserCompany() {
		return userCompany;
	}

	public void setUserCompany(String userCompany) {
		String oldValue = this.userCompany;
		this.userCompany = userCompany;
		propertySupport.firePropertyChange("userCompany", oldValue, this.userCompany);
	}

	public String getUserCountry() {
		return userCountry;
	}

	public void setUserCountry(String userCountry) {
		String oldValue = this.userCountry;
		this.userCountry = userCountry;
		propertySupport.firePropertyChange("userCountry", oldValue, this.userCountry);
	}

	public String getLastLoginFrom() {
		return lastLoginFrom;
	}

	public void setLastLoginFrom(String lastLoginFrom) {
		String oldValue = this.lastLoginFrom;
		this.lastLoginFrom = lastLoginFrom;
		propertySupport.firePropertyChange("lastLoginFrom", oldValue, this.lastLoginFrom);
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		long oldValue = this.lastLoginTime;
		this.lastLoginTime = lastLoginTime;
		propertySupport.firePropertyChange("lastLoginTime", Long.valueOf(oldValue), Long.valueOf(this.lastLoginTime));
	}

	/**
	 * Returns the collection as held. It is null for a bean built with new and never given one.
	 * With ORMLite's default lazy foreign collection, iterating it queries the database.
	 */
	public Collection<UserPermissionBean> getUserPermissions() {
		return userPermissions;
	}

	public long getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(long expireDate) {
		long oldValue = this.expireDate;
		this.expireDate = expireDate;
		propertySupport.firePropertyChange("expireDate", Long.valueOf(oldValue), Long.valueOf(this.expireDate));
	}

	public int getMaxAllowedLicenseCount() {
		return maxAllowedLicenseCount;
	}

	public void setMaxAllowedLicenseCount(int maxAllowedLicenseCount) {
		int oldValue = this.maxAllowedLicenseCount;
		this.maxAllowedLicenseCount = maxAllowedLicenseCount;
		propertySupport.firePropertyChange("maxAllowedLicenseCount", oldValue, this.maxAllowedLicenseCount);
	}

	/**
	 * Only this object changes; existing userpermissions rows are not touched by this setter.
	 */
	public void setUserPermissions(Collection<UserPermissionBean> userPermissions) {
		Collection<UserPermissionBean> oldValue = this.userPermissions;
		this.userPermissions = userPermissions;
		propertySupport.firePropertyChange("userPermissions", oldValue, this.userPermissions);
	}

	public Collection<LogBean> getLogs() {
		return logs;
	}

	public void setLogs(Collection<LogBean> logs) {
		Collection<LogBean> oldValue = this.logs;
		this.logs = logs;
		propertySupport.firePropertyChange("logs", oldValue, this.logs);
	}
	
	public int getLicenseCount() {
		return licenseCount;
	}

	public void setLicenseCount(int licenseCount) {
		int oldValue = this.licenseCount;
		this.licenseCount = licenseCount;
		propertySupport.firePropertyChange("licenseCount", oldValue, this.licenseCount);
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		int oldValue = this.productCount;
		this.productCount = productCount;
		propertySupport.firePropertyChange("productCount", oldValue, this.productCount);
	}

	public int getExpireNotificationSent() {
		return expireNotificationSent;
	}

	public void setExpireNotificationSent(int expireNotificationSent) {
		int oldValue = this.expireNotificationSent;
		this.expireNotificationSent = expireNotificationSent;
		propertySupport.firePropertyChange("expireNotificationSent", oldValue, this.expireNotificationSent);
	}

	public String getClientVersion() {
		return clientVersion;
	}

	/**
	 * Each setter stores the value, then fires a change named exactly as the field, so listener
	 * code keyed on those names must follow any field rename.
	 */
	public void setClientVersion(String clientVersion) {
		String oldValue = this.clientVersion;
		this.clientVersion = clientVersion;
		propertySupport.firePropertyChange("clientVersion", oldValue, this.clientVersion);
	}
}
