package com.license4j.online.servlet;

import com.license4j.a.StringDecryptor;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.license4j.LicenseGenerator;
import com.license4j.ActivationPayload;
import com.license4j.crypto.Crypto;
import com.license4j.exception.LicenseException;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ALGASNotificationSettingsBean;
import com.license4j.licensemanager.beans.ActivationBean;
import com.license4j.licensemanager.beans.ConfigChange;
import com.license4j.licensemanager.beans.ConfigEntry;
import com.license4j.licensemanager.beans.LicenseBean;
import com.license4j.licensemanager.beans.ModificationKeyBean;
import com.license4j.licensemanager.beans.ModificationKeyUsageBean;
import com.license4j.online.util.AccessLogger;
import com.license4j.online.util.Mailer;
import com.license4j.online.util.Settings;
import com.license4j.online.util.Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.util.SubnetUtils;
import org.apache.log4j.Logger;

@WebServlet(name = "ManualModificationServlet", value = { "/ManualModificationServlet" })
public class ManualModificationServlet extends HttpServlet {

	private static final Logger logger = Logger.getLogger("serverlog");

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		process(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		process(request, response);
	}

	private void process(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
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
			logger.error("MMS101 start " + e.getLocalizedMessage());
		}
		
		if (settings == null) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			logger.error("MMS102 start cannot get server settings.");
			return;
		}

		final String origin = request.getHeader("Origin");
		if (settings.manualModificationCors != null && !settings.manualModificationCors.isEmpty()) {
			if (settings.manualModificationCors.compareToIgnoreCase("*") == 0) {
				response.setHeader("Access-Control-Allow-Origin", "*");
			} else if (origin == null) {
				response.setHeader("Access-Control-Allow-Origin", "*");
			} else if (List.of(settings.manualModificationCors.split("[;,\\s]+")).contains(origin)) {
				response.setHeader("Access-Control-Allow-Origin", origin);
			}
		}

		response.setHeader("Cache-Control",
				"no-cache; private; no-store; must-revalidate; max-stale=0; post-check=0; pre-check=0; max-age=0");
		response.setHeader("Pragma", "no-cache");

		if (settings.getSettingsBean().isAccessFailCheckEnable()
				|| settings.getSettingsBean().isAccessSuccessCheckEnable()) {

			if (!Utils.isAccessAllowed(request.getRemoteAddr(), settings.getLocalDatabaseActions(),
					logger)) {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				response.getWriter().write("403 Forbidden");
				return;
			}

		}

		final ALGASNotificationSettingsBean notificationSettingsBean = settings.getNotificationSettingsBean();
		int isSuccess = 0;

		System.setProperty("java.oss", "java.oss");
		String responseMessage = "";
		response.setContentType("text/plain");
		response.setCharacterEncoding("utf-8");
		boolean isFileContent = false;

		final String action = request.getParameter("action");
		final String licenseInfo = request.getParameter("linfo");
		final String contentType = request.getParameter("ct");
		final String fileName = request.getParameter("fn");

		if (licenseInfo != null) {
			final String decryptionPhrase = "DECRYPTION_PHRASE_PLACEHOLDER";

			String modKeyInfo = licenseInfo;
			try {
				modKeyInfo = StringDecryptor.decrypt(modKeyInfo, decryptionPhrase);
			} catch (Exception e) {
				logger.error("MMS103", e);
			}
			final String fromIP = request.getRemoteAddr();
			final String[] data = StringUtils.split(modKeyInfo, '@');
			if (data.length != 5) {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				response.getWriter().write("403 Forbidden");
				Utils.recordAccessAttempt(0, request, "manual modification", settings, logger);
				return;
			}
			String hostname = data[0];
			if (hostname != null) {
				hostname = hostname.replaceAll("[^\\u0000-\\uFFFF]", "");
			}
			String os = data[1];
			if (os != null) {
				os = os.replaceAll("[^\\u0000-\\uFFFF]", "");
			}

			final String activationID = data[3];
			final String publicKeyHash = data[2];
			final String modificationKey = data[4];

			// process action
			switch (action) {
			case "modify": {

				final Mailer mailer = settings.getMailer();
				final LocalDatabaseActions localDatabaseActions = settings.getLocalDatabaseActions();

				if (!settings.getSettingsBean().isManualModificationRole()) {

					response.setStatus(HttpServletResponse.SC_FORBIDDEN);
					response.getWriter().write("403 Forbidden");
					Utils.recordAccessAttempt(0, request, "modification", settings, logger);
					AccessLogger.logAccess(request, response, "MANUAL MODIFICATION ROLE DISABLED", 0L, 0L, 0L, 0L);
					return;
				}

				
				if (!settings.isLicenseValid()) {
					response.setStatus(HttpServletResponse.SC_FORBIDDEN);

					try {
						logger.error("MMS104 " + Crypto.decrypt(
								"b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c",
								"SHA256withRSA"));

						System.err.println(Crypto.decrypt(
								"b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c",
								"SHA256withRSA"));
						response.getWriter().write(Crypto.decrypt(
								"b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c",
								"SHA256withRSA"));
					} catch (Exception e1) {
						logger.error("MMS105" , e1);
					}
					
					Utils.recordAccessAttempt(0, request, "modification", settings, logger);
					AccessLogger.logAccess(request, response, "SERVER LICENSE ERROR", 0L, 0L, 0L, 0L);
					return;
				}

				modify: try {
					ModificationKeyBean foundedModificationKey = null;

					// keys are stored in upper case
					final String modificationKeyFixed = modificationKey.toUpperCase(Locale.US);

					QueryBuilder<ModificationKeyBean, ?> queryBuilder = localDatabaseActions
							.getModificationKeyByKeyDao().queryBuilder();

					if (settings.isSqlServer()) {
						queryBuilder.where().like("licenseString", modificationKeyFixed);
					} else {
						queryBuilder.where().eq("licenseString", modificationKeyFixed);
					}

					final PreparedQuery<ModificationKeyBean> preparedQuery = queryBuilder.prepare();
					final List<ModificationKeyBean> foundedModificationKeys = localDatabaseActions
							.getModificationKeyByKeyDao().query(preparedQuery);
					boolean foundCorrectKeyMatchInProductLicense = true;

					if (!foundedModificationKeys.isEmpty()) {
						if (publicKeyHash != null) {
							final ModificationKeyBean modificationKeyBean = foundedModificationKeys.get(0);
							final LicenseGenerator generator;
							try {
								generator = LicenseGenerator.fromKeyPair(modificationKeyBean.getProduct().getLicenseKeyPair());
								if (Integer.valueOf(publicKeyHash) != generator.getPublicKey().hashCode()) {
									foundCorrectKeyMatchInProductLicense = false;
								}
							} catch (LicenseException e) {
								logger.error("MMS106", e);
							}

						}
					}

					if (!foundedModificationKeys.isEmpty() && foundCorrectKeyMatchInProductLicense) {
						foundedModificationKey = foundedModificationKeys.get(0);
					}
					// if key is not found cancel whole process
					if (foundedModificationKey == null) {
						response.setStatus(HttpServletResponse.SC_FORBIDDEN);
						responseMessage = "Rejected, modification key not found.";
						AccessLogger.logAccess(request, response, "MODIFICATION_KEY_NOT_FOUND_ON_SERVER", 0L, 0L, 0L, 0L);
						if (notificationSettingsBean.isFailedManualLicenseModification()) {
							mailer.sendRequestResultMail(request, null, null, null, null,
									19,
									"MODIFICATION_KEY_NOT_FOUND_ON_SERVER");
						}
						if (notificationSettingsBean.isUserfailedManualLicenseModification()) {
							mailer.sendUserNotification(request, null, null, null, null, null, null,
									19,
									"MODIFICATION_KEY_NOT_FOUND_ON_SERVER");
						}
						break modify;
					}

					if (foundedModificationKey.getProduct().isLicenseModificationDisabled()) {

						responseMessage = "Rejected, product feature is disabled.";
						AccessLogger.logAccess(request, response, "MODIFICATION_REJECTED_FEATURE_DISABLED",
								foundedModificationKey.getProduct().getProductID(), 0L, 0L,
								foundedModificationKey.getModificationID());

						if (notificationSettingsBean.isFailedManualLicenseModification()) {
							mailer.sendRequestResultMail(request, foundedModificationKey.getProduct(), null, null,
									foundedModificationKey, 19,
									"MODIFICATION_REJECTED_FEATURE_DISABLED");
						}

						if (notificationSettingsBean.isUserfailedManualLicenseModification()) {
							mailer.sendUserNotification(request, foundedModificationKey.getProduct(), null, null,
									foundedModificationKey, null, null, 19,
									"MODIFICATION_REJECTED_FEATURE_DISABLED");
						}

						break modify;
					}

					// check if allowed IP
					if (!isRemoteAddressAllowed(request, foundedModificationKey.getAllowedIPs(),
							foundedModificationKey.isAllowIPs())) {
						response.setStatus(HttpServletResponse.SC_FORBIDDEN);
						responseMessage = "Modification rejected, IP block restriction";
						AccessLogger.logAccess(request, response, "MODIFICATION_REJECTED_IP_BLOCK_RESTRICTION",
								foundedModificationKey.getProduct().getProductID(), 0L, 0L,
								foundedModificationKey.getModificationID());
						if (notificationSettingsBean.isFailedManualLicenseModification()) {
							mailer.sendRequestResultMail(request, foundedModificationKey.getProduct(), null, null,
									foundedModificationKey, 19,
									"MODIFICATION_REJECTED_IP_BLOCK_RESTRICTION");
						}
						if (notificationSettingsBean.isUserfailedManualLicenseModification()) {
							mailer.sendUserNotification(request, foundedModificationKey.getProduct(), null, null,
									foundedModificationKey, null, null, 19,
									"MODIFICATION_REJECTED_IP_BLOCK_RESTRICTION");
						}
						break modify;
					}

					// key found
					if (foundedModificationKey.isDisableUse()) {
						response.setStatus(HttpServletResponse.SC_FORBIDDEN);
						responseMessage = "Modification rejected, feature disabled.";
						AccessLogger.logAccess(request, response, "MODIFICATION_REJECTED_FEATURE_DISABLED",
								foundedModificationKey.getProduct().getProductID(), 0L, 0L,
								foundedModificationKey.getModificationID());
						if (notificationSettingsBean.isFailedManualLicenseModification()) {
							mailer.sendRequestResultMail(request, foundedModificationKey.getProduct(), null, null,
									foundedModificationKey, 19,
									"MODIFICATION_REJECTED_FEATURE_DISABLED");
						}
						if (notificationSettingsBean.isUserfailedManualLicenseModification()) {
							mailer.sendUserNotification(request, foundedModificationKey.getProduct(), null, null,
									foundedModificationKey, null, null, 19,
									"MODIFICATION_REJECTED_FEATURE_DISABLED");
						}
						break modify;
					}

					if (activationID == null || activationID.isEmpty()) {
						break modify;
					}

					final ActivationBean activationBean = localDatabaseActions.getActivationDao()
							.queryForId(Long.parseLong(activationID));

					// ignore deactivated activations and deleted licenses
					ActivationBean activationBeanTMP = activationBean;
					if (activationBeanTMP != null && activationBeanTMP.isDeactivated()) {
						activationBeanTMP = null;
					}
					if (activationBeanTMP != null && activationBeanTMP.getLicense().isDeleted()) {
						activationBeanTMP = null;
					}

					if (activationBeanTMP == null) {
						response.setStatus(HttpServletResponse.SC_FORBIDDEN);
						responseMessage = "Activation not found on server.";
						AccessLogger.logAccess(request, response, "ACTIVATION_NOT_FOUND_ON_SERVER",
								foundedModificationKey.getProduct().getProductID(), 0L, 0L,
								foundedModificationKey.getModificationID());
						if (notificationSettingsBean.isFailedManualLicenseModification()) {
							mailer.sendRequestResultMail(request, foundedModificationKey.getProduct(), null, null,
									foundedModificationKey, 19,
									"ACTIVATION_NOT_FOUND_ON_SERVER");
						}
						if (notificationSettingsBean.isUserfailedManualLicenseModification()) {
							mailer.sendUserNotification(request, foundedModificationKey.getProduct(), null, null,
									foundedModificationKey, null, null, 19,
									"ACTIVATION_NOT_FOUND_ON_SERVER");
						}
						break modify;
					}

					final LicenseBean licenseBean = activationBeanTMP.getLicense();
					final int usageCount = licenseBean.getModificationKeyUsages().size();

					boolean isFound = false;
					boolean isAlreadyUsedForCurrentActivationUpdate = false;
					boolean isCompletedPreviously = false;

					// check allowed from
					isFound = isRemoteAddressAllowed(request, licenseBean.getActivationAllowedIPs(),
							licenseBean.isAllowIPs());

					final boolean disableAutoActivations = licenseBean.isDisableAutoActivations();
					final boolean rejectModificationKeyUse = licenseBean.isRejectModificationKeyUsage();
					boolean isUsedForAnotherCompany = false;

					// check if modification key is dedicated to another license
					if (foundedModificationKey.getDedicatedToLicenseID() > 0L && foundedModificationKey
							.getDedicatedToLicenseID() != licenseBean.getLicenseID()) {
						isUsedForAnotherCompany = true;
					}

					// check if the remote address is allowed for the license
					if (isFound) {

						// if reject modification key is true break
						if (rejectModificationKeyUse) {
							response.setStatus(HttpServletResponse.SC_FORBIDDEN);
							responseMessage = "Modification rejected for license.";
							AccessLogger.logAccess(request, response, "MODIFICATION_REJECTED_FOR_LICENSE",
									foundedModificationKey.getProduct().getProductID(),
									licenseBean.getLicenseID(), activationBeanTMP.getActivationID(),
									foundedModificationKey.getModificationID());
							if (notificationSettingsBean.isFailedManualLicenseModification()) {

								mailer.sendRequestResultMail(request, foundedModificationKey.getProduct(),
										licenseBean,
										activationBeanTMP, foundedModificationKey,
										19,
										"MODIFICATION_REJECTED_FOR_LICENSE");
							}
							if (notificationSettingsBean.isUserfailedManualLicenseModification()) {
								mailer.sendUserNotification(request, foundedModificationKey.getProduct(), licenseBean,
										activationBeanTMP, foundedModificationKey, null, null,
										19,
										"MODIFICATION_REJECTED_FOR_LICENSE");
							}
							break modify;
						}

						if (isUsedForAnotherCompany) {
							response.setStatus(HttpServletResponse.SC_FORBIDDEN);
							responseMessage = "Modification key is dedicated for another license.";
							AccessLogger.logAccess(request, response,
									"MODIFICATION_KEY_DEDICATED_FOR_ANOTHER_LICENSE",
									foundedModificationKey.getProduct().getProductID(),
									licenseBean.getLicenseID(), activationBeanTMP.getActivationID(),
									foundedModificationKey.getModificationID());
							if (notificationSettingsBean.isFailedManualLicenseModification()) {

								mailer.sendRequestResultMail(request, foundedModificationKey.getProduct(),
										licenseBean,
										activationBeanTMP, foundedModificationKey,
										19,
										"MODIFICATION_KEY_DEDICATED_FOR_ANOTHER_LICENSE");
							}
							if (notificationSettingsBean.isUserfailedManualLicenseModification()) {
								mailer.sendUserNotification(request, foundedModificationKey.getProduct(), licenseBean,
										activationBeanTMP, foundedModificationKey, null, null,
										19,
										"MODIFICATION_KEY_DEDICATED_FOR_ANOTHER_LICENSE");
							}
							break modify;
						}

						// reject if automatic activations are disabled for the license
						if (disableAutoActivations) {
							response.setStatus(HttpServletResponse.SC_FORBIDDEN);
							responseMessage = "Modification rejected, feature disabled.";
							AccessLogger.logAccess(request, response,
									"MODIFICATION_REJECTED_FEATURE_DISABLED",
									foundedModificationKey.getProduct().getProductID(),
									licenseBean.getLicenseID(), activationBeanTMP.getActivationID(),
									foundedModificationKey.getModificationID());
							if (notificationSettingsBean.isFailedManualLicenseModification()) {

								mailer.sendRequestResultMail(request, foundedModificationKey.getProduct(),
										licenseBean,
										activationBeanTMP, foundedModificationKey,
										19,
										"MODIFICATION_REJECTED_FEATURE_DISABLED");
							}
							if (notificationSettingsBean.isUserfailedManualLicenseModification()) {
								mailer.sendUserNotification(request, foundedModificationKey.getProduct(), licenseBean,
										activationBeanTMP, foundedModificationKey, null, null,
										19,
										"MODIFICATION_REJECTED_FEATURE_DISABLED");
							}
							break modify;
						}

						/*
						 * check if modification key is used by this previously modified, if yes do not
						 * allow to update it the second time for this activation.
						 */
						if (usageCount > 0) {
							CloseableIterator<ModificationKeyUsageBean> iterator = (CloseableIterator<ModificationKeyUsageBean>) licenseBean
									.getModificationKeyUsages().iterator();

							try {
								while (iterator.hasNext()) {
									final ModificationKeyUsageBean modificationKeyUsageBeanTmp = iterator.next();

									if (modificationKeyUsageBeanTmp.getModificationKey()
											.getModificationID() == foundedModificationKey.getModificationID()) {
										if (activationBeanTMP.getActivationID() > licenseBean
												.getLastModificationTime()) {
											isAlreadyUsedForCurrentActivationUpdate = true;
											isCompletedPreviously = true;
											responseMessage = activationBean.getActivationString();
											isFileContent = true;
											isSuccess = 1;
											AccessLogger.logAccess(request, response,
													"MODIFICATION_COMPLETED_PREVIOUSLY",
													foundedModificationKey.getProduct().getProductID(),
													activationBeanTMP.getLicense().getLicenseID(),
													activationBeanTMP.getActivationID(),
													foundedModificationKey
															.getModificationID());
											if (notificationSettingsBean
													.isSuccessfulManualLicenseModification()) {

												mailer.sendRequestResultMail(request,
														foundedModificationKey.getProduct(),
														activationBeanTMP.getLicense(), activationBeanTMP,
														foundedModificationKey,
														18,
														"MODIFICATION_COMPLETED_PREVIOUSLY");
											}
											if (notificationSettingsBean
													.isUsersuccessfulManualLicenseModification()) {
												mailer.sendUserNotification(request,
														foundedModificationKey.getProduct(),
														activationBeanTMP.getLicense(), activationBeanTMP,
														foundedModificationKey, null, null,
														18,
														"MODIFICATION_COMPLETED_PREVIOUSLY");
											}
										} else {
											isAlreadyUsedForCurrentActivationUpdate = true;
										}
									}
								}
							} catch (Exception e) {
								logger.error("MMS107", e);
								iterator.close();
							}

							iterator.close();
						}
						
						// check modification key usage limit.
						boolean isReachedModificationKeyUsageLimit = false;
						if (!isAlreadyUsedForCurrentActivationUpdate) {
							if (foundedModificationKey.getModificationKeyUsages().size() >= foundedModificationKey
									.getQuantity()) {
								isReachedModificationKeyUsageLimit = true;

								if (foundedModificationKey.getQuantity() == 1) {
									response.setStatus(HttpServletResponse.SC_FORBIDDEN);
									responseMessage = "Modification key used for another license.";
									AccessLogger.logAccess(request, response,
											"MODIFICATION_KEY_USED_FOR_ANOTHER_LICENSE",
											foundedModificationKey.getProduct().getProductID(),
											activationBeanTMP.getLicense().getLicenseID(),
											activationBeanTMP.getActivationID(),
											foundedModificationKey.getModificationID());
									if (notificationSettingsBean
											.isFailedManualLicenseModification()) {

										mailer.sendRequestResultMail(request,
												foundedModificationKey.getProduct(),
												activationBeanTMP.getLicense(), activationBeanTMP,
												foundedModificationKey,
												19,
												"MODIFICATION_KEY_USED_FOR_ANOTHER_LICENSE");
									}
									if (notificationSettingsBean
											.isUserfailedManualLicenseModification()) {
										mailer.sendUserNotification(request,
												foundedModificationKey.getProduct(),
												activationBeanTMP.getLicense(), activationBeanTMP,
												foundedModificationKey, null, null,
												19,
												"MODIFICATION_KEY_USED_FOR_ANOTHER_LICENSE");
									}

								} else { // otherwise the key's usage limit is reached
									response.setStatus(HttpServletResponse.SC_FORBIDDEN);
									responseMessage = "Modification key usage limit reached.";
									AccessLogger.logAccess(request, response,
											"MODIFICATION_KEY_USAGE_LIMIT_REACHED",
											foundedModificationKey.getProduct().getProductID(),
											activationBeanTMP.getLicense().getLicenseID(),
											activationBeanTMP.getActivationID(),
											foundedModificationKey.getModificationID());
									if (notificationSettingsBean
											.isFailedManualLicenseModification()) {
										mailer.sendRequestResultMail(request,
												foundedModificationKey.getProduct(),
												activationBeanTMP.getLicense(), activationBeanTMP,
												foundedModificationKey,
												19,
												"MODIFICATION_KEY_USAGE_LIMIT_REACHED");
									}

									if (notificationSettingsBean
											.isUserfailedManualLicenseModification()) {
										mailer.sendUserNotification(request,
												foundedModificationKey.getProduct(),
												activationBeanTMP.getLicense(), activationBeanTMP,
												foundedModificationKey, null, null,
												19,
												"MODIFICATION_KEY_USAGE_LIMIT_REACHED");
									}
								}

							}

						}

						/*
						 * Continue if the usage limit is not reached.
						 */

						if (!isReachedModificationKeyUsageLimit) {

							boolean isExpired = false;

							if (!isAlreadyUsedForCurrentActivationUpdate) {

								if (foundedModificationKey.getKeyValidityPeriod() > 0) {
									final Calendar calendar = Calendar.getInstance();
									calendar.setTime(new Date(foundedModificationKey.getModificationID()));
									calendar.add(Calendar.DAY_OF_YEAR, foundedModificationKey.getKeyValidityPeriod());
									final Date expiryDate = calendar.getTime();

									if (new Date().after(expiryDate)) {
										isExpired = true;
									}
								}

								if (!isExpired) {

									// Update settings of the license (product customer details)

									if (foundedModificationKey.getUserFullName() != null
											&& !foundedModificationKey.getUserFullName().isEmpty()) {
										licenseBean.setUserFullName(foundedModificationKey.getUserFullName());
									}

									if (foundedModificationKey.getUserRegisteredTo() != null
											&& !foundedModificationKey.getUserRegisteredTo().isEmpty()) {
										licenseBean.setUserRegisteredTo(foundedModificationKey.getUserRegisteredTo());
									}

									if (foundedModificationKey.getUserCompany() != null
											&& !foundedModificationKey.getUserCompany().isEmpty()) {
										licenseBean.setUserCompany(foundedModificationKey.getUserCompany());
									}

									if (foundedModificationKey.getUserEMail() != null
											&& !foundedModificationKey.getUserEMail().isEmpty()) {
										licenseBean.setUserEMail(foundedModificationKey.getUserEMail());
									}

									if (foundedModificationKey.getUserStreet() != null
											&& !foundedModificationKey.getUserStreet().isEmpty()) {
										licenseBean.setUserStreet(foundedModificationKey.getUserStreet());
									}

									if (foundedModificationKey.getUserTelephone() != null
											&& !foundedModificationKey.getUserTelephone().isEmpty()) {
										licenseBean.setUserTelephone(foundedModificationKey.getUserTelephone());
									}

									if (foundedModificationKey.getUserCity() != null
											&& !foundedModificationKey.getUserCity().isEmpty()) {
										licenseBean.setUserCity(foundedModificationKey.getUserCity());
									}

									if (foundedModificationKey.getUserFax() != null
											&& !foundedModificationKey.getUserFax().isEmpty()) {
										licenseBean.setUserFax(foundedModificationKey.getUserFax());
									}

									if (foundedModificationKey.getUserZipCode() != null
											&& !foundedModificationKey.getUserZipCode().isEmpty()) {
										licenseBean.setUserZipCode(foundedModificationKey.getUserZipCode());
									}

									if (foundedModificationKey.getUserCountry() != null
											&& !foundedModificationKey.getUserCountry().isEmpty()) {
										licenseBean.setUserCountry(foundedModificationKey.getUserCountry());
									}

									if (foundedModificationKey.getValidProductEdition() != null
											&& !foundedModificationKey.getValidProductEdition().isEmpty()) {
										if (foundedModificationKey.getValidProductEdition()
												.compareToIgnoreCase("SET NULL") == 0) {
											licenseBean.setValidProductEdition(null);
										} else {
											licenseBean.setValidProductEdition(
													foundedModificationKey.getValidProductEdition());
										}
									}

									if (foundedModificationKey.getValidProductVersion() != null
											&& !foundedModificationKey.getValidProductVersion().isEmpty()) {
										if (foundedModificationKey.getValidProductVersion()
												.compareToIgnoreCase("SET NULL") == 0) {
											licenseBean.setValidProductVersion(null);
										} else {
											licenseBean.setValidProductVersion(
													foundedModificationKey.getValidProductVersion());
										}
									}

									if (foundedModificationKey.getValidityPeriod() != null
											&& !foundedModificationKey.getValidityPeriod().isEmpty()) {
										if (foundedModificationKey.getValidityPeriod().startsWith("++")) {
											long days = 0;
											try {
												days = Long.parseLong(foundedModificationKey.getValidityPeriod()
														.substring(2));
											} catch (Exception e) {
												// an invalid day count adds nothing
											}
											final long expiryTime = foundedModificationKey
													.getModificationID()
													+ days
													* 86400000;
											long now = 0;

											if (licenseBean.getGenerationDateTime() != null
													&& !licenseBean.getGenerationDateTime().isEmpty()) {
												final Calendar calendar = Calendar.getInstance();
												calendar.set(
														Integer.parseInt(
																licenseBean.getGenerationDateTime().substring(0, 4)),
														Integer.parseInt(
																licenseBean.getGenerationDateTime().substring(5, 7))
																- 1,
														Integer.parseInt(licenseBean.getGenerationDateTime()
																.substring(8, 10)),
														Integer.parseInt(licenseBean.getGenerationDateTime()
																.substring(11, 13)),
														Integer.parseInt(licenseBean.getGenerationDateTime()
																.substring(14, 16)),
														0);
												now = calendar.getTimeInMillis();
											} else {
												now = licenseBean.getLicenseID();
											}

											licenseBean
													.setValidityPeriod((int) Math.ceil((expiryTime - now) / 86400000));
										} else if (foundedModificationKey.getValidityPeriod().startsWith("+")) {

											licenseBean.setValidityPeriod(licenseBean.getValidityPeriod() + Integer
													.parseInt(foundedModificationKey.getValidityPeriod().substring(1,
															foundedModificationKey.getValidityPeriod().length())));
										} else if (foundedModificationKey.getValidityPeriod().startsWith("-")) {

											if (licenseBean.getValidityPeriod() < Integer
													.parseInt(foundedModificationKey.getValidityPeriod().substring(1,
															foundedModificationKey.getValidityPeriod().length()))) {
												licenseBean.setValidityPeriod(0);
											} else {
												licenseBean.setValidityPeriod(licenseBean.getValidityPeriod() - Integer
														.parseInt(foundedModificationKey.getValidityPeriod()
																.substring(1, foundedModificationKey.getValidityPeriod()
																		.length())));
											}
										} else {

											licenseBean.setValidityPeriod(
													Integer.parseInt(foundedModificationKey.getValidityPeriod()));
										}
									}

									if (foundedModificationKey.getMaintenancePeriod() != null
											&& !foundedModificationKey.getMaintenancePeriod().isEmpty()) {
										if (foundedModificationKey.getMaintenancePeriod().startsWith("++")) {

											long days = 0;
											try {
												days = Long.parseLong(foundedModificationKey.getMaintenancePeriod()
														.substring(2));
											} catch (Exception e) {
												// an invalid day count adds nothing
											}
											final long expiryTime = foundedModificationKey
													.getModificationID()
													+ days
													* 86400000;
											long now = 0;

											if (licenseBean.getGenerationDateTime() != null
													&& !licenseBean.getGenerationDateTime().isEmpty()) {
												final Calendar calendar = Calendar.getInstance();
												calendar.set(
														Integer.parseInt(
																licenseBean.getGenerationDateTime().substring(0, 4)),
														Integer.parseInt(
																licenseBean.getGenerationDateTime().substring(5, 7))
																- 1,
														Integer.parseInt(licenseBean.getGenerationDateTime()
																.substring(8, 10)),
														Integer.parseInt(licenseBean.getGenerationDateTime()
																.substring(11, 13)),
														Integer.parseInt(licenseBean.getGenerationDateTime()
																.substring(14, 16)),
														0);
												now = calendar.getTimeInMillis();
											} else {
												now = licenseBean.getLicenseID();
											}

											licenseBean.setMaintenancePeriod(
													(int) Math.ceil((expiryTime - now) / 86400000));
										} else if (foundedModificationKey.getMaintenancePeriod().startsWith("+")) {
											licenseBean.setMaintenancePeriod(licenseBean.getMaintenancePeriod() + Integer
													.parseInt(foundedModificationKey.getMaintenancePeriod().substring(1,
															foundedModificationKey.getMaintenancePeriod().length())));
										} else if (foundedModificationKey.getMaintenancePeriod().startsWith("-")) {

											if (licenseBean.getMaintenancePeriod() < Integer
													.parseInt(foundedModificationKey.getMaintenancePeriod().substring(1,
															foundedModificationKey.getMaintenancePeriod().length()))) {
												licenseBean.setMaintenancePeriod(0);
											} else {
												licenseBean.setMaintenancePeriod(licenseBean.getMaintenancePeriod()
														- Integer.parseInt(foundedModificationKey
																.getMaintenancePeriod()
																.substring(1, foundedModificationKey
																		.getMaintenancePeriod().length())));
											}
										} else {
											licenseBean.setMaintenancePeriod(
													Integer.parseInt(foundedModificationKey.getMaintenancePeriod()));
										}
									}

									// check custom parameters
									final ArrayList<ConfigChange> configChangeList = new ArrayList<>();
									String valueTmp;
									StringTokenizer parameterPairTokenizer;
									if (foundedModificationKey.getSignedCustomFeatures() != null) {

										parameterPairTokenizer = new StringTokenizer(
												foundedModificationKey.getSignedCustomFeatures(), ";");
										while (parameterPairTokenizer.hasMoreElements()) {

											String cfgPair = parameterPairTokenizer.nextToken();
											String operator = "";

											if (cfgPair.startsWith("+")) {
												operator = "+";
												cfgPair = cfgPair.substring(1, cfgPair.length());
											} else if (cfgPair.startsWith("-")) {
												operator = "-";
												cfgPair = cfgPair.substring(1, cfgPair.length());
											}

											String[] cfgPairData = cfgPair.split("=");
											if (cfgPairData.length == 2) {
												final ConfigChange configChange = new ConfigChange(cfgPairData[0],
														cfgPairData[1], true, false, operator);

												configChangeList.add(configChange);
											} else {
												// otherwise the parameter is stored without a value
												final ConfigChange configChange = new ConfigChange(cfgPairData[0], null,
														true, false, operator);
												configChangeList.add(configChange);
											}

										}
									}

									if (foundedModificationKey.getUnsignedCustomFeatures() != null) {

										parameterPairTokenizer = new StringTokenizer(
												foundedModificationKey.getUnsignedCustomFeatures(), ";");
										while (parameterPairTokenizer.hasMoreElements()) {
											String cfgPair = parameterPairTokenizer.nextToken();
											String operator = "";
											
											if (cfgPair.startsWith("+")) {
												operator = "+";
												cfgPair = cfgPair.substring(1, cfgPair.length());
											} else if (cfgPair.startsWith("-")) {
												operator = "-";
												cfgPair = cfgPair.substring(1, cfgPair.length());
											}

											String[] cfgPairData = cfgPair.split("=");

											if (cfgPairData.length == 2) {
												final ConfigChange configChange = new ConfigChange(cfgPairData[0],
														cfgPairData[1], false, true, operator);
												configChangeList.add(configChange);
											} else {
												// otherwise the parameter is stored without a value
												final ConfigChange configChange = new ConfigChange(cfgPairData[0], null,
														false, true, operator);
												configChangeList.add(configChange);
											}

										}
									}

									final ArrayList<ConfigEntry> customParameterList = new ArrayList<>();

									if (licenseBean.getSignedCustomFeatures() != null) {

										parameterPairTokenizer = new StringTokenizer(
												licenseBean.getSignedCustomFeatures(), ";");
										while (parameterPairTokenizer.hasMoreElements()) {
											String cfgPair = parameterPairTokenizer.nextToken();
											String cfgPairData[] = cfgPair.split("=");

											final ConfigEntry configEntry = new ConfigEntry(cfgPairData[0],
													cfgPairData[1], true, false);

											customParameterList.add(configEntry);
										}
									}

									if (licenseBean.getUnsignedCustomFeatures() != null) {
										parameterPairTokenizer = new StringTokenizer(
												licenseBean.getUnsignedCustomFeatures(), ";");
										while (parameterPairTokenizer.hasMoreElements()) {

											String cfgPair = parameterPairTokenizer.nextToken();
											String cfgPairData[] = cfgPair.split("=");
											final ConfigEntry configEntry = new ConfigEntry(cfgPairData[0],
													cfgPairData[1], false, true);
											customParameterList.add(configEntry);
										}
									}

									for (int i = 0; i < configChangeList.size(); i++) {
										final ConfigChange configChange = configChangeList.get(i);

										if (configChange.getOperation().compareToIgnoreCase("+") == 0) {

											boolean entryFound = false;

											for (int j = 0; j < customParameterList.size(); j++) {

												final ConfigEntry configEntry = customParameterList.get(j);
												if (configChange.isSigned() == configEntry.isSigned()
														&& configEntry.getName()
																.compareToIgnoreCase(configChange.getName()) == 0) {
													entryFound = true;

													customParameterList.remove(j);

													final ConfigEntry replacedEntry = new ConfigEntry(configChange.getName(),
															configChange.getValue(), configChange.isSigned(),
															configChange.isHidden());

													customParameterList.add(replacedEntry);

													break;
												}
											}

											if (!entryFound) {
												final ConfigEntry addedEntry = new ConfigEntry(configChange.getName(),
														configChange.getValue(), configChange.isSigned(),
														configChange.isHidden());
												customParameterList.add(addedEntry);
											}
										} else if (configChange.getOperation().compareToIgnoreCase("-") == 0) {
											for (int j = 0; j < customParameterList.size(); j++) {
												final ConfigEntry configEntry = customParameterList.get(j);
												if (configChange.isSigned() == configEntry.isSigned()
														&& configEntry.getName()
																.compareToIgnoreCase(configChange.getName()) == 0) {
													customParameterList.remove(j);
													break;
												}
											}
										} else if (configChange.getOperation().isEmpty()) {
											for (int j = 0; j < customParameterList.size(); j++) {
												final ConfigEntry configEntry = customParameterList.get(j);

												if (configChange.isSigned() == configEntry.isSigned()
														&& configEntry.getName()
																.compareToIgnoreCase(configChange.getName()) == 0) {
													customParameterList.remove(j);
													final ConfigEntry configEntry1 = new ConfigEntry(
															configChange.getName(), configChange.getValue(),
															configChange.isSigned(), configChange.isHidden());
													customParameterList.add(configEntry1);
													break;
												}
											}
										}
									}

									boolean isLicenseModifiedByExists = false;
									for (int k = 0; k < customParameterList.size()
											&& !isLicenseModifiedByExists; k++) {
										final ConfigEntry configEntry = customParameterList.get(k);
										if (configEntry.getName().compareToIgnoreCase("license-modified-by") == 0) {

											isLicenseModifiedByExists = true;
											valueTmp = configEntry.getValue();
											customParameterList.remove(k);

											customParameterList
													.add(new ConfigEntry("license-modified-by",
															valueTmp + " " + modificationKeyFixed, true,
															false));
										}
									}

									if (!isLicenseModifiedByExists) {
										customParameterList.add(new ConfigEntry("license-modified-by",
												modificationKeyFixed, true, false));
									}

									final StringBuilder signedCustomParameters = new StringBuilder();
									signedCustomParameters.append(";");
									final StringBuilder unsignedCustomParameters = new StringBuilder();
									unsignedCustomParameters.append(";");

									for (int j = 0; j < customParameterList.size(); j++) {
										final ConfigEntry configEntry = customParameterList.get(j);
										if (configEntry.isSigned()) {
											signedCustomParameters.append(configEntry.getName()).append("=")
													.append(configEntry.getValue()).append(";");
										} else {
											unsignedCustomParameters.append(configEntry.getName()).append("=")
													.append(configEntry.getValue()).append(";");
										}
									}

									licenseBean.setSignedCustomFeatures(signedCustomParameters.toString());
									licenseBean.setUnsignedCustomFeatures(unsignedCustomParameters.toString());
									// end of custom parameters

									final long stamp = System.currentTimeMillis();

									final ModificationKeyUsageBean modificationKeyUsageBean = new ModificationKeyUsageBean();
									modificationKeyUsageBean.setFromIP(fromIP);
									modificationKeyUsageBean.setHostname(hostname);

									modificationKeyUsageBean.setKey(modificationKeyFixed);
									modificationKeyUsageBean.setLicense(licenseBean);
									modificationKeyUsageBean.setModificationKey(foundedModificationKey);
									modificationKeyUsageBean.setOs(os);
									modificationKeyUsageBean.setUsageTime(stamp);

									localDatabaseActions.createRecord(14, modificationKeyUsageBean);

									// finally update license
									licenseBean.setLastModificationTime(stamp);
									localDatabaseActions.updateRecord(4, licenseBean);
								} else {
									response.setStatus(HttpServletResponse.SC_FORBIDDEN);
									responseMessage = "Modification key expired.";

									AccessLogger.logAccess(request, response, "MODIFICATION_KEY_EXPIRED",
											foundedModificationKey.getProduct().getProductID(),
											activationBeanTMP.getLicense().getLicenseID(),
											activationBeanTMP.getActivationID(),
											foundedModificationKey.getModificationID());
									if (notificationSettingsBean.isFailedManualLicenseModification()) {

										mailer.sendRequestResultMail(request,
												foundedModificationKey.getProduct(),
												activationBeanTMP.getLicense(), activationBeanTMP,
												foundedModificationKey,
												19,
												"MODIFICATION_KEY_EXPIRED");
									}
									if (notificationSettingsBean.isUserfailedManualLicenseModification()) {
										mailer.sendUserNotification(request,
												foundedModificationKey.getProduct(),
												activationBeanTMP.getLicense(), activationBeanTMP,
												foundedModificationKey, null, null,
												19,
												"MODIFICATION_KEY_EXPIRED");
									}

								}
							}

							/*
							 * Generate a new activation unless the previous one was already returned or
							 * the modification key has expired.
							 */
							if (!isCompletedPreviously && (!isExpired || isAlreadyUsedForCurrentActivationUpdate)) {
								// modify license and save
								// use already fetched product for using generator in activation creation
								final LicenseGenerator generator;

								generator = LicenseGenerator.fromKeyPair(foundedModificationKey.getProduct().getLicenseKeyPair());

								final LicenseBean activationBeanClone = new LicenseBean();
								BeanUtils.copyProperties(activationBeanClone, licenseBean);
								activationBeanClone.setSelectedLicenseType(1);
								activationBeanClone.generateLicenseString();
								final String licenseStringGenerated = activationBeanClone.getLicenseString();

								// create payload for activation
								final ActivationPayload payload = new ActivationPayload(licenseStringGenerated, generator.getPublicKey());
								final long activationTime = System.currentTimeMillis();

								payload.setActivated(true);
								payload.setActivationTime(activationTime);
								payload.setHardwareID(activationBean.getHardwareID());
								if (licenseBean.isGenerationTimetoActivation()) {
									payload.setValidityPeriod(activationBeanClone.getValidityPeriod());
									payload.setMaintenancePeriod(activationBeanClone.getMaintenancePeriod());
								}

								final ActivationBean activationBeanNew = new ActivationBean();
								payload.setActivationID(activationBeanNew.getActivationID());
								final String activationString = LicenseGenerator.generateActivationLicense(generator, payload);

								activationBeanNew.setActivationFrom(fromIP);
								activationBeanNew.setActivationOS(os);
								activationBeanNew.setActivationSource(3);
								activationBeanNew.setActivationString(activationString);
								activationBeanNew.setHardwareID(activationBean.getHardwareID());
								activationBeanNew.setHostname(hostname);
								activationBeanNew.setLicense(licenseBean);
								
								// delete old activation
								localDatabaseActions.deleteRecord(5, activationBean);
								// add new activation
								localDatabaseActions.createRecord(5, activationBeanNew);

								responseMessage = activationString;
								isFileContent = true;
								isSuccess = 1;
								AccessLogger.logAccess(request, response, "MODIFICATION_COMPLETED",
										foundedModificationKey.getProduct().getProductID(),
										activationBeanNew.getLicense().getLicenseID(),
										activationBeanNew.getActivationID(), foundedModificationKey.getModificationID());
								if (notificationSettingsBean.isSuccessfulManualLicenseModification()) {
									mailer.sendRequestResultMail(request, foundedModificationKey.getProduct(), activationBean.getLicense(),
											activationBean, foundedModificationKey,
											18,
											"MODIFICATION_COMPLETED");
								}
								if (notificationSettingsBean.isUsersuccessfulManualLicenseModification()) {
									mailer.sendUserNotification(request, foundedModificationKey.getProduct(),
											activationBean.getLicense(), activationBean, foundedModificationKey, null,
											null, 18,
											"MODIFICATION_COMPLETED");
								}

							}
						}
					} else {
						response.setStatus(HttpServletResponse.SC_FORBIDDEN);
						responseMessage = "Modification rejected, IP block restriction";
						AccessLogger.logAccess(request, response,
								"MODIFICATION_REJECTED_IP_BLOCK_RESTRICTION",
								foundedModificationKey.getProduct().getProductID(),
								activationBeanTMP.getLicense().getLicenseID(),
								activationBeanTMP.getActivationID(),
								foundedModificationKey.getModificationID());
						if (notificationSettingsBean.isFailedManualLicenseModification()) {
							mailer.sendRequestResultMail(request, foundedModificationKey.getProduct(),
									activationBeanTMP.getLicense(), activationBeanTMP,
									foundedModificationKey, 19,
									"MODIFICATION_REJECTED_IP_BLOCK_RESTRICTION");
						}
						if (notificationSettingsBean.isUserfailedManualLicenseModification()) {
							mailer.sendUserNotification(request, foundedModificationKey.getProduct(),
									activationBeanTMP.getLicense(), activationBeanTMP, foundedModificationKey, null,
									null, 19,
									"MODIFICATION_REJECTED_IP_BLOCK_RESTRICTION");
						}
					}

				} catch (Exception e) {
					logger.error("MMS108", e);
				}

				if (isSuccess == 1 && settings.getSettingsBean().isAccessSuccessCheckEnable()) {
					Utils.recordAccessAttempt(1, request, "modification", settings, logger);
				} else if (isSuccess == 0 && settings.getSettingsBean().isAccessFailCheckEnable()) {
					Utils.recordAccessAttempt(0, request, "modification", settings, logger);
				}

				break;
			} 
			default: {
				Utils.recordAccessAttempt(0, request, "", settings, logger);
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				responseMessage = "403 Forbidden";
				AccessLogger.logAccess(request, response, "ACTION DENIED: " + action, 0L, 0L, 0L, 0L);
			}
			}
		} else {
			Utils.recordAccessAttempt(0, request, "", settings, logger);
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			responseMessage = "403 Forbidden";
			AccessLogger.logAccess(request, response, "NULL ACTION DENIED", 0L, 0L, 0L, 0L);
		}

		if (responseMessage.compareToIgnoreCase("403 Forbidden") == 0) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		}

		if ((isFileContent) && response.getStatus() != HttpServletResponse.SC_FORBIDDEN) {
			if (contentType != null) {
				response.setContentType(contentType);
			} else {
				response.setContentType("application/l4j");
			}

			response.setHeader("X-Content-Type-Options", "nosniff");
			if (fileName != null) {
				response.setHeader("Content-Disposition", "attachment; filename=\"" + quoteFileName(fileName) + "\"");
			} else {
				response.setHeader("Content-Disposition", "attachment; filename=\"license.l4j\"");
			}
		}

		
		try (PrintWriter out = response.getWriter()) {
			out.println(responseMessage);
		} catch (Exception e) {
			logger.error("MMS109" , e);
		}
	}

	public String getServletInfo() {
		return "ManualModificationServlet";
	}

	private static String quoteFileName(final String name) {
		final StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			if (c < 0x20 || c == 0x7f) {
				continue;
			}
			if (c == '"' || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static boolean isRemoteAddressAllowed(final HttpServletRequest request, final String allowedIPs,
												 final boolean isAllowedIPsBlocked) {

		boolean found = false;

		if (request.getRemoteAddr().startsWith("127.") || request.getRemoteAddr().startsWith("0:0:")) {
			return true;
		} else if (allowedIPs != null && !allowedIPs.isEmpty()) {
			final String[] IPs = StringUtils.split(allowedIPs, ";");
			if (IPs.length > 0) {
				for (String IP : IPs) {

					final SubnetUtils util = new SubnetUtils(IP);
					util.setInclusiveHostCount(true);

					if (!request.getRemoteAddr().contains(":") && (util.getInfo().isInRange(request.getRemoteAddr()))) {
						if (isAllowedIPsBlocked) {
							found = true;
							break;
						} else {
							return false;
						}
					}
					if (isAllowedIPsBlocked) {
						found = false;
					} else {
						found = true;
					}
				}
			} else {
				found = true;
			}
		} else {
			found = true;
		}

		return found;
	}

}
