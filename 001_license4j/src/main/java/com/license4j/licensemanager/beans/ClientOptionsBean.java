/*
 * Holds the license manager client's settings: database connection choices, online login, proxy,
 * window sizes and positions, fonts, and table and tree colors. Many setters record the old value,
 * store the new one and fire a change event through the inherited propertySupport, so listeners
 * can follow edits. The window, font, tree-color and bookkeeping setters assign silently.
 * getDatabaseURL builds a JDBC connection string from the database fields whenever it is called,
 * and the online password passes through Crypto on its way in and out. Some setters cascade:
 * choosing a database label sets the database type, and turning off the proxy or its
 * authentication clears the fields that depend on it.
 */
package com.license4j.licensemanager.beans;

import java.io.File;

import org.apache.log4j.Logger;

import com.license4j.crypto.Crypto;

public class ClientOptionsBean extends BaseBean {
	/**
	 * Used only by the online password getter and setter, to log a Crypto failure under a short
	 * code.
	 */
	private static Logger logger = Logger.getRootLogger();

	/**
	 * Read once when the class loads and shared by every instance, so a later change to the system
	 * property has no effect here. It is the base for the default databaseName and for the derby
	 * log path that getDatabaseURL sets.
	 */
	private static String localUserPath = System.getProperty("license4j.localuserpath");
	/**
	 * getDatabaseURL branches on this value, and only "derby", "mysql", "postgresql" and
	 * "sqlserver" produce a URL. The default matches the default label in databaseSelectOptions.
	 */
	private String selectedDatabaseType = "derby";
	/**
	 * Typed as Object because setDatabaseSelectOptions accepts whatever the selection supplies and
	 * compares its toString() against four fixed labels.
	 */
	private Object databaseSelectOptions = "Local Embedded Database";
	private String databaseHost;
	private int databasePort;
	private String displayName;
	/**
	 * The embedded derby database uses this as a file path under localUserPath. The mysql,
	 * postgresql and sqlserver URLs embed the same field as a plain database name, so switching
	 * types needs a new value here.
	 */
	private String databaseName = localUserPath + File.separator + "license4jdb";
	private String databaseUsername;
	private String databasePassword;

	private boolean dbUseSSL;
	private boolean dbVerifyServerCertificate;
	/**
	 * Holds the result of the last getDatabaseURL call. It is overwritten on each call for a known
	 * database type and returned unchanged for any other type.
	 */
	private String databaseURL = null;
	private String host;

	/**
	 * Unlike onlinePassword, this is stored exactly as passed in.
	 */
	private String onlineUsername;
	/**
	 * Holds the string that Crypto.encrypt returned, not the text that was typed; only
	 * getOnlinePassword turns it back.
	 */
	private String onlinePassword;
	/**
	 * Assigned without a change event, so listeners are not told about login state.
	 */
	private boolean loggedin = false;
	private boolean connectOnStartup;
	private boolean useProxy;
	private String proxyHost;
	private int proxyPort;
	private boolean useProxyAuthentication;
	private String proxyUsername;
	private String proxyPassword;

	/**
	 * Starts at 0 and is set without an event.
	 */
	private long firstRunTime = 0L;
	/**
	 * There is no setter, so every instance reports this fixed value.
	 */
	private String clientVersion = "4.7.3";
	private String clientHardwareID;
	private String clientHostName;
	/**
	 * Starts at 0 and is set without an event, like firstRunTime.
	 */
	private long lastCheckTime = 0;
	private boolean useSSL = false;

	/**
	 * Only the main window has non-zero default sizes (1100 by 500); every other width and height
	 * below stays 0 until its setter runs.
	 */
	private int mainWindowWidth = 1100;
	private int mainWindowHeight = 500;

	/**
	 * x and y default to 0 and, like the window sizes, change without firing an event.
	 */
	private int x = 0;
	private int y = 0;

	/**
	 * None of the window size setters from here down fire an event; they are plain stores.
	 */
	private int activationsWindowWidth;
	private int activationsWindowHeight;

	private int onlinekeyusageWindowWidth;
	private int onlinekeyusageWindowHeight;

	private int templatessWindowWidth;
	private int templatessWindowHeight;

	private int productUpdateWindowWidth;
	private int productUpdateWindowHeight;

	private int licenseMessageWindowWidth;
	private int licenseMessageWindowHeight;

	private int settingsWindowWidth;
	private int settingsWindowHeight;

	private int modificationKeysWindowWidth;
	private int modificationKeysWindowHeight;

	private int modificationKeyTemplatesWindowWidth;
	private int modificationKeyTemplatesWindowHeight;

	private int modificationKeysAutoGenerationWindowWidth;
	private int modificationKeysAutoGenerationWindowHeight;

	private int modificationKeysUsageWindowWidth;
	private int modificationKeysUsageWindowHeight;

	private int customerListWindowWidth;
	private int customerListWindowHeight;

	private int licenseViewWindowWidth;
	private int licenseViewWindowHeight;

	private int licenseNotesWindowWidth;
	private int licenseNotesWindowHeight;

	private int activationViewWindowWidth;
	private int activationViewWindowHeight;

	private int modificationViewWindowWidth;
	private int modificationViewWindowHeight;

	private int emailtemplatesWindowWidth;
	private int emailtemplatesWindowHeight;

	private int htmlFormWindowWidth;
	private int htmlFormWindowHeight;

	private int sendLicenseWindowWidth;
	private int sendLicenseWindowHeight;

	private int licenseTrackWindowHeight;
	private int licenseTrackWindowWidth;

	private int sendLicenseSMTPSettingsWindowWidth;
	private int sendLicenseSMTPSettingsWindowHeight;

	private int testLicenseWindowWidth;
	private int testLicenseWindowHeight;

	/**
	 * Defaults to 0 and is stored without an event.
	 */
	private int mainDividerLocation;

