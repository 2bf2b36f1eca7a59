/*
 * Gives per-IP access control backed by database lists. isAccessAllowed rejects any address that
 * has a block-list row. recordAccessAttempt stores each failed or successful request, counts the
 * stored rows for that address and adds a block-list row once the configured count is reached.
 * When that happens it logs the event and can send a notice mail. The counting queries have no
 * time filter, so every stored row for the address counts.
 */
package com.license4j.online.util;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ALGASAccessFailListBean;
import com.license4j.licensemanager.beans.ALGASAccessSuccessListBean;
import com.license4j.licensemanager.beans.ALGASBlockListBean;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class Utils {

	/**
	 * Starts out allowed, so a database error leaves the result true.
	 */
	public static boolean isAccessAllowed(String accessIP, LocalDatabaseActions localDatabaseActions, Logger logger) {
		boolean accessAllowed = true;
		try {
			Dao algasBlockListDao = localDatabaseActions.getAlgasBlockListByKeyDao();
			QueryBuilder algasBlockListBuilder = algasBlockListDao.queryBuilder();
			algasBlockListBuilder.where().eq("accessIP", accessIP);

			PreparedQuery<ALGASBlockListBean> algasBlockListBuilderPrepare = (PreparedQuery<ALGASBlockListBean>) algasBlockListBuilder.prepare();
			List<ALGASBlockListBean> algasBlockListResults = algasBlockListDao.query(algasBlockListBuilderPrepare);
			// Any matching row, whatever its type or time, rejects the address.
			if (algasBlockListResults.size() > 0) {
				accessAllowed = false;
				AccessLogger.logBlockListEvent(accessIP, "", "REJECTED, FOUND IN BLOCK LIST");
			}
		} catch (Exception e) {
			logger.error("Utils101", e);
		}
		return accessAllowed;
	}

	/**
	 * Type 0 means a failed access and any other value a successful one; each kind can be switched
	 * off on its own.
	 */
	public static void recordAccessAttempt(int type, HttpServletRequest request, String requestType, Settings settings, Logger logger) {
		// type 0 is a failed access, any other value a successful one
		if (type == 0 && !settings.getSettingsBean().isAccessFailCheckEnable()) {
			return;
		} else if (type != 0 && !settings.getSettingsBean().isAccessSuccessCheckEnable()) {
			return;
		}

		String chon = request.getParameter("chon");
		String accessIP = request.getRemoteAddr();
		String os = request.getParameter("os");

		LocalDatabaseActions localDatabaseActions = settings.getLocalDatabaseActions();
		Mailer mailer = settings.getMailer();

		long timeNow = System.currentTimeMillis();
		try {
			Dao algasAccessFailDao = localDatabaseActions.getAlgasAccessFailListByKeyDao();
			Dao algasAccessSuccessDao = localDatabaseActions.getAlgasAccessSuccessListByKeyDao();
			Dao algasBlockListDao = localDatabaseActions.getAlgasBlockListByKeyDao();

			// The row is inserted before counting, so the count includes this attempt. With a
			// threshold of 5 and four earlier failures, this call counts 5 and blocks.
			if (type == 0) {
				algasAccessFailDao.create(new ALGASAccessFailListBean(accessIP, timeNow));
			} else {
				algasAccessSuccessDao.create(new ALGASAccessSuccessListBean(accessIP, timeNow));
			}

			boolean addToBlockList = false;
			if (type == 0) {
				QueryBuilder algasAccessFailBuilder = algasAccessFailDao.queryBuilder();
				// LIKE with the plain address as the pattern. The success branch below uses the
				// same kind of match.
				algasAccessFailBuilder.where().like("accessIP", accessIP);
				PreparedQuery<ALGASAccessFailListBean> algasAccessFailBuilderPrepare = (PreparedQuery<ALGASAccessFailListBean>) algasAccessFailBuilder.prepare();
				List<ALGASAccessFailListBean> algasAccessFailResults = algasAccessFailDao.query(algasAccessFailBuilderPrepare);
				if (algasAccessFailResults.size() >= settings.getSettingsBean().getAccessFailTimeCount()) {
					addToBlockList = true;
				}

			} else {
				QueryBuilder algasAccessQueryBuilder = algasAccessSuccessDao.queryBuilder();
				algasAccessQueryBuilder.where().like("accessIP", accessIP);
				PreparedQuery<ALGASAccessSuccessListBean> algasAccessSuccessListBeanPrepare = (PreparedQuery<ALGASAccessSuccessListBean>) algasAccessQueryBuilder.prepare();
				List<ALGASAccessSuccessListBean> algasAccessSuccessListResults = algasAccessSuccessDao.query(algasAccessSuccessListBeanPrepare);
				// The success threshold comes from its own setting, separate from the fail count.
				if (algasAccessSuccessListResults.size() >= settings.getSettingsBean().getAccessSucessTimeCount()) {
					addToBlockList = true;
				}
			}

			if (addToBlockList) {
				// The block row stores the type, so failure blocks and success blocks can be told
				// apart.
				ALGASBlockListBean algasBlockListBean = new ALGASBlockListBean(accessIP, timeNow, type);
				algasBlockListDao.create(algasBlockListBean);

				if (type == 0) {
					AccessLogger.logBlockListEvent(accessIP, requestType, "ADDED TO BLOCK LIST DUE TO MANY FAILED REQUESTS");
					// Mail is sent only when notification is enabled for that kind of block; the
					// log entry is written either way.
					if (settings.getSettingsBean().isNotifyAccessFailBlock()) {
						mailer.sendBlockNotice(type, request, requestType);
					}
				} else {
					AccessLogger.logBlockListEvent(accessIP, requestType, "ADDED TO BLOCK LIST DUE TO MANY SUCCESSFUL REQUESTS");
					if (settings.getSettingsBean().isNotifyAccessSuccessBlock()) {
						mailer.sendBlockNotice(type, request, requestType);
					}
				}
			}
		} catch (Exception e) {
			// A failure after the insert leaves the new access row stored; the exception is only
			// logged.
			logger.error("Utils102", e);
		}
	}
}
