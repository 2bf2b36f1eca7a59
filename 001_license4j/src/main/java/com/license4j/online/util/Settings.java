/*
 * Starts the licensing server for one servlet context and keeps its runtime state. start2 runs the
 * stages in order and stops at the first one that fails: loadConfiguration reads a properties file
 * under catalina.base and opens the database through LocalDatabaseActions, initDatabase finds or
 * creates the settings row for this host and base directory, and checkLicense checks the server's
 * own license. Only when all of them pass does start2 schedule the periodic workers and set
 * running, and each failure leaves a display message in notRunningReason. The constructor runs
 * start2(false), a call with true stops and reschedules the workers, and deactivate1 or
 * deactivate2 shut the executors down. Other classes read the shared state through the getters and
 * the public CORS fields.
 */
package com.license4j.online.util;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.license4j.LicenseStatus;
import com.license4j.LicenseValidator;
import com.license4j.SystemFingerprint;
import com.license4j.ValidationResult;
import com.license4j.crypto.Crypto;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ALGASNotificationSettingsBean;
import com.license4j.licensemanager.beans.ALGASSettingsBean;
import com.license4j.licensemanager.beans.ALGASUserNotificationSMTPSettingsBean;
import com.license4j.licensemanager.beans.LogBean;
import com.license4j.licensemanager.beans.RecordID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;

/**
 * All startup work happens inside the constructor, so a new instance already reflects either a
 * running server or the first stage that failed; callers need no separate start call.
 */
public class Settings {

	/**
	 * Static, so every instance writes to the same log4j logger, named serverlog.
	 */
	private static final Logger logger = Logger.getLogger("serverlog");

	/**
	 * Written into a newly created settings row and compared with the stored version in
	 * initDatabase to detect an upgrade; logStartupFailure carries the same number in its own
	 * literal text, so both need changing together.
	 */
	private final String version = "1.7.3";

	/**
	 * True only after start2 has scheduled the workers and logged startup. start2 clears it at its
	 * start, the license verification thread clears it when verification returns 0, and setRunning
	 * and setSettingsID both write it.
	 */
	private boolean running;

	/**
	 * Worker tasks, built together on the first start that passes the license check and kept
	 * across reloads. settingsChangeCheckThread runs on checkScheduler; the others run on
	 * scheduler.
	 */
	private LicenseExpiryCheckThread licenseExpiryCheckThread;
	private OnlineKeyUsageCheckThread onlineKeyUsageCheckThread;
	private SettingsChangeCheckThread settingsChangeCheckThread;
	private SettingsChangeCheck2Thread settingsChangeCheck2Thread;
	private OnlineKeyUsageCheck2Thread onlineKeyUsageCheck2Thread;
	private AccessListCheckThread accessListCheckThread;

	/**
	 * Built in start2 once the database stage passes, whether or not the license is valid, and set
	 * to null by deactivate2, so getMailer can return null before startup gets that far or after
	 * shutdown.
	 */
	private Mailer mailer;

	/**
	 * Opened in loadConfiguration from the jdbc-url and the full property set, used by every later
	 * stage and by the workers through getLocalDatabaseActions, and closed by deactivate2.
	 */
	private LocalDatabaseActions localDatabaseActions;
	/**
	 * The settings row keyed by this host's hardware and system id plus catalinaBase; initDatabase
	 * loads or creates it, and checkLicense writes license state back into it.
	 */
	private ALGASSettingsBean settingsBean;
	/**
	 * Read by initDatabase only when an existing settings row is found, so it stays null on the
	 * start that creates the row; start2 then skips the expiry task and
	 * getNotificationSettingsBean hands out an empty bean.
	 */
	private ALGASNotificationSettingsBean notificationSettingsBean;

	/**
	 * The catalina.base property with backslashes turned into slashes, or empty when the property
	 * is unset. It locates the conf directory and is also part of the settings row key, so two
	 * server bases on one host get two rows.
	 */
	private String catalinaBase = "";

	/**
	 * Message for display when the server is not running. It holds HTML fragments, and each
	 * failing stage overwrites it, so it shows the last failure recorded.
	 */
	private String notRunningReason = "";
	/**
	 * Second display message, set by checkLicense only for a license whose custom property t
	 * equals 1; it is kept even while the server runs.
	 */
	private String notRunningReason2 = "";

	/**
	 * Stage results from the latest start2 call; licenseValid is exposed through isLicenseValid.
	 */
	private boolean configLoaded = false;
	private boolean databaseReady = false;
	private boolean licenseValid = false;
	/**
	 * Set when the URL starts with jdbc:sqlserver; initDatabase then matches the settings row with
	 * LIKE instead of equality.
	 */
	private boolean sqlServer = false;

	/**
	 * databaseConnected is set only for a jdbc:mysql URL, and postgreSql only for a
	 * jdbc:postgresql one, which isPostgreSql reports.
	 */
	private boolean databaseConnected = false;
	private boolean postgreSql = false;

	/**
	 * Runs the periodic workers. It is not final because a reload shuts it down in start2 and puts
	 * a new pool in its place.
	 */
	private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(5);

	/**
	 * A single thread that runs only settingsChangeCheckThread, every 10 seconds. It is scheduled
	 * once, on the first start, and keeps running across reloads and after a failed license check.
	 * Only deactivate2 shuts it down, and being final it is never replaced.
	 */
	private final ScheduledExecutorService checkScheduler = Executors.newScheduledThreadPool(1);

	/**
	 * May be null; loadConfiguration then uses an empty context name, and
	 * OnlineKeyUsageCheck2Thread receives null.
	 */
	private final ServletContextEvent servletContextEvent;
	/**
	 * Absolute path of the config file chosen last, shown in most error messages so the operator
	 * sees which file was read.
	 */
	private String configFilePath = "";

	/**
	 * Public CORS values for four endpoints. Each defaults to * and is replaced by the trimmed
	 * value of its config key when that key is present.
	 */
	public String manualActivationCors = "*";
	public String manualDeactivationCors = "*";
	public String manualModificationCors = "*";
	public String licenseAvailabilityCheckCors = "*";

	/**
	 * 0 by default and for the text 0. Any other integer text is parsed, and text that does not
	 * parse as a long leaves the previous value in place.
	 */
	public long printJdbcConnectionInfo = 0L;

	/**
	 * Startup runs synchronously here, so the caller waits for config loading, the database
	 * queries and any license activation before the constructor returns.
	 */
	public Settings(ServletContextEvent servletContextEvent) {

		this.servletContextEvent = servletContextEvent;

		logger.info("STARTUP: Auto License Generation and Activation Server version " + version + " starting...");

		// Backslashes become forward slashes, so C:\tomcat is stored as C:/tomcat; this normalized
		// text is what initDatabase compares with the catalinaBase column.
		if (System.getProperty("catalina.base") != null) {
			this.catalinaBase = System.getProperty("catalina.base");
			this.catalinaBase = catalinaBase.replace("\\", "/");
		}

		start2(false);

	}