	/**
	 * Family defaults to null and style and size to 0 until set. The table and tree font setters
	 * store values as given, with no range check and no event.
	 */
	private String licenseTableFontFamily;
	private int licenseTableFontStyle;
	private int licenseTableFontSize;

	private String productTreeFontFamily;
	private int productTreeFontStyle;
	private int productTreeFontSize;

	/**
	 * These tree node colors are stored as given. An empty string stays empty, unlike the license
	 * row colors, whose setters turn it into null.
	 */
	private String colorRootNode;
	private String colorFolderNode;
	private String colorProductNode;
	private String colorTagNode;
	private String colorRecycleNode;

	/**
	 * Stored without an event, whereas rowColorSelection fires one.
	 */
	private int treeColorSelection;

	private int rowColorSelection = 0;

	/**
	 * The setters for these row colors, and for the colorType fields, turn an empty string into
	 * null before storing, so "" and null mean the same unset color.
	 */
	private String colorValidLicense1;
	private String colorValidLicense2;
	private String colorExpiredLicense1;
	private String colorExpiredLicense2;
	private String colorExpiringLicense1;
	private String colorExpiringLicense2;
	/**
	 * Defaults to 0 and fires an event when changed; no range is enforced.
	 */
	private int colorExpiringLicenseInDays;

	private String colorType11;
	private String colorType12;
	private String colorType21;
	private String colorType22;
	private String colorType41;
	private String colorType42;
	private String colorType51;
	private String colorType52;
	private String colorType61;
	private String colorType62;

	public String getSelectedDatabaseType() {
		return selectedDatabaseType;
	}

	/**
	 * The capture, assign and fire order is shared by every event-firing setter. The old value has
	 * to be read before the assignment so that the event carries both the old and the new value.
	 * The property name matches the field name.
	 */
	public void setSelectedDatabaseType(String selectedDatabaseType) {
		String oldValue = this.selectedDatabaseType;
		this.selectedDatabaseType = selectedDatabaseType;
		propertySupport.firePropertyChange("selectedDatabaseType", oldValue, this.selectedDatabaseType);
	}

	public String getDatabaseHost() {
		return this.databaseHost;
	}

	public void setDatabaseHost(String databaseHost) {
		String oldValue = this.databaseHost;
		this.databaseHost = databaseHost;
		propertySupport.firePropertyChange("databaseHost", oldValue, this.databaseHost);
	}

	public int getDatabasePort() {
		return this.databasePort;
	}

	/**
	 * The value is embedded as-is in the mysql, postgresql and sqlserver URLs. It defaults to 0
	 * until set.
	 */
	public void setDatabasePort(int databasePort) {
		int oldValue = this.databasePort;
		this.databasePort = databasePort;
		propertySupport.firePropertyChange("databasePort", oldValue, this.databasePort);
	}

	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * Changing the name changes the path or database that the next getDatabaseURL call points at,
	 * because the URL is rebuilt on every call.
	 */
	public void setDatabaseName(String databaseName) {
		String oldValue = this.databaseName;
		this.databaseName = databaseName;
		propertySupport.firePropertyChange("databaseName", oldValue, this.databaseName);
	}

	public boolean isDbUseSSL() {
		return dbUseSSL;
	}

	/**
	 * Read only by the mysql, postgresql and sqlserver branches of getDatabaseURL; the derby URL
	 * ignores it.
	 */
	public void setDbUseSSL(boolean dbUseSSL) {
		boolean oldValue = this.dbUseSSL;
		this.dbUseSSL = dbUseSSL;
		propertySupport.firePropertyChange("dbUseSSL", oldValue, this.dbUseSSL);
	}

	public boolean isDbVerifyServerCertificate() {
		return dbVerifyServerCertificate;
	}

	/**
	 * Consulted by getDatabaseURL only when dbUseSSL is true.
	 */
	public void setDbVerifyServerCertificate(boolean dbVerifyServerCertificate) {
		boolean oldValue = this.dbVerifyServerCertificate;
		this.dbVerifyServerCertificate = dbVerifyServerCertificate;
		propertySupport.firePropertyChange("dbVerifyServerCertificate", oldValue, this.dbVerifyServerCertificate);
	}

	public String getHost() {
		return this.host;
	}

	/**
	 * This host is separate from databaseHost and is not used when the JDBC URL is built.
	 */
	public void setHost(String host) {
		String oldValue = this.host;
		this.host = host;
		propertySupport.firePropertyChange("host", oldValue, this.host);
	}

	public String getDatabaseUsername() {
		return this.databaseUsername;
	}

	public void setDatabaseUsername(String databaseUsername) {
		String oldValue = this.databaseUsername;
		this.databaseUsername = databaseUsername;
		propertySupport.firePropertyChange("databaseUsername", oldValue, this.databaseUsername);
	}

	public String getDatabasePassword() {
		return this.databasePassword;
	}

	public void setDatabasePassword(String databasePassword) {
		String oldValue = this.databasePassword;
		this.databasePassword = databasePassword;
		propertySupport.firePropertyChange("databasePassword", oldValue, this.databasePassword);
	}

	public String getOnlineUsername() {
		return this.onlineUsername;
	}

	public void setOnlineUsername(String onlineUsername) {
		String oldValue = this.onlineUsername;
		this.onlineUsername = onlineUsername;
		propertySupport.firePropertyChange("onlineUsername", oldValue, this.onlineUsername);
	}

	/**
	 * Returns null in two cases: when no password has been stored, and when Crypto.decrypt throws.
	 * Otherwise it returns the decrypted text. Callers cannot tell these two null cases apart.
	 */
	public String getOnlinePassword() {
		String output = null;
		if (this.onlinePassword != null) {
			try {
				// output stays null if decrypt throws, so the return below gives null after the
				// error is logged.
				output = Crypto.decrypt(this.onlinePassword);
			} catch (Exception e) {
				logger.error("ClientOptions106", e);
			}
			return output;
		}
		return null;
	}

