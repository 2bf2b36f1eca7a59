/*
 * Maintains the tables that record failed and successful requests per IP, and the block list built
 * from them. Each run first drops access records older than their configured window. It then lifts
 * blocks whose hold time has passed and whose IP's record count is below the blocking threshold,
 * logging and optionally mailing each release. When both checks are disabled, it instead empties
 * all three tables once and remembers that in cleanupDone across runs of the same instance.
 */
package com.license4j.online.util;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ALGASBlockListBean;
import com.license4j.licensemanager.beans.ALGASSettingsBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AccessListCheckThread implements Runnable {

    private final ALGASSettingsBean settingsBean;
    private final LocalDatabaseActions localDatabaseActions;
    private final Mailer mailer;
    private static final Logger logger = Logger.getLogger("serverlog");
    /**
     * Per-instance flag so the full wipe happens once each time the checks are turned off. It is
     * cleared on every run with a check enabled, so switching the checks off again triggers a new
     * wipe.
     */
    private boolean cleanupDone = false;

    public AccessListCheckThread(Settings settings) {
        this.settingsBean = settings.getSettingsBean();
        this.localDatabaseActions = settings.getLocalDatabaseActions();
        this.mailer = settings.getMailer();
    }

    @Override
    public void run() {
        // One try covers the whole run. An exception at any step is logged, and the remaining
        // steps are skipped until the next run.
        try {
            long timeNow = System.currentTimeMillis();
            Dao accessFailDao = localDatabaseActions.getAlgasAccessFailListDao();
            Dao accessSuccessDao = localDatabaseActions.getAlgasAccessSuccessListDao();
            Dao blockListDao = localDatabaseActions.getAlgasBlockListDao();
            if (settingsBean.isAccessFailCheckEnable()) {
                DeleteBuilder deleteBuilder = accessFailDao.deleteBuilder();
                // Intervals are in minutes. For an interval of 10, rows whose accessTime is
                // earlier than timeNow - 600,000 ms are deleted, so only that window is left for
                // counting below.
                deleteBuilder.where().lt("accessTime", timeNow - (60000L * settingsBean.getAccessFailTimeInterval()));
                deleteBuilder.delete();
            }
            if (settingsBean.isAccessSuccessCheckEnable()) {
                DeleteBuilder deleteBuilder = accessSuccessDao.deleteBuilder();
                deleteBuilder.where().lt("accessTime", timeNow - (60000L * settingsBean.getAccessSuccessTimeInterval()));
                deleteBuilder.delete();
            }
            if (settingsBean.isAccessFailCheckEnable() || settingsBean.isAccessSuccessCheckEnable()) {
                cleanupDone = false;
                ArrayList<ALGASBlockListBean> blocksToRemove = new ArrayList<>();
                // Entries to lift are collected during the scan and deleted after it, not inside
                // the loop.
                for (ALGASBlockListBean blockListBean : (List<ALGASBlockListBean>) blockListDao.queryForAll()) {
                    // Action 0 marks a block caused by failed requests and is judged against the
                    // fail table. Any other action is judged against the success table.
                    if (blockListBean.getAction() == 0) {
                        // An interval of zero or less keeps the entry blocked forever on this
                        // path. Example: an entry blocked at T with an interval of 30 becomes
                        // eligible once timeNow exceeds T + 1,800,000 ms.
                        if (settingsBean.getBlockFailTimeInterval() > 0 && timeNow > blockListBean.getBlockTime() + (60000L * settingsBean.getBlockFailTimeInterval())) {
                            QueryBuilder queryBuilder = accessFailDao.queryBuilder();
                            queryBuilder.where().eq("accessIP", blockListBean.getAccessIP());
                            queryBuilder.setCountOf(true);
                            // When the fail check is enabled, the pruning above limits this count
                            // to the current window. An IP still at or above the threshold stays
                            // blocked.
                            if (accessFailDao.countOf(queryBuilder.prepare()) < settingsBean.getAccessFailTimeCount()) {
                                AccessLogger.logBlockListEvent(blockListBean.getAccessIP(), "", "REMOVED FROM BLOCK LIST, PREVIOUSLY ADDED DUE TO MANY FAILED REQUESTS");
                                if (settingsBean.isNotifyAccessFailUnBlock()) {
                                    mailer.sendUnblockNotice(0, blockListBean.getAccessIP());
                                }
                                blocksToRemove.add(blockListBean);
                            }
                        }
                    } else {
                        if (settingsBean.getBlockSuccessTimeInterval() > 0 && timeNow > blockListBean.getBlockTime() + (60000L * settingsBean.getBlockSuccessTimeInterval())) {
                            QueryBuilder queryBuilder = accessSuccessDao.queryBuilder();
                            queryBuilder.where().eq("accessIP", blockListBean.getAccessIP());
                            queryBuilder.setCountOf(true);
                            // Same test against the success table and its threshold.
                            if (accessSuccessDao.countOf(queryBuilder.prepare()) < settingsBean.getAccessSucessTimeCount()) {
                                AccessLogger.logBlockListEvent(blockListBean.getAccessIP(), "", "REMOVED FROM BLOCK LIST, PREVIOUSLY ADDED DUE TO MANY SUCCESSFUL REQUESTS");
                                if (settingsBean.isNotifyAccessSuccessUnBlock()) {
                                    mailer.sendUnblockNotice(1, blockListBean.getAccessIP());
                                }
                                blocksToRemove.add(blockListBean);
                            }
                        }
                    }
                }
                if (blocksToRemove.size() > 0) {
                    for (ALGASBlockListBean blockListBean : blocksToRemove) {
                        blockListDao.delete(blockListBean);
                    }
                }
            } else {
                // Access checks are off: clear the stored access data once.
                if (!cleanupDone) {
                    // Deletes every row of each table. Blocked IPs are released here without
                    // block-list log entries or notices.
                    localDatabaseActions.getAlgasAccessFailListDao().deleteBuilder().delete();
                    localDatabaseActions.getAlgasAccessSuccessListDao().deleteBuilder().delete();
                    localDatabaseActions.getAlgasBlockListDao().deleteBuilder().delete();
                    cleanupDone = true;
                }
            }

        } catch (Exception e) {
            logger.error("AccessListCheck101", e);
        }
    }

    @Override
    public String toString() {
        return "AccessListCheckThread";
    }

}
