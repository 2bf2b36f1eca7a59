package com.license4j.licensemanager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcPooledConnectionSource;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;
import com.license4j.licensemanager.beans.ALGASAccessFailListBean;
import com.license4j.licensemanager.beans.ALGASAccessSuccessListBean;
import com.license4j.licensemanager.beans.ALGASBlockListBean;
import com.license4j.licensemanager.beans.ALGASNotificationSettingsBean;
import com.license4j.licensemanager.beans.ALGASSettingsBean;
import com.license4j.licensemanager.beans.ALGASUserNotificationSMTPSettingsBean;
import com.license4j.licensemanager.beans.ActivationBean;
import com.license4j.licensemanager.beans.CategoryBean;
import com.license4j.licensemanager.beans.ClientOptionsBean;
import com.license4j.licensemanager.beans.License4JSettingsBean;
import com.license4j.licensemanager.beans.LicenseBean;
import com.license4j.licensemanager.beans.LicenseGenerationSettingsBean;
import com.license4j.licensemanager.beans.LicenseMessageBean;
import com.license4j.licensemanager.beans.LicenseMessageReadBean;
import com.license4j.licensemanager.beans.LicenseNotesBean;
import com.license4j.licensemanager.beans.LicenseTemplateBean;
import com.license4j.licensemanager.beans.LicenseTrackBean;
import com.license4j.licensemanager.beans.LogBean;
import com.license4j.licensemanager.beans.ModificationKeyBean;
import com.license4j.licensemanager.beans.ModificationKeyGenerationSettingsBean;
import com.license4j.licensemanager.beans.ModificationKeyTemplateBean;
import com.license4j.licensemanager.beans.ModificationKeyUsageBean;
import com.license4j.licensemanager.beans.OnlineKeyUsageBean;
import com.license4j.licensemanager.beans.ProductBean;
import com.license4j.licensemanager.beans.ProductUpdateMessageBean;
import com.license4j.licensemanager.beans.ProductUpdateMessageReadBean;
import com.license4j.licensemanager.beans.UserBean;
import com.license4j.licensemanager.beans.UserPermissionBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class holds one ORMLite pooled connection source and a DAO for each bean table. It maps
 * integer record types onto them for create, update and cascading delete. The schema version lives
 * in row 0 of the License4J settings table and is raised step by step in initialize.
 */
public final class LocalDatabaseActions {
	private final Logger logger = Logger.getRootLogger();
	private Properties properties;
	private ClientOptionsBean clientOptions = null;
	private String databaseUrl = null;
	private JdbcPooledConnectionSource connectionSource;
	private Dao<CategoryBean, Long> categoryDao;
	private Dao<ProductBean, Long> productDao;
	private Dao<LicenseTemplateBean, Long> licenseTemplateDao;
	private Dao<LicenseGenerationSettingsBean, Long> licenseGenerationSettingsDao;
	private Dao<LicenseBean, Long> licenseDao;
	private Dao<LicenseBean, String> licenseByKeyDao;
	private Dao<ModificationKeyBean, String> modificationKeyByKeyDao;
	private Dao<ActivationBean, String> activationByKeyDao;
	private Dao<OnlineKeyUsageBean, String> onlineKeyUsageByKeyDao;
	private Dao<UserBean, Long> userDao;
	private Dao<UserPermissionBean, Long> userPermissionDao;
	private Dao<ActivationBean, Long> activationDao;
	private Dao<LogBean, Long> logDao;
	private Dao<ALGASSettingsBean, Long> algasSettingsDao;
	private Dao<OnlineKeyUsageBean, Long> onlineKeyUsageDao;
	private Dao<License4JSettingsBean, Long> license4JSettingsDao;
	private Dao<ModificationKeyBean, Long> modificationKeyDao;
	private Dao<ModificationKeyTemplateBean, Long> modificationKeyTemplateDao;
	private Dao<ModificationKeyUsageBean, Long> modificationKeyUsageDao;
	private Dao<ModificationKeyGenerationSettingsBean, Long> modificationKeyGenerationSettingsDao;
	private Dao<ALGASAccessFailListBean, Long> algasAccessFailListDao;
	private Dao<ALGASAccessSuccessListBean, Long> algasAccessSuccessListDao;
	private Dao<ALGASBlockListBean, Long> algasBlockListDao;
	private Dao<ALGASAccessFailListBean, String> algasAccessFailListByKeyDao;
	private Dao<ALGASAccessSuccessListBean, String> algasAccessSuccessListByKeyDao;
	private Dao<ALGASBlockListBean, String> algasBlockListByKeyDao;
	private Dao<ALGASBlockListBean, Integer> algasBlockListByIdDao;
	private Dao<ProductUpdateMessageBean, Long> productUpdateMessageDao;
	private Dao<ProductUpdateMessageReadBean, Long> productUpdateMessageReadDao;
	private Dao<LicenseMessageBean, Long> licenseMessageDao;
	private Dao<LicenseMessageReadBean, Long> licenseMessageReadDao;
	private Dao<LicenseNotesBean, Long> licenseNotesDao;
	private Dao<LicenseTrackBean, Long> licenseTrackDao;
	private Dao<ALGASNotificationSettingsBean, Long> algasNotificationSettingsDao;
	private Dao<ALGASUserNotificationSMTPSettingsBean, Long> algasUserNotificationSmtpSettingsDao;

	/**
	 * All setup runs in the constructor: database creation, pool settings, DAOs, missing tables
	 * and schema upgrades. SQLExceptions during setup are logged rather than thrown, so the
	 * returned instance may still have some DAOs set to null.
	 */
	public LocalDatabaseActions(final String databaseUrl, final Properties properties) {
		this.databaseUrl = databaseUrl;
		this.properties = properties;
		initialize();
	}

	// Each record gets the next free ID before it is created, one record at a time, so records
	// made in the same millisecond by concurrent requests don't take the same ID.
	public final synchronized int createRecord(final int recordType, final Object record) throws SQLException {
		// Record types are: 1 category, 2 product, 3 license template, 4 license, 5 activation, 6
		// license generation settings, 7 online key usage, 8 modification key, 9 modification key
		// template, 10 user, 11 user permission, 13 log, 14 modification key usage, 15
		// modification key generation settings, 17 product update message, 18 license message, 19
		// product update message read, 20 license message read, 22 license notes and 23 license
		// track. Any other value returns -1 without touching the record.
		switch (recordType) {
		case 1:
			final CategoryBean categoryBean = (CategoryBean) record;
			// The ID goes up by one until an unused one is found, at one query per taken ID, and
			// the final ID is written back into the caller's bean. Example: with IDs 5, 6 and 7
			// taken, a bean carrying 5 is stored as 8. Free IDs below the starting value are not
			// considered.
			while (this.categoryDao.idExists(categoryBean.getCategoryID())) {
				categoryBean.setCategoryID(categoryBean.getCategoryID() + 1);
			}
			return this.categoryDao.create(categoryBean);
		case 2:
			final ProductBean productBean = (ProductBean) record;
			while (this.productDao.idExists(productBean.getProductID())) {
				productBean.setProductID(productBean.getProductID() + 1);
			}
			return this.productDao.create(productBean);
		case 3:
			final LicenseTemplateBean licenseTemplateBean = (LicenseTemplateBean) record;
			while (this.licenseTemplateDao.idExists(licenseTemplateBean.getTemplateID())) {
				licenseTemplateBean.setTemplateID(licenseTemplateBean.getTemplateID() + 1);
			}
			return this.licenseTemplateDao.create(licenseTemplateBean);
		case 4:
			final LicenseBean licenseBean = (LicenseBean) record;
			while (this.licenseDao.idExists(licenseBean.getLicenseID())) {
				licenseBean.setLicenseID(licenseBean.getLicenseID() + 1);
			}
			return this.licenseDao.create(licenseBean);
		case 5:
			final ActivationBean activationBean = (ActivationBean) record;
			while (this.activationDao.idExists(activationBean.getActivationID())) {
				activationBean.setActivationID(activationBean.getActivationID() + 1);
			}
			return this.activationDao.create(activationBean);
		case 6:
			final LicenseGenerationSettingsBean licenseGenerationSettingsBean = (LicenseGenerationSettingsBean) record;
			while (this.licenseGenerationSettingsDao.idExists(licenseGenerationSettingsBean.getSettingsID())) {
				licenseGenerationSettingsBean.setSettingsID(licenseGenerationSettingsBean.getSettingsID() + 1);
			}
			return this.licenseGenerationSettingsDao.create(licenseGenerationSettingsBean);
		case 7:
			final OnlineKeyUsageBean onlineKeyUsageBean = (OnlineKeyUsageBean) record;
			while (this.onlineKeyUsageDao.idExists(onlineKeyUsageBean.getUsageID())) {
				onlineKeyUsageBean.setUsageID(onlineKeyUsageBean.getUsageID() + 1);
			}
			return this.onlineKeyUsageDao.create(onlineKeyUsageBean);
		case 8:
			final ModificationKeyBean modificationKeyBean = (ModificationKeyBean) record;
			while (this.modificationKeyDao.idExists(modificationKeyBean.getModificationID())) {
				modificationKeyBean.setModificationID(modificationKeyBean.getModificationID() + 1);
			}
			return this.modificationKeyDao.create(modificationKeyBean);
		case 9:
			final ModificationKeyTemplateBean modificationKeyTemplateBean = (ModificationKeyTemplateBean) record;
			while (this.modificationKeyTemplateDao.idExists(modificationKeyTemplateBean.getTemplateID())) {
				modificationKeyTemplateBean.setTemplateID(modificationKeyTemplateBean.getTemplateID() + 1);
			}
			return this.modificationKeyTemplateDao.create(modificationKeyTemplateBean);
		case 10:
			final UserBean userBean = (UserBean) record;
			while (this.userDao.idExists(userBean.getUserID())) {
				userBean.setUserID(userBean.getUserID() + 1);
			}
			return this.userDao.create(userBean);
		case 11:
			final UserPermissionBean userPermissionBean = (UserPermissionBean) record;
			while (this.userPermissionDao.idExists(userPermissionBean.getUserPermissonID())) {
				userPermissionBean.setUserPermissonID(userPermissionBean.getUserPermissonID() + 1);
			}
			return this.userPermissionDao.create(userPermissionBean);
		case 13:
			final LogBean logBean = (LogBean) record;
			while (this.logDao.idExists(logBean.getLogID())) {
				logBean.setLogID(logBean.getLogID() + 1);
			}
			return this.logDao.create(logBean);
		case 14:
			final ModificationKeyUsageBean modificationKeyUsageBean = (ModificationKeyUsageBean) record;
			while (this.modificationKeyUsageDao.idExists(modificationKeyUsageBean.getUsageID())) {
				modificationKeyUsageBean.setUsageID(modificationKeyUsageBean.getUsageID() + 1);
			}
			return this.modificationKeyUsageDao.create(modificationKeyUsageBean);
		case 15:
			final ModificationKeyGenerationSettingsBean modificationKeyGenerationSettingsBean = (ModificationKeyGenerationSettingsBean) record;
			while (this.modificationKeyGenerationSettingsDao.idExists(modificationKeyGenerationSettingsBean.getSettingsID())) {
				modificationKeyGenerationSettingsBean
						.setSettingsID(modificationKeyGenerationSettingsBean.getSettingsID() + 1);
			}
			return this.modificationKeyGenerationSettingsDao.create(modificationKeyGenerationSettingsBean);
		case 17:
			final ProductUpdateMessageBean productUpdateMessageBean = (ProductUpdateMessageBean) record;
			while (this.productUpdateMessageDao.idExists(productUpdateMessageBean.getUmsgID())) {
				productUpdateMessageBean.setUmsgID(productUpdateMessageBean.getUmsgID() + 1);
			}
			return this.productUpdateMessageDao.create(productUpdateMessageBean);
		case 18:
			final LicenseMessageBean licenseMessageBean = (LicenseMessageBean) record;
			while (this.licenseMessageDao.idExists(licenseMessageBean.getLmsgID())) {
				licenseMessageBean.setLmsgID(licenseMessageBean.getLmsgID() + 1);
			}
			return this.licenseMessageDao.create(licenseMessageBean);
		case 19:
			final ProductUpdateMessageReadBean productUpdateMessageReadBean = (ProductUpdateMessageReadBean) record;
			while (this.productUpdateMessageReadDao.idExists(productUpdateMessageReadBean.getUmsgreadID())) {
				productUpdateMessageReadBean.setUmsgreadID(productUpdateMessageReadBean.getUmsgreadID() + 1);
			}
			return this.productUpdateMessageReadDao.create(productUpdateMessageReadBean);
		case 20:
			final LicenseMessageReadBean licenseMessageReadBean = (LicenseMessageReadBean) record;
			while (this.licenseMessageReadDao.idExists(licenseMessageReadBean.getLmsgreadID())) {
				licenseMessageReadBean.setLmsgreadID(licenseMessageReadBean.getLmsgreadID() + 1);
			}
			return this.licenseMessageReadDao.create(licenseMessageReadBean);
		case 22:
			final LicenseNotesBean licenseNotesBean = (LicenseNotesBean) record;
			while (this.licenseNotesDao.idExists(licenseNotesBean.getNoteID())) {
				licenseNotesBean.setNoteID(licenseNotesBean.getNoteID() + 1);
			}
			return this.licenseNotesDao.create(licenseNotesBean);
		case 23:
			final LicenseTrackBean licenseTrackBean = (LicenseTrackBean) record;
			while (this.licenseTrackDao.idExists(licenseTrackBean.gettID())) {
				licenseTrackBean.settID(licenseTrackBean.gettID() + 1);
			}
			return this.licenseTrackDao.create(licenseTrackBean);
		default:
			return -1;
		}
	}