	/**
	 * Encrypts the argument with Crypto.encrypt and stores the result. A null argument is ignored
	 * entirely: the field keeps its previous value and no event fires, so this setter cannot clear
	 * a stored password.
	 */
	public void setOnlinePassword(String password) {
		if (password != null) {
			try {
				password = Crypto.encrypt(password);
			} catch (Exception e) {
				logger.error("ClientOptions107", e);
			}
			// Both the old and the new value in the event are the stored encrypted strings, not
			// the typed text.
			String oldValue = this.onlinePassword;
			this.onlinePassword = password;
			propertySupport.firePropertyChange("onlinePassword", oldValue, this.onlinePassword);
		}
	}

	public String getProxyHost() {
		return this.proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		String oldValue = this.proxyHost;
		this.proxyHost = proxyHost;
		propertySupport.firePropertyChange("proxyHost", oldValue, this.proxyHost);
	}

	public int getProxyPort() {
		return this.proxyPort;
	}

	/**
	 * Reset to 0 by setUseProxy(false).
	 */
	public void setProxyPort(int proxyPort) {
		int oldValue = this.proxyPort;
		this.proxyPort = proxyPort;
		propertySupport.firePropertyChange("proxyPort", oldValue, this.proxyPort);
	}

	public String getProxyUsername() {
		return this.proxyUsername;
	}

	public void setProxyUsername(String proxyUsername) {
		String oldValue = this.proxyUsername;
		this.proxyUsername = proxyUsername;
		propertySupport.firePropertyChange("proxyUsername", oldValue, this.proxyUsername);
	}

	public String getProxyPassword() {
		return this.proxyPassword;
	}

	public void setProxyPassword(String proxyPassword) {
		String oldValue = this.proxyPassword;
		this.proxyPassword = proxyPassword;
		propertySupport.firePropertyChange("proxyPassword", oldValue, this.proxyPassword);
	}

	public Object getDatabaseSelectOptions() {
		return databaseSelectOptions;
	}

	/**
	 * The argument must be non-null, because toString() is called on it after it has been stored
	 * and its event has been sent. A label that matches none of the four options is kept as given
	 * but leaves selectedDatabaseType unchanged.
	 */
	public void setDatabaseSelectOptions(Object databaseSelectOptions) {
		Object oldValue = this.databaseSelectOptions;
		this.databaseSelectOptions = databaseSelectOptions;
		// This event fires before the derived type is set, so a listener on both properties sees
		// databaseSelectOptions change first and selectedDatabaseType change second.
		propertySupport.firePropertyChange("databaseSelectOptions", oldValue, this.databaseSelectOptions);
		if (databaseSelectOptions.toString().equals("Local Embedded Database")) {
			setSelectedDatabaseType("derby");
		} else if (databaseSelectOptions.toString().equals("MySQL")) {
			setSelectedDatabaseType("mysql");
		} else if (databaseSelectOptions.toString().equals("PostgreSQL")) {
			setSelectedDatabaseType("postgresql");
		} else if (databaseSelectOptions.toString().equals("MS SQL Server")) {
			setSelectedDatabaseType("sqlserver");
		}
	}

	public long getFirstRunTime() {
		return this.firstRunTime;
	}

	/**
	 * Stored without an event.
	 */
	public void setFirstRunTime(long firstRunTime) {
		this.firstRunTime = firstRunTime;
	}

	public boolean isUseProxy() {
		return useProxy;
	}

	/**
	 * Turning the proxy off clears every dependent field through the event-firing setters, so
	 * listeners get one event per cleared field after the useProxy event. Turning it on changes
	 * nothing else.
	 */
	public void setUseProxy(boolean useProxy) {
		boolean oldValue = this.useProxy;
		this.useProxy = useProxy;
		propertySupport.firePropertyChange("useProxy", oldValue, this.useProxy);
		if (!useProxy) {
			setProxyHost(null);
			setProxyPort(0);
			// setUseProxyAuthentication(false) already clears the username and password, so the
			// two calls after it set null again. Each call fires its own event.
			setUseProxyAuthentication(false);
			setProxyUsername(null);
			setProxyPassword(null);
		}
	}

	public boolean isUseProxyAuthentication() {
		return useProxyAuthentication;
	}

	/**
	 * Turning authentication off sets the proxy username and password to null through their
	 * setters. Turning it on leaves them as they were.
	 */
	public void setUseProxyAuthentication(boolean useProxyAuthentication) {
		boolean oldValue = this.useProxyAuthentication;
		this.useProxyAuthentication = useProxyAuthentication;
		propertySupport.firePropertyChange("useProxyAuthentication", oldValue, this.useProxyAuthentication);
		if (!useProxyAuthentication) {
			setProxyUsername(null);
			setProxyPassword(null);
		}
	}

	public boolean isConnectOnStartup() {
		return connectOnStartup;
	}

	/**
	 * Stored without an event.
	 */
	public void setConnectOnStartup(boolean connectOnStartup) {
		this.connectOnStartup = connectOnStartup;
	}

