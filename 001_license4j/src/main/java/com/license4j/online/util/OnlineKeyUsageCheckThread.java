/*
 * Sweeps non-deleted online key usage records and releases those whose license has been idle too
 * long. For licenses of type 6, an idle record has its recheck counter raised on each pass until
 * it reaches the license's maximum, and is then deleted or soft-deleted; a record that reconnected
 * in time has its counter reset. Records with no license or another type are deleted outright. One
 * timestamp taken at the start is used for every record in a pass.
 */
package com.license4j.online.util;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.LicenseBean;
import com.license4j.licensemanager.beans.OnlineKeyUsageBean;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class OnlineKeyUsageCheckThread implements Runnable {
    private static final Logger serverLog = Logger.getLogger("serverlog");
    private static final Logger accessLog = Logger.getLogger("accesslog");
    private final LocalDatabaseActions dbActions;

    public OnlineKeyUsageCheckThread(Settings settings) {
        dbActions = settings.getLocalDatabaseActions();
    }

    @Override
    public void run() {
        try {
            long currentTime = System.currentTimeMillis();
            QueryBuilder<OnlineKeyUsageBean, ?> qb = dbActions.getOnlineKeyUsageDao().queryBuilder();
            // Only rows with deleted false are loaded, so soft-deleted rows drop out of later
            // sweeps.
            qb.where().eq("deleted",false);
            PreparedQuery<OnlineKeyUsageBean> pq = qb.prepare();
            List<OnlineKeyUsageBean> records = dbActions.getOnlineKeyUsageDao().query(pq);
            Iterator<OnlineKeyUsageBean> iterator = records.iterator();
            // An exception on one record ends the loop, leaving the rest for the next run; it is
            // logged under a different code from query failures.
            try {
                while (iterator.hasNext()) {
                    OnlineKeyUsageBean usage = iterator.next();
                    long lastConnectTime = usage.getLastConnectTime();
                    int reCheckCount = usage.getThreadReCheckCount();
                    // Only type 6 licenses keep their usage records; a missing license or any
                    // other type goes to the delete branch below.
                    if (usage.getLicense() != null && usage.getLicense().getSelectedLicenseType() == 6) {
                        LicenseBean license = usage.getLicense();
                        int maxInactivePeriod = license.getMaxInactivePeriod();
                        int maxReCheck = license.getServerMaximumReCheck();
                        long diff = currentTime - lastConnectTime;
                        // The max inactive period is in minutes; multiplying by 60L promotes to
                        // long, so 30 gives 1,800,000 ms without int overflow.
                        if (diff > maxInactivePeriod * 60l * 1000l) {
                            // With maxReCheck 2 an idle record goes to 1, then 2, and is released
                            // on the third idle pass; with 0 it is released on the first.
                            if (reCheckCount >= maxReCheck) {
                                if (license.isDkookur()) {
                                    dbActions.deleteRecord(7, usage);
                                } else {
                                    // Soft delete keeps the row but blanks its key and stamps the
                                    // release time; the other branch removes the row completely.
                                    usage.setLastConnectTime(currentTime);
                                    usage.setDeleted(true);
                                    usage.setKey("");
                                    dbActions.updateRecord(7, usage);
                                }
                                accessLog.info("\"INACTIVE ONLINE LICENSE KEY RELEASED\" (ProductID:" + license.getProduct().getProductID() + " LicenseID:" + license.getLicenseID() + ")");
                            } else {
                                usage.setThreadReCheckCount(reCheckCount + 1);
                                dbActions.updateRecord(7, usage);
                            }
                        } else {
                            // Reconnecting within the period clears the counter, writing only when
                            // it was non-zero to avoid an update on every pass.
                            if (reCheckCount > 0) {
                                usage.setThreadReCheckCount(0);
                                dbActions.updateRecord(7, usage);
                            }
                        }
                    } else {
                        dbActions.deleteRecord(7, usage);
                    }
                }
            } catch (Exception ex) {
                serverLog.error("OnlineKeyUsageCheck102", ex);
            }
        } catch (Exception ex) {
            serverLog.error("OnlineKeyUsageCheck101", ex);
        }
    }

    @Override
    public String toString() {
        return "OnlineKeyUsageCheckThread";
    }
}
