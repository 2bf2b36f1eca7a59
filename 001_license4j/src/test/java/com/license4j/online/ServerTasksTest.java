package com.license4j.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.j256.ormlite.table.TableUtils;
import com.license4j.ActivationPayload;
import com.license4j.LicenseGenerator;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ALGASAccessFailListBean;
import com.license4j.licensemanager.beans.ALGASBlockListBean;
import com.license4j.licensemanager.beans.ALGASNotificationSettingsBean;
import com.license4j.licensemanager.beans.ALGASSettingsBean;
import com.license4j.licensemanager.beans.ActivationBean;
import com.license4j.licensemanager.beans.CategoryBean;
import com.license4j.licensemanager.beans.LicenseBean;
import com.license4j.licensemanager.beans.OnlineKeyUsageBean;
import com.license4j.licensemanager.beans.ProductBean;
import com.license4j.licensemanager.beans.UserPermissionBean;
import com.license4j.online.util.AccessListCheckThread;
import com.license4j.online.util.LicenseExpiryCheckThread;
import com.license4j.online.util.OnlineKeyUsageCheckThread;
import com.license4j.online.util.SettingsChangeCheckThread;

/** Start, access control, background tasks and record cascades. */
class ServerTasksTest {

	static ServerHarness server;

	@BeforeAll
	static void start() throws Exception {
		server = ServerHarness.get();
	}

	private boolean mailWithSubject(String part) throws InterruptedException {
		return server.received(message -> message.getSubject().contains(part));
	}

	@Test
	void startBuildsItsRowsAndReportsTheRefusedLicence() throws Exception {
		assertTrue(server.settings().getNotRunningReason().endsWith("LICENSE_INVALID"));
		assertTrue(server.db().getCategoryDao().idExists(0L));
		assertEquals(56, server.db().getAlgasUserNotificationSmtpSettingsDao().countOf());
		assertTrue(server.db().getAlgasNotificationSettingsDao().idExists(server.settings().getSettingsBean().getAlgasID()));

		// the user may also be the last parameter of the URL
		LocalDatabaseActions userLast = new LocalDatabaseActions(ServerHarness.JDBC_URL.replace("?user=algas&password=algas", "?password=algas&user=algas"), new Properties());
		try {
			assertTrue(userLast.getCategoryDao().idExists(0L));
		} finally {
			userLast.close();
		}
	}

	@Test
	void blocksAnAddressAfterTooManyFailuresAndLiftsTheBlockLater() throws Exception {
		ALGASSettingsBean row = server.settings().getSettingsBean();
		row.setAccessFailCheckEnable(true);
		row.setAccessFailTimeCount(3);
		row.setAccessFailTimeInterval(60);
		row.setBlockFailTimeInterval(1);
		row.setNotifyAccessFailUnBlock(true);
		server.db().getAlgasSettingsDao().update(row);
		try {
			for (int i = 0; i < 3; i++) {
				assertEquals("403 Forbidden", server.text("/autoactivate", "ls", "NO-ACTION", "pa", "12345"));
			}
			assertEquals(1, server.db().getAlgasBlockListDao().queryForEq("accessIP", "127.0.0.1").size());
			assertEquals(403, server.post("/autoactivate", "action", "activate").statusCode());

			// an hour later the failures have aged out and the block goes
			ALGASBlockListBean block = server.db().getAlgasBlockListDao().queryForEq("accessIP", "127.0.0.1").get(0);
			block.setBlockTime(block.getBlockTime() - 3600000L);
			server.db().getAlgasBlockListDao().update(block);
			server.db().getAlgasAccessFailListDao().deleteBuilder().delete();

			// failures recorded in the same millisecond are all kept
			long now = System.currentTimeMillis();
			ALGASAccessFailListBean first = new ALGASAccessFailListBean("10.0.0.9", now);
			ALGASAccessFailListBean second = new ALGASAccessFailListBean("10.0.0.9", now);
			server.db().getAlgasAccessFailListDao().create(first);
			server.db().getAlgasAccessFailListDao().create(second);
			assertEquals(2, server.db().getAlgasAccessFailListDao().queryForEq("accessIP", "10.0.0.9").size());
			server.db().getAlgasAccessFailListDao().deleteBuilder().delete();
			new AccessListCheckThread(server.settings()).run();
			assertEquals(0, server.db().getAlgasBlockListDao().countOf());
			assertTrue(mailWithSubject("Failed Requests"));
		} finally {
			row.setAccessFailCheckEnable(false);
			server.db().getAlgasSettingsDao().update(row);
			server.db().getAlgasBlockListDao().deleteBuilder().delete();
		}
	}