	/**
	 * Rebuilds the connection string on every call from the current fields, caches it in
	 * databaseURL and returns it. selectedDatabaseType must be non-null, because equals is called
	 * on it. For any type other than the four known values, the previous cached value is returned
	 * unchanged, which may be null or a value from setDatabaseURL.
	 */
	public String getDatabaseURL() {
		if (selectedDatabaseType.equals("derby")) {
			// This system property is set on every derby call, before the URL is returned, so the
			// derby log path always follows localUserPath at the time of the call.
			System.setProperty("derby.stream.error.file", localUserPath + File.separator + "logs" + File.separator + "derby.log");
			// With the default name this gives "jdbc:derby:" + localUserPath + separator +
			// "license4jdb;create=true;".
			this.databaseURL = "jdbc:derby:" + getDatabaseName() + ";create=true;";
		} else if (selectedDatabaseType.equals("mysql")) {
			this.databaseURL = "jdbc:mysql://" + getDatabaseHost() + ":" + String.valueOf(getDatabasePort()) + "/" + getDatabaseName() + "?user=" + getDatabaseUsername() + "&password="
					+ getDatabasePassword() + "&useUnicode=yes&characterEncoding=utf8&connectTimeout=10000&socketTimeout=10000&autoReconnect=true";
			// With SSL on, both requireSSL and useSSL are appended, followed by a
			// verifyServerCertificate flag that mirrors dbVerifyServerCertificate. With SSL off,
			// only useSSL=false is added.
			if (isDbUseSSL()) {
				this.databaseURL += "&requireSSL=true&useSSL=true";
				if (isDbVerifyServerCertificate()) {
					this.databaseURL += "&verifyServerCertificate=true";
				} else {
					this.databaseURL += "&verifyServerCertificate=false";
				}
			} else {
				this.databaseURL += "&useSSL=false";
			}
		} else if (selectedDatabaseType.equals("postgresql")) {
			this.databaseURL = "jdbc:postgresql://" + getDatabaseHost() + ":" + String.valueOf(getDatabasePort()) + "/" + getDatabaseName() + "?user=" + getDatabaseUsername() + "&"
					+ "password=" + getDatabasePassword() + "&socketTimeout=10000";
			// With SSL off, the PostgreSQL URL gets no ssl parameter at all, unlike the MySQL and
			// SQL Server branches, which add an explicit off flag.
			if (isDbUseSSL()) {
				this.databaseURL += "&ssl=true";
				if (isDbVerifyServerCertificate()) {
					// the URL stays as it is
				} else {
					// When certificates are not to be verified, the driver's non-validating socket
					// factory is named in the URL.
					this.databaseURL += "&sslfactory=org.postgresql.ssl.NonValidatingFactory";
				}
			}
		} else if (selectedDatabaseType.equals("sqlserver")) {
			this.databaseURL = "jdbc:sqlserver://" + getDatabaseHost() + ":" + String.valueOf(getDatabasePort()) + ";databaseName=" + getDatabaseName() + ";user=" + getDatabaseUsername()
					+ ";password=" + getDatabasePassword();
			if (isDbUseSSL()) {
				this.databaseURL += ";encrypt=true";
				// The mapping is inverted here: verifying the certificate means
				// trustServerCertificate=false, and not verifying it means true.
				if (isDbVerifyServerCertificate()) {
					this.databaseURL += ";trustServerCertificate=false";
				} else {
					this.databaseURL += ";trustServerCertificate=true";
				}
			} else {
				this.databaseURL += ";encrypt=false";
			}
		}
		return this.databaseURL;
	}

	/**
	 * A value set here lasts only until the next getDatabaseURL call with a known database type,
	 * which overwrites it.
	 */
	public void setDatabaseURL(String databaseURL) {
		this.databaseURL = databaseURL;
	}

	public boolean isLoggedin() {
		return loggedin;
	}

	/**
	 * Stored without an event.
	 */
	public void setLoggedin(boolean loggedin) {
		this.loggedin = loggedin;
	}

	public String getClientVersion() {
		return this.clientVersion;
	}

	public String getClientHardwareID() {
		return this.clientHardwareID;
	}

	/**
	 * Stored without an event, like the host name and last check time.
	 */
	public void setClientHardwareID(String clientHardwareID) {
		this.clientHardwareID = clientHardwareID;
	}

	public long getLastCheckTime() {
		return this.lastCheckTime;
	}

	public void setLastCheckTime(long lastcheckTime) {
		this.lastCheckTime = lastcheckTime;
	}

	public String getClientHostName() {
		return this.clientHostName;
	}

	public void setClientHostName(String clientHostName) {
		this.clientHostName = clientHostName;
	}

	public boolean isUseSSL() {
		return this.useSSL;
	}

	/**
	 * Fires an event, but it is separate from dbUseSSL and is not read by getDatabaseURL.
	 */
	public void setUseSSL(boolean useSSL) {
		boolean oldValue = this.useSSL;
		this.useSSL = useSSL;
		propertySupport.firePropertyChange("useSSL", oldValue, this.useSSL);
	}

	public int getMainWindowWidth() {
		return mainWindowWidth;
	}

	/**
	 * The main window size setters store any int without an event; the defaults are 1100 and 500.
	 */
	public void setMainWindowWidth(int mainWindowWidth) {
		this.mainWindowWidth = mainWindowWidth;
	}

	public int getMainWindowHeight() {
		return mainWindowHeight;
	}

	public void setMainWindowHeight(int mainWindowHeight) {
		this.mainWindowHeight = mainWindowHeight;
	}

	public int getX() {
		return x;
	}

	/**
	 * Plain store with no event or range check; negative values are kept as given.
	 */
	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getActivationsWindowWidth() {
		return activationsWindowWidth;
	}

	/**
	 * Like every other window size setter below, this is a plain store; 0 remains the value until
	 * it is called.
	 */
	public void setActivationsWindowWidth(int activationsWindowWidth) {
		this.activationsWindowWidth = activationsWindowWidth;
	}

	public int getActivationsWindowHeight() {
		return activationsWindowHeight;
	}

	public void setActivationsWindowHeight(int activationsWindowHeight) {
		this.activationsWindowHeight = activationsWindowHeight;
	}

	public int getOnlinekeyusageWindowHeight() {
		return onlinekeyusageWindowHeight;
	}