	/**
	 * Drives the startup stages. With reloadSettings true it first stops the workers and, on
	 * success, schedules them again on a new pool, leaving checkScheduler alone.
	 */
	protected final void start2(boolean reloadSettings) {

		// running goes false first, so isRunning reports false while a reload is in progress and
		// whenever a stage below fails; nothing in this method sets it back except full success at
		// the end.
		this.running = false;
		// a reload stops the tasks of the previous start; they are scheduled again below once
		// every stage has passed
		if (reloadSettings)
			scheduler.shutdownNow();

		// Each stage runs only when the one before it returned true. A stage that is not reached
		// keeps its flag from the previous call, so after a reload whose config fails,
		// databaseReady and licenseValid still hold the older results.
		this.configLoaded = this.loadConfiguration();
		if (this.configLoaded == true) {

			this.databaseReady = this.initDatabase();
			if (this.databaseReady == true) {

				// checkLicense reads the settingsBean that initDatabase has just set, and may
				// write changes to that row, such as a cleared deactivation time or a new license
				// text.
				this.licenseValid = this.checkLicense();

				this.mailer = this.createMailer();

				// Below, scheduler receives workers only after a valid license; without one, only
				// the settings check on checkScheduler can be started.
				if (this.licenseValid == true) {

					if (reloadSettings) {
						// The reload shut the old pool down above, and a shut-down executor rejects
						// new schedules with RejectedExecutionException. That is why a fresh pool
						// must be created before anything below is scheduled again.
						scheduler = Executors.newScheduledThreadPool(4);
					}

					// Worker objects are built by the first start that gets this far, and a later
					// reload schedules the same instances again. The two workers that take
					// settingsBean keep the bean they were given here.
					if (!reloadSettings || this.licenseExpiryCheckThread == null) {
						// The test looks at licenseExpiryCheckThread alone, which stands for all
						// six fields since they are assigned together here.
						this.licenseExpiryCheckThread = new LicenseExpiryCheckThread(this);
						this.accessListCheckThread = new AccessListCheckThread(this);
						this.onlineKeyUsageCheckThread = new OnlineKeyUsageCheckThread(this);
						this.settingsChangeCheckThread = new SettingsChangeCheckThread(this);
						this.settingsChangeCheck2Thread = new SettingsChangeCheck2Thread(this, this.settingsBean);
						this.onlineKeyUsageCheck2Thread = new OnlineKeyUsageCheck2Thread(this.servletContextEvent, this, this.settingsBean);
					}

					try {

						// The expiry task runs only when a notification bean was loaded and at
						// least one of its eight before-expiry or after-expiry flags is on; it
						// first runs one hour after scheduling, then one hour after each run ends.
						if (notificationSettingsBean != null && (notificationSettingsBean.isExpireBeforeLicenseValidityExpiration() || notificationSettingsBean.isExpireBeforeLicenseMaintanenceExpiration() || notificationSettingsBean.isExpireAfterLicenseValidityExpiration() || notificationSettingsBean.isExpireAfterLicenseMaintanenceExpiration() || notificationSettingsBean.isUserexpireBeforeLicenseValidityExpiration() || notificationSettingsBean.isUserexpireBeforeLicenseMaintanenceExpiration() || notificationSettingsBean.isUserexpireAfterLicenseValidityExpiration() || notificationSettingsBean.isUserexpireAfterLicenseMaintanenceExpiration()))
							scheduler.scheduleWithFixedDelay(licenseExpiryCheckThread, 1, 1, TimeUnit.HOURS);

					} catch (Exception e) {
						logger.error("Settings112 (" + this.settingsBean.toString() + ")", e);
					}
					// First run after 5 seconds, then 20 seconds after each run ends, since a
					// fixed delay counts from the end of the previous run.
					if (accessListCheckThread != null)
						scheduler.scheduleWithFixedDelay(accessListCheckThread, 5, 20, TimeUnit.SECONDS);

					// These three workers are rebuilt if their field is null and then scheduled
					// unconditionally: online key usage at once and every 28 seconds, the second
					// settings check after 25 hours and every 25 hours, and the second key usage
					// check after 13 hours and every 13 hours.
					if (onlineKeyUsageCheckThread == null)
						this.onlineKeyUsageCheckThread = new OnlineKeyUsageCheckThread(this);
					scheduler.scheduleWithFixedDelay(onlineKeyUsageCheckThread, 0, 28, TimeUnit.SECONDS);

					if (this.settingsChangeCheck2Thread == null)
						this.settingsChangeCheck2Thread = new SettingsChangeCheck2Thread(this, this.settingsBean);
					scheduler.scheduleWithFixedDelay(settingsChangeCheck2Thread, 25, 25, TimeUnit.HOURS);

					if (this.onlineKeyUsageCheck2Thread == null)
						this.onlineKeyUsageCheck2Thread = new OnlineKeyUsageCheck2Thread(this.servletContextEvent, this, this.settingsBean);
					scheduler.scheduleWithFixedDelay(onlineKeyUsageCheck2Thread, 13, 13, TimeUnit.HOURS);

					// checkScheduler survives a reload, so scheduling the settings check again
					// would add a second periodic copy of it; it is therefore scheduled only on
					// the first start.
					if (reloadSettings == false)
						checkScheduler.scheduleWithFixedDelay(settingsChangeCheckThread, 0, 10, TimeUnit.SECONDS);

					// A non-null redirect URL is published as the JVM-wide system property
					// redirect-page; a null one leaves any earlier value of that property
					// untouched.
					String redirectURL = null;
					if ((redirectURL = settingsBean.getRedirectURL()) != null) {
						System.setProperty("redirect-page", redirectURL);
					}

					logServerRoles();

					// running turns true before the startup record is written, so an SQLException
					// from createRecord is logged but does not undo startup.
					this.running = true;

					LogBean logBean = new LogBean();
					logBean.setActionID(9);
					logBean.setDescription("STARTUP: (" + this.settingsBean.toString() + ") Auto License Generation and Activation Server version " + version + " started.");
					try {
						this.localDatabaseActions.createRecord(13, logBean);
					} catch (SQLException e) {
						logger.error("Settings101 (" + this.settingsBean.toString() + ")", e);
					}

				} else {
					// Without a valid license no worker goes to scheduler. On the first start the
					// settings check is still scheduled on checkScheduler, built here because this
					// branch never reaches the construction block above.
					if (reloadSettings == false) {
						settingsChangeCheckThread = new SettingsChangeCheckThread(this);
						checkScheduler.scheduleWithFixedDelay(settingsChangeCheckThread, 0, 10, TimeUnit.SECONDS);
					}
				}
			}
		}
	}

	/**
	 * Stops only scheduler, interrupting running workers; checkScheduler keeps its 10-second
	 * settings check, and the database stays open.
	 */
	public void deactivate1() {
		scheduler.shutdownNow();
	}

	/**
	 * Full shutdown: both executors stop, the database closes and the mailer is dropped.
	 * checkScheduler is final and a reload never schedules the settings check again, so after this
	 * call that check cannot resume in this instance.
	 */
	public void deactivate2() {
		scheduler.shutdownNow();
		checkScheduler.shutdownNow();
		if (localDatabaseActions != null)
			localDatabaseActions.close();
		mailer = null;

	}