	/**
	 * The row is matched by the ID the bean already carries; no free ID is searched for as in
	 * createRecord. The call returns the updated row count, or -1 for types 13, 16 and 21 and any
	 * other type without a case.
	 */
	public final int updateRecord(final int recordType, final Object record) throws SQLException {
		switch (recordType) {
		case 1:
			final CategoryBean categoryBean = (CategoryBean) record;
			return this.categoryDao.update(categoryBean);
		case 2:
			final ProductBean productBean = (ProductBean) record;
			return this.productDao.update(productBean);
		case 3:
			final LicenseTemplateBean licenseTemplateBean = (LicenseTemplateBean) record;
			return this.licenseTemplateDao.update(licenseTemplateBean);
		case 4:
			final LicenseBean licenseBean = (LicenseBean) record;
			return this.licenseDao.update(licenseBean);
		case 5:
			final ActivationBean activationBean = (ActivationBean) record;
			return this.activationDao.update(activationBean);
		case 6:
			final LicenseGenerationSettingsBean licenseGenerationSettingsBean = (LicenseGenerationSettingsBean) record;
			return this.licenseGenerationSettingsDao.update(licenseGenerationSettingsBean);
		case 7:
			final OnlineKeyUsageBean onlineKeyUsageBean = (OnlineKeyUsageBean) record;
			return this.onlineKeyUsageDao.update(onlineKeyUsageBean);
		case 8:
			final ModificationKeyBean modificationKeyBean = (ModificationKeyBean) record;
			return this.modificationKeyDao.update(modificationKeyBean);
		case 9:
			final ModificationKeyTemplateBean modificationKeyTemplateBean = (ModificationKeyTemplateBean) record;
			return this.modificationKeyTemplateDao.update(modificationKeyTemplateBean);
		case 10:
			final UserBean userBean = (UserBean) record;
			return this.userDao.update(userBean);
		case 11:
			final UserPermissionBean userPermissionBean = (UserPermissionBean) record;
			return this.userPermissionDao.update(userPermissionBean);
		case 14:
			final ModificationKeyUsageBean modificationKeyUsageBean = (ModificationKeyUsageBean) record;
			return this.modificationKeyUsageDao.update(modificationKeyUsageBean);
		case 15:
			final ModificationKeyGenerationSettingsBean modificationKeyGenerationSettingsBean = (ModificationKeyGenerationSettingsBean) record;
			return this.modificationKeyGenerationSettingsDao.update(modificationKeyGenerationSettingsBean);
		case 17:
			final ProductUpdateMessageBean productUpdateMessageBean = (ProductUpdateMessageBean) record;
			return this.productUpdateMessageDao.update(productUpdateMessageBean);
		case 18:
			final LicenseMessageBean licenseMessageBean = (LicenseMessageBean) record;
			return this.licenseMessageDao.update(licenseMessageBean);
		case 19:
			final ProductUpdateMessageReadBean productUpdateMessageReadBean = (ProductUpdateMessageReadBean) record;
			return this.productUpdateMessageReadDao.update(productUpdateMessageReadBean);
		case 20:
			final LicenseMessageReadBean licenseMessageReadBean = (LicenseMessageReadBean) record;
			return this.licenseMessageReadDao.update(licenseMessageReadBean);
		case 22:
			final LicenseNotesBean licenseNotesBean = (LicenseNotesBean) record;
			return this.licenseNotesDao.update(licenseNotesBean);
		case 23:
			final LicenseTrackBean licenseTrackBean = (LicenseTrackBean) record;
			return this.licenseTrackDao.update(licenseTrackBean);
		default:
			return -1;
		}
	}