	public void setOnlinekeyusageWindowHeight(int onlinekeyusageWindowHeight) {
		this.onlinekeyusageWindowHeight = onlinekeyusageWindowHeight;
	}

	public int getOnlinekeyusageWindowWidth() {
		return onlinekeyusageWindowWidth;
	}

	public void setOnlinekeyusageWindowWidth(int onlinekeyusageWindowWidth) {
		this.onlinekeyusageWindowWidth = onlinekeyusageWindowWidth;
	}

	public int getTemplatessWindowWidth() {
		return templatessWindowWidth;
	}

	public void setTemplatessWindowWidth(int templatessWindowWidth) {
		this.templatessWindowWidth = templatessWindowWidth;
	}

	public int getTemplatessWindowHeight() {
		return templatessWindowHeight;
	}

	public void setTemplatessWindowHeight(int templatessWindowHeight) {
		this.templatessWindowHeight = templatessWindowHeight;
	}

	/**
	 * Settings window size, stored without an event.
	 */
	public int getSettingsWindowWidth() {
		return settingsWindowWidth;
	}

	public void setSettingsWindowWidth(int settingsWindowWidth) {
		this.settingsWindowWidth = settingsWindowWidth;
	}

	public int getSettingsWindowHeight() {
		return settingsWindowHeight;
	}

	public void setSettingsWindowHeight(int settingsWindowHeight) {
		this.settingsWindowHeight = settingsWindowHeight;
	}

	public int getModificationKeysWindowHeight() {
		return modificationKeysWindowHeight;
	}

	public void setModificationKeysWindowHeight(int modificationKeysWindowHeight) {
		this.modificationKeysWindowHeight = modificationKeysWindowHeight;
	}

	public int getModificationKeysWindowWidth() {
		return modificationKeysWindowWidth;
	}

	public void setModificationKeysWindowWidth(int modificationKeysWindowWidth) {
		this.modificationKeysWindowWidth = modificationKeysWindowWidth;
	}

	public int getModificationKeyTemplatesWindowWidth() {
		return modificationKeyTemplatesWindowWidth;
	}

	public void setModificationKeyTemplatesWindowWidth(int modificationKeyTemplatesWindowWidth) {
		this.modificationKeyTemplatesWindowWidth = modificationKeyTemplatesWindowWidth;
	}

	public int getModificationKeyTemplatesWindowHeight() {
		return modificationKeyTemplatesWindowHeight;
	}

	public void setModificationKeyTemplatesWindowHeight(int modificationKeyTemplatesWindowHeight) {
		this.modificationKeyTemplatesWindowHeight = modificationKeyTemplatesWindowHeight;
	}

	public int getModificationKeysAutoGenerationWindowWidth() {
		return modificationKeysAutoGenerationWindowWidth;
	}

	public void setModificationKeysAutoGenerationWindowWidth(int modificationKeysAutoGenerationWindowWidth) {
		this.modificationKeysAutoGenerationWindowWidth = modificationKeysAutoGenerationWindowWidth;
	}

	public int getModificationKeysAutoGenerationWindowHeight() {
		return modificationKeysAutoGenerationWindowHeight;
	}

	public void setModificationKeysAutoGenerationWindowHeight(int modificationKeysAutoGenerationWindowHeight) {
		this.modificationKeysAutoGenerationWindowHeight = modificationKeysAutoGenerationWindowHeight;
	}

	public int getModificationKeysUsageWindowWidth() {
		return modificationKeysUsageWindowWidth;
	}

	public void setModificationKeysUsageWindowWidth(int modificationKeysUsageWindowWidth) {
		this.modificationKeysUsageWindowWidth = modificationKeysUsageWindowWidth;
	}

	public int getModificationKeysUsageWindowHeight() {
		return modificationKeysUsageWindowHeight;
	}

	public void setModificationKeysUsageWindowHeight(int modificationKeysUsageWindowHeight) {
		this.modificationKeysUsageWindowHeight = modificationKeysUsageWindowHeight;
	}

	/**
	 * Customer list window size, stored without an event.
	 */
	public int getCustomerListWindowWidth() {
		return customerListWindowWidth;
	}

	public void setCustomerListWindowWidth(int customerListWindowWidth) {
		this.customerListWindowWidth = customerListWindowWidth;
	}

	public int getCustomerListWindowHeight() {
		return customerListWindowHeight;
	}

	public void setCustomerListWindowHeight(int customerListWindowHeight) {
		this.customerListWindowHeight = customerListWindowHeight;
	}

	public int getLicenseViewWindowWidth() {
		return licenseViewWindowWidth;
	}

	public void setLicenseViewWindowWidth(int licenseViewWindowWidth) {
		this.licenseViewWindowWidth = licenseViewWindowWidth;
	}

	public int getLicenseViewWindowHeight() {
		return licenseViewWindowHeight;
	}

	public void setLicenseViewWindowHeight(int licenseViewWindowHeight) {
		this.licenseViewWindowHeight = licenseViewWindowHeight;
	}

	public int getLicenseNotesWindowWidth() {
		return licenseNotesWindowWidth;
	}

	public void setLicenseNotesWindowWidth(int licenseNotesWindowWidth) {
		this.licenseNotesWindowWidth = licenseNotesWindowWidth;
	}

	public int getLicenseNotesWindowHeight() {
		return licenseNotesWindowHeight;
	}

	public void setLicenseNotesWindowHeight(int licenseNotesWindowHeight) {
		this.licenseNotesWindowHeight = licenseNotesWindowHeight;
	}

	public int getActivationViewWindowWidth() {
		return activationViewWindowWidth;
	}

	public void setActivationViewWindowWidth(int activationViewWindowWidth) {
		this.activationViewWindowWidth = activationViewWindowWidth;
	}

	public int getActivationViewWindowHeight() {
		return activationViewWindowHeight;
	}