	/**
	 * Reads the config, opens the database and checks that the database has been initialized. It
	 * returns true only when the category row with id 0 exists; the other paths set
	 * notRunningReason and return false, and the catch at the end turns any unexpected exception
	 * into a database error.
	 */
	private boolean loadConfiguration() {

		logger.info("STARTUP: Java info: " + System.getProperty("java.vendor") + " " + System.getProperty("java.vm.name") + " " + System.getProperty("java.version"));

		// The return value; it is set to true in one place only, after the category check passes.
		boolean exitFlag = false;
		String configServletName = "";
		try {
			String jdbcUrl = null;

			if (this.servletContextEvent != null) {
				// The last segment of the context path names the per-context config: /algas gives
				// algas, /a/b gives b, and the root context, whose path is empty, gives an empty
				// name.
				String name = this.servletContextEvent.getServletContext().getContextPath();
				configServletName = name.substring(name.lastIndexOf("/") + 1, name.length());
			}

			// a context specific config file takes precedence over the shared one
			File file;
			// With catalinaBase /opt/tomcat and context name algas,
			// /opt/tomcat/conf/license4j-server-algas.conf is tried first and
			// /opt/tomcat/conf/license4j-server.conf second; with an empty catalinaBase both paths
			// begin with the separator.
			if (!(file = new File(this.catalinaBase + File.separator + "conf" + File.separator + "license4j-server-" + configServletName + ".conf")).exists())
				file = new File(this.catalinaBase + File.separator + "conf" + File.separator + "license4j-server.conf");

			// The path is recorded before the existence check so that error messages can name the
			// file that was looked for.
			configFilePath = file.getAbsolutePath();

			// A missing file only records the reason; the properties are never read, and the
			// method falls through to return false.
			if (!file.exists()) {
				logger.error("STARTUP: " + file.getAbsolutePath() + " config file does not exist, first create the config file.");
				notRunningReason = "Config File Error: Does not exist.<br /><span style=\"font-size:7pt;\">(" + configFilePath + ")</span>";
				logStartupFailure();
			} else {
				final Properties prop = new Properties();
				BufferedReader br = null;

				// If reading fails, prop keeps whatever was loaded before the error, and the code
				// below still runs on it.
				try {
					br = new BufferedReader(new FileReader(file.getAbsolutePath()));
					prop.load(br);
					logger.info("STARTUP: Config file: " + configFilePath);

				} catch (FileNotFoundException e) {
					logger.error("STARTUP: " + file.getAbsolutePath() + " config file does not exist, first create the config file.");
					notRunningReason = "Config File Error: Does not exist.<br /><span style=\"font-size:7pt;\">(" + configFilePath + ")</span>";
					logStartupFailure();
				} catch (IOException e) {
					logger.error("STARTUP: " + file.getAbsolutePath() + " config file IO error check the file.");
					notRunningReason = "Config File Error: IO error.<br /><span style=\"font-size:7pt;\">(" + configFilePath + ")</span>";
					logStartupFailure();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							logger.error("Settings102", e);
						}
					}
				}

				// get returns Object, so each value is cast to String; Properties.load stores only
				// strings, so the cast holds for values read from the file.
				if (prop.get("ManualActivation-CORS") != null) {
					manualActivationCors = ((String) prop.get("ManualActivation-CORS")).trim();
				}

				if (prop.get("ManualDeactivation-CORS") != null) {
					manualDeactivationCors = ((String) prop.get("ManualDeactivation-CORS")).trim();
				}

				if (prop.get("ManualModification-CORS") != null) {
					manualModificationCors = ((String) prop.get("ManualModification-CORS")).trim();
				}

				if (prop.get("LicenseAvailabilityCheck-CORS") != null) {
					licenseAvailabilityCheckCors = ((String) prop.get("LicenseAvailabilityCheck-CORS")).trim();
				}

				if (prop.get("PrintJDBCConnectionInfo") != null) {
					// Comparing against 0 with compareToIgnoreCase is a plain equality test for
					// this digit. The text 5000 with surrounding spaces is trimmed and parsed to
					// 5000, while abc throws NumberFormatException and the old value stays.
					if (((String) prop.get("PrintJDBCConnectionInfo")).trim().compareToIgnoreCase("0") == 0)
						printJdbcConnectionInfo = 0L;
					else {
						try {
							printJdbcConnectionInfo = Long.parseLong(((String) prop.get("PrintJDBCConnectionInfo")).trim());
						} catch (NumberFormatException e) {
						}
					}
				}

				if (prop.get("jdbc-url") != null) {
					jdbcUrl = (String) prop.get("jdbc-url");
				}

				if (jdbcUrl == null || jdbcUrl.isEmpty() || !(jdbcUrl.toLowerCase(Locale.US).startsWith("jdbc:mysql://") || jdbcUrl.toLowerCase(Locale.US).startsWith("jdbc:postgresql://") || jdbcUrl.toLowerCase(Locale.US).startsWith("jdbc:sqlserver"))) {

					// The message depends on whether the key is absent or present with a bad
					// value; an empty value counts as present.
					if (prop.get("jdbc-url") == null) {
						logger.error("DATABASE101: jdbc-url keyword not found.");
						notRunningReason = "Config File Error: jdbc-url keyword not found.<br /><span style=\"font-size:7pt;\">(" + configFilePath + ")</span>";
					} else {
						logger.error("DATABASE101: JDBC URL format error.");
						notRunningReason = "Config File Error: JDBC URL format error.<br /><span style=\"font-size:7pt;\">(" + configFilePath + ")</span>";
					}
					logStartupFailure();
				} else {

					// mask the password value before the URL is logged
					String sensitivePartMasked = jdbcUrl.substring(0, jdbcUrl.indexOf("password=") + 9);
					if (jdbcUrl.indexOf("&", jdbcUrl.indexOf("password=") + 9) != -1) {
						sensitivePartMasked += "********";
						sensitivePartMasked += jdbcUrl.substring(jdbcUrl.indexOf("&", jdbcUrl.indexOf("password=") + 9), jdbcUrl.length());
					} else
						sensitivePartMasked += "********";

					logger.info("STARTUP: JDBC URL: " + sensitivePartMasked);

					// Both dialect flags come from the same lower-cased prefix test used above;
					// sqlServer changes how initDatabase matches its row.
					if (jdbcUrl.toLowerCase(Locale.US).startsWith("jdbc:sqlserver"))
						sqlServer = true;

					if (jdbcUrl.toLowerCase(Locale.US).startsWith("jdbc:postgresql"))
						postgreSql = true;

					if (jdbcUrl.toLowerCase(Locale.US).startsWith("jdbc:mysql"))
						this.databaseConnected = true;

					// A constructor failure is only logged; when the field is still null
					// afterwards, the check below reports a connection error.
					try {
						this.localDatabaseActions = new LocalDatabaseActions(jdbcUrl, prop);
					} catch (Exception e) {
						logger.error("Settings111 Database connection error.", e);
					}
					if (this.localDatabaseActions != null) {
						try {
							// A row with id 0 in the category table is taken as proof that the
							// database holds the required data, and this is the only path that
							// sets exitFlag to true.
							if (!localDatabaseActions.getCategoryDao().idExists(0L)) {
								logger.error("DATABASE102: Database does not have required data. Run License Manager GUI and connect to database to initialize.");
								notRunningReason = "Database Error: Database does not have required data. Run License Manager GUI and connect to database to initialize.";
							} else {
								exitFlag = true;
							}
						} catch (SQLException e) {
							logger.error("Settings103", e);
							notRunningReason = "Database Error: " + e.getLocalizedMessage() + "<br /><span style=\"font-size:7pt;\">(" + configFilePath + ")</span>";
						}
					} else {
						logger.error("Settings104 Database connection error.");
						notRunningReason = "Database Error: Database connection error.<br /><span style=\"font-size:7pt;\">(" + configFilePath + ")</span>";
					}
				}
			}
		} catch (Exception e) {
			// The outer catch turns any exception not handled above into a database error message,
			// so the method returns false rather than throwing.
			logger.error("Settings105", e);
			notRunningReason = "Database Error: " + e.getLocalizedMessage() + "<br /><span style=\"font-size:7pt;\">(" + configFilePath + ")</span>";
		}
		return exitFlag;
	}

	/**
	 * Checks the server's own license and returns true when the server may run. With a stored
	 * license text longer than 4 characters it validates that text; otherwise, with a non-empty
	 * key, it activates the key through LicenseValidator and stores the resulting text; with
	 * neither it fails. Failure paths set notRunningReason, and the log and display texts here
	 * come from Crypto.decrypt of fixed strings.
	 */
	private boolean checkLicense() {

		boolean licenseCheckSuccessful = false;
		try {
			// The same key text goes to every LicenseValidator call in this method and to the
			// verification thread below, which is why it is declared final.
			final String publicKey = "30819f300d06092a864886f70d010101050003818d003081893032301006072a8648ce3d02002EC311215SHA512withECDSA106052b81040006031e0004b65a93491179e0a539f84383048f2004d31ad95d912baafc0a66826dG02818100a26d4fdd07d23cc0a3caad94e656e71c704c799fd06f8075ef66e8d24cfde730599a2d985825aace4a91e26bdc84f9dbe582d61fe64bf85cf29754ca40298ab0104a8f2958821b02609b23ef3b270140f9c147cbc5c0f8b0b2a9f13f425fcb8b03RSA4102413SHA512withRSA2c5c9e2d73c6c836f6f274e2ef987664786127e2c43b2e40a59d0667f82f33cf0203010001";

			long deactivationTime = 0;
			// A non-zero stored deactivation time is reported once: it is logged as a Date, then
			// reset to 0 and saved, so later starts skip this block. Errors in either step are
			// ignored.
			if ((deactivationTime = settingsBean.getDeactivationTime()) != 0) {

				try {
					Date date = new Date(deactivationTime);
					logger.info(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("9d7dac9adc580323a8feabbb2400f9de0a08f8a95c9898f9e43ad04c3fa72ec7") + date.toString());
				} catch (Exception e) {
				}

				try {
					settingsBean.setDeactivationTime(0L);
					localDatabaseActions.getAlgasSettingsDao().update(settingsBean);
				} catch (SQLException e) {
				}
			}

			String ltext = null;
			String lkey = settingsBean.getLkey();
			// The stored text wins over the key: lkey is used only when ltext is null or has 4
			// characters or fewer.
			if ((ltext = settingsBean.getLtext()) != null && ltext.length() > 4) {
				// The extra arguments are fixed values passed straight to validateLicense; the
				// switch below maps each status to a log line and a display reason.
				ValidationResult validationResult = LicenseValidator.validateLicense(ltext, publicKey, "160928-0602-02-201306", new Date(1553904000000L));
				switch (validationResult.getStatus()) {
					case LICENSE_VALID:
						// A license whose custom property t equals 1 sets the system property
						// catalina.baset to 1 and fills notRunningReason2 with its expiry time, or
						// with a different message when it has no expiry date.
						if (validationResult.getLicenseData().getCustomProperty("t") != null && validationResult.getLicenseData().getCustomProperty("t").compareToIgnoreCase("1") == 0) {
							System.setProperty("catalina.baset", "1");
							if (validationResult.getLicenseData().getExpiryDate() != null) {
								notRunningReason2 = Crypto.decrypt("5586e991ba91f3e58d177102101c029a309cff8102d3348d9672f7cb02297d0b5b527fce91f3d85a6ed2191707cab18072c67019d90771ec") + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(validationResult.getLicenseData().getExpiryDate());
								logger.info(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("dc03df4769f4578cec7e2fa9e9a5fa06770ead079f08e5a1c3a7b49487220d2ab2e8c2a0e3d530aa725d8d6197d19f51037b3c3da5599b08510ec3ac328f23d1") + new SimpleDateFormat("yyyy-MM-dd").format(validationResult.getLicenseData().getExpiryDate()));
								// run Settings2 one minute after the expiry date
								Calendar calToday = Calendar.getInstance();
								// Example: an expiry at 10:00 schedules Settings2 for 10:01, and
								// Timer.schedule with a time already past runs the task at once.
								calToday.setTime(validationResult.getLicenseData().getExpiryDate());
								calToday.add(Calendar.MINUTE, 1);
								new Timer("settings2-tlc").schedule(new Settings2(this), calToday.getTime());
							} else {
								notRunningReason2 = Crypto.decrypt("5586ef75b647d42f0be6d36f17b010910d676c34417bc792adf3fd665cce6d1e");
								logger.info(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("dc03df857df8ddb96fbcf78295301a72a647dc999f5b513f52b37bdff07b26d58916c07c86b3ced5"));
							}
						}

						// Verification runs on its own thread, so startup goes on without waiting
						// and this method returns true before the result is known. A result of 0
						// marks the server as not running, sets the reason and calls deactivate2;
						// any exception ends the thread without effect.
						new Thread("blc-123-thread") {
							@Override
							public void run() {
								try {
									long verifyCode = LicenseValidator.verifyLicense(publicKey, validationResult);
									if (verifyCode == 0) {
										Settings.logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + Settings.this.settingsBean.toString() + Crypto.decrypt("b7756a58ac691059a18c666b7e5a77c1fef0f24f7976f9b0b57942fa2aa56541416401b6a7d55e622b058ad70e0aca70b575aaa8191ee420b6a228c629f8c5e5d8ff5b13e37fdea95709c5c2e20919289e543b318f3e73bf979aca3d729a56d04f99caac009bb119b3166a999c9582f840c53f81fd952ace0d1110cdfcace204e722048f7d54a110"));
										Settings.this.setRunning(false);
										Settings.this.notRunningReason = Crypto.decrypt("14d28f593d41c1825ff7bb2a13ff37d0e8c744769a920a887728f6e61282c14ead1019ffb14380d22a89bf7f3bdd37d04d3979f3ebdc923e5682b8a78adf0995596582dff45b63f44f1a287da5b5649d5d957c06daac632ea69dea878e24efd4e5add005cf0751184305187ee4b47212f5d646a012b6b88ebfccb5d57f24019685361ca8ea836b5147e4f2f81f36a492");
										Settings.this.deactivate2();
									}
								} catch (Exception e) {
									return;
								}
							}
						}.start();
						licenseCheckSuccessful = true;
						break;
					case LICENSE_INVALID:
						logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("b7756a58ac691059a18c666b7e5a77c197f8f742cb5298a845f9ea2f232fd0eb"));
						notRunningReason = Crypto.decrypt("14d28f593d41c1825ff7bb2a13ff37d0e8c744769a920a8865f17053781e1f4d812463776041ca31affcc75a302ab8e7");
						logStartupFailure();
						break;
					// An expired license with t equal to 1 also clears notRunningReason2, so the
					// display shows only the expiry reason.
					case LICENSE_EXPIRED:
						if (validationResult.getLicenseData().getCustomProperty("t") != null && validationResult.getLicenseData().getCustomProperty("t").compareToIgnoreCase("1") == 0) {
							logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("dc03df857df8ddb96fbcf78295301a72ea36d97cd9f7f0f35cd3ecaa1fa50ea62dfccb8b22157bbd") + new SimpleDateFormat("yyyy-MM-dd").format(validationResult.getLicenseData().getExpiryDate()));
							notRunningReason = Crypto.decrypt("14d28f593d41c182cd50ff098d193decaea599559c7a763adc7d56225bb6b9aac37acd2372a18f3cd816bac7400373f2") + new SimpleDateFormat("yyyy-MM-dd").format(validationResult.getLicenseData().getExpiryDate());
							notRunningReason2 = "";
						} else {
							logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("b7756a58ac691059a18c666b7e5a77c111172199247509d22efed540e681cd3b"));
							notRunningReason = Crypto.decrypt("14d28f593d41c1825ff7bb2a13ff37d0e8c744769a920a881ae7bb65b0db619ecd02a314de76a502");
						}
						logStartupFailure();
						break;
					case LICENSE_MAINTENANCE_EXPIRED:
						logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("b7756a58ac691059a18c666b7e5a77c1df3b3f9e35774865d81b6443d6e623c8b7381497dd6a13c5537a51e19178f26bda06643b18aafff75fa0820dbdebdce38b086f0ed59a9fee"));
						notRunningReason = Crypto.decrypt("880939d32d1aeb5785271d7a88520fce740abcb66e6cc4715f6ccdf6bddeedfc8adc5e4aff29dd0bfc5b0d5bb6d09821c9c08c00b3a8babe735397e78624f7546bfe4d91b4b77b518af436368efec9e5012e85f6fb50eb32");
						logStartupFailure();
						break;
					case MISMATCH_HARDWARE_ID:
						logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("b7756a58ac691059a18c666b7e5a77c16589d8b1aa1c9f65b93e2fed75c1f6661f0d6b3ead1ed587c30df2c5480c072b30cdbe3657a774dae3513451cf9ea86dc7d7256b6ba14263"));
						notRunningReason = Crypto.decrypt("14d28f593d41c1825ff7bb2a13ff37d0e8c744769a920a88d4daa7e2e98f94a843e76cf094a9ae19f2db0839acd282ea3aaf567828c67e747d92bfd1837ea05703430afbab080649a9b5fcdbd9549c0a26a0d181e46f3857");
						logStartupFailure();
						break;
					// Any other status fails startup, and its enum name is appended to both the
					// log line and the reason.
					default:
						logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("b7756a58ac691059a18c666b7e5a77c1ea9a4b044f60ac3b8007cef5a8edda04") + validationResult.getStatus());
						notRunningReason = Crypto.decrypt("14d28f593d41c1825934c2d4c5ee26de") + validationResult.getStatus();
						logStartupFailure();
						break;
				}
			} else if (lkey != null && !lkey.isEmpty()) {
				// Reached only without a usable stored text. The key is activated with a fixed
				// decrypted argument and 0, and reactivateLicense follows only when that call
				// returns LICENSE_VALID.
				ValidationResult activationResult = LicenseValidator.activateLicense(lkey, publicKey, Crypto.decrypt("ada8a8c87163728b1856e25da8555870"), 0);

				if (activationResult.getStatus() == LicenseStatus.LICENSE_VALID) {
					ValidationResult ltextResult = LicenseValidator.reactivateLicense(activationResult);

					switch (ltextResult.getActivationStatus()) {
						// On completion the t handling matches the stored-text path, except that
						// an expiry already in the past schedules Settings2 one second from now.
						case ACTIVATION_COMPLETED:
							logger.info(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("b7756a58ac691059a18c666b7e5a77c1828dce8c8a2ee19153ee7542ff80d87ed605bfac2939c793c7444b7cd982cd28"));
							if (ltextResult.getLicenseData().getCustomProperty("t") != null && ltextResult.getLicenseData().getCustomProperty("t").compareToIgnoreCase("1") == 0) {
								System.setProperty("catalina.baset", "1");
								if (ltextResult.getLicenseData().getExpiryDate() != null) {
									notRunningReason2 = Crypto.decrypt("5586e991ba91f3e58d177102101c029a309cff8102d3348d9672f7cb02297d0b5b527fce91f3d85a6ed2191707cab18072c67019d90771ec") + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(ltextResult.getLicenseData().getExpiryDate());
									logger.info(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("dc03df4769f4578cec7e2fa9e9a5fa06770ead079f08e5a1c3a7b49487220d2ab2e8c2a0e3d530aa725d8d6197d19f51037b3c3da5599b08510ec3ac328f23d1") + new SimpleDateFormat("yyyy-MM-dd").format(ltextResult.getLicenseData().getExpiryDate()));
									Calendar calToday = Calendar.getInstance();
									Calendar calNow = Calendar.getInstance();
									calToday.setTime(ltextResult.getLicenseData().getExpiryDate());

									// Each call here creates a new named Timer, and with it a new
									// thread, for the single Settings2 run.
									Timer timer = new Timer("settings2-tlc");

									// already past the expiry date: run Settings2 one second from now
									if (calToday.before(calNow)) {
										calNow.add(Calendar.SECOND, 1);
										timer.schedule(new Settings2(this), calNow.getTime());
									} else {
										// A future expiry runs Settings2 one minute after it, the
										// same offset as the stored-text path.
										calToday.add(Calendar.MINUTE, 1);
										timer.schedule(new Settings2(this), calToday.getTime());
									}
								} else {
									notRunningReason2 = Crypto.decrypt("5586ef75b647d42f0be6d36f17b010910d676c34417bc792adf3fd665cce6d1e");
									logger.info(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("dc03df857df8ddb96fbcf78295301a72a647dc999f5b513f52b37bdff07b26d58916c07c86b3ced5"));
								}

							}

							// The new license text is saved into the row, so the next start takes
							// the stored-text branch and skips activation.
							settingsBean.setLtext(ltextResult.getLicenseText());
							try {
								localDatabaseActions.getAlgasSettingsDao().update(settingsBean);
							} catch (SQLException e) {
								logger.error("Settings106 (" + this.settingsBean.toString() + ")", e);
								notRunningReason = "Database Error: " + e.getLocalizedMessage() + "<br /><span style=\"font-size:7pt;\">(" + configFilePath + ")</span>";
							}
							// The reason is cleared after the update, so it ends empty whether or
							// not the update succeeded.
							notRunningReason = "";
							licenseCheckSuccessful = true;
							break;
						case ACTIVATION_SERVER_CONNECTION_ERROR:

							// The sign of compareExpiry against the current time decides the
							// outcome: zero or below fails startup, and above zero lets the server
							// run. No text is stored in this case, so the next start tries
							// activation again.
							if (activationResult.compareExpiry(new Date()) <= 0) {
								logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("a5df4deafef4a415666f6442e235a408ab542ca791878dda22f43a53d747c7d2ad5b770e59a36ec1a4f6026f86607c2d8f260dc81a3029be57704a859e104e57faf6b0793e389d7a"));
								notRunningReason = Crypto.decrypt("14d28f593d41c182abfcdc6590ed709158a6076070ab2001f17d33d2599e536634be9bd4856afdea0f0db48fca9afe851f8dab0e451918aa7ceb37ddbcd3197ec969fc2f3005989b9f08c03d0f39f463f60cb1a8555e44b0");
								logStartupFailure();
							} else {
								logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("a5df4deafef4a415666f6442e235a408ab542ca791878dda22f43a53d747c7d2ad5b770e59a36ec1a4f6026f86607c2d8f260dc81a3029be57704a859e104e572401976dafd54425d9dbd60f9c27fe7bbcdf47a43f55fcde"));
								licenseCheckSuccessful = true;
							}
							break;
						// This case and the three after it each end startup with their own log
						// line and reason.
						case LICENSE_NOT_FOUND_ON_ACTIVATION_SERVER:
							logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("a0e4acc049728c3769c0f6d102ce5ee5284bcf57dd2e459d009c3b1cb28f02df01eb17ace455d28c66fde9bfa8eff7037d4441013ab7a519"));
							notRunningReason = Crypto.decrypt("14d28f593d41c1827ef074f105a13df76f38e96722303ae9caf526248238dc1aceb0565c4f9e2995d2d1821cc04a0d10be7a141630e3e5b250f919d0c45e643a7a79312bae154359");
							logStartupFailure();
							break;
						case ALREADY_ACTIVATED_ON_ANOTHER_COMPUTER:
							logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("b7756a58ac691059a18c666b7e5a77c1b55510ed5f2d824dbbafca9ec192f96535795385425c3040a600602450a9b1b7aba3d704ff14a071"));
							notRunningReason = Crypto.decrypt("14d28f593d41c1825ff7bb2a13ff37d0e8c744769a920a88d897fd2b73eb5dbc798b281da6d30a27803be678d998a60b18258afea0889ea99ae3c342be00303f6b41b10c414e5929");
							logStartupFailure();
							break;
						case MULTIPLE_ACTIVATION_LIMIT_REACHED:
							logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("b7756a58ac691059a18c666b7e5a77c157c3cc55b66221ec00be7ebee7fe34d6de4066f2c62922200998d8be7d2dc1f8a2244ecfd841772e"));
							notRunningReason = Crypto.decrypt("14d28f593d41c1825ff7bb2a13ff37d0e8c744769a920a88e8893478600c69ab6aec550fe772707eaa47214367f92b61d5abefd67118f7ab422201192ab8a211a9ebcc1111adbda1");
							logStartupFailure();
							break;
						case ACTIVATION_HARDWAREID_ERROR:
							logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("b7756a58ac691059a18c666b7e5a77c180b473b13896d542b5666eafd05eb77d93dab5fa3a7f54b7094c547fba3880421dcf4daef3646770"));
							notRunningReason = Crypto.decrypt("14d28f593d41c1825ff7bb2a13ff37d0e8c744769a920a888293f038f993ac4f767e7e99fa03ab8bf884823a6880213ac80416c266f53d5baeb75f1a27f820010abb87aee8eebbe3");
							logStartupFailure();
							break;
						default:
							logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("a5df4deafef4a41555ebedd614c784a364ca239023faf1e2") + ltextResult.getActivationStatus());
							notRunningReason = Crypto.decrypt("14d28f593d41c1825934c2d4c5ee26de") + ltextResult.getActivationStatus();
							logStartupFailure();
							break;
					}
				} else {
					// An activation status other than LICENSE_VALID fails before reactivation is
					// tried, and the status is appended to the messages.
					logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("b7756a58ac691059a18c666b7e5a77c1ea9a4b044f60ac3b8007cef5a8edda04") + activationResult.getStatus());
					notRunningReason = Crypto.decrypt("14d28f593d41c1825934c2d4c5ee26de") + activationResult.getStatus();
					logStartupFailure();
				}
			} else {
				// Neither a stored text nor a key exists, so the server cannot run.
				logger.error(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("b7756a58ac691059a18c666b7e5a77c146e11b13b8eacfbe79e6c1c78f6471ab"));
				notRunningReason = Crypto.decrypt("14d28f593d41c1825ff7bb2a13ff37d0e8c744769a920a88aa8aaaa958305c8834612a792f4fee0b9f4b94c86b219708");
				logStartupFailure();
			}
		} catch (Exception e) {
			// Any exception leaves the result false. The reason is built inside its own try, so if
			// building it fails, notRunningReason keeps its earlier value.
			logger.error("Settings107 (" + this.settingsBean.toString() + ")", e);
			try {
				notRunningReason = Crypto.decrypt("14d28f593d41c1825934c2d4c5ee26de") + e.getLocalizedMessage();
			} catch (Exception e1) {
			}
		}
		return licenseCheckSuccessful;

	}

	/**
	 * Finds the settings row for this host and catalinaBase and returns true when exactly one row
	 * is ready. When none is found it creates and seeds one, when one is found it reuses and
	 * upgrades it, and when more than one is found it refuses to start. Any exception is logged
	 * and reported as a database error.
	 */
	private boolean initDatabase() {
		boolean initSuccess = false;
		try {

			// The key joins the hardware id and the system id with && and is matched together with
			// catalinaBase, so a change in either fingerprint part finds no row and creates a new
			// one.
			String hardwareID = SystemFingerprint.getHardwareId() + "&&" + SystemFingerprint.getSystemId();
			try {

				QueryBuilder<ALGASSettingsBean, Long> queryBuilder = localDatabaseActions.getAlgasSettingsDao().queryBuilder();
				// On SQL Server both fields are matched with LIKE, elsewhere with equality; with
				// LIKE, any % or _ inside the values acts as a wildcard.
				if (sqlServer) {
					queryBuilder.where().like("algasHID", hardwareID).and().like("catalinaBase", catalinaBase);
				} else
					queryBuilder.where().eq("algasHID", hardwareID).and().eq("catalinaBase", catalinaBase);
				PreparedQuery<ALGASSettingsBean> preparedQuery = queryBuilder.prepare();

				List<ALGASSettingsBean> settingsBeanList = null;
				// An empty result means the first start on this host and base.
				if ((settingsBeanList = localDatabaseActions.getAlgasSettingsDao().query(preparedQuery)).isEmpty()) {
					this.settingsBean = new ALGASSettingsBean();
					try {
						this.settingsBean.setAlgasHID(hardwareID);
						this.settingsBean.setVersion(String.valueOf(version));
						this.settingsBean.setCatalinaBase(catalinaBase);
						this.settingsBean.setLkey(Crypto.decrypt("a5e20c474dfe358e2e3059f2b572033460a958ba17fe0306d90570ec50592370"));
						this.settingsBean.setReloadSettings(false);

						// A failed host lookup is logged, and the row keeps the text unknown as
						// its host name.
						String hostName = "unknown";
						try {
							InetAddress ip = InetAddress.getLocalHost();
							hostName = ip.getHostName();
						} catch (Exception e) {
							logger.error("Settings109", e);
						}

						settingsBean.setHostname(hostName);

						// A new row starts with every server role switched on; logServerRoles
						// later prints these flags.
						settingsBean.setAutoGenerationRole(true);
						settingsBean.setAutoActivationRole(true);
						settingsBean.setManualActivationRole(true);
						settingsBean.setOnlineKeyValidationRole(true);
						settingsBean.setAutoDeactivationRole(true);
						settingsBean.setCheckAvailabilityRole(true);
						settingsBean.setManualDeactivationRole(true);
						settingsBean.setModificationRole(true);
						settingsBean.setManualModificationRole(true);

						settingsBean.setCheckUpdateMessageRole(true);
						settingsBean.setUpdateLicenseUseInfoRole(true);
						settingsBean.setUpdateLicenseUseTrackingRole(true);

						// The row is created before initNotificationSettings, which keys the
						// notification row and the SMTP rows by this bean's algas id.
						this.localDatabaseActions.getAlgasSettingsDao().create(this.settingsBean);

						// notificationSettingsBean is not loaded on this path, so it stays null
						// until a later start finds the row.
						initNotificationSettings(this.settingsBean);
						initSuccess = true;
					} catch (Exception e) {
						logger.error("Settings110", e);
						notRunningReason = "Database Error: " + e.getLocalizedMessage() + "<br /><span style=\"font-size:7pt;\">(" + configFilePath + ")</span>";
					}
				} else {
					// With one matching row its version is brought up to date: a null version is
					// simply set, a different one is replaced, and one that starts with 1.4 also
					// gets the notification defaults. For example, 1.4.2 triggers the seeding,
					// while 1.6.0 only changes the text.
					if (settingsBeanList.size() == 1) {
						this.settingsBean = settingsBeanList.get(0);
						// reloadSettings is cleared in memory here and saved by the update below,
						// which is written on every start even when nothing else changed.
						this.settingsBean.setReloadSettings(false);
						if (this.settingsBean.getVersion() == null) {
							this.settingsBean.setVersion(String.valueOf(version));
						} else if (this.settingsBean.getVersion().compareToIgnoreCase(String.valueOf(version)) != 0) {
							// The old version is read before setVersion overwrites it, because the
							// upgrade test needs the stored value.
							boolean upgradeFrom14 = this.settingsBean.getVersion().startsWith("1.4");
							this.settingsBean.setVersion(String.valueOf(version));
							if (upgradeFrom14) {
								initNotificationSettings(this.settingsBean);
							}
						}
						localDatabaseActions.getAlgasSettingsDao().update(settingsBean);

						try {

							// The notification settings share the settings row's id; a failed read
							// is only logged.
							notificationSettingsBean = localDatabaseActions.getAlgasNotificationSettingsDao().queryForId(settingsBean.getAlgasID());

						} catch (Exception e) {
							logger.error("DATABASE105", e);
						}

						initSuccess = true;
					} else {
						// More than one match is refused rather than one being picked.
						logger.error("DATABASE103: More than one server setting in database.");
						notRunningReason = "Database Error: More than one server setting found in database.<br /><span style=\"font-size:7pt;\">(" + configFilePath + ")</span>";
					}

				}
			} catch (Exception e) {
				logger.error("DATABASE104", e);
				notRunningReason = "Database Error: " + e.getLocalizedMessage() + "<br /><span style=\"font-size:7pt;\">(" + configFilePath + ")</span>";
			}
		} catch (Exception e) {
			logger.error("Settings108", e);
			notRunningReason = "Database Error: " + e.getLocalizedMessage() + "<br /><span style=\"font-size:7pt;\">(" + configFilePath + ")</span>";
		}

		return initSuccess;
	}

	/**
	 * Makes sure a notification row exists for the settings id, then seeds default e-mail
	 * templates when the bean holds none. Failures while creating rows are logged and do not stop
	 * the method.
	 */
	private void initNotificationSettings(ALGASSettingsBean settingsBean) {

		try {
			// idExists prevents a second notification row when this runs again during an upgrade.
			if (!localDatabaseActions.getAlgasNotificationSettingsDao().idExists(settingsBean.getAlgasID())) {
				ALGASNotificationSettingsBean aNotificationSettingsBean = new ALGASNotificationSettingsBean();
				aNotificationSettingsBean.setAlgasID(settingsBean.getAlgasID());
				localDatabaseActions.getAlgasNotificationSettingsDao().create(aNotificationSettingsBean);
			}

		} catch (Exception e) {
			logger.error("Settings123", e);
		}

		// The array index equals the notification type. Index 0 is a placeholder the loop never
		// reads, and the 29 entries give types 1 to 28; type 5, for example, gets the subject
		// Successful Auto License Activation.
		String[] subjects = { "empty", "Successful Auto License Generation", "Failed Auto License Generation", "Successful Auto Modification Key Generation", "Failed Auto Modification Key Generation", "Successful Auto License Activation", "Failed Auto License Activation", "Successful Manual License Activation", "Failed Manual License Activation", "Successful Auto License Re-Activation", "Failed Auto License Re-Activation", "Successful Manual License Re-Activation", "Failed Manual License Re-Activation", "Successful Auto License Deactivation", "Failed Auto License Deactivation", "Successful Manual License Deactivation", "Failed Manual License Deactivation", "Successful Auto License Modification", "Failed Auto License Modification", "Successful Manual License Modification", "Failed Manual License Modification", "Successful Online Key Validation", "Failed Online Key Validation", "Successful License Availability Check", "Failed License Availability Check", "Before License Validity Expiration", "Before License Maintenance Expiration", "After License Validity Expiration", "After License Maintenance Expiration" };

		// pre and post wrap every message body in the same HTML page and styles; the brace
		// placeholders are left as literal text here.
		String pre = "<html><head><style type=\"text/css\">BODY" + " {font-family:Verdana;font-size:9pt;}" + "DIV {padding:10px;font-size:9pt;line-height:150%;}" + ".prelic {font-family:Courier New;font-weight:bold;line-height:1;}" + ".spanerr {font-family:Courier New;font-weight:bold;color:red;}" + ".spankey {font-family:Courier New;font-weight:bold;}" + "</style></head><body><div>";
		String post = "</div></body></html>";

		// messages uses the same indexing as subjects, so messages[i] and subjects[i] describe the
		// same event.
		String[] messages = { "empty", pre + "Dear {User-FullName},<br><br>" + "Your license is successfully generated. License details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "License ID: {License-ID}<br>" + "Registered To: {User-RegisteredTo}<br>" + "Company: {User-Company}<br>" + "License:<br>" + "<pre class=\"prelic\">{License-LicenseString}</pre>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Requested license cannot be generated.<br><br>" + "The error message: <span class=\"spanerr\">{Request-ResultMessage}</span><br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Your modification key is successfully generated. Key details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "Modification Key ID: {ModificationKey-ID}<br>" + "Modification key: <span class=\"spankey\">{ModificationKey-LicenseString}</b><br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Requested modification key cannot be generated.<br><br>" + "The error message: <span class=\"spanerr\">{Request-ResultMessage}</span><br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Your license is successfully activated. License details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "License ID: {License-ID}<br>" + "Activation ID: {Activation-ID}<br>" + "Registered To: {User-RegisteredTo}<br>" + "Company: {User-Company}<br>" + "Activation count out of total allowed: {Activation-TotalCount}/{Activation-AllowedCount}<br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Requested auto license activation failed.<br><br>" + "The error message: <span class=\"spanerr\">{Request-ResultMessage}</span><br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Your license is successfully activated. License details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "License ID: {License-ID}<br>" + "Activation ID: {Activation-ID}<br>" + "Registered To: {User-RegisteredTo}<br>" + "Company: {User-Company}<br>" + "Activation count out of total allowed: {Activation-TotalCount}/{Activation-AllowedCount}<br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Requested manual license activation failed.<br><br>" + "The error message: <span class=\"spanerr\">{Request-ResultMessage}</span><br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Your license is successfully re-activated. License details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "License ID: {License-ID}<br>" + "Activation ID: {Activation-ID}<br>" + "Registered To: {User-RegisteredTo}<br>" + "Company: {User-Company}<br>" + "Activation count out of total allowed: {Activation-TotalCount}/{Activation-AllowedCount}<br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Requested auto license re-activation failed.<br><br>" + "The error message: <span class=\"spanerr\">{Request-ResultMessage}</span><br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Your license is successfully re-activated. License details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "License ID: {License-ID}<br>" + "Activation ID: {Activation-ID}<br>" + "Registered To: {User-RegisteredTo}<br>" + "Company: {User-Company}<br>" + "Activation count out of total allowed: {Activation-TotalCount}/{Activation-AllowedCount}<br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Requested manual license re-activation failed.<br><br>" + "The error message: <span class=\"spanerr\">{Request-ResultMessage}</span><br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Your license is successfully deactivated. License details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "License ID: {License-ID}<br>" + "Registered To: {User-RegisteredTo}<br>" + "Company: {User-Company}<br>" + "Activation count out of total allowed: {Activation-TotalCount}/{Activation-AllowedCount}<br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Requested auto license deactivation failed.<br><br>" + "The error message: <span class=\"spanerr\">{Request-ResultMessage}</span><br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Your license is successfully deactivated. License details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "License ID: {License-ID}<br>" + "Registered To: {User-RegisteredTo}<br>" + "Company: {User-Company}<br>" + "Activation count out of total allowed: {Activation-TotalCount}/{Activation-AllowedCount}<br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Requested manual license deactivation failed.<br><br>" + "The error message: <span class=\"spanerr\">{Request-ResultMessage}</span><br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Your license is successfully modified. License details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "License ID: {License-ID}<br>" + "Registered To: {User-RegisteredTo}<br>" + "Company: {User-Company}<br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Requested auto license modification failed.<br><br>" + "The error message: <span class=\"spanerr\">{Request-ResultMessage}</span><br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Your license is successfully modified. License details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "License ID: {License-ID}<br>" + "Registered To: {User-RegisteredTo}<br>" + "Company: {User-Company}<br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Requested manual license modification is failed.<br><br>" + "The error message: <span class=\"spanerr\">{Request-ResultMessage}</span><br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Your license is successfully validated. License details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "License ID: {License-ID}<br>" + "License Key: <span class=\"spankey\">{License-LicenseString}</span><br>" + "Registered To: {User-RegisteredTo}<br>" + "Company: {User-Company}<br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Requested online key validation is failed.<br><br>" + "License Key: <span class=\"spankey\">{License-LicenseString}</span><br>" + "<br>" + "The error message: <span class=\"spanerr\">{Request-ResultMessage}</span><br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Your license is found and available. License details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "License ID: {License-ID}<br>" + "Registered To: {User-RegisteredTo}<br>" + "Company: {User-Company}<br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Requested license availability check is failed.<br><br>" + "License ID: {License-ID}<br>" + "<br>" + "The error message: <span class=\"spanerr\">{Request-ResultMessage}</span><br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Your license validity will expire on <b>{License-ValidityExpiration}</b>. " + "License details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "License ID: {License-ID}<br>" + "Registered To: {User-RegisteredTo}<br>" + "Company: {User-Company}<br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Your license maintenance will expire on <b>{License-MaintenanceExpiration}</b>. " + "License details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "License ID: {License-ID}<br>" + "Registered To: {User-RegisteredTo}<br>" + "Company: {User-Company}<br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Your license validity expired on <span style=\"color:red;font-weight:bold;\">{License-ValidityExpiration}</span>. " + "License details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "License ID: {License-ID}<br>" + "Registered To: {User-RegisteredTo}<br>" + "Company: {User-Company}<br>" + "<br>" + "Regards<br>" + post, pre + "Dear {User-FullName},<br><br>" + "Your license maintenance expired on <span style=\"color:red;font-weight:bold;\">{License-MaintenanceExpiration}</span>. " + "License details are given below.<br><br>" + "Product Name: {Product-Name}<br>" + "License ID: {License-ID}<br>" + "Registered To: {User-RegisteredTo}<br>" + "Company: {User-Company}<br>" + "<br>" + "Regards<br>" + post };

		// Seeding happens only when the bean reports no SMTP settings, either null or empty.
		if (settingsBean.getUserNotificationSMTPSettings() == null || settingsBean.getUserNotificationSMTPSettings().isEmpty()) {
			// each notification type is stored twice: as itself and as 1000 + type
			for (int i = 1; i < 29; i++) {
				// Each pass builds one bean and saves it twice, so the 28 passes create 56 rows,
				// with types 1 to 28 and 1001 to 1028.
				ALGASUserNotificationSMTPSettingsBean aALGASUserNotificationSMTPSettingsBean = new ALGASUserNotificationSMTPSettingsBean();
				// Ids come from the clock through RecordID, which gives each row an id above the one
				// before it, however coarse the clock.
				aALGASUserNotificationSMTPSettingsBean.setAlgasusernotificationsmtpID(RecordID.next());
				// Each row points back to the settings bean, which links it to this server.
				aALGASUserNotificationSMTPSettingsBean.setAlgas(settingsBean);
				aALGASUserNotificationSMTPSettingsBean.setNotificationType(i);
				// Every default template sends a blind copy to the {Server-Admins} placeholder.
				aALGASUserNotificationSMTPSettingsBean.setSmtpBCC("{Server-Admins}");
				aALGASUserNotificationSMTPSettingsBean.setSmtpSubject(subjects[i]);
				aALGASUserNotificationSMTPSettingsBean.setSmtpMessage(messages[i]);

				// Only type 1 attaches the license string, as a file named after the license id;
				// its 1001 copy keeps the attachment because the same bean is saved again.
				if (i == 1) {
					aALGASUserNotificationSMTPSettingsBean.setSmtpAttachLicenseString(true);
					aALGASUserNotificationSMTPSettingsBean.setSmtpAttachmentName("{License-ID}.txt");
				}

				try {

					localDatabaseActions.getAlgasUserNotificationSmtpSettingsDao().create(aALGASUserNotificationSMTPSettingsBean);

				} catch (SQLException e) {
					logger.error("Settings121", e);
				}

				// The second save reuses the same object with only the id and the type changed, so
				// subject, message, BCC and attachment carry over. A failure of either save is
				// logged, and the loop continues.
				try {
					aALGASUserNotificationSMTPSettingsBean.setAlgasusernotificationsmtpID(RecordID.next());
					aALGASUserNotificationSMTPSettingsBean.setNotificationType(1000 + i);

					localDatabaseActions.getAlgasUserNotificationSmtpSettingsDao().create(aALGASUserNotificationSMTPSettingsBean);

				} catch (SQLException e) {
					logger.error("Settings122", e);
				}
			}
		}

	}

	/**
	 * The mailer is bound to the database actions and the settings bean present at the time of the
	 * call.
	 */
	private Mailer createMailer() {
		return new Mailer(this.localDatabaseActions, this.settingsBean);
	}

	/**
	 * Static, with the version written into the literal text instead of read from the version
	 * field, and a line separator appended so the failure line stands apart in the log.
	 */
	private static void logStartupFailure() {
		logger.error("STARTUP: Auto License Generation and Activation Server version 1.7.3 could not be started." + System.lineSeparator());
	}

	/**
	 * Prints every role flag of settingsBean, one per line, after a header naming the settings
	 * bean and the version.
	 */
	private void logServerRoles() {
		logger.info("STARTUP: (" + this.settingsBean.toString() + ") " + "Auto License Generation and Activation Server version " + version + " started with server roles:" + System.lineSeparator()

				+ "\t\t\t\t\t\t- License Generation Role: " + settingsBean.isAutoGenerationRole() + System.lineSeparator()

				+ "\t\t\t\t\t\t- Auto License Activation Role: " + settingsBean.isAutoActivationRole() + System.lineSeparator()

				+ "\t\t\t\t\t\t- Manual License Activation Role: " + settingsBean.isManualActivationRole() + System.lineSeparator()

				+ "\t\t\t\t\t\t- Auto License Deactivation Role: " + settingsBean.isAutoDeactivationRole() + System.lineSeparator()

				+ "\t\t\t\t\t\t- Manual License Deactivation Role: " + settingsBean.isManualDeactivationRole() + System.lineSeparator()

				+ "\t\t\t\t\t\t- Online Key Validation Role: " + settingsBean.isOnlineKeyValidationRole() + System.lineSeparator()

				+ "\t\t\t\t\t\t- License Availability Check Role: " + settingsBean.isCheckAvailabilityRole() + System.lineSeparator()

				+ "\t\t\t\t\t\t- Auto License Modification Role: " + settingsBean.isModificationRole() + System.lineSeparator()

				+ "\t\t\t\t\t\t- Manual License Modification Role: " + settingsBean.isManualModificationRole() + System.lineSeparator()

				+ "\t\t\t\t\t\t- Check for Update & Message Role: " + settingsBean.isCheckUpdateMessageRole() + System.lineSeparator()

				+ "\t\t\t\t\t\t- Update License Use Info Role: " + settingsBean.isUpdateLicenseUseInfoRole() + System.lineSeparator()

				+ "\t\t\t\t\t\t- Update License Use Tracking Role: " + settingsBean.isUpdateLicenseUseTrackingRole() + System.lineSeparator());

	}

	/**
	 * Null until a start reaches the database stage, and again after deactivate2.
	 */
	public Mailer getMailer() {
		return mailer;
	}

	public LocalDatabaseActions getLocalDatabaseActions() {
		return localDatabaseActions;
	}

	public ALGASSettingsBean getSettingsBean() {
		return settingsBean;
	}

	/**
	 * Never returns null. When no notification settings were loaded it returns a new empty bean on
	 * each call, so changes made to that bean are not kept.
	 */
	public ALGASNotificationSettingsBean getNotificationSettingsBean() {
		if (notificationSettingsBean == null)
			return new ALGASNotificationSettingsBean();
		return notificationSettingsBean;
	}

	/**
	 * Reflects the flag written by start2, setRunning, setSettingsID and the verification thread.
	 */
	public final boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * May contain HTML markup, such as the span around the config path, meant for display as is.
	 */
	public String getNotRunningReason() {
		return notRunningReason;
	}

	public String getNotRunningReason2() {
		return notRunningReason2;
	}

	public void setNotRunningReason(String notRunningReason) {
		this.notRunningReason = notRunningReason;
	}

	public void setNotRunningReason2(String notRunningReason2) {
		this.notRunningReason2 = notRunningReason2;
	}

	/**
	 * The result of the latest license check that was reached; a reload whose earlier stage fails
	 * leaves it unchanged.
	 */
	public final boolean isLicenseValid() {
		return licenseValid;
	}

	public final boolean isSqlServer() {
		return sqlServer;
	}

	public final boolean isPostgreSql() {
		return postgreSql;
	}

	/**
	 * Writes running, exactly like setRunning.
	 */
	public void setSettingsID(boolean running) {
		this.running = running;
	}

	/**
	 * Returns running, the same value as isRunning.
	 */
	public boolean getSettingsid() {
		return this.running;
	}

}
