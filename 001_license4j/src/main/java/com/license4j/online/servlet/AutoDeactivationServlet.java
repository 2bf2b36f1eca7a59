package com.license4j.online.servlet;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.license4j.LicenseGenerator;
import com.license4j.crypto.Crypto;
import com.license4j.exception.LicenseException;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ALGASNotificationSettingsBean;
import com.license4j.licensemanager.beans.ActivationBean;
import com.license4j.licensemanager.beans.LicenseBean;
import com.license4j.licensemanager.beans.LogBean;
import com.license4j.online.util.AccessLogger;
import com.license4j.online.util.Mailer;
import com.license4j.online.util.Settings;
import com.license4j.online.util.Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.util.SubnetUtils;
import org.apache.log4j.Logger;

@WebServlet(name = "AutoDeactivationServlet", value = "/AutoDeactivationServlet")
public class AutoDeactivationServlet extends HttpServlet {

	private static final Logger logger = Logger.getLogger("serverlog");

	private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		Settings settings = null;
		try {

			if (getServletContext().getAttribute("settings") != null) {
				settings = (Settings) getServletContext().getAttribute("settings");
				if (!settings.isRunning()) {
					response.setStatus(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
			}
		} catch (Exception e) {
			logger.error("ADS101 start", e);
		}

		if (settings == null) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			logger.error("ADS102 start cannot get server settings.");
			return;
		} else {

			if (settings.getSettingsBean().isAccessFailCheckEnable() || settings.getSettingsBean().isAccessSuccessCheckEnable()) {
				if (!Utils.isAccessAllowed(request.getRemoteAddr(), settings.getLocalDatabaseActions(), logger)) {
					response.setStatus(HttpServletResponse.SC_FORBIDDEN);
					response.getWriter().write("403 Forbidden");
					return;
				}
			}
		}

		ALGASNotificationSettingsBean notificationSettingsBean = settings.getNotificationSettingsBean();

		System.setProperty("java.oss", "java.oss");

		response.setContentType("text/plain");
		response.setCharacterEncoding("utf-8");
		String ua = request.getHeader("user-agent");

		String requestAction = request.getParameter("action");

		String clientHostName = request.getParameter("chon");
		if (clientHostName != null) {
			clientHostName = clientHostName.replaceAll("[^\\u0000-\\uFFFF]", "");
		}

		String clientIP = request.getRemoteAddr();

		String clientOS = request.getParameter("os");
		if (clientOS != null) {
			clientOS = clientOS.replaceAll("[^\\u0000-\\uFFFF]", "");
		}

		String clientHardwareIDs = request.getParameter("chids");
		String hashOfPublicKey = request.getParameter("pa");
		String activationString = request.getParameter("ls");

		String proxy = request.getParameter("proxy");
		String proxyHost = request.getParameter("proxyh");
		String proxyOs = request.getParameter("proxyo");
		String proxyVersion = request.getParameter("proxyv");

		String output = "";

		LogBean logbean = new LogBean();
		logbean.setActionFrom(clientIP);
		logbean.setClientHostname(clientHostName);
		logbean.setClientOS(clientOS);

		boolean logSuccess = false;

		if (requestAction == null) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			response.getWriter().write("403 Forbidden");
			Utils.recordAccessAttempt(0, request, "", settings, logger);
			AccessLogger.logAccess(request, response, "NULL ACTION DENIED", 0L, 0L, 0L, 0L);
			return;
		}