	public void setActivationViewWindowHeight(int activationViewWindowHeight) {
		this.activationViewWindowHeight = activationViewWindowHeight;
	}

	public int getModificationViewWindowWidth() {
		return modificationViewWindowWidth;
	}

	public void setModificationViewWindowWidth(int modificationViewWindowWidth) {
		this.modificationViewWindowWidth = modificationViewWindowWidth;
	}

	public int getModificationViewWindowHeight() {
		return modificationViewWindowHeight;
	}

	public void setModificationViewWindowHeight(int modificationViewWindowHeight) {
		this.modificationViewWindowHeight = modificationViewWindowHeight;
	}

	public int getProductUpdateWindowWidth() {
		return productUpdateWindowWidth;
	}

	public void setProductUpdateWindowWidth(int productUpdateWindowWidth) {
		this.productUpdateWindowWidth = productUpdateWindowWidth;
	}

	public int getProductUpdateWindowHeight() {
		return productUpdateWindowHeight;
	}

	public void setProductUpdateWindowHeight(int productUpdateWindowHeight) {
		this.productUpdateWindowHeight = productUpdateWindowHeight;
	}

	public int getLicenseMessageWindowWidth() {
		return licenseMessageWindowWidth;
	}

	public void setLicenseMessageWindowWidth(int licenseMessageWindowWidth) {
		this.licenseMessageWindowWidth = licenseMessageWindowWidth;
	}

	public int getLicenseMessageWindowHeight() {
		return licenseMessageWindowHeight;
	}

	public void setLicenseMessageWindowHeight(int licenseMessageWindowHeight) {
		this.licenseMessageWindowHeight = licenseMessageWindowHeight;
	}

	public int getEmailtemplatesWindowWidth() {
		return emailtemplatesWindowWidth;
	}

	public void setEmailtemplatesWindowWidth(int emailtemplatesWindowWidth) {
		this.emailtemplatesWindowWidth = emailtemplatesWindowWidth;
	}

	public int getEmailtemplatesWindowHeight() {
		return emailtemplatesWindowHeight;
	}

	public void setEmailtemplatesWindowHeight(int emailtemplatesWindowHeight) {
		this.emailtemplatesWindowHeight = emailtemplatesWindowHeight;
	}

	public int getHtmlFormWindowWidth() {
		return htmlFormWindowWidth;
	}

	public int getHtmlFormWindowHeight() {
		return htmlFormWindowHeight;
	}

	/**
	 * The HTML form setters come after both getters but behave like the other window size setters.
	 */
	public void setHtmlFormWindowWidth(int htmlFormWindowWidth) {
		this.htmlFormWindowWidth = htmlFormWindowWidth;
	}

	public void setHtmlFormWindowHeight(int htmlFormWindowHeight) {
		this.htmlFormWindowHeight = htmlFormWindowHeight;
	}

	public int getSendLicenseWindowWidth() {
		return sendLicenseWindowWidth;
	}

	public void setSendLicenseWindowWidth(int sendLicenseWindowWidth) {
		this.sendLicenseWindowWidth = sendLicenseWindowWidth;
	}

	public int getSendLicenseWindowHeight() {
		return sendLicenseWindowHeight;
	}

	public void setSendLicenseWindowHeight(int sendLicenseWindowHeight) {
		this.sendLicenseWindowHeight = sendLicenseWindowHeight;
	}

	public int getSendLicenseSMTPSettingsWindowWidth() {
		return sendLicenseSMTPSettingsWindowWidth;
	}

	public void setSendLicenseSMTPSettingsWindowWidth(int sendLicenseSMTPSettingsWindowWidth) {
		this.sendLicenseSMTPSettingsWindowWidth = sendLicenseSMTPSettingsWindowWidth;
	}

	public int getSendLicenseSMTPSettingsWindowHeight() {
		return sendLicenseSMTPSettingsWindowHeight;
	}

	public void setSendLicenseSMTPSettingsWindowHeight(int sendLicenseSMTPSettingsWindowHeight) {
		this.sendLicenseSMTPSettingsWindowHeight = sendLicenseSMTPSettingsWindowHeight;
	}

	public int getTestLicenseWindowWidth() {
		return testLicenseWindowWidth;
	}

	public void setTestLicenseWindowWidth(int testLicenseWindowWidth) {
		this.testLicenseWindowWidth = testLicenseWindowWidth;
	}

	public int getTestLicenseWindowHeight() {
		return testLicenseWindowHeight;
	}

	public void setTestLicenseWindowHeight(int testLicenseWindowHeight) {
		this.testLicenseWindowHeight = testLicenseWindowHeight;
	}

	/**
	 * Never returns null: an unset or null name comes back as "".
	 */
	public String getDisplayName() {
		if (displayName == null) {
			return "";
		} else {
			return displayName;
		}
	}

	/**
	 * Stores null as given, so the event can carry null while getDisplayName reports "".
	 */
	public void setDisplayName(String displayName) {
		String oldValue = this.displayName;
		this.displayName = displayName;
		propertySupport.firePropertyChange("displayName", oldValue, this.displayName);
	}

	public int getRowColorSelection() {
		return rowColorSelection;
	}

	/**
	 * Unlike treeColorSelection, this selection fires an event; any int is accepted.
	 */
	public void setRowColorSelection(int rowColorSelection) {
		int oldValue = this.rowColorSelection;
		this.rowColorSelection = rowColorSelection;
		propertySupport.firePropertyChange("rowColorSelection", oldValue, this.rowColorSelection);
	}

	public String getColorValidLicense1() {
		return colorValidLicense1;
	}

