/*
 * Each run watches the JDBC connection pool and checks this server instance's settings record in
 * the database. It logs a warning above 200 managed connections and, at a configured interval,
 * logs pool statistics. It then looks up the settings row matching this machine's identity and
 * Tomcat base directory. If no row exists, it marks the service as not running through Settings.
 * If the row's reload flag is set, it clears the flag and restarts the settings. The fields
 * startupErrorLogged and lastConnectionLogTime carry state from one run to the next.
 */
package com.license4j.online.util;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.license4j.SystemFingerprint;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ALGASSettingsBean;

import java.util.List;

import org.apache.log4j.Logger;

public class SettingsChangeCheckThread implements Runnable {

	private static final Logger logger = Logger.getLogger("serverlog");
	/**
	 * Computed once when the class loads by joining the hardware and system IDs with "&&"; it is
	 * the key to this machine's settings row.
	 */
	private final static String serverIdentity = SystemFingerprint.getHardwareId() + "&&" + SystemFingerprint.getSystemId();
	private final LocalDatabaseActions localDatabaseActions;
	private final Settings settings;
	/**
	 * Stays empty when catalina.base is unset; otherwise backslashes become forward slashes, so
	 * the query value holds forward slashes only.
	 */
	private String catalinaBase = "";
	/**
	 * Makes the missing-record error log once per outage; it resets as soon as the record is found
	 * again.
	 */
	private boolean startupErrorLogged = false;
	private long lastConnectionLogTime = 0;

	public SettingsChangeCheckThread(Settings settings) {
		this.settings = settings;
		this.localDatabaseActions = settings.getLocalDatabaseActions();
		if (System.getProperty("catalina.base") != null) {
			catalinaBase = System.getProperty("catalina.base");
			catalinaBase = catalinaBase.replace("\\", "/");
		}
		// Starting the clock here means the first statistics line waits a full interval.
		lastConnectionLogTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
		try {
			int currentConnectionsManaged = localDatabaseActions.getConnectionSource().getCurrentConnectionsManaged();
			if (currentConnectionsManaged > 200) {
				logger.info("DATABASE WARNING: " + "Database connection count is high (" + currentConnectionsManaged + "). Check connections and access log." + System.lineSeparator());
			}
			long timeNow = System.currentTimeMillis();
			// Values below 10000 ms turn statistics logging off. With 60000, a line is logged once
			// at least 60 s have passed since the last one.
			if (settings.printJdbcConnectionInfo >= 10000 && timeNow - lastConnectionLogTime >= settings.printJdbcConnectionInfo) {
				logger.info("JDBC Connections > " + "Current:" + localDatabaseActions.getConnectionSource().getCurrentConnectionsManaged() + " " + "Opened:" + localDatabaseActions.getConnectionSource().getOpenCount() + " " + "Released:" + localDatabaseActions.getConnectionSource().getReleaseCount() + " " + "Closed:" + localDatabaseActions.getConnectionSource().getCloseCount() + " " + "Max Used:" + localDatabaseActions.getConnectionSource().getMaxConnectionsEverUsed() + " " + "Free:" + localDatabaseActions.getConnectionSource().getCurrentConnectionsFree());
				lastConnectionLogTime = timeNow;
			}

			Dao algasSettingsDao = localDatabaseActions.getAlgasSettingsDao();
			QueryBuilder queryBuilder = algasSettingsDao.queryBuilder();
			// SQL Server matches with LIKE; every other database uses exact equality on the same
			// two columns.
			if (settings.isSqlServer()) {
				queryBuilder.where().like("algasHID", serverIdentity).and().like("catalinaBase", catalinaBase);
			} else {
				queryBuilder.where().eq("algasHID", serverIdentity).and().eq("catalinaBase", catalinaBase);
			}
			PreparedQuery<ALGASSettingsBean> prepare = (PreparedQuery<ALGASSettingsBean>) queryBuilder.prepare();

			List<ALGASSettingsBean> algasSettingsList = algasSettingsDao.query(prepare);
			// No row for this identity and base directory stops the service until a restart.
			if (algasSettingsList.isEmpty()) {
				settings.setRunning(false);
				settings.setNotRunningReason("There is no server instance record in database, service should be restarted.");
				settings.setNotRunningReason2("");
				settings.deactivate1();

				if (!startupErrorLogged) {
					logger.error("STARTUP: " + "Auto License Generation and Activation Server stopped. There is no server instance record in database, service should be restarted." + System.lineSeparator());
					startupErrorLogged = true;
				}

			} else {
				startupErrorLogged = false;
				// If several rows match, only the first returned is used.
				ALGASSettingsBean algasSettingsBean = algasSettingsList.get(0);

				if (algasSettingsBean.isReloadSettings()) {
					// The flag is cleared and saved before start2 runs, so the next run does not
					// reload again; if the update throws, start2 is skipped.
					algasSettingsBean.setReloadSettings(false);
					algasSettingsDao.update(algasSettingsBean);
					logger.info("SETTINGS" + ": (" + settings.getSettingsBean().toString() + ") Server settings reloaded.");
					settings.start2(true);
				}
			}
		} catch (Exception e) {
			// Every exception is caught and logged here, so none escapes run.
			logger.error("SettingsChangeCheck101", e);
		}
	}

	@Override
	public String toString() {
		return "SettingsChangeCheckThread";
	}
}