	// Deletes the record together with its dependent records and returns the total count.
	public final int deleteRecord(final int recordType, final Object record) throws SQLException {
		DeleteBuilder<ModificationKeyUsageBean, Long> modificationKeyUsageBuilder = null;
		DeleteBuilder<ActivationBean, Long> activationBuilder = null;
		DeleteBuilder<OnlineKeyUsageBean, Long> onlineKeyUsageBuilder = null;
		int returnValue = 0;
		Collection<? extends Object> idSet = null;
		// The method returns the number of rows removed across all levels, or -1 for a type with
		// no case here, such as 12. Example: a license with 3 activations and 1 note, and no
		// messages, track entries or usages, returns 3 + 1 + 1 = 5.
		switch (recordType) {
		case 1:
			final CategoryBean categoryBean = (CategoryBean) record;
			// Subcategories are deleted recursively first, then the products, then the category
			// row itself. A null collection is skipped.
			if ((idSet = categoryBean.getCategories()) != null) {
				for (final Object currentObject : idSet) {
					returnValue += this.deleteRecord(1, currentObject);
				}
			}
			if ((idSet = categoryBean.getProducts()) != null) {
				for (final Object currentObject : idSet) {
					returnValue += this.deleteRecord(2, currentObject);
				}
			}
			returnValue += this.categoryDao.delete(categoryBean);
			return returnValue;
		case 2:
			final ProductBean productBean = (ProductBean) record;
			// Licenses, modification keys, templates, generation settings and update messages each
			// go through their own case, so their dependents are removed as well, all before the
			// product row.
			if ((idSet = productBean.getLicenses()) != null) {
				for (final Object currentObject : idSet) {
					returnValue += this.deleteRecord(4, currentObject);
				}
			}
			if ((idSet = productBean.getModificationKeys()) != null) {
				for (final Object currentObject : idSet) {
					returnValue += this.deleteRecord(8, currentObject);
				}
			}
			if ((idSet = productBean.getModificationKeyTemplates()) != null) {
				for (final Object currentObject : idSet) {
					returnValue += this.deleteRecord(9, currentObject);
				}
			}
			if ((idSet = productBean.getModificationKeyGenerationSettings()) != null) {
				for (final Object currentObject : idSet) {
					returnValue += this.deleteRecord(15, currentObject);
				}
			}
			if ((idSet = productBean.getLicenseTemplates()) != null) {
				for (final Object currentObject : idSet) {
					returnValue += this.deleteRecord(3, currentObject);
				}
			}
			if ((idSet = productBean.getLicenseGenerationSettings()) != null) {
				for (final Object currentObject : idSet) {
					returnValue += this.deleteRecord(6, currentObject);
				}
			}
			if ((idSet = productBean.getProductUpdateMessages()) != null) {
				for (final Object currentObject : idSet) {
					returnValue += this.deleteRecord(17, currentObject);
				}
			}
			returnValue += this.productDao.delete(productBean);
			return returnValue;
		case 3:
			final LicenseTemplateBean licenseTemplateBean = (LicenseTemplateBean) record;
			return this.licenseTemplateDao.delete(licenseTemplateBean);
		case 4:
			final LicenseBean licenseBean = (LicenseBean) record;
			// Activation and modification key usage tables are created only under a database URL,
			// in the same check in createTablesIfMissing, so without a URL these deletes are
			// skipped.
			if (this.databaseUrl != null) {
				activationBuilder = this.activationDao.deleteBuilder();
				activationBuilder.where().eq("licenseID", licenseBean.getLicenseID());
				returnValue += activationBuilder.delete();
			}
			// Online key usages are cleared only for license type 6. Modification key usages are
			// cleared for any type other than 2 and 6.
			if (licenseBean.getSelectedLicenseType() == 6) {
				onlineKeyUsageBuilder = this.onlineKeyUsageDao.deleteBuilder();
				onlineKeyUsageBuilder.where().eq("licenseID", licenseBean.getLicenseID());
				returnValue += onlineKeyUsageBuilder.delete();
			}
			if (licenseBean.getSelectedLicenseType() != 2 && licenseBean.getSelectedLicenseType() != 6
					&& this.databaseUrl != null) {
				modificationKeyUsageBuilder = this.modificationKeyUsageDao.deleteBuilder();
				modificationKeyUsageBuilder.where().eq("licenseID", licenseBean.getLicenseID());
				returnValue += modificationKeyUsageBuilder.delete();
			}
			if ((idSet = licenseBean.getLicenseMessageBeans()) != null) {
				for (final Object currentObject : idSet) {
					returnValue += this.deleteRecord(18, currentObject);
				}
			}
			if ((idSet = licenseBean.getLicenseNotes()) != null) {
				for (final Object currentObject : idSet) {
					returnValue += this.deleteRecord(22, currentObject);
				}
			}
			if ((idSet = licenseBean.getLicenseTrackBeans()) != null) {
				for (final Object currentObject : idSet) {
					returnValue += this.deleteRecord(23, currentObject);
				}
			}
			returnValue += this.licenseDao.delete(licenseBean);
			return returnValue;
		case 5:
			final ActivationBean activationBean = (ActivationBean) record;
			return this.activationDao.delete(activationBean);
		case 6:
			final LicenseGenerationSettingsBean licenseGenerationSettingsBean = (LicenseGenerationSettingsBean) record;
			return this.licenseGenerationSettingsDao.delete(licenseGenerationSettingsBean);
		case 7:
			final OnlineKeyUsageBean onlineKeyUsageBean2 = (OnlineKeyUsageBean) record;
			return this.onlineKeyUsageDao.delete(onlineKeyUsageBean2);
		case 8:
			final ModificationKeyBean modificationKeyBean = (ModificationKeyBean) record;
			modificationKeyUsageBuilder = this.modificationKeyUsageDao.deleteBuilder();
			// Usages are matched by modificationID and removed before the key row.
			modificationKeyUsageBuilder.where().eq("modificationID", modificationKeyBean.getModificationID());
			returnValue += modificationKeyUsageBuilder.delete();
			returnValue += this.modificationKeyDao.delete(modificationKeyBean);
			return returnValue;
		case 9:
			final ModificationKeyTemplateBean modificationKeyTemplateBean = (ModificationKeyTemplateBean) record;
			return this.modificationKeyTemplateDao.delete(modificationKeyTemplateBean);
		case 10:
			final UserBean userBean = (UserBean) record;
			if ((idSet = userBean.getUserPermissions()) != null) {
				for (final Object currentObject : idSet) {
					returnValue += this.deleteRecord(11, currentObject);
				}
			}
			returnValue += this.userDao.delete(userBean);
			return returnValue;
		case 11:
			final UserPermissionBean userPermissionBean = (UserPermissionBean) record;
			// Only the permission goes; its category and everything under it stay.
			returnValue += this.userPermissionDao.delete(userPermissionBean);
			return returnValue;
		case 14:
			final ModificationKeyUsageBean modificationKeyUsageBean2 = (ModificationKeyUsageBean) record;
			return this.modificationKeyUsageDao.delete(modificationKeyUsageBean2);
		case 15:
			final ModificationKeyGenerationSettingsBean modificationKeyGenerationSettingsBean = (ModificationKeyGenerationSettingsBean) record;
			return this.modificationKeyGenerationSettingsDao.delete(modificationKeyGenerationSettingsBean);
		case 16:
			// Block list entries are handled only as a delete type. createRecord and updateRecord
			// return -1 for 16, as they do for 21.
			final ALGASBlockListBean algasBlockListBean = (ALGASBlockListBean) record;
			return this.algasBlockListDao.delete(algasBlockListBean);
		case 17:
			final ProductUpdateMessageBean productUpdateMessageBean = (ProductUpdateMessageBean) record;
			final DeleteBuilder<ProductUpdateMessageReadBean, Long> productUpdateMessageReadDeleteBuilder = this.productUpdateMessageReadDao
					.deleteBuilder();
			// Read markers are matched by umsgID and removed before the update message.
			productUpdateMessageReadDeleteBuilder.where().eq("umsgID", productUpdateMessageBean.getUmsgID());
			returnValue += productUpdateMessageReadDeleteBuilder.delete();
			returnValue += this.productUpdateMessageDao.delete(productUpdateMessageBean);
			return returnValue;
		case 18:
			final LicenseMessageBean licenseMessageBean = (LicenseMessageBean) record;
			returnValue += this.licenseMessageDao.delete(licenseMessageBean);
			return returnValue;
		case 19:
			final ProductUpdateMessageReadBean productUpdateMessageReadBean = (ProductUpdateMessageReadBean) record;
			return this.productUpdateMessageReadDao.delete(productUpdateMessageReadBean);
		case 20:
			final LicenseMessageReadBean licenseMessageReadBean = (LicenseMessageReadBean) record;
			return this.licenseMessageReadDao.delete(licenseMessageReadBean);
		case 21:
			final ALGASSettingsBean algasSettingsBean = (ALGASSettingsBean) record;
			// Notification settings use the ALGAS settings ID as their own key. The notification
			// and SMTP rows removed here are not added to the returned count; only the settings
			// row is counted.
			final ALGASNotificationSettingsBean algasNotificationSettingsBean = this.algasNotificationSettingsDao
					.queryForId(algasSettingsBean.getAlgasID());
			if (algasNotificationSettingsBean != null) {
				this.algasNotificationSettingsDao.delete(algasNotificationSettingsBean);
			}
			if ((idSet = algasSettingsBean.getUserNotificationSMTPSettings()) != null && !idSet.isEmpty()) {
				for (final Object o : idSet) {
					this.algasUserNotificationSmtpSettingsDao.delete((ALGASUserNotificationSMTPSettingsBean) o);
				}
			}
			returnValue += this.algasSettingsDao.delete(algasSettingsBean);

			return returnValue;
		case 22:
			final LicenseNotesBean licenseNotesBean = (LicenseNotesBean) record;
			returnValue += this.licenseNotesDao.delete(licenseNotesBean);
			return returnValue;
		case 23:
			final LicenseTrackBean licenseTrackBean = (LicenseTrackBean) record;
			returnValue += this.licenseTrackDao.delete(licenseTrackBean);
			return returnValue;
		default:
			return -1;
		}
	}

	public final Dao<CategoryBean, Long> getCategoryDao() {
		return this.categoryDao;
	}

	public final Dao<LicenseTemplateBean, Long> getLicenseTemplateDao() {
		return this.licenseTemplateDao;
	}

	public final Dao<LicenseGenerationSettingsBean, Long> getLicenseGenerationSettingsDao() {
		return this.licenseGenerationSettingsDao;
	}

	public final Dao<LicenseBean, Long> getLicenseDao() {
		return this.licenseDao;
	}

	public final Dao<ModificationKeyTemplateBean, Long> getModificationKeyTemplateDao() {
		return this.modificationKeyTemplateDao;
	}

	public final Dao<ModificationKeyGenerationSettingsBean, Long> getModificationKeyGenerationSettingsDao() {
		return this.modificationKeyGenerationSettingsDao;
	}

	public final Dao<ModificationKeyBean, String> getModificationKeyByKeyDao() {
		return this.modificationKeyByKeyDao;
	}

	public final Dao<OnlineKeyUsageBean, String> getOnlineKeyUsageByKeyDao() {
		return this.onlineKeyUsageByKeyDao;
	}

	public final Dao<LicenseBean, String> getLicenseByKeyDao() {
		return this.licenseByKeyDao;
	}

	public final Dao<ActivationBean, String> getActivationByKeyDao() {
		return this.activationByKeyDao;
	}

	public final Dao<ActivationBean, Long> getActivationDao() {
		return this.activationDao;
	}

	/**
	 * The DAO is created lazily when initialize left it null. A creation failure is logged under
	 * 102, and null is returned.
	 */
	public final Dao<ALGASSettingsBean, Long> getAlgasSettingsDao() {

		if (this.algasSettingsDao == null) {
			try {
				this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
			} catch (SQLException e) {
				logger.error("LocalDatabaseActions102", e);
			}
		}
		return this.algasSettingsDao;
	}

	public final Dao<OnlineKeyUsageBean, Long> getOnlineKeyUsageDao() {
		return this.onlineKeyUsageDao;
	}

	public final Dao<LicenseMessageReadBean, Long> getLicenseMessageReadDao() {
		return this.licenseMessageReadDao;
	}

	public final Dao<ProductUpdateMessageReadBean, Long> getProductUpdateMessageReadDao() {
		return this.productUpdateMessageReadDao;
	}

	public final Dao<ALGASAccessFailListBean, Long> getAlgasAccessFailListDao() {
		return this.algasAccessFailListDao;
	}

	public final Dao<ALGASAccessSuccessListBean, Long> getAlgasAccessSuccessListDao() {
		return this.algasAccessSuccessListDao;
	}

	public final Dao<ALGASBlockListBean, Long> getAlgasBlockListDao() {
		return this.algasBlockListDao;
	}

	public final Dao<ALGASAccessFailListBean, String> getAlgasAccessFailListByKeyDao() {
		return this.algasAccessFailListByKeyDao;
	}

	public final Dao<ALGASAccessSuccessListBean, String> getAlgasAccessSuccessListByKeyDao() {
		return this.algasAccessSuccessListByKeyDao;
	}

	public final Dao<ALGASBlockListBean, String> getAlgasBlockListByKeyDao() {
		return this.algasBlockListByKeyDao;
	}

	public final Dao<ALGASNotificationSettingsBean, Long> getAlgasNotificationSettingsDao() {
		return this.algasNotificationSettingsDao;
	}

	public final Dao<ALGASUserNotificationSMTPSettingsBean, Long> getAlgasUserNotificationSmtpSettingsDao() {
		return this.algasUserNotificationSmtpSettingsDao;
	}

	/**
	 * Each missing table is created in its own try, so one failure does not stop the rest; only a
	 * failure for the settings table is logged. Settings, category, product, license template and
	 * license tables are always created, and the rest only under a database URL. The method ends
	 * by inserting root category 0, which initialize checks for. If that row already exists, the
	 * insert fails and is logged under 101.
	 */
	private void createTablesIfMissing() {
		try {
			try {
				// The version row is written only when the settings table is new. An existing
				// settings table is left as it is.
				if (!this.license4JSettingsDao.isTableExists()) {
					TableUtils.createTable(this.connectionSource, License4JSettingsBean.class);
					final License4JSettingsBean license4JSettingsBean = new License4JSettingsBean();
					license4JSettingsBean.setLicense4JSettingsID(0L);
					// A freshly built schema is stamped with 473, the version of the last upgrade
					// step in initialize. initialize reads this value right after table setup, so
					// every upgrade step is skipped for a schema that createTable has just built
					// with all current columns. A new upgrade step needs this number raised to
					// that step's own value.
					license4JSettingsBean.setDatabaseVersion(473);
					// The database type is recorded only for the MySQL, PostgreSQL and SQL Server
					// prefixes; any other URL leaves it unset.
					if (this.databaseUrl != null) {
						if (this.databaseUrl.startsWith("jdbc:mysql://")) {
							license4JSettingsBean.setDatabaseType("mysql");
						} else if (this.databaseUrl.startsWith("jdbc:postgresql://")) {
							license4JSettingsBean.setDatabaseType("postgresql");
						} else if (this.databaseUrl.startsWith("jdbc:sqlserver://")) {
							license4JSettingsBean.setDatabaseType("sqlserver");
						}
					}
					this.license4JSettingsDao.create(license4JSettingsBean);
				}
			} catch (Exception e) {
				logger.error("LocalDatabaseActions110", e);
			}
			try {
				if (!this.categoryDao.isTableExists()) {
					TableUtils.createTable(this.connectionSource, CategoryBean.class);
				}
			} catch (Exception e) {

			}
			try {
				if (!this.productDao.isTableExists()) {
					TableUtils.createTable(this.connectionSource, ProductBean.class);
				}
			} catch (Exception e) {

			}

			try {
				if (!this.licenseTemplateDao.isTableExists()) {
					TableUtils.createTable(this.connectionSource, LicenseTemplateBean.class);
				}
			} catch (Exception e) {

			}
			try {
				if (!this.licenseDao.isTableExists()) {
					TableUtils.createTable(this.connectionSource, LicenseBean.class);
				}
			} catch (Exception e) {

			}
			if (this.databaseUrl != null) {
				try {
					if (!this.licenseGenerationSettingsDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, LicenseGenerationSettingsBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.activationDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ActivationBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.logDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, LogBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.algasSettingsDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ALGASSettingsBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.onlineKeyUsageDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, OnlineKeyUsageBean.class);
					}
				} catch (Exception e) {

				}

				try {
					if (!this.modificationKeyDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ModificationKeyBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.modificationKeyTemplateDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ModificationKeyTemplateBean.class);
					}
				} catch (Exception e) {

				}

				try {
					if (!this.modificationKeyUsageDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ModificationKeyUsageBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.modificationKeyGenerationSettingsDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ModificationKeyGenerationSettingsBean.class);
					}
				} catch (Exception e) {

				}