	@Test
	void mailsExpiryNoticesForActivatedLicenses() throws Exception {
		ProductBean product = server.product("Expiring");
		LicenseBean license = server.licenseKey(product, 2, 1);
		license.setGenerationTimetoActivation(true);
		license.setValidityPeriod(1);
		server.db().updateRecord(4, license);
		ActivationPayload payload = new ActivationPayload();
		payload.setActivationTime(System.currentTimeMillis() - 24 * 3600000L - 600000L);
		ActivationBean activation = new ActivationBean();
		activation.setLicense(license);
		activation.setHardwareID("1HW");
		activation.setActivationString(LicenseGenerator.generateActivationLicense(LicenseGenerator.fromKeyPair(product.getLicenseKeyPair()), payload));
		server.db().createRecord(5, activation);
		ALGASNotificationSettingsBean notifications = server.db().getAlgasNotificationSettingsDao().queryForId(server.settings().getSettingsBean().getAlgasID());
		notifications.setExpireAfterLicenseValidityExpiration(true);
		notifications.setUserexpireAfterLicenseValidityExpiration(true);
		// a license that expires in a day, on a day list written with spaces
		LicenseBean expiresTomorrow = server.licenseKey(product, 1, 1);
		expiresTomorrow.setValidityPeriod(2);
		expiresTomorrow.setGenerationDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 24 * 3600000L - 1800000L)));
		server.db().updateRecord(4, expiresTomorrow);
		notifications.setExpireBeforeLicenseValidityExpiration(true);
		notifications.setDaysBeforeLicenseValidityExpiration("7, 1");
		server.db().getAlgasNotificationSettingsDao().update(notifications);
		try {
			new LicenseExpiryCheckThread(server.settings()).run();
			assertTrue(mailWithSubject("License (" + expiresTomorrow.getLicenseID() + ") Validity Expiration Notice"));
			assertTrue(mailWithSubject("License (" + license.getLicenseID() + ") Activation (" + activation.getActivationID() + ") Validity Expiration Notice"));
			assertTrue(server.received(message -> message.getAllRecipients()[0].toString().equals("ada@example.org")
					&& message.getSubject().contains("After License Validity Expiration")));
		} finally {
			notifications.setExpireAfterLicenseValidityExpiration(false);
			notifications.setUserexpireAfterLicenseValidityExpiration(false);
			notifications.setExpireBeforeLicenseValidityExpiration(false);
			server.db().getAlgasNotificationSettingsDao().update(notifications);
		}
	}

	@Test
	void releasesInactiveOnlineKeysAndDropsOthers() throws Exception {
		ProductBean product = server.product("Online");
		LicenseBean online = server.licenseKey(product, 1, 1);
		online.setSelectedLicenseType(6);
		online.setMaxInactivePeriod(1);
		online.setServerMaximumReCheck(0);
		server.db().updateRecord(4, online);
		OnlineKeyUsageBean inactive = new OnlineKeyUsageBean();
		inactive.setLicense(online);
		inactive.setKey("KEY-IN-USE");
		inactive.setLastConnectTime(System.currentTimeMillis() - 5 * 60000L);
		server.db().createRecord(7, inactive);
		OnlineKeyUsageBean active = new OnlineKeyUsageBean();
		active.setUsageID(inactive.getUsageID() + 1);
		active.setLicense(online);
		active.setKey("KEY-ACTIVE");
		active.setLastConnectTime(System.currentTimeMillis());
		server.db().createRecord(7, active);
		OnlineKeyUsageBean orphan = new OnlineKeyUsageBean();
		orphan.setUsageID(inactive.getUsageID() + 2);
		orphan.setKey("KEY-ORPHAN");
		server.db().createRecord(7, orphan);

		new OnlineKeyUsageCheckThread(server.settings()).run();
		OnlineKeyUsageBean released = server.db().getOnlineKeyUsageDao().queryForId(inactive.getUsageID());
		assertTrue(released.isDeleted());
		assertEquals("", released.getKey());
		assertFalse(server.db().getOnlineKeyUsageDao().queryForId(active.getUsageID()).isDeleted());
		assertNull(server.db().getOnlineKeyUsageDao().queryForId(orphan.getUsageID()));
	}

	@Test
	void reloadsSettingsWhenTheRowAsksForIt() throws Exception {
		ALGASSettingsBean row = server.settings().getSettingsBean();
		row.setName("renamed");
		row.setReloadSettings(true);
		server.db().getAlgasSettingsDao().update(row);
		try {
			new SettingsChangeCheckThread(server.settings()).run();
			assertEquals("renamed", server.settings().getSettingsBean().toString());
			assertFalse(server.db().getAlgasSettingsDao().queryForId(row.getAlgasID()).isReloadSettings());
			// the reload runs the licence check again, which refuses
			assertFalse(server.settings().isRunning());
			assertEquals(404, server.post("/time").statusCode());
		} finally {
			server.behindLicenceCheck();
		}
	}

	@Test
	void updatesAndDeletesAProductWithItsLicensesAndActivations() throws Exception {
		ProductBean product = server.product("Deleted");
		LicenseBean license = server.licenseKey(product, 1, 1);
		ActivationBean activation = new ActivationBean();
		activation.setLicense(license);
		activation.setActivationString("CODE");
		server.db().createRecord(5, activation);
		license.setUserCompany("Acme");
		server.db().updateRecord(4, license);
		assertEquals("Acme", server.db().getLicenseDao().queryForId(license.getLicenseID()).getUserCompany());

		// taking away a permission on a category leaves the category
		TableUtils.createTableIfNotExists(server.db().getConnectionSource(), UserPermissionBean.class);
		CategoryBean category = new CategoryBean();
		category.setCategoryName("Permitted");
		category.setParentCategory(server.db().getCategoryDao().queryForId(0L));
		server.db().createRecord(1, category);
		UserPermissionBean permission = new UserPermissionBean();
		permission.setCategory(category);
		server.db().createRecord(11, permission);
		server.db().deleteRecord(11, permission);
		assertTrue(server.db().getCategoryDao().idExists(category.getCategoryID()));

		server.db().deleteRecord(2, server.db().getLicenseDao().queryForId(license.getLicenseID()).getProduct());
		assertTrue(server.db().getCategoryDao().queryForId(0L).getProducts().stream().noneMatch(p -> p.getProductID() == product.getProductID()));
		assertNull(server.db().getLicenseDao().queryForId(license.getLicenseID()));
		assertNull(server.db().getActivationDao().queryForId(activation.getActivationID()));
	}
}