		if (activationString != null && activationString.length() >= 5) {
			if (hashOfPublicKey != null && hashOfPublicKey.length() >= 5) {

				switch (requestAction) {
				case "deactivate":

					Mailer mailer = settings.getMailer();
					LocalDatabaseActions localDatabaseActions = settings.getLocalDatabaseActions();

					if (!settings.getSettingsBean().isAutoDeactivationRole()) {

						response.setStatus(HttpServletResponse.SC_FORBIDDEN);
						response.getWriter().write("403 Forbidden");
						Utils.recordAccessAttempt(0, request, "deactivation", settings, logger);
						AccessLogger.logAccess(request, response, "DEACTIVATION ROLE DISABLED", 0L, 0L, 0L, 0L);
						return;
					}

					if (!settings.isLicenseValid()) {
						// Exit if the server license is invalid
						response.setStatus(HttpServletResponse.SC_FORBIDDEN);
						try {
							logger.error("ADS103 " + Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
							System.err.println(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
							response.getWriter().write(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
						} catch (Exception e) {
							logger.error("ADS104", e);
						}
						Utils.recordAccessAttempt(0, request, "deactivation", settings, logger);
						AccessLogger.logAccess(request, response, "SERVER LICENSE ERROR", 0L, 0L, 0L, 0L);
						return;
					}

					try {
						ActivationBean activationBean = null;

						QueryBuilder<ActivationBean, String> activationQueryBuilder = localDatabaseActions.getActivationByKeyDao().queryBuilder();

						// Strip the trailing "-" suffix from longer activation strings
						if (activationString.length() > 65 && activationString.length() <= 70) {
							int separatorIndex = activationString.lastIndexOf("-");
							activationString = activationString.substring(0, separatorIndex);
						}

						if (settings.isSqlServer()) {
							activationQueryBuilder.where().like("activationString", activationString);
						} else {
							activationQueryBuilder.where().eq("activationString", activationString);
						}

						PreparedQuery<ActivationBean> activationPreparedQuery = activationQueryBuilder.prepare();

						List<ActivationBean> activationsList = localDatabaseActions.getActivationByKeyDao().query(activationPreparedQuery);

						boolean generatorIsSame = true;
						if (!activationsList.isEmpty()) {
							ActivationBean activationBeanTemp = activationsList.get(0);
							try {
								LicenseGenerator licenseGenerator = LicenseGenerator.fromKeyPair(activationBeanTemp.getLicense().getProduct().getLicenseKeyPair());
								int derivedGeneratorCode = Integer.valueOf(hashOfPublicKey);
								if (derivedGeneratorCode != licenseGenerator.getPublicKey().hashCode()) {
									generatorIsSame = false;
								}
							} catch (LicenseException e) {
								logger.error("ADS106", e);
							}
						}

						if (!activationsList.isEmpty() && generatorIsSame) {
							activationBean = activationsList.get(0);
							if (activationBean.getLicense().isDeleted()) {
								activationBean = null;
							}
						}

						if (activationBean == null) {

							output = "0"; // "Activation not found in the database."

							AccessLogger.logAccess(request, response, "ACTIVATION_NOT_FOUND_ON_SERVER", 0L, 0L, 0L, 0L);

							if (notificationSettingsBean.isFailedAutoLicenseDeactivation()) {
								mailer.sendRequestResultMail(request, null, null, null, null, 13, "ACTIVATION_NOT_FOUND_ON_SERVER");
							}

							if (notificationSettingsBean.isUserfailedAutoLicenseDeactivation()) {
								mailer.sendUserNotification(request, null, null, null, null, null, null, 13, "ACTIVATION_NOT_FOUND_ON_SERVER");
							}

							//0-Forbiden-Deactivation rejected
							//1-Allowed-Deactivation successful 
							logbean.setActionID(0);
							logbean.setDescription("Deactivation: (" + settings.getSettingsBean().toString() + ") Activation not found in database");
							try {
								localDatabaseActions.createRecord(13, logbean);
							} catch (SQLException e1) {
								logger.error("ADS107", e1);
							}
						} else {

							LicenseBean licBean = activationBean.getLicense();

							// Check if deactivation is disabled for the product
							if (licBean.getProduct().isLicenseDeactivationDisabled()) {
								// Feature Disabled error
								output = "5"; // "Deactivation rejected - Feature Disabled for this product"

								AccessLogger.logAccess(request, response, "DEACTIVATION_REJECTED_FEATURE_DISABLED", Long.valueOf(licBean.getProduct().getProductID()), Long.valueOf(licBean.getLicenseID()), Long.valueOf(activationBean.getActivationID()), 0L);

								if (notificationSettingsBean.isFailedAutoLicenseDeactivation()) {
									mailer.sendRequestResultMail(request, licBean.getProduct(), licBean, activationBean, null, 13, "DEACTIVATION_REJECTED_FEATURE_DISABLED");
								}

								if (notificationSettingsBean.isUserfailedAutoLicenseDeactivation()) {
									mailer.sendUserNotification(request, licBean.getProduct(), licBean, activationBean, null, null, null, 13, "DEACTIVATION_REJECTED_FEATURE_DISABLED");
								}

								//0-Forbiden-Deactivation rejected
								//1-Allowed-Deactivation successful 
								logbean.setActionID(0);
								logbean.setDescription("Deactivation: (" + settings.getSettingsBean().toString() + ") Deactivation disabled for product '" + licBean.getProduct().getProductName() + "' license '" + licBean.getLicenseID() + "'");
								try {
									localDatabaseActions.createRecord(13, logbean);
								} catch (SQLException e1) {
									logger.error("ADS113", e1);
								}
							} else {
								if (isIpAllowed(request, licBean.getActivationAllowedIPs(), licBean.isAllowIPs())) {

									if (licBean.isDisableAutoDeactivations()) {

										output = "5"; // "Deactivation disabled for this license"

										AccessLogger.logAccess(request, response, "DEACTIVATION_REJECTED_FEATURE_DISABLED", Long.valueOf(activationBean.getLicense().getProduct().getProductID()), Long.valueOf(activationBean.getLicense().getLicenseID()), Long.valueOf(activationBean.getActivationID()), 0L);

										if (notificationSettingsBean.isFailedAutoLicenseDeactivation()) {
											mailer.sendRequestResultMail(request, licBean.getProduct(), licBean, activationBean, null, 13, "DEACTIVATION_REJECTED_FEATURE_DISABLED");
										}

										if (notificationSettingsBean.isUserfailedAutoLicenseDeactivation()) {
											mailer.sendUserNotification(request, licBean.getProduct(), licBean, activationBean, null, null, null, 13, "DEACTIVATION_REJECTED_FEATURE_DISABLED");
										}

										//0-Forbiden-Deactivation rejected
										//1-Allowed-Deactivation successful 
										logbean.setActionID(0);
										logbean.setDescription("Deactivation: (" + settings.getSettingsBean().toString() + ") Deactivation disabled for product '" + licBean.getProduct().getProductName() + "' license '" + licBean.getLicenseID() + "'");
									} else {
										// check if multiple deactivation limit reached
										boolean multipleActivationLimitReached = false;
										if (licBean.getAllowedDeactivationCount() > 0) {
											int activationsDeactivated = 0;
											CloseableIterator<ActivationBean> iterator = (CloseableIterator<ActivationBean>) licBean.getActivations().iterator();
											try {
												ActivationBean actBeanTemp;
												while (iterator.hasNext()) {
													actBeanTemp = iterator.next();
													if (actBeanTemp.isDeactivated()) {
														activationsDeactivated++;
													}
												}
											} catch (Exception e) {
												iterator.close();
											}

											iterator.close();

											if (activationsDeactivated >= licBean.getAllowedDeactivationCount()) {
												multipleActivationLimitReached = true;
											}
										}

										if (!multipleActivationLimitReached) {

											if (licBean.isDkdr()) {
												try {
													localDatabaseActions.deleteRecord(5, activationBean);
												} catch (SQLException e) {
													logger.error("ADS114", e);
												}
											} else {
												activationBean.setDeactivated(true);
												activationBean.setDeactivationDateTime(System.currentTimeMillis());
												try {
													localDatabaseActions.updateRecord(5, activationBean);
												} catch (SQLException e) {
													logger.error("ADS108", e);
												}
											}

											AccessLogger.logAccess(request, response, "DEACTIVATION_COMPLETED", Long.valueOf(activationBean.getLicense().getProduct().getProductID()), Long.valueOf(activationBean.getLicense().getLicenseID()), Long.valueOf(activationBean.getActivationID()), 0L);

											if (notificationSettingsBean.isSuccessfulAutoLicenseDeactivation()) {
												mailer.sendRequestResultMail(request, licBean.getProduct(), licBean, activationBean, null, 12, "DEACTIVATION_COMPLETED");
											}

											if (notificationSettingsBean.isUsersuccessfulAutoLicenseDeactivation()) {
												mailer.sendUserNotification(request, licBean.getProduct(), licBean, activationBean, null, null, null, 12, "DEACTIVATION_COMPLETED");
											}

											output = "7"; // "Deactivation successfull"

											//0-Forbiden-Deactivation rejected
											//1-Allowed-Deactivation successful 
											logSuccess = true;
											logbean.setActionID(1);
											logbean.setDescription("Deactivation: (" + settings.getSettingsBean().toString() + ") Deactivation successful for product '" + licBean.getProduct().getProductName() + "' license '" + licBean.getLicenseID() + "'");

										} else {
											// Multiple deactivation limit reached
											output = "8"; // Multiple deactivation limit reached

											AccessLogger.logAccess(request, response, "MULTIPLE_DEACTIVATION_LIMIT_REACHED", Long.valueOf(activationBean.getLicense().getProduct().getProductID()), Long.valueOf(activationBean.getLicense().getLicenseID()), Long.valueOf(activationBean.getActivationID()), 0L);

											if (notificationSettingsBean.isFailedAutoLicenseDeactivation()) {
												mailer.sendRequestResultMail(request, licBean.getProduct(), licBean, activationBean, null, 13, "MULTIPLE_DEACTIVATION_LIMIT_REACHED");
											}

											if (notificationSettingsBean.isUserfailedAutoLicenseDeactivation()) {
												mailer.sendUserNotification(request, licBean.getProduct(), licBean, activationBean, null, null, null, 13, "MULTIPLE_DEACTIVATION_LIMIT_REACHED");
											}

											//0-Forbiden-Deactivation rejected
											//1-Allowed-Deactivation successful 
											logbean.setActionID(0);
											logbean.setDescription("Deactivation: (" + settings.getSettingsBean().toString() + ") Deactivation rejected for product '" + licBean.getProduct().getProductName() + "' license '" + licBean.getLicenseID() + "' from IP " + clientIP);

										}
									}
									try {
										localDatabaseActions.createRecord(13, logbean);
									} catch (SQLException e1) {
										logger.error("ADS109", e1);
									}
								} else {
									// IP not whitelisted

									output = "4"; // "Deactivation rejected - IP-Limited"

									AccessLogger.logAccess(request, response, "DEACTIVATION_REJECTED_IP_BLOCK_RESTRICTION", Long.valueOf(activationBean.getLicense().getProduct().getProductID()), Long.valueOf(activationBean.getLicense().getLicenseID()), Long.valueOf(activationBean.getActivationID()), 0L);

									if (notificationSettingsBean.isFailedAutoLicenseDeactivation()) {
										mailer.sendRequestResultMail(request, licBean.getProduct(), licBean, activationBean, null, 13, "DEACTIVATION_REJECTED_IP_BLOCK_RESTRICTION");
									}

									if (notificationSettingsBean.isUserfailedAutoLicenseDeactivation()) {
										mailer.sendUserNotification(request, licBean.getProduct(), licBean, activationBean, null, null, null, 13, "DEACTIVATION_REJECTED_IP_BLOCK_RESTRICTION");
									}

									//0-Forbiden-Deactivation rejected
									//1-Allowed-Deactivation successful 
									logbean.setActionID(0);
									logbean.setDescription("Deactivation: (" + settings.getSettingsBean().toString() + ") Deactivation rejected for product '" + licBean.getProduct().getProductName() + "' license '" + licBean.getLicenseID() + "' from IP " + clientIP);
									try {
										localDatabaseActions.createRecord(13, logbean);
									} catch (SQLException e1) {
										logger.error("ADS110", e1);
									}
								}
							}
						}
					} catch (SQLException e) {
						logger.error("ADS111", e);
					}

					if (logSuccess) {
						if (settings.getSettingsBean().isAccessSuccessCheckEnable()) {
							Utils.recordAccessAttempt(1, request, "deactivation", settings, logger);
						}
					} else {
						if (settings.getSettingsBean().isAccessFailCheckEnable()) {
							Utils.recordAccessAttempt(0, request, "deactivation", settings, logger);
						}
					}

					break;
				default:
					Utils.recordAccessAttempt(0, request, "", settings, logger);

					response.setStatus(HttpServletResponse.SC_FORBIDDEN);
					output = "403 Forbidden";
					AccessLogger.logAccess(request, response, "ACTION DENIED: " + requestAction, 0L, 0L, 0L, 0L);
					break;
				}

				// send output back to client
				try (PrintWriter writer = response.getWriter()) {
					writer.println(output);
				} catch (Exception e) {
					logger.error("ADS112", e);
				}

			} else {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				response.getWriter().write("403 Forbidden");
			}
		} else {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			response.getWriter().write("403 Forbidden");
		}
	}

	private static boolean isIpAllowed(HttpServletRequest request, String activationWhiteListIPs, boolean whiteListEnabled) {
		boolean result;
		if (request.getRemoteAddr().startsWith("127.") || request.getRemoteAddr().startsWith("0:0:")) { // bypass localhost ip address
			result = true;
		} else if (activationWhiteListIPs == null || activationWhiteListIPs.isEmpty()) { // no ip list set for the license
			result = true;
		} else {
			result = true;
			String[] whiteListParts = StringUtils.split(activationWhiteListIPs, ";");

			if (whiteListParts.length > 0) {
				for (String ipOrRange : whiteListParts) {
					SubnetUtils utils = new SubnetUtils(ipOrRange);
					utils.setInclusiveHostCount(true);

					if (!request.getRemoteAddr().contains(":") && utils.getInfo().isInRange(request.getRemoteAddr())) { // client IP is in one of the license's listed ranges
						if (whiteListEnabled) {
							result = true;
							break;
						} else {
							result = false;
							break;
						}
					} else {
						if (whiteListEnabled) {
							result = false;
						} else {
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);
	}

	@Override
	public String getServletInfo() {
		return "AutoDeactivationServlet";
	}
}