	/**
	 * Example: setColorValidLicense1("") stores null, and the event's new value is null, so
	 * listeners never see an empty color string from this setter.
	 */
	public void setColorValidLicense1(String colorValidLicense1) {
		if (colorValidLicense1 != null && colorValidLicense1.isEmpty()) {
			colorValidLicense1 = null;
		}
		String oldValue = this.colorValidLicense1;
		this.colorValidLicense1 = colorValidLicense1;
		propertySupport.firePropertyChange("colorValidLicense1", oldValue, this.colorValidLicense1);
	}

	public String getColorValidLicense2() {
		return colorValidLicense2;
	}

	public void setColorValidLicense2(String colorValidLicense2) {
		if (colorValidLicense2 != null && colorValidLicense2.isEmpty()) {
			colorValidLicense2 = null;
		}
		String oldValue = this.colorValidLicense2;
		this.colorValidLicense2 = colorValidLicense2;
		propertySupport.firePropertyChange("colorValidLicense2", oldValue, this.colorValidLicense2);
	}

	public String getColorExpiredLicense1() {
		return colorExpiredLicense1;
	}

	/**
	 * The expired colors follow the same rule: an empty string becomes null before the old value
	 * is captured and the event fires.
	 */
	public void setColorExpiredLicense1(String colorExpiredLicense1) {
		if (colorExpiredLicense1 != null && colorExpiredLicense1.isEmpty()) {
			colorExpiredLicense1 = null;
		}
		String oldValue = this.colorExpiredLicense1;
		this.colorExpiredLicense1 = colorExpiredLicense1;
		propertySupport.firePropertyChange("colorExpiredLicense1", oldValue, this.colorExpiredLicense1);
	}

	public String getColorExpiredLicense2() {
		return colorExpiredLicense2;
	}

	public void setColorExpiredLicense2(String colorExpiredLicense2) {
		if (colorExpiredLicense2 != null && colorExpiredLicense2.isEmpty()) {
			colorExpiredLicense2 = null;
		}
		String oldValue = this.colorExpiredLicense2;
		this.colorExpiredLicense2 = colorExpiredLicense2;
		propertySupport.firePropertyChange("colorExpiredLicense2", oldValue, this.colorExpiredLicense2);
	}

	public String getColorExpiringLicense1() {
		return colorExpiringLicense1;
	}

	/**
	 * The expiring colors use the same empty-to-null rule as the valid and expired colors.
	 */
	public void setColorExpiringLicense1(String colorExpiringLicense1) {
		if (colorExpiringLicense1 != null && colorExpiringLicense1.isEmpty()) {
			colorExpiringLicense1 = null;
		}
		String oldValue = this.colorExpiringLicense1;
		this.colorExpiringLicense1 = colorExpiringLicense1;
		propertySupport.firePropertyChange("colorExpiringLicense1", oldValue, this.colorExpiringLicense1);
	}

	public String getColorExpiringLicense2() {
		return colorExpiringLicense2;
	}

	public void setColorExpiringLicense2(String colorExpiringLicense2) {
		if (colorExpiringLicense2 != null && colorExpiringLicense2.isEmpty()) {
			colorExpiringLicense2 = null;
		}
		String oldValue = this.colorExpiringLicense2;
		this.colorExpiringLicense2 = colorExpiringLicense2;
		propertySupport.firePropertyChange("colorExpiringLicense2", oldValue, this.colorExpiringLicense2);
	}

	public int getColorExpiringLicenseInDays() {
		return colorExpiringLicenseInDays;
	}

	/**
	 * Any int is stored, including 0 and negative values, and an event fires.
	 */
	public void setColorExpiringLicenseInDays(int colorExpiringLicenseInDays) {
		int oldValue = this.colorExpiringLicenseInDays;
		this.colorExpiringLicenseInDays = colorExpiringLicenseInDays;
		propertySupport.firePropertyChange("colorExpiringLicenseInDays", oldValue, this.colorExpiringLicenseInDays);
	}

	public String getColorType11() {
		return colorType11;
	}

	/**
	 * Each colorType setter applies the same empty-to-null rule before storing and firing its
	 * event.
	 */
	public void setColorType11(String colorType11) {
		if (colorType11 != null && colorType11.isEmpty()) {
			colorType11 = null;
		}
		String oldValue = this.colorType11;
		this.colorType11 = colorType11;
		propertySupport.firePropertyChange("colorType11", oldValue, this.colorType11);
	}

	public String getColorType12() {
		return colorType12;
	}

	public void setColorType12(String colorType12) {
		if (colorType12 != null && colorType12.isEmpty()) {
			colorType12 = null;
		}
		String oldValue = this.colorType12;
		this.colorType12 = colorType12;
		propertySupport.firePropertyChange("colorType12", oldValue, this.colorType12);
	}

	public String getColorType21() {
		return colorType21;
	}

	public void setColorType21(String colorType21) {
		if (colorType21 != null && colorType21.isEmpty()) {
			colorType21 = null;
		}
		String oldValue = this.colorType21;
		this.colorType21 = colorType21;
		propertySupport.firePropertyChange("colorType21", oldValue, this.colorType21);
	}

	public String getColorType22() {
		return colorType22;
	}

	public void setColorType22(String colorType22) {
		if (colorType22 != null && colorType22.isEmpty()) {
			colorType22 = null;
		}
		String oldValue = this.colorType22;
		this.colorType22 = colorType22;
		propertySupport.firePropertyChange("colorType22", oldValue, this.colorType22);
	}

	public String getColorType41() {
		return colorType41;
	}

	/**
	 * The same empty-to-null rule applies to this pair.
	 */
	public void setColorType41(String colorType41) {
		if (colorType41 != null && colorType41.isEmpty()) {
			colorType41 = null;
		}
		String oldValue = this.colorType41;
		this.colorType41 = colorType41;
		propertySupport.firePropertyChange("colorType41", oldValue, this.colorType41);
	}

	public String getColorType42() {
		return colorType42;
	}

