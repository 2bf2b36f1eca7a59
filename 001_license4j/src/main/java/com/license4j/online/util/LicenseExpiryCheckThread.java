/*
 * Sends expiration notices for licenses whose validity or maintenance term is about to end or has
 * just ended. The constructor loads the notification settings row once. run re-reads that row and
 * then makes four passes over non-deleted licenses: validity and maintenance measured from the
 * generation date, then the same two measured from each activation's time for licenses whose term
 * starts at activation. A notice goes out when the current time falls within the hour after
 * expiry, or within the hour just under a configured number of days before it. Each pass catches
 * its own exceptions, so one failing pass does not stop the others.
 */
package com.license4j.online.util;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.license4j.ActivationPayload;
import com.license4j.LicenseGenerator;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ALGASNotificationSettingsBean;
import com.license4j.licensemanager.beans.ALGASSettingsBean;
import com.license4j.licensemanager.beans.ActivationBean;
import com.license4j.licensemanager.beans.LicenseBean;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class LicenseExpiryCheckThread implements Runnable {

    private final ALGASSettingsBean settingsBean;
    private final LocalDatabaseActions localDatabaseActions;
    private final Mailer mailer;
    private static final Logger logger = Logger.getLogger("serverlog");
    /**
     * Assigned only in the constructor. If no row exists for the ID or loading fails, it stays
     * null and every run does nothing for the life of this instance.
     */
    private ALGASNotificationSettingsBean notificationSettings;

    /**
     * The settings bean, database access and mailer are taken from Settings once. The notification
     * row is looked up by getAlgasID, and a lookup failure is only logged.
     */
    public LicenseExpiryCheckThread(Settings settings) {
        this.settingsBean = settings.getSettingsBean();
        this.localDatabaseActions = settings.getLocalDatabaseActions();
        this.mailer = settings.getMailer();
        try {
            if(localDatabaseActions.getAlgasNotificationSettingsDao().idExists(settingsBean.getAlgasID()))
                notificationSettings = localDatabaseActions.getAlgasNotificationSettingsDao().
                    queryForId(settingsBean.getAlgasID());
        } catch (Exception e) {
            logger.error("LicenseExpiryCheck104", e);
        }
        if (notificationSettings == null) {
            logger.error("LicenseExpiryCheck105 notificationSettingsBean is null.");
        }
    }

    @Override
    public void run() {
        if (notificationSettings != null) {
            try {
                // Refreshing the kept bean picks up setting changes made since the last run,
                // without creating a new instance.
                localDatabaseActions.getAlgasNotificationSettingsDao().refresh(notificationSettings);
                String expireBeforeMaintanenceExpireDaysList = notificationSettings.getDaysBeforeLicenseMaintanenceExpiration();
                String expireBeforeValidityExpireDaysList = notificationSettings.getDaysBeforeLicenseValidityExpiration();
                String[] expireBeforeMaintanenceExpireDays = null;
                String[] expireBeforeVaildityExpireDays = null;
                // A null or empty list leaves the array null, which turns off the pre-expiry
                // validity checks below.
                if (expireBeforeValidityExpireDaysList != null && !expireBeforeValidityExpireDaysList.isEmpty()) {
                    // Day lists are comma-separated integers, e.g. "30,7,1" or "30, 7, 1". StringUtils.split
                    // splits on commas and spaces and drops empty tokens, so "30,,7" yields two values.
                    expireBeforeVaildityExpireDays = StringUtils.split(expireBeforeValidityExpireDaysList, ", ");
                }
                if (expireBeforeMaintanenceExpireDaysList != null && !expireBeforeMaintanenceExpireDaysList.isEmpty()) {
                    expireBeforeMaintanenceExpireDays = StringUtils.split(expireBeforeMaintanenceExpireDaysList, ", ");
                }
                // One timestamp is shared by all four passes, so every comparison in this run uses
                // the same instant.
                long timeNow = System.currentTimeMillis();
                // The pass runs if any of the four validity flags is set. Each flag then gates
                // only its own mail call below.
                if (notificationSettings.isExpireBeforeLicenseValidityExpiration() || notificationSettings.isExpireAfterLicenseValidityExpiration() || notificationSettings.isUserexpireBeforeLicenseValidityExpiration() || notificationSettings.isUserexpireAfterLicenseValidityExpiration()) {
                    try {
                        QueryBuilder<LicenseBean, Long> queryBuilder = localDatabaseActions.getLicenseDao().queryBuilder();
                        // Licenses with a validity period of zero or less are excluded by the
                        // query, so they never get validity notices here.
                        queryBuilder.where().gt("validityPeriod", 0).and().eq("deleted", false);
                        PreparedQuery<LicenseBean> preparedQuery = queryBuilder.prepare();
                        for (LicenseBean license : localDatabaseActions.getLicenseDao().query(preparedQuery)) {
                            // Licenses whose term starts at activation (activation required,
                            // selectedActivationReturn 2, generationTimetoActivation) are left to
                            // the per-activation pass below. This keeps them from also being
                            // measured from the generation date.
                            if (license.isActivationRequired() && license.getSelectedActivationReturn() == 2 && license.isGenerationTimetoActivation()) {
                                continue;
                            }
                            // The term runs from the generation date, at 86,400,000 ms per day.
                            // The long cast matters: 30 days is 2,592,000,000 ms, which exceeds
                            // Integer.MAX_VALUE.
                            long expireTime = license.getGenerationDate().getTime() + (long) license.getValidityPeriod() * 24 * 60 * 60 * 1000;
                            // The after-expiry window is the first hour past expireTime, which is
                            // 3,600,000 ms and fits in an int. Each expiry gets a single notice
                            // only if run is called about hourly: calling it more often can repeat
                            // the notice, and less often can skip it.
                            if (timeNow > expireTime && (timeNow - expireTime) < 1000 * 60 * 60) {
                                if (notificationSettings.isExpireAfterLicenseValidityExpiration()) {
                                    mailer.sendExpirationNotice(license, null, false, false);
                                }
                                if (notificationSettings.isUserexpireAfterLicenseValidityExpiration()) {
                                    mailer.sendConfiguredExpirationNotice(license, null, false, false);
                                }
                            }
                            // Each configured day count is checked on its own. The one-hour
                            // windows of different day counts don't overlap, so a license matches
                            // at most one entry per run unless the list repeats a value.
                            if (expireBeforeVaildityExpireDays != null) {
                                for (String item : expireBeforeVaildityExpireDays) {
                                    // A token that is not an integer throws NumberFormatException.
                                    // The pass's catch logs it, which abandons this pass for all
                                    // remaining licenses.
                                    int dayValue = Integer.valueOf(item);
                                    // The before-expiry window is the hour ending exactly dayValue
                                    // days ahead. Example for 7: 7 * 86,400,000 = 604,800,000 ms,
                                    // so the notice fires while the remaining time is between
                                    // 601,200,000 and 604,800,000 ms, that is, between 6 days 23
                                    // hours and 7 days.
                                    if (timeNow < expireTime && (expireTime - timeNow) < ((long) dayValue * 24 * 60 * 60 * 1000) && (expireTime - timeNow) > ((long) dayValue * 24 * 60 * 60 * 1000 - 1000 * 60 * 60)) {
                                        if (notificationSettings.isExpireBeforeLicenseValidityExpiration()) {
                                            // The third argument is false in the validity passes
                                            // and true in the maintenance passes. The fourth is
                                            // true for pre-expiry notices and false after expiry.
                                            mailer.sendExpirationNotice(license, null, false, true);
                                        }
                                        if (notificationSettings.isUserexpireBeforeLicenseValidityExpiration()) {
                                            mailer.sendConfiguredExpirationNotice(license, null, false, true);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        logger.error("LicenseExpiryCheck101", e);
                    }
                }

                // Mirrors the validity pass, using maintenancePeriod and the maintenance flags and
                // day list.
                if (notificationSettings.isExpireBeforeLicenseMaintanenceExpiration() || notificationSettings.isExpireAfterLicenseMaintanenceExpiration() || notificationSettings.isUserexpireBeforeLicenseMaintanenceExpiration() || notificationSettings.isUserexpireAfterLicenseMaintanenceExpiration()) {
                    try {
                        QueryBuilder<LicenseBean, Long> queryBuilder = localDatabaseActions.getLicenseDao().queryBuilder();
                        queryBuilder.where().gt("maintenancePeriod", 0).and().eq("deleted", false);
                        PreparedQuery<LicenseBean> preparedQuery = queryBuilder.prepare();
                        for (LicenseBean license : localDatabaseActions.getLicenseDao().query(preparedQuery)) {
                            if (license.isActivationRequired() && license.getSelectedActivationReturn() == 2 && license.isGenerationTimetoActivation()) {
                                continue;
                            }
                            // Same day-to-millisecond conversion as the validity term; the long
                            // cast keeps long periods from overflowing int.
                            long expireTime = license.getGenerationDate().getTime() + (long) license.getMaintenancePeriod() * 24 * 60 * 60 * 1000;
                            if (timeNow > expireTime && (timeNow - expireTime) < 1000 * 60 * 60) {
                                if (notificationSettings.isExpireAfterLicenseMaintanenceExpiration()) {
                                    mailer.sendExpirationNotice(license, null, true, false);
                                }
                                if (notificationSettings.isUserexpireAfterLicenseMaintanenceExpiration()) {
                                    mailer.sendConfiguredExpirationNotice(license, null, true, false);
                                }
                            }
                            // This array is null when the maintenance day setting is empty, and
                            // then no pre-expiry maintenance notices are sent.
                            if (expireBeforeMaintanenceExpireDays != null) {
                                for (String item : expireBeforeMaintanenceExpireDays) {
                                    int dayValue = Integer.valueOf(item);
                                    if (timeNow < expireTime && (expireTime - timeNow) < ((long) dayValue * 24 * 60 * 60 * 1000) && (expireTime - timeNow) > ((long) dayValue * 24 * 60 * 60 * 1000 - 1000 * 60 * 60)) {
                                        if (notificationSettings.isExpireBeforeLicenseMaintanenceExpiration()) {
                                            mailer.sendExpirationNotice(license, null, true, true);
                                        }
                                        if (notificationSettings.isUserexpireBeforeLicenseMaintanenceExpiration()) {
                                            mailer.sendConfiguredExpirationNotice(license, null, true, true);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        logger.error("LicenseExpiryCheck102 ", e);
                    }
                }

                // Per-activation validity pass. It selects exactly the licenses skipped in the
                // first two passes and measures each activation's term from its own activation
                // time.
                if (notificationSettings.isExpireBeforeLicenseValidityExpiration() || notificationSettings.isExpireAfterLicenseValidityExpiration() || notificationSettings.isUserexpireBeforeLicenseValidityExpiration() || notificationSettings.isUserexpireAfterLicenseValidityExpiration()) {
                    try {
                        QueryBuilder<LicenseBean, Long> queryBuilder = localDatabaseActions.getLicenseDao().queryBuilder();
                        queryBuilder.where().gt("validityPeriod", 0).and().eq("activationRequired", true).and()
                            .eq("selectedActivationReturn", 2).and()
                            .eq("generationTimetoActivation", true).and().eq("deleted", false);
                        PreparedQuery<LicenseBean> preparedQuery = queryBuilder.prepare();
                        List<LicenseBean> licenses = localDatabaseActions.getLicenseDao().query(preparedQuery);
                        for (LicenseBean license : licenses) {
                            // Each activation gets its own expiry time and its own notices, and is
                            // passed to the mailer along with the license.
                            for (ActivationBean activation : license.getActivations()) {
                                Calendar calendar = Calendar.getInstance();
                                // A failure for one activation, such as a payload that does not
                                // parse or a non-integer day token, is logged, and the loop moves
                                // on to the next activation.
                                try {
                                    LicenseGenerator generator = LicenseGenerator.fromKeyPair(license.getProduct().getLicenseKeyPair());
                                    // The activation time is read from the stored activation
                                    // string by ActivationPayload, using the public key from the
                                    // product's license key pair.
                                    ActivationPayload parser = new ActivationPayload(activation.getActivationString(), generator.getPublicKey());
                                    calendar.setTime(new Date(parser.getActivationTime()));
                                    // Days are added through Calendar in the default time zone.
                                    // Across a daylight-saving change, the term can therefore
                                    // differ by an hour from a fixed 86,400,000 ms per day.
                                    calendar.add(Calendar.DAY_OF_YEAR, license.getValidityPeriod());
                                    long expireTime = calendar.getTimeInMillis();
                                    if (timeNow > expireTime && (timeNow - expireTime) < 1000 * 60 * 60) {
                                        if (notificationSettings.isExpireAfterLicenseValidityExpiration()) {
                                            mailer.sendExpirationNotice(license, activation, false, false);
                                        }
                                        if (notificationSettings.isUserexpireAfterLicenseValidityExpiration()) {
                                            mailer.sendConfiguredExpirationNotice(license, activation, false, false);
                                        }
                                    }
                                    if (expireBeforeVaildityExpireDays != null) {
                                        for (String item : expireBeforeVaildityExpireDays) {
                                            int dayValue = Integer.valueOf(item);
                                            if (timeNow < expireTime && (expireTime - timeNow) < ((long) dayValue * 24 * 60 * 60 * 1000) && (expireTime - timeNow) > ((long) dayValue * 24 * 60 * 60 * 1000 - 1000 * 60 * 60)) {
                                                if (notificationSettings.isExpireBeforeLicenseValidityExpiration()) {
                                                    mailer.sendExpirationNotice(license, activation, false, true);
                                                }
                                                if (notificationSettings.isUserexpireBeforeLicenseValidityExpiration()) {
                                                    mailer.sendConfiguredExpirationNotice(license, activation, false, true);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    logger.error(ex);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Reached only by failures outside the per-activation try, such as the
                        // query itself or loading a license's activations.
                        logger.error("LicenseExpiryCheck106", e);
                    }
                }
                // Per-activation maintenance pass: the same as the validity one above, but with
                // maintenancePeriod, the maintenance flags and the maintenance day list.
                if (notificationSettings.isExpireBeforeLicenseMaintanenceExpiration() || notificationSettings.isExpireAfterLicenseMaintanenceExpiration() || notificationSettings.isUserexpireBeforeLicenseMaintanenceExpiration() || notificationSettings.isUserexpireAfterLicenseMaintanenceExpiration()) {
                    try {
                        QueryBuilder<LicenseBean, Long> queryBuilder = localDatabaseActions.getLicenseDao().queryBuilder();
                        queryBuilder.where().gt("maintenancePeriod", 0).and().eq("activationRequired", true).and()
                            .eq("selectedActivationReturn", 2).and()
                            .eq("generationTimetoActivation", true).and().eq("deleted", false);
                        PreparedQuery<LicenseBean> preparedQuery = queryBuilder.prepare();
                        List<LicenseBean> licenses = localDatabaseActions.getLicenseDao().query(preparedQuery);
                        for (LicenseBean license : licenses) {
                            for (ActivationBean activation : license.getActivations()) {
                                Calendar calendar = Calendar.getInstance();
                                try {
                                    LicenseGenerator generator = LicenseGenerator.fromKeyPair(license.getProduct().getLicenseKeyPair());
                                    ActivationPayload parser = new ActivationPayload(activation.getActivationString(), generator.getPublicKey());
                                    calendar.setTime(new Date(parser.getActivationTime()));
                                    // Example: an activation at time T with a maintenance period
                                    // of 365 expires at the same clock time 365 calendar days
                                    // after T.
                                    calendar.add(Calendar.DAY_OF_YEAR, license.getMaintenancePeriod());
                                    long expireTime = calendar.getTimeInMillis();
                                    if (timeNow > expireTime && (timeNow - expireTime) < 1000 * 60 * 60) {
                                        if (notificationSettings.isExpireAfterLicenseMaintanenceExpiration()) {
                                            mailer.sendExpirationNotice(license, activation, true, false);
                                        }
                                        if (notificationSettings.isUserexpireAfterLicenseMaintanenceExpiration()) {
                                            mailer.sendConfiguredExpirationNotice(license, activation, true, false);
                                        }
                                    }
                                    if (expireBeforeMaintanenceExpireDays != null) {
                                        for (String item : expireBeforeMaintanenceExpireDays) {
                                            int dayValue = Integer.valueOf(item);
                                            if (timeNow < expireTime && (expireTime - timeNow) < ((long) dayValue * 24 * 60 * 60 * 1000) && (expireTime - timeNow) > ((long) dayValue * 24 * 60 * 60 * 1000 - 1000 * 60 * 60)) {
                                                if (notificationSettings.isExpireBeforeLicenseMaintanenceExpiration()) {
                                                    mailer.sendExpirationNotice(license, activation, true, true);
                                                }
                                                if (notificationSettings.isUserexpireBeforeLicenseMaintanenceExpiration()) {
                                                    mailer.sendConfiguredExpirationNotice(license, activation, true, true);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    logger.error(ex);
                                }
                            }
                        }
                    } catch (Exception e) {
                        logger.error("LicenseExpiryCheck107", e);
                    }
                }
            } catch (Exception e) {
                // Catches failures before the passes begin, such as the refresh, in which case all
                // passes are skipped for this run.
                logger.error("LicenseExpiryCheck103", e);
            }
        }
    }

    @Override
    public String toString() {
        return "LicenseExpiryCheckThread";
    }
}