				try {
					if (!this.algasAccessSuccessListDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ALGASAccessSuccessListBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.algasAccessFailListDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ALGASAccessFailListBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.algasBlockListDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ALGASBlockListBean.class);
					}
				} catch (Exception e) {

				}

				try {
					if (!this.productUpdateMessageDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ProductUpdateMessageBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.productUpdateMessageReadDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ProductUpdateMessageReadBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.licenseMessageDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, LicenseMessageBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.licenseMessageReadDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, LicenseMessageReadBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.licenseNotesDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, LicenseNotesBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.licenseTrackDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, LicenseTrackBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.algasNotificationSettingsDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ALGASNotificationSettingsBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.algasUserNotificationSmtpSettingsDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ALGASUserNotificationSMTPSettingsBean.class);
					}
				} catch (Exception e) {

				}

			}

			// The user and permission tables are created only when the URL contains "y2428".
			if (this.databaseUrl != null && this.databaseUrl.contains("y2428")) {
				try {
					if (!this.userDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, UserBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.userPermissionDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, UserPermissionBean.class);
					}
				} catch (Exception e) {

				}
			}

			final CategoryBean cBean = new CategoryBean();
			cBean.setCategoryName("Database Storage");
			cBean.setCategoryID(0L);
			this.categoryDao.create(cBean);
		} catch (SQLException e) {
			logger.error("LocalDatabaseActions101", e);
		}
	}

	private void initialize() {
		try {
			if (this.databaseUrl != null) {
				// Create the database itself if it does not exist yet
				try {
					if (this.databaseUrl.startsWith("jdbc:mysql://")) {
						String urlTail = this.databaseUrl.substring("jdbc:mysql://".length());

						final String databaseName = urlTail.substring(urlTail.indexOf("/") + 1, urlTail.indexOf("?"));
						final String userData = urlTail.substring(urlTail.indexOf("user=") + "user=".length());
						final String user = userData.contains("&") ? userData.substring(0, userData.indexOf("&")) : userData;
						// The password runs up to the next '&'. When it is the last parameter, it
						// runs to the end of the URL.
						String password = urlTail.substring(urlTail.indexOf("password=") + "password=".length());
						if (password.contains("&")) {
							password = password.substring(0, password.indexOf("&"));
						}
						// The server address stops at the first '/' and leaves out the database
						// name. The database may not exist yet, and connecting to it by name would
						// fail before the create statement could run.
						String mysqlAddress = "jdbc:mysql://" + urlTail.substring(0, urlTail.indexOf("/"));
						// The whole URL is checked case-insensitively. Locale.US keeps the
						// upper-casing independent of the default locale. Any URL without
						// useSSL=true gets an explicit useSSL=false on this server-level
						// connection.
						if (this.databaseUrl.toUpperCase(Locale.US).contains("useSSL=true".toUpperCase(Locale.US))) {
							mysqlAddress += "?useSSL=true";
						} else {
							mysqlAddress += "?useSSL=false";
						}
						// The driver class is loaded explicitly before DriverManager is asked for
						// a connection. A missing driver is logged under 179, and the create step
						// is skipped.
						Class.forName("com.mysql.jdbc.Driver");
						try (final Connection connection = DriverManager.getConnection(mysqlAddress, user, password);
								final Statement statement = connection.createStatement()) {
							// Backticks quote the database name for MySQL, and "if not exists" leaves
							// an existing database untouched.
							statement.executeUpdate("create database if not exists `" + databaseName + "` charset=utf8;");
						}
					} else if (this.databaseUrl.startsWith("jdbc:postgresql://")) {
						String urlTail = this.databaseUrl.substring("jdbc:postgresql://".length());
						final String databaseName = urlTail.substring(urlTail.indexOf("/") + 1, urlTail.indexOf("?"));
						final String userData = urlTail.substring(urlTail.indexOf("user=") + "user=".length());
						final String user = userData.contains("&") ? userData.substring(0, userData.indexOf("&")) : userData;
						String password = urlTail.substring(urlTail.indexOf("password=") + "password=".length());
						if (password.contains("&")) {
							password = password.substring(0, password.indexOf("&"));
						}
						String postgreSQLAddress = urlTail.substring(0, urlTail.indexOf("/"));
						// PostgreSQL always connects to some database, so the create statement is
						// sent through the "postgres" database rather than the target one, which
						// may not exist yet.
						postgreSQLAddress = "jdbc:postgresql://" + postgreSQLAddress + "/postgres";
						// Unlike MySQL, PostgreSQL gets an SSL parameter only when ssl=true
						// appears in the URL; otherwise the driver's own default applies.
						if (this.databaseUrl.toUpperCase(Locale.US).contains("ssl=true".toUpperCase(Locale.US))) {
							postgreSQLAddress += "?ssl=true";
						}
						Class.forName("org.postgresql.Driver");
						try (final Connection connection = DriverManager.getConnection(postgreSQLAddress, user, password);
								final Statement statement = connection.createStatement()) {
							// The double quotes keep the database name's case in PostgreSQL.
							statement.executeUpdate("create database \"" + databaseName + "\" encoding 'utf8';");
						}
					} else if (this.databaseUrl.startsWith("jdbc:sqlserver://")) {
						String urlTail = this.databaseUrl.substring("jdbc:sqlserver://".length());
						final String databaseNameData = urlTail
								.substring(urlTail.indexOf("databaseName=") + "databaseName=".length());
						final String databaseName = databaseNameData.substring(0, databaseNameData.indexOf(";"));
						final String userData = urlTail.substring(urlTail.indexOf("user=") + "user=".length());
						final String user = userData.contains(";") ? userData.substring(0, userData.indexOf(";")) : userData;
						String password = urlTail.substring(urlTail.indexOf("password=") + "password=".length());
						if (password.contains(";")) {
							password = password.substring(0, password.indexOf(";"));
						}
						String sqlserverAddress = urlTail.substring(0, urlTail.indexOf(";"));
						sqlserverAddress = "jdbc:sqlserver://" + sqlserverAddress;
						if (this.databaseUrl.toUpperCase(Locale.US).contains("encrypt=true".toUpperCase(Locale.US))) {
							sqlserverAddress += ";encrypt=true";
						}
						Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
						try (final Connection connection = DriverManager.getConnection(sqlserverAddress, user, password);
								final Statement statement = connection.createStatement()) {
							// db_id returns null for an unknown database, so CREATE DATABASE runs only
							// when the database is missing, and an existing database raises no error
							// here.
							statement.executeUpdate("if db_id('" + databaseName + "') is null CREATE DATABASE " + databaseName
									+ ";");
						}
					}
				} catch (ClassNotFoundException e) {
					logger.error("LocalDatabaseActions179", e);
				} catch (SQLException e) {
					// 42P04 is PostgreSQL's duplicate-database state. The PostgreSQL statement has
					// no "if not exists" guard, unlike the MySQL and SQL Server ones, so an
					// existing database is an expected failure and is not logged.
					if (e.getSQLState().compareToIgnoreCase("42P04") != 0) {
						logger.error("LocalDatabaseActions107", e);
					}
				}
				// This line is reached even after a ClassNotFoundException or SQLException above,
				// so a failed database creation still leaves a pool for the original URL.
				this.connectionSource = new JdbcPooledConnectionSource(this.databaseUrl);
			}
			// For JDBCMaxConnectionAgeMillis, a missing property falls back to 86400000 ms, which
			// is 24 hours. A value Long.valueOf cannot parse also falls back to 86400000 ms,
			// through the catch.
			if (this.properties != null && this.properties.getProperty("JDBCMaxConnectionAgeMillis") != null) {
				try {
					this.connectionSource
							.setMaxConnectionAgeMillis(Long.valueOf(this.properties.getProperty("JDBCMaxConnectionAgeMillis")));
				} catch (Exception e) {
					this.connectionSource.setMaxConnectionAgeMillis(86400000);
				}
			} else {
				this.connectionSource.setMaxConnectionAgeMillis(86400000);
			}

			// For JDBCCheckConnectionsEveryMillis, a missing or unparsable value falls back to
			// 60000 ms, which is one minute.
			if (this.properties != null && this.properties.getProperty("JDBCCheckConnectionsEveryMillis") != null) {
				try {
					this.connectionSource.setCheckConnectionsEveryMillis(
							Long.valueOf(this.properties.getProperty("JDBCCheckConnectionsEveryMillis")));
				} catch (Exception e) {
					this.connectionSource.setCheckConnectionsEveryMillis(60000);
				}
			} else {
				this.connectionSource.setCheckConnectionsEveryMillis(60000);
			}
			// When the property is present, only "true" or "false", in any case, change the
			// setting. Any other value leaves the pool's own default untouched. When the property
			// is absent, testing before use is switched off.
			if (this.properties != null && this.properties.getProperty("TestJDBCConnectionBeforeUse") != null) {
				if (this.properties.getProperty("TestJDBCConnectionBeforeUse").compareToIgnoreCase("true") == 0) {
					this.connectionSource.setTestBeforeGet(true);
				} else if (this.properties.getProperty("TestJDBCConnectionBeforeUse").compareToIgnoreCase("false") == 0) {
					this.connectionSource.setTestBeforeGet(false);
				}
			} else {
				this.connectionSource.setTestBeforeGet(false);
			}
			// The two fallbacks differ. A missing JDBCMaxConnectionsFree gives 10 free
			// connections, while a value that is present but not an integer gives 5.
			if (this.properties != null && this.properties.getProperty("JDBCMaxConnectionsFree") != null) {
				try {
					this.connectionSource
							.setMaxConnectionsFree(Integer.valueOf(this.properties.getProperty("JDBCMaxConnectionsFree")));
				} catch (Exception e) {
					this.connectionSource.setMaxConnectionsFree(5);
				}
			} else {
				this.connectionSource.setMaxConnectionsFree(10);
			}

			// All of these DAOs are built before the table check and the upgrade steps below,
			// which call isTableExists, queryForId and executeRaw on them. The by-key and by-ID
			// access-list and block-list DAOs are not among them; they are assigned only at the
			// end of this method.
			this.categoryDao = DaoManager.createDao(this.connectionSource, CategoryBean.class);
			this.productDao = DaoManager.createDao(this.connectionSource, ProductBean.class);
			this.licenseDao = DaoManager.createDao(this.connectionSource, LicenseBean.class);
			this.licenseTemplateDao = DaoManager.createDao(this.connectionSource, LicenseTemplateBean.class);
			this.licenseByKeyDao = DaoManager.createDao(this.connectionSource, LicenseBean.class);
			this.modificationKeyByKeyDao = DaoManager.createDao(this.connectionSource, ModificationKeyBean.class);
			this.activationByKeyDao = DaoManager.createDao(this.connectionSource, ActivationBean.class);
			this.onlineKeyUsageByKeyDao = DaoManager.createDao(this.connectionSource, OnlineKeyUsageBean.class);
			this.license4JSettingsDao = DaoManager.createDao(this.connectionSource, License4JSettingsBean.class);
			this.productUpdateMessageDao = DaoManager.createDao(this.connectionSource, ProductUpdateMessageBean.class);
			this.productUpdateMessageReadDao = DaoManager.createDao(this.connectionSource,
					ProductUpdateMessageReadBean.class);
			this.licenseMessageDao = DaoManager.createDao(this.connectionSource, LicenseMessageBean.class);
			this.licenseMessageReadDao = DaoManager.createDao(this.connectionSource, LicenseMessageReadBean.class);
			this.licenseNotesDao = DaoManager.createDao(this.connectionSource, LicenseNotesBean.class);
			this.licenseTrackDao = DaoManager.createDao(this.connectionSource, LicenseTrackBean.class);
			this.algasNotificationSettingsDao = DaoManager.createDao(this.connectionSource,
					ALGASNotificationSettingsBean.class);
			this.algasUserNotificationSmtpSettingsDao = DaoManager.createDao(this.connectionSource,
					ALGASUserNotificationSMTPSettingsBean.class);

			this.licenseGenerationSettingsDao = DaoManager.createDao(this.connectionSource,
					LicenseGenerationSettingsBean.class);
			this.userDao = DaoManager.createDao(this.connectionSource, UserBean.class);
			this.userPermissionDao = DaoManager.createDao(this.connectionSource, UserPermissionBean.class);
			this.activationDao = DaoManager.createDao(this.connectionSource, ActivationBean.class);
			this.logDao = DaoManager.createDao(this.connectionSource, LogBean.class);
			this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
			this.onlineKeyUsageDao = DaoManager.createDao(this.connectionSource, OnlineKeyUsageBean.class);
			this.license4JSettingsDao = DaoManager.createDao(this.connectionSource, License4JSettingsBean.class);
			this.modificationKeyDao = DaoManager.createDao(this.connectionSource, ModificationKeyBean.class);
			this.modificationKeyTemplateDao = DaoManager.createDao(this.connectionSource,
					ModificationKeyTemplateBean.class);
			this.modificationKeyUsageDao = DaoManager.createDao(this.connectionSource,
					ModificationKeyUsageBean.class);
			this.modificationKeyGenerationSettingsDao = DaoManager.createDao(this.connectionSource,
					ModificationKeyGenerationSettingsBean.class);
			this.algasAccessFailListDao = DaoManager.createDao(this.connectionSource, ALGASAccessFailListBean.class);
			this.algasAccessSuccessListDao = DaoManager.createDao(this.connectionSource,
					ALGASAccessSuccessListBean.class);
			this.algasBlockListDao = DaoManager.createDao(this.connectionSource, ALGASBlockListBean.class);
			this.productUpdateMessageDao = DaoManager.createDao(this.connectionSource, ProductUpdateMessageBean.class);
			this.productUpdateMessageReadDao = DaoManager.createDao(this.connectionSource,
					ProductUpdateMessageReadBean.class);
			this.licenseMessageDao = DaoManager.createDao(this.connectionSource, LicenseMessageBean.class);
			this.licenseMessageReadDao = DaoManager.createDao(this.connectionSource, LicenseMessageReadBean.class);
			this.licenseNotesDao = DaoManager.createDao(this.connectionSource, LicenseNotesBean.class);
			this.licenseTrackDao = DaoManager.createDao(this.connectionSource, LicenseTrackBean.class);
			this.algasNotificationSettingsDao = DaoManager.createDao(this.connectionSource,
					ALGASNotificationSettingsBean.class);
			this.algasUserNotificationSmtpSettingsDao = DaoManager.createDao(this.connectionSource,
					ALGASUserNotificationSMTPSettingsBean.class);
			try {
				// Category 0, named "Database Storage", is the last row createTablesIfMissing
				// writes, so its presence marks a finished table setup. When the category table
				// itself does not exist, idExists throws, and the catch runs the same setup.
				if (!this.categoryDao.idExists(0L)) {
					createTablesIfMissing();
				}
			} catch (Exception e) {
				createTablesIfMissing();
			}
			// This stays 0 when settings row 0 is absent or cannot be read. With 0, every step
			// below runs, starting with the one for versions under 420.
			int databaseVersion = 0;
			try {
				if (this.license4JSettingsDao.queryForId(0L) != null) {
					final License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
					databaseVersion = license4JSettingsBean.getDatabaseVersion();
				}
			} catch (Exception e) {
				logger.error("LocalDatabaseActions108", e);
			}

			// Schema upgrades, applied step by step from the stored database version
			if (databaseVersion < 420) {
				// The activation, generation settings, log, ALGAS settings and online key usage
				// tables are created here for older remote databases, with the same URL check
				// createTablesIfMissing uses.
				if (this.databaseUrl != null) {
					try {
						if (!this.activationDao.isTableExists()) {
							TableUtils.createTable(this.connectionSource, ActivationBean.class);
						}
					} catch (Exception e) {

					}
					try {
						if (!this.licenseGenerationSettingsDao.isTableExists()) {
							TableUtils.createTable(this.connectionSource, LicenseGenerationSettingsBean.class);
						}
					} catch (Exception e) {

					}
					try {
						if (!this.logDao.isTableExists()) {
							TableUtils.createTable(this.connectionSource, LogBean.class);
						}
					} catch (Exception e) {

					}
					try {
						if (!this.algasSettingsDao.isTableExists()) {
							TableUtils.createTable(this.connectionSource, ALGASSettingsBean.class);
						}
					} catch (Exception e) {

					}
					try {
						if (!this.onlineKeyUsageDao.isTableExists()) {
							TableUtils.createTable(this.connectionSource, OnlineKeyUsageBean.class);
						}
					} catch (Exception e) {

					}

					// Up to the step for 434, the dialect is chosen by a substring anywhere in the
					// URL; from 435 on, the URL prefix is matched. PostgreSQL and SQL Server quote
					// column names, since PostgreSQL folds unquoted names to lower case and the
					// bean columns are camel case. MySQL takes them unquoted.
					if (this.databaseUrl != null && this.databaseUrl.indexOf("postgresql") != -1) {
						this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
						// Each statement has its own try, so a column that already exists, which
						// makes ADD fail, does not stop the statements after it. This lets a step
						// run again after a partial run without stopping halfway.
						try {
							this.algasSettingsDao.executeRaw(
									"ALTER TABLE algassettings ADD \"onlineKeyValidationRole\" boolean;");
						} catch (Exception e) {

						}
						try {
							this.algasSettingsDao.executeRaw(
									"ALTER TABLE algassettings ADD \"notifySuccessfulModification\" boolean;");
						} catch (Exception e) {

						}
						try {
							this.algasSettingsDao.executeRaw(
									"ALTER TABLE algassettings ADD \"notifyFailedModification\" boolean;");
						} catch (Exception e) {

						}
						// These statements rename the four columns spelled with "Manuel" to
						// "Manual". Where a rename was already applied, the statement fails and is
						// ignored.
						try {
							this.algasSettingsDao.executeRaw(
									"ALTER TABLE algassettings RENAME COLUMN \"notifySuccessfulManuelActivation\" to \"notifySuccessfulManualActivation\";");
						} catch (Exception e) {

						}
						try {
							this.algasSettingsDao.executeRaw(
									"ALTER TABLE algassettings RENAME COLUMN \"notifySuccessfulManuelReactivation\" to \"notifySuccessfulManualReactivation\";");
						} catch (Exception e) {

						}
						try {
							this.algasSettingsDao.executeRaw(
									"ALTER TABLE algassettings RENAME COLUMN \"notifyFailedManuelActivation\" to \"notifyFailedManualActivation\";");
						} catch (Exception e) {

						}
						try {
							this.algasSettingsDao.executeRaw(
									"ALTER TABLE algassettings RENAME COLUMN \"manuelActivationRole\" to \"manualActivationRole\";");
						} catch (Exception e) {

						}
					} else if (this.databaseUrl != null && this.databaseUrl.indexOf("mysql") != -1) {
						this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
						try {
							this.algasSettingsDao
									.executeRaw("ALTER TABLE algassettings ADD onlineKeyValidationRole tinyint(1);");
						} catch (Exception e) {

						}
						try {
							this.algasSettingsDao
									.executeRaw("ALTER TABLE algassettings ADD notifySuccessfulModification tinyint(1);");
						} catch (Exception e) {

						}
						try {
							this.algasSettingsDao
									.executeRaw("ALTER TABLE algassettings ADD notifyFailedModification tinyint(1);");
						} catch (Exception e) {

						}
						// MySQL's CHANGE renames a column only together with its full type, so
						// tinyint(1) is repeated here.
						try {
							this.algasSettingsDao.executeRaw(
									"ALTER TABLE algassettings CHANGE notifySuccessfulManuelActivation notifySuccessfulManualActivation tinyint(1);");
						} catch (Exception e) {

						}
						try {
							this.algasSettingsDao.executeRaw(
									"ALTER TABLE algassettings CHANGE notifySuccessfulManuelReactivation notifySuccessfulManualReactivation tinyint(1);");
						} catch (Exception e) {

						}
						try {
							this.algasSettingsDao.executeRaw(
									"ALTER TABLE algassettings CHANGE notifyFailedManuelActivation notifyFailedManualActivation tinyint(1);");
						} catch (Exception e) {

						}
						try {
							this.algasSettingsDao
									.executeRaw("ALTER TABLE algassettings CHANGE manuelActivationRole manualActivationRole tinyint(1);");
						} catch (Exception e) {

						}
					} else if (this.databaseUrl != null && this.databaseUrl.indexOf("sqlserver") != -1) {
						this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
						try {
							this.algasSettingsDao
									.executeRaw("ALTER TABLE algassettings ADD \"onlineKeyValidationRole\" bit;");
						} catch (Exception e) {

						}
						try {
							this.algasSettingsDao
									.executeRaw("ALTER TABLE algassettings ADD \"notifySuccessfulModification\" bit;");
						} catch (Exception e) {

						}
						try {
							this.algasSettingsDao
									.executeRaw("ALTER TABLE algassettings ADD \"notifyFailedModification\" bit;");
						} catch (Exception e) {

						}
						// SQL Server renames columns through sp_rename, with 'COLUMN' as the
						// object type.
						try {
							this.algasSettingsDao.executeRaw(
									"EXEC sp_rename 'algassettings.notifySuccessfulManuelActivation', 'notifySuccessfulManualActivation', 'COLUMN';");
						} catch (Exception e) {

						}
						try {
							this.algasSettingsDao.executeRaw(
									"EXEC sp_rename 'algassettings.notifySuccessfulManuelReactivation', 'notifySuccessfulManualReactivation', 'COLUMN';");
						} catch (Exception e) {
						}
						try {
							this.algasSettingsDao.executeRaw(
									"EXEC sp_rename 'algassettings.notifyFailedManuelActivation', 'notifyFailedManualActivation', 'COLUMN';");
						} catch (Exception e) {

						}
						try {
							this.algasSettingsDao.executeRaw(
									"EXEC sp_rename 'algassettings.manuelActivationRole', 'manualActivationRole', 'COLUMN'");
						} catch (Exception e) {

						}
					}
				}
				// From here to the end of this step, the statements run for every database type
				// and also without a URL. They use MySQL column types such as tinyint(1) and
				// int(11), and any failure is ignored.
				try {
					this.licenseTemplateDao
							.executeRaw("ALTER TABLE licensetemplate ADD generationTimetoActivation tinyint(1);");
				} catch (Exception e) {

				}
				try {
					this.licenseTemplateDao.executeRaw("ALTER TABLE licensetemplate ADD maxInactivePeriod int(11);");
				} catch (Exception e) {

				}
				try {
					this.licenseTemplateDao.executeRaw("ALTER TABLE licensetemplate ADD serverMaximumReCheck int(11);");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw("ALTER TABLE licenses ADD allowIPs tinyint(1);");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw("ALTER TABLE licenses ADD activationAllowedIPs text;");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw("ALTER TABLE licenses ADD maxInactivePeriod int(11);");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw("ALTER TABLE licenses ADD serverMaximumReCheck int(11);");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw("ALTER TABLE licenses ADD generationTimetoActivation tinyint(1);");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw("ALTER TABLE licenses ADD disableAutoActivations tinyint(1);");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw("ALTER TABLE licenses ADD disableManualActivations tinyint(1);");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw("ALTER TABLE licenses ADD disableLease tinyint(1);");
				} catch (Exception e) {

				}
				try {
					// executeRaw runs whatever SQL it is given, whatever the DAO's own table. Here
					// licenseDao alters licensegenerationsettings, and the next statements alter
					// algassettings.
					this.licenseDao.executeRaw("ALTER TABLE licensegenerationsettings ADD disableGeneration tinyint(1);");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw(
							"ALTER TABLE algassettings ADD notifySuccessfulOnlineKeyValidation tinyint(1);");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw(
							"ALTER TABLE algassettings ADD notifyFailedOnlineKeyValidation tinyint(1);");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw("ALTER TABLE algassettings ADD serverID int(11);");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw("ALTER TABLE algassettings ADD catalinaBase text;");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw("ALTER TABLE licenses ADD generationDateTime text;");
				} catch (Exception e) {

				}
				try {
					// This applies to a database with no version at all. It creates the settings
					// table with row 0 at version 420. Every later step loads row 0 with
					// queryForId and calls setDatabaseVersion on the result, so those steps depend
					// on this row. The row is only written when the settings table itself is
					// missing.
					if (databaseVersion == 0) {
						if (!this.license4JSettingsDao.isTableExists()) {
							TableUtils.createTable(this.connectionSource, License4JSettingsBean.class);
							final License4JSettingsBean license4JSettingsBean = new License4JSettingsBean();
							license4JSettingsBean.setLicense4JSettingsID(0L);
							license4JSettingsBean.setDatabaseVersion(420);
							this.license4JSettingsDao.create(license4JSettingsBean);
						}
					}
				} catch (Exception e) {

				}
			}
			if (databaseVersion < 430) {
				if (this.databaseUrl != null) {
					try {
						// The four modification key tables are added for remote databases, again
						// under the URL check that createTablesIfMissing uses for them.
						if (!this.modificationKeyDao.isTableExists()) {
							TableUtils.createTable(this.connectionSource, ModificationKeyBean.class);
						}
					} catch (Exception e) {

					}
					try {
						if (!this.modificationKeyTemplateDao.isTableExists()) {
							TableUtils.createTable(this.connectionSource, ModificationKeyTemplateBean.class);
						}
					} catch (Exception e) {

					}

					try {
						if (!this.modificationKeyUsageDao.isTableExists()) {
							TableUtils.createTable(this.connectionSource, ModificationKeyUsageBean.class);
						}
					} catch (Exception e) {

					}
					try {
						if (!this.modificationKeyGenerationSettingsDao.isTableExists()) {
							TableUtils.createTable(this.connectionSource, ModificationKeyGenerationSettingsBean.class);
						}
					} catch (Exception e) {

					}

				}
				try {
					this.licenseDao.executeRaw("ALTER TABLE licenses ADD lastModificationTime bigint(20);");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw("ALTER TABLE licenses ADD allowedUseCount int(11);");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw("ALTER TABLE licensetemplate ADD allowedUseCount int(11);");
				} catch (Exception e) {

				}
				try {
					this.licenseDao.executeRaw("ALTER TABLE licenses ADD useCount int(11);");
				} catch (Exception e) {

				}
				try {
					// With "default 1", MySQL gives existing licenses the value 1 for the new
					// column rather than null.
					this.licenseDao.executeRaw("ALTER TABLE licenses ADD disableAutoDeactivations tinyint(1) default 1;");
				} catch (Exception e) {

				}
				try {
					this.licenseDao
							.executeRaw("ALTER TABLE licensetemplate ADD disableAutoDeactivations tinyint(1) default 1;");
				} catch (Exception e) {

				}
				if (this.databaseUrl != null && this.databaseUrl.indexOf("postgresql") != -1) {
					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"autoDeactivationRole\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifySuccessfulModification\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifyFailedModification\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifySuccessfulDeactivation\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifyFailedDeactivation\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD \"version\" text;");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.indexOf("mysql") != -1) {
					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw("ALTER TABLE algassettings ADD autoDeactivationRole tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD notifySuccessfulModification tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD notifyFailedModification tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD notifySuccessfulDeactivation tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD notifyFailedDeactivation tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD version text;");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.indexOf("sqlserver") != -1) {
					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw("ALTER TABLE algassettings ADD \"autoDeactivationRole\" bit;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD \"notifySuccessfulModification\" bit;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD \"notifyFailedModification\" bit;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD \"notifySuccessfulDeactivation\" bit;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD \"notifyFailedDeactivation\" bit;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw("ALTER TABLE algassettings ADD \"version\" text;");
					} catch (Exception e) {

					}
				}
				// The version is stored right after each step, so a later start skips the steps
				// already done even if a later step fails. This read depends on settings row 0
				// existing.
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(430);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}
			// There is no schema change here; the step only stores version 431.
			if (databaseVersion < 431) {

				final License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(431);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}
			if (databaseVersion < 432) {
				if (this.databaseUrl != null && this.databaseUrl.indexOf("postgresql") != -1) {
					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						// With "default true", PostgreSQL fills existing rows as well as new ones
						// with true, so the availability-check role does not start out null.
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"checkAvailabilityRole\" boolean default true;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifyFailedAvailabilityCheck\" boolean;");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.indexOf("mysql") != -1) {
					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD checkAvailabilityRole tinyint(1) default 1;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD notifyFailedAvailabilityCheck tinyint(1);");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.indexOf("sqlserver") != -1) {
					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"checkAvailabilityRole\" bit default 1;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifyFailedAvailabilityCheck\" bit;");
					} catch (Exception e) {

					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(432);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}

			// The access-success, access-fail and block list tables are created here for every
			// database, with no URL check.
			if (databaseVersion < 433) {
				try {
					if (!this.algasAccessSuccessListDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ALGASAccessSuccessListBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.algasAccessFailListDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ALGASAccessFailListBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.algasBlockListDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ALGASBlockListBean.class);
					}
				} catch (Exception e) {

				}

				if (this.databaseUrl != null && this.databaseUrl.indexOf("postgresql") != -1) {

					try {
						this.productDao.executeRaw(
								"ALTER TABLE products ADD \"licenseGenerationDisabled\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE products ADD \"licenseActivationDisabled\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE products ADD \"licenseValidationDisabled\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE products ADD \"licenseModificationDisabled\" boolean;");
					} catch (Exception e) {

					}

					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"accessSuccessCheckEnable\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"accessFailCheckEnable\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"accessSuccessTimeInterval\" integer;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"accessSucessTimeCount\" integer;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"blockSuccessTimeInterval\" integer;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"accessFailTimeInterval\" integer;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"accessFailTimeCount\" integer;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"blockFailTimeInterval\" integer;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifyAccessSuccessBlock\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifyAccessFailBlock\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD \"notifyAccessSuccessUnBlock\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifyAccessFailUnBlock\" boolean;");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.indexOf("mysql") != -1) {
					try {
						this.productDao
								.executeRaw("ALTER TABLE products ADD licenseGenerationDisabled tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE products ADD licenseActivationDisabled tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE products ADD licenseValidationDisabled tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE products ADD licenseModificationDisabled tinyint(1);");
					} catch (Exception e) {

					}

					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD accessSuccessCheckEnable tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD accessFailCheckEnable tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD accessSuccessTimeInterval int(11);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw("ALTER TABLE algassettings ADD accessSucessTimeCount int(11);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD blockSuccessTimeInterval int(11);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD accessFailTimeInterval int(11);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD accessFailTimeCount int(11);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD blockFailTimeInterval int(11);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD notifyAccessSuccessBlock tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD notifyAccessFailBlock tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD notifyAccessSuccessUnBlock tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD notifyAccessFailUnBlock tinyint(1);");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.indexOf("sqlserver") != -1) {
					try {
						this.productDao.executeRaw(
								"ALTER TABLE products ADD \"licenseGenerationDisabled\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE products ADD \"licenseActivationDisabled\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE products ADD \"licenseValidationDisabled\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE products ADD \"licenseModificationDisabled\" bit;");
					} catch (Exception e) {

					}

					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"accessSuccessCheckEnable\" bit;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"accessFailCheckEnable\" bit;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"accessSuccessTimeInterval\" integer;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"accessSucessTimeCount\" integer;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"blockSuccessTimeInterval\" integer;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"accessFailTimeInterval\" integer;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"accessFailTimeCount\" integer;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"blockFailTimeInterval\" integer;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifyAccessSuccessBlock\" bit;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifyAccessFailBlock\" bit;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD \"notifyAccessSuccessUnBlock\" bit;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifyAccessFailUnBlock\" bit;");
					} catch (Exception e) {

					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(433);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}

			if (databaseVersion < 434) {
				if (this.databaseUrl != null && this.databaseUrl.indexOf("postgresql") != -1) {

					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"activationCoefficient\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"allowedUseTimeLimit\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"allowedUseTimeLimit\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE onlinekeyusage ADD \"deleted\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE algassettings ADD \"manualDeactivationRole\" boolean default true;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifyFailedManualDeactivation\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifySuccessfulManualDeactivation\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE products ADD \"licenseDeactivationDisabled\" boolean;");
					} catch (Exception e) {

					}

				} else if (this.databaseUrl != null && this.databaseUrl.indexOf("mysql") != -1) {
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetemplate ADD activationCoefficient int(11);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE licenses ADD allowedUseTimeLimit int(11);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetemplate ADD allowedUseTimeLimit int(11);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE onlinekeyusage ADD deleted tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE algassettings ADD manualDeactivationRole tinyint(1)  default 1;");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE algassettings ADD notifyFailedManualDeactivation tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE algassettings ADD notifySuccessfulManualDeactivation tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE products ADD licenseDeactivationDisabled tinyint(1);");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.indexOf("sqlserver") != -1) {
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"activationCoefficient\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"allowedUseTimeLimit\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"allowedUseTimeLimit\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE onlinekeyusage ADD \"deleted\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE algassettings ADD \"manualDeactivationRole\" bit default 1;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifyFailedManualDeactivation\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE algassettings ADD \"notifySuccessfulManualDeactivation\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE products ADD \"licenseDeactivationDisabled\" bit;");
					} catch (Exception e) {

					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(434);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}

			if (databaseVersion < 435) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
					// From this step on, the dialect is chosen by the URL prefix rather than by a
					// substring anywhere in the URL.
					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"modificationRole\" boolean default true;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"rejectModificationKeyUsage\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"rejectModificationKeyUsage\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE modificationkeys ADD \"dedicatedToLicenseID\" bigint;");
					} catch (Exception e) {

					}

				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD modificationRole tinyint(1) default 1;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE licenses ADD rejectModificationKeyUsage tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetemplate ADD rejectModificationKeyUsage tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE modificationkeys ADD dedicatedToLicenseID bigint(20);");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"modificationRole\" bit default 1;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"rejectModificationKeyUsage\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"rejectModificationKeyUsage\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE modificationkeys ADD \"dedicatedToLicenseID\" bigint;");
					} catch (Exception e) {

					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(435);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}
			if (databaseVersion < 436) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE licensegenerationsettings ADD \"hardwareID\" text;");
					} catch (Exception e) {

					}

				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw("ALTER TABLE licensegenerationsettings ADD hardwareID text;");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE licensegenerationsettings ADD \"hardwareID\" text;");
					} catch (Exception e) {

					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(436);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}
			if (databaseVersion < 440) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {

					try {
						this.productDao.executeRaw(
								"ALTER TABLE modificationkeys ADD \"keyValidityPeriod\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE modificationkeytemplates ADD \"keyValidityPeriod\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE modificationkeygenerationsettings ADD \"dedicatedToLicense\" text;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"supersededFloatingLicenses\" text;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"supersedeSameID\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"supersedeSameEdition\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"supersedeSameVersion\" boolean;");
					} catch (Exception e) {

					}

				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
					try {
						this.productDao.executeRaw("ALTER TABLE modificationkeys ADD keyValidityPeriod int(11);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE modificationkeytemplates ADD keyValidityPeriod int(11);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE modificationkeygenerationsettings ADD dedicatedToLicense text;");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD supersededFloatingLicenses text;");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD supersedeSameID tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD supersedeSameEdition tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD supersedeSameVersion tinyint(1);");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
					try {
						this.productDao.executeRaw(
								"ALTER TABLE modificationkeys ADD \"keyValidityPeriod\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE modificationkeytemplates ADD \"keyValidityPeriod\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE modificationkeygenerationsettings ADD \"dedicatedToLicense\" text;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"supersededFloatingLicenses\" text;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"supersedeSameID\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"supersedeSameEdition\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"supersedeSameVersion\" bit;");
					} catch (Exception e) {

					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(440);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}

			if (databaseVersion < 442) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"manualModificationRole\" boolean default true;");
					} catch (Exception e) {

					}

				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD manualModificationRole tinyint(1) default 1;");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
					this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"manualModificationRole\" bit default 1;");
					} catch (Exception e) {

					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(442);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}

			if (databaseVersion < 443) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {

					try {
						this.productDao.executeRaw(
								"ALTER TABLE onlinekeyusage ADD \"additionalInfo\" text;");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
					try {
						this.productDao.executeRaw("ALTER TABLE onlinekeyusage ADD additionalInfo text;");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
					try {
						this.productDao.executeRaw(
								"ALTER TABLE onlinekeyusage ADD \"additionalInfo\" text;");
					} catch (Exception e) {

					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(443);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}
			if (databaseVersion < 450) {

				// The message and notification tables are created first, then the columns for each
				// dialect are added.
				try {
					if (!this.productUpdateMessageDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ProductUpdateMessageBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.productUpdateMessageReadDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ProductUpdateMessageReadBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.licenseMessageDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, LicenseMessageBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.licenseMessageReadDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, LicenseMessageReadBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.algasNotificationSettingsDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ALGASNotificationSettingsBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.algasUserNotificationSmtpSettingsDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, ALGASUserNotificationSMTPSettingsBean.class);
					}
				} catch (Exception e) {

				}

				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {

					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"generationDateTime\" text;");
					} catch (Exception e) {

					}
					try {
						this.licenseDao.executeRaw(
								"ALTER TABLE licenses ADD \"dkookur\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.licenseDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"dkookur\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE algassettings ADD \"smtpFromName\" text;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"generationTimetoActivationOffset\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"generationTimetoActivationOffset\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"supersedeSameID\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"supersedeSameEdition\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"supersedeSameVersion\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensegenerationsettings ADD \"allowedDomains\" text;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE modificationkeygenerationsettings ADD \"allowedDomains\" text;");
					} catch (Exception e) {

					}

				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetemplate ADD generationDateTime text;");
					} catch (Exception e) {

					}
					try {
						this.licenseDao.executeRaw("ALTER TABLE licenses ADD dkookur tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.licenseDao.executeRaw("ALTER TABLE licensetemplate ADD dkookur tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE algassettings ADD smtpFromName text;");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD generationTimetoActivationOffset int(11);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetemplate ADD generationTimetoActivationOffset int(11);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE licensetemplate ADD supersedeSameID tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetemplate ADD supersedeSameEdition tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetemplate ADD supersedeSameVersion tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensegenerationsettings ADD allowedDomains text;");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE modificationkeygenerationsettings ADD allowedDomains text;");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {

					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"generationDateTime\" text;");
					} catch (Exception e) {

					}
					try {
						this.licenseDao.executeRaw(
								"ALTER TABLE licenses ADD \"dkookur\" bit;");
					} catch (Exception e) {

					}
					try {
						this.licenseDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"dkookur\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE algassettings ADD \"smtpFromName\" text;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"generationTimetoActivationOffset\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"generationTimetoActivationOffset\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"supersedeSameID\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"supersedeSameEdition\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"supersedeSameVersion\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensegenerationsettings ADD \"allowedDomains\" text;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE modificationkeygenerationsettings ADD \"allowedDomains\" text;");
					} catch (Exception e) {

					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(450);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}

			if (databaseVersion < 451) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {

					try {
						this.productDao
								.executeRaw("ALTER TABLE activations ADD \"deactivated\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD \"dkdr\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetemplate ADD \"dkdr\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"allowedDeactivationCount\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"deactivationCoefficient\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE activations ADD \"activationDateTime\" bigint;");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE activations ADD \"deactivationDateTime\" bigint;");
					} catch (Exception e) {

					}

				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
					try {
						this.productDao.executeRaw("ALTER TABLE activations ADD deactivated tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE licenses ADD dkdr tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE licensetemplate ADD dkdr tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE licenses ADD allowedDeactivationCount int(11);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetemplate ADD deactivationCoefficient int(11);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE activations ADD activationDateTime bigint(20);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE activations ADD deactivationDateTime bigint(20);");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {

					try {
						this.productDao.executeRaw(
								"ALTER TABLE activations ADD \"deactivated\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"dkdr\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"dkdr\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"allowedDeactivationCount\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"deactivationCoefficient\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE activations ADD \"activationDateTime\" bigint;");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE activations ADD \"deactivationDateTime\" bigint;");
					} catch (Exception e) {

					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(451);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}

			// All dialect branches are empty, so this step only stores version 452.
			if (databaseVersion < 452) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {

				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(452);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}
			// This step makes no schema change and only stores version 453.
			if (databaseVersion < 453) {
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(453);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}
			// This step makes no schema change and only stores version 454.
			if (databaseVersion < 454) {
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(454);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}
			if (databaseVersion < 455) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
					// Unlike the statements in the other steps, this one has no try of its own. If
					// it throws an SQLException, the outer catch of initialize takes over. Version
					// 455 is then not stored, and the later steps and the DAO assignments at the
					// end of initialize are skipped. The next construction starts again from this
					// step.
					this.productDao.executeRaw(
							"CREATE INDEX onlinekeyusage_deleted_idx ON onlinekeyusage (deleted);");
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
					this.productDao.executeRaw(
							"create index onlinekeyusage_deleted_idx on onlinekeyusage (deleted) using btree;");
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
					this.productDao.executeRaw(
							"CREATE INDEX onlinekeyusage_deleted_idx ON onlinekeyusage (deleted);");
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(455);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}

			// The notes and track tables are created for databases that predate them, with no URL
			// check, before the new license and template columns are added.
			if (databaseVersion < 459) {
				try {
					if (!this.licenseNotesDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, LicenseNotesBean.class);
					}
				} catch (Exception e) {

				}
				try {
					if (!this.licenseTrackDao.isTableExists()) {
						TableUtils.createTable(this.connectionSource, LicenseTrackBean.class);
					}
				} catch (Exception e) {

				}
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD \"lastUseTime\" bigint;");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD \"totalUseCount\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD \"tag1\" varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD \"tag2\" varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD \"tag3\" varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetemplate ADD \"tag1\" varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetemplate ADD \"tag2\" varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetemplate ADD \"tag3\" varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE products ADD \"viewTags\" boolean;");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE products ADD \"viewRecycleBin\" boolean;");
					} catch (Exception e) {

					}
					try {
						// The default false gives every existing license a non-null deleted flag
						// when the column is added.
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD \"deleted\" boolean default false;");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetrack ADD \"lastUpdate\" bigint;");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
					try {
						this.productDao.executeRaw("ALTER TABLE licenses ADD lastUseTime bigint(20);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE licenses ADD totalUseCount int(11);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE licenses ADD tag1 varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE licenses ADD tag2 varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE licenses ADD tag3 varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE licensetemplate ADD tag1 varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE licensetemplate ADD tag2 varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE licensetemplate ADD tag3 varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE products ADD viewTags  tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE products ADD viewRecycleBin  tinyint(1);");
					} catch (Exception e) {

					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD deleted  tinyint(1) default 0;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw("ALTER TABLE licensetrack ADD lastUpdate bigint(20);");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"lastUseTime\" bigint;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"totalUseCount\" integer;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"tag1\" varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"tag2\" varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"tag3\" varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"tag1\" varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"tag2\" varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"tag3\" varchar(255);");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE products ADD \"viewTags\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE products ADD \"viewRecycleBin\" bit;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"deleted\" bit default 0;");
					} catch (Exception e) {

					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetrack ADD \"lastUpdate\" bigint;");
					} catch (Exception e) {

					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(459);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}
			if (databaseVersion < 460) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
					try {
						// Null deleted flags are set to false because a comparison such as
						// deleted=false never matches null. Without this, those licenses would
						// drop out of any query that filters on the flag.
						this.productDao.executeRaw("update licenses set deleted=false where deleted is null;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"checkUpdateMessageRole\" boolean default true;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"updateLicenseUseInfoRole\" boolean default true;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"updateLicenseUseTrackingRole\" boolean default true;");
					} catch (Exception e) {

					}

				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
					try {
						this.productDao.executeRaw("update licenses set deleted=0 where deleted is null;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD checkUpdateMessageRole tinyint(1) default 1;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD updateLicenseUseInfoRole tinyint(1) default 1;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD updateLicenseUseTrackingRole tinyint(1) default 1;");
					} catch (Exception e) {

					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
					try {
						this.productDao.executeRaw("update licenses set deleted=0 where deleted is null;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"checkUpdateMessageRole\" bit default 1;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao.executeRaw(
								"ALTER TABLE algassettings ADD \"updateLicenseUseInfoRole\" bit default 1;");
					} catch (Exception e) {

					}
					try {
						this.algasSettingsDao
								.executeRaw("ALTER TABLE algassettings ADD \"updateLicenseUseTrackingRole\" bit default 1;");
					} catch (Exception e) {

					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(460);
				this.license4JSettingsDao.update(license4JSettingsBean);
				// From here on, the local value follows the stored one. Every later threshold is
				// higher, so this does not change which steps run.
				databaseVersion = 460;
			}
			// No schema change; version 461 is stored and mirrored in the local value.
			if (databaseVersion < 461) {
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(461);
				this.license4JSettingsDao.update(license4JSettingsBean);
				databaseVersion = 461;
			}
			// No schema change; version 462 is stored and mirrored in the local value.
			if (databaseVersion < 462) {
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(462);
				this.license4JSettingsDao.update(license4JSettingsBean);
				databaseVersion = 462;
			}
			if (databaseVersion < 463) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD \"floatingOverUsePercent\" integer;");
					} catch (Exception e) {
						// From this step on, failed statements are logged rather than ignored. A
						// repeated step therefore logs columns that already exist.
						logger.error("LocalDatabaseActions157", e);
					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetemplate ADD \"floatingOverUsePercent\" integer;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions158", e);
					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD \"floatingAllowedIPs\" text;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions159", e);
					}

				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
					try {
						this.productDao.executeRaw("ALTER TABLE licenses ADD floatingOverUsePercent int(11);");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions160", e);
					}
					try {
						this.productDao.executeRaw("ALTER TABLE licensetemplate ADD floatingOverUsePercent int(11);");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions161", e);
					}
					try {
						this.productDao.executeRaw("ALTER TABLE licenses ADD floatingAllowedIPs text;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions162", e);
					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"floatingOverUsePercent\" integer;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions163", e);
					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"floatingOverUsePercent\" integer;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions164", e);
					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"floatingAllowedIPs\" text;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions165", e);
					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(463);
				this.license4JSettingsDao.update(license4JSettingsBean);
				databaseVersion = 463;
			}
			// No schema change; version 464 is stored and mirrored in the local value.
			if (databaseVersion < 464) {
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(464);
				this.license4JSettingsDao.update(license4JSettingsBean);
				databaseVersion = 464;
			}
			// The dialect branches are empty, so this step only records version 465.
			if (databaseVersion < 465) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(465);
				this.license4JSettingsDao.update(license4JSettingsBean);
				databaseVersion = 465;
			}
			if (databaseVersion < 466) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD \"floatingAllowMultipleInstanceLimit\" integer;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions151", e);
					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetemplate ADD \"floatingAllowMultipleInstanceLimit\" integer;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions167", e);
					}

				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
					try {
						this.productDao.executeRaw("ALTER TABLE licenses ADD floatingAllowMultipleInstanceLimit int(11);");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions152", e);
					}
					try {
						this.productDao.executeRaw("ALTER TABLE licensetemplate ADD floatingAllowMultipleInstanceLimit int(11);");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions168", e);
					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"floatingAllowMultipleInstanceLimit\" integer;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions153", e);
					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"floatingAllowMultipleInstanceLimit\" integer;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions169", e);
					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(466);
				this.license4JSettingsDao.update(license4JSettingsBean);
				databaseVersion = 466;
			}
			// The dialect branches are empty, so this step only records version 467.
			if (databaseVersion < 467) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(467);
				this.license4JSettingsDao.update(license4JSettingsBean);
				databaseVersion = 467;
			}
			if (databaseVersion < 468) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensegenerationsettings ADD \"validityPeriod\" text;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions170", e);
					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensegenerationsettings ADD \"maintenancePeriod\" text;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions171", e);
					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensegenerationsettings ADD \"generationDate\" text;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions172", e);
					}

				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensegenerationsettings ADD validityPeriod text;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions173", e);
					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensegenerationsettings ADD maintenancePeriod text;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions174", e);
					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensegenerationsettings ADD generationDate text;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions175", e);
					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensegenerationsettings ADD \"validityPeriod\" text;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions176", e);
					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensegenerationsettings ADD \"maintenancePeriod\" text;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions177", e);
					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensegenerationsettings ADD \"generationDate\" text;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions178", e);
					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(468);
				this.license4JSettingsDao.update(license4JSettingsBean);
				databaseVersion = 468;
			}
			if (databaseVersion < 469) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
					try {
						this.productDao
								.executeRaw("ALTER TABLE algassettings ADD \"deactivationTime\" bigint;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions180", e);
					}

				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
					try {
						this.productDao
								.executeRaw("ALTER TABLE algassettings ADD deactivationTime bigint(20);");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions181", e);
					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
					try {
						this.productDao.executeRaw("ALTER TABLE algassettings ADD \"deactivationTime\" bigint;");
					} catch (Exception e) {
						logger.error("LocalDatabaseActions182", e);
					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(469);
				this.license4JSettingsDao.update(license4JSettingsBean);
				databaseVersion = 469;
			}
			// The dialect branches are empty, so this step only records version 470.
			if(databaseVersion<470) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(470);
				this.license4JSettingsDao.update(license4JSettingsBean);
				databaseVersion = 470;
			}
			if(databaseVersion<471) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
					// Failures in this step are ignored again, as in the steps before 463.
					try {
						this.productDao
								.executeRaw("ALTER TABLE licenses ADD \"rejectFloatingLicenseOnVirtual\" boolean;");
					} catch (Exception e) {
					}
					try {
						this.productDao
								.executeRaw("ALTER TABLE licensetemplate ADD \"rejectFloatingLicenseOnVirtual\" boolean;");
					} catch (Exception e) {
					}

				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
					try {
						this.productDao.executeRaw("ALTER TABLE licenses ADD rejectFloatingLicenseOnVirtual tinyint(1);");
					} catch (Exception e) {
					}
					try {
						this.productDao.executeRaw("ALTER TABLE licensetemplate ADD rejectFloatingLicenseOnVirtual tinyint(1);");
					} catch (Exception e) {
					}
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licenses ADD \"rejectFloatingLicenseOnVirtual\" bit;");
					} catch (Exception e) {
					}
					try {
						this.productDao.executeRaw(
								"ALTER TABLE licensetemplate ADD \"rejectFloatingLicenseOnVirtual\" bit;");
					} catch (Exception e) {
					}
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(471);
				this.license4JSettingsDao.update(license4JSettingsBean);
				databaseVersion = 471;
			}
			// The dialect branches are empty, so this step only records version 472.
			if (databaseVersion < 472) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(472);
				this.license4JSettingsDao.update(license4JSettingsBean);
				databaseVersion = 472;
			}
			// This is the last step. Its number must match the version that createTablesIfMissing
			// stamps on a freshly built schema.
			if (databaseVersion < 473) {
				if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:postgresql://")) {
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:mysql://")) {
				} else if (this.databaseUrl != null && this.databaseUrl.contains("jdbc:sqlserver://")) {
				}
				License4JSettingsBean license4JSettingsBean = this.license4JSettingsDao.queryForId(0L);
				license4JSettingsBean.setDatabaseVersion(473);
				this.license4JSettingsDao.update(license4JSettingsBean);
			}
			// This check is the only place that assigns algasAccessFailListByKeyDao,
			// algasAccessSuccessListByKeyDao, algasBlockListByKeyDao and algasBlockListByIdDao.
			// Outside this check, or when an SQLException ends initialize before this point, they
			// stay null.
			if (this.databaseUrl != null) {
				this.activationDao = DaoManager.createDao(this.connectionSource, ActivationBean.class);
				this.licenseGenerationSettingsDao = DaoManager.createDao(this.connectionSource,
						LicenseGenerationSettingsBean.class);
				this.logDao = DaoManager.createDao(this.connectionSource, LogBean.class);
				this.algasSettingsDao = DaoManager.createDao(this.connectionSource, ALGASSettingsBean.class);
				this.onlineKeyUsageDao = DaoManager.createDao(this.connectionSource, OnlineKeyUsageBean.class);
				this.modificationKeyUsageDao = DaoManager.createDao(this.connectionSource,
						ModificationKeyUsageBean.class);
				this.modificationKeyDao = DaoManager.createDao(this.connectionSource, ModificationKeyBean.class);
				this.modificationKeyTemplateDao = DaoManager.createDao(this.connectionSource,
						ModificationKeyTemplateBean.class);
				this.modificationKeyGenerationSettingsDao = DaoManager.createDao(this.connectionSource,
						ModificationKeyGenerationSettingsBean.class);
				this.algasAccessFailListDao = DaoManager.createDao(this.connectionSource,
						ALGASAccessFailListBean.class);
				this.algasAccessSuccessListDao = DaoManager.createDao(this.connectionSource,
						ALGASAccessSuccessListBean.class);
				this.algasBlockListDao = DaoManager.createDao(this.connectionSource, ALGASBlockListBean.class);
				this.algasAccessFailListByKeyDao = DaoManager.createDao(this.connectionSource,
						ALGASAccessFailListBean.class);
				this.algasAccessSuccessListByKeyDao = DaoManager.createDao(this.connectionSource,
						ALGASAccessSuccessListBean.class);
				this.algasBlockListByKeyDao = DaoManager.createDao(this.connectionSource, ALGASBlockListBean.class);
				this.algasBlockListByIdDao = DaoManager.createDao(this.connectionSource, ALGASBlockListBean.class);
			}

			// The user and permission DAOs are reassigned under the same "y2428" test that gates
			// their tables in createTablesIfMissing.
			if (this.databaseUrl != null && this.databaseUrl.contains("y2428")) {
				this.userDao = DaoManager.createDao(this.connectionSource, UserBean.class);
				this.userPermissionDao = DaoManager.createDao(this.connectionSource, UserPermissionBean.class);
			}
		} catch (SQLException e) {
			logger.error("LocalDatabaseActions106", e);
			try {
				if (!this.categoryDao.idExists(0L)) {
					createTablesIfMissing();
				}
			} catch (SQLException e2) {
				logger.error("LocalDatabaseActions109", e2);
				createTablesIfMissing();
			}
		}
	}

	/**
	 * Any failure while closing the pool is logged under 105 rather than thrown, including a pool
	 * that was never created.
	 */
	public final void close() {
		try {
			this.connectionSource.close();
		} catch (Exception e) {
			logger.error("LocalDatabaseActions105", e);
		}
	}

	public final JdbcPooledConnectionSource getConnectionSource() {
		return this.connectionSource;
	}
}