	public void setColorType42(String colorType42) {
		if (colorType42 != null && colorType42.isEmpty()) {
			colorType42 = null;
		}
		String oldValue = this.colorType42;
		this.colorType42 = colorType42;
		propertySupport.firePropertyChange("colorType42", oldValue, this.colorType42);
	}

	public String getColorType51() {
		return colorType51;
	}

	/**
	 * The same empty-to-null rule applies to this pair.
	 */
	public void setColorType51(String colorType51) {
		if (colorType51 != null && colorType51.isEmpty()) {
			colorType51 = null;
		}
		String oldValue = this.colorType51;
		this.colorType51 = colorType51;
		propertySupport.firePropertyChange("colorType51", oldValue, this.colorType51);
	}

	public String getColorType52() {
		return colorType52;
	}

	public void setColorType52(String colorType52) {
		if (colorType52 != null && colorType52.isEmpty()) {
			colorType52 = null;
		}
		String oldValue = this.colorType52;
		this.colorType52 = colorType52;
		propertySupport.firePropertyChange("colorType52", oldValue, this.colorType52);
	}

	public String getColorType61() {
		return colorType61;
	}

	public void setColorType61(String colorType61) {
		if (colorType61 != null && colorType61.isEmpty()) {
			colorType61 = null;
		}
		String oldValue = this.colorType61;
		this.colorType61 = colorType61;
		propertySupport.firePropertyChange("colorType61", oldValue, this.colorType61);
	}

	public String getColorType62() {
		return colorType62;
	}

	/**
	 * This is the last colorType setter and follows the same rule as the others: an empty string
	 * becomes null, then the event fires.
	 */
	public void setColorType62(String colorType62) {
		if (colorType62 != null && colorType62.isEmpty()) {
			colorType62 = null;
		}
		String oldValue = this.colorType62;
		this.colorType62 = colorType62;
		propertySupport.firePropertyChange("colorType62", oldValue, this.colorType62);
	}

	public int getMainDividerLocation() {
		return mainDividerLocation;
	}

	/**
	 * Stored without an event.
	 */
	public void setMainDividerLocation(int mainDividerLocation) {
		this.mainDividerLocation = mainDividerLocation;
	}

	public String getLicenseTableFontFamily() {
		return licenseTableFontFamily;
	}

	/**
	 * The family name is stored as given, with no check that such a font exists.
	 */
	public void setLicenseTableFontFamily(String licenseTableFontFamily) {
		this.licenseTableFontFamily = licenseTableFontFamily;
	}

	public int getLicenseTableFontStyle() {
		return licenseTableFontStyle;
	}

	/**
	 * Style and size are plain ints with no range check; 0 is the value until they are set.
	 */
	public void setLicenseTableFontStyle(int licenseTableFontStyle) {
		this.licenseTableFontStyle = licenseTableFontStyle;
	}

	public int getLicenseTableFontSize() {
		return licenseTableFontSize;
	}

	public void setLicenseTableFontSize(int licenseTableFontSize) {
		this.licenseTableFontSize = licenseTableFontSize;
	}

	public String getProductTreeFontFamily() {
		return productTreeFontFamily;
	}

	/**
	 * The product tree font fields mirror the license table font fields and fire no events.
	 */
	public void setProductTreeFontFamily(String productTreeFontFamily) {
		this.productTreeFontFamily = productTreeFontFamily;
	}

	public int getProductTreeFontStyle() {
		return productTreeFontStyle;
	}

	public void setProductTreeFontStyle(int productTreeFontStyle) {
		this.productTreeFontStyle = productTreeFontStyle;
	}

	public int getProductTreeFontSize() {
		return productTreeFontSize;
	}

	public void setProductTreeFontSize(int productTreeFontSize) {
		this.productTreeFontSize = productTreeFontSize;
	}

	/**
	 * The getter and setter come in height-then-width order, as the fields are declared, but they
	 * work like every other window size pair.
	 */
	public int getLicenseTrackWindowHeight() {
		return licenseTrackWindowHeight;
	}

	public void setLicenseTrackWindowHeight(int licenseTrackWindowHeight) {
		this.licenseTrackWindowHeight = licenseTrackWindowHeight;
	}

	public int getLicenseTrackWindowWidth() {
		return licenseTrackWindowWidth;
	}

	public void setLicenseTrackWindowWidth(int licenseTrackWindowWidth) {
		this.licenseTrackWindowWidth = licenseTrackWindowWidth;
	}

	public String getColorRootNode() {
		return colorRootNode;
	}

	/**
	 * Stored as given, with no event; unlike the license row colors, an empty string is kept
	 * rather than turned into null.
	 */
	public void setColorRootNode(String colorRootNode) {
		this.colorRootNode = colorRootNode;
	}

	public String getColorFolderNode() {
		return colorFolderNode;
	}

	public void setColorFolderNode(String colorFolderNode) {
		this.colorFolderNode = colorFolderNode;
	}

	public String getColorProductNode() {
		return colorProductNode;
	}

	public void setColorProductNode(String colorProductNode) {
		this.colorProductNode = colorProductNode;
	}

	public String getColorTagNode() {
		return colorTagNode;
	}

	public void setColorTagNode(String colorTagNode) {
		this.colorTagNode = colorTagNode;
	}

	public String getColorRecycleNode() {
		return colorRecycleNode;
	}

	/**
	 * The recycle node color follows the same plain-store rule as the other tree node colors.
	 */
	public void setColorRecycleNode(String colorRecycleNode) {
		this.colorRecycleNode = colorRecycleNode;
	}

	public int getTreeColorSelection() {
		return treeColorSelection;
	}

	/**
	 * Stored without an event, so listeners watching colors learn of this only if the caller
	 * notifies them.
	 */
	public void setTreeColorSelection(int treeColorSelection) {
		this.treeColorSelection = treeColorSelection;
	}
}
