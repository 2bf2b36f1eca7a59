/*
 * Serves automated generation of licenses and modification keys over HTTP GET and POST, both
 * routed into processRequest. The request code is taken from parameter p or from the last URI
 * segment, and it carries a settings ID, a first security code and a template ID; a leading zero
 * selects the modification-key path. processRequest reads the shared Settings object from the
 * servlet context and loads the matching generation settings and template from the local database.
 * It then checks, in order, the product's disable flag, the allowed IP list, both security codes
 * and the settings' own disable flag. On success fillLicenseBean or fillModificationKeyBean copies
 * the request parameters named by the settings into a bean built from the template, the bean is
 * stored, optional mails and a log record follow, and the key text becomes the response body.
 */
package com.license4j.online.servlet;

import com.license4j.crypto.Crypto;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ALGASNotificationSettingsBean;
import com.license4j.licensemanager.beans.LicenseBean;
import com.license4j.licensemanager.beans.LicenseGenerationSettingsBean;
import com.license4j.licensemanager.beans.LicenseTemplateBean;
import com.license4j.licensemanager.beans.LogBean;
import com.license4j.licensemanager.beans.ModificationKeyBean;
import com.license4j.licensemanager.beans.ModificationKeyGenerationSettingsBean;
import com.license4j.licensemanager.beans.ModificationKeyTemplateBean;
import com.license4j.licensemanager.beans.ProductBean;
import com.license4j.online.util.AccessLogger;
import com.license4j.online.util.Mailer;
import com.license4j.online.util.Settings;
import com.license4j.online.util.Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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

/**
 * Maps the servlet to the path shown; when parameter p is absent, processRequest also reads the
 * request code from the last segment of the request URI.
 */
@WebServlet(value = "/LicenseGenerationServlet", name = "LicenseGenerationServlet")
public class LicenseGenerationServlet extends HttpServlet {

	/**
	 * One static logger, shared by processRequest and the static fill helpers; every failure site
	 * logs under its own LGS code, so a code found in the log leads back to one catch or check.
	 */
	private final static Logger logger = Logger.getLogger("serverlog");

	/**
	 * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
	 * methods.
	 *
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @throws ServletException
	 *             if a servlet-specific error occurs
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Both headers stop browsers and proxies from caching responses, because a successful
		// response body carries a newly generated key and a repeated request has to reach the
		// server rather than a cache.
		response.setHeader("Cache-Control", "no-cache; private; no-store; must-revalidate; max-stale=0; post-check=0; pre-check=0; max-age=0");
		response.setHeader("Pragma", "no-cache");
		// Settings is read from a servlet context attribute; if the attribute is absent, reading
		// it throws, or the server is flagged as not running, the request ends with a bare 404 and
		// no body.
		Settings settings = null;
		try {
			if (getServletContext().getAttribute("settings") != null) {
				settings = (Settings) getServletContext().getAttribute("settings");
				if (!settings.isRunning()) {
					response.setStatus(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
			}
		} catch (Exception exx) {
			logger.error("LGS101 start " + exx.getLocalizedMessage());
		}
		if (settings == null) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			logger.error("LGS102 start cannot get server settings.");
			return;
		}


		// Because && binds tighter than ||, Utils.isAccessAllowed runs only when at least one of
		// the two access-check options is enabled; with both disabled every address passes. A
		// refused address falls through to the final else.
		if (!settings.getSettingsBean().isAccessFailCheckEnable() && !settings.getSettingsBean().isAccessSuccessCheckEnable() || Utils.isAccessAllowed(request.getRemoteAddr(), settings.getLocalDatabaseActions(), logger)) {
			// Read once here and consulted by every branch below to decide which notification
			// mails go out.
			ALGASNotificationSettingsBean notificationSettingsBean = settings.getNotificationSettingsBean();
			// displayString collects the response body and is written once at the end; branches
			// that fail to store a key leave it null.
			String displayString = null;
			// Becomes true only after a key is stored, and at the end decides whether the attempt
			// is recorded as a success or as a failure.
			boolean isAccessSuccessful = false;


			System.setProperty("java.oss", "java.oss");
			response.setContentType("text/plain");
			response.setCharacterEncoding("utf-8");
			// The request encoding is set before any getParameter call, because the container
			// ignores it once parameters have been read; non-ASCII parameter values then decode as
			// UTF-8.
			request.setCharacterEncoding("utf-8");

			long templateID;
			long settingsID;
			int securityCode1Param;
			// Parameter p takes priority; the URI path is used only when p is missing.
			String requestCode = request.getParameter("p");

			String remoteAddr = request.getRemoteAddr();

			String origin = request.getHeader("Origin");


			if (requestCode == null) {
				String requestURI = request.getRequestURI();
				// A trailing slash is dropped so that a URI with or without it yields the same
				// segment, and the remaining URI must be exactly 50 characters long; any other
				// length gets 404 and a failed attempt before any parsing.
				if (requestURI.endsWith("/")) {
					requestURI = requestURI.substring(0, requestURI.length() - 1);
				}
				if (requestURI.length() != 50) {
					response.setStatus(HttpServletResponse.SC_NOT_FOUND);
					Utils.recordAccessAttempt(0, request, "", settings, logger);
					return;
				}
				// The code is everything after the last slash; its digit layout is checked next.
				requestCode = requestURI.substring(requestURI.lastIndexOf("/") + 1, requestURI.length());
			}

			// The first 34 characters must all be digits and anything after them is ignored. A
			// shorter or non-numeric code gets 404 and a failed attempt, which also keeps the
			// parseLong and parseInt calls below from throwing.
			if (requestCode.length() < 34 || !StringUtils.isNumeric(requestCode.substring(0, 34))) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				Utils.recordAccessAttempt(0, request, "", settings, logger);
				return;
			}
			// Digit layout: positions 0 to 12 hold the settings ID, 13 to 20 the first security
			// code, and 21 to 33 the template ID. For example, 0000000000005 followed by 12345678
			// and 0000000000007 yields settingsID 5, security code 12345678 and templateID 7.
			settingsID = Long.parseLong(requestCode.substring(0, 13));
			templateID = Long.parseLong(requestCode.substring(21, 34));
			// Eight digits are at most 99999999, well inside int range, so this parse cannot
			// overflow; leading zeros vanish, so 00001234 equals a stored 1234.
			securityCode1Param = Integer.parseInt(requestCode.substring(13, 21));

			boolean isModification = false;

			// a leading zero marks a modification key request
			if (requestCode.startsWith("0")) {
				isModification = true;
				// Modification settings IDs are offset by 10^12, so the example code, which starts
				// with a zero, looks up modification settings 1000000000005. A license code starts
				// with a nonzero digit, so its 13-digit settings ID is already at least 10^12.
				settingsID += 1000000000000L;
			}

			Mailer mailer = settings.getMailer();
			LocalDatabaseActions localDatabaseActions = settings.getLocalDatabaseActions();


			// Two gates run before any database lookup: the automatic-generation role must be on,
			// and the server's own license must be valid. Either failure sets 403, records a
			// failed attempt and an access-log entry, and returns at once.
			if (!settings.getSettingsBean().isAutoGenerationRole()) {

				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				response.getWriter().write("403 Forbidden");
				Utils.recordAccessAttempt(0, request, "modification", settings, logger);
				AccessLogger.logAccess(request, response, "LICENSE GENERATION ROLE DISABLED", 0l, 0l, 0l, 0l);
				return;

			} else if (!settings.isLicenseValid()) {

				response.setStatus(HttpServletResponse.SC_FORBIDDEN);

				try {
					// The message is stored encrypted and decrypted at runtime, then written to
					// the server log, to standard error and to the response body; if decryption
					// throws, the error is logged as LGS104 and only the 403 status goes out.
					logger.error("LGS103 " + Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
					System.err.println(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
					response.getWriter().write(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
				} catch (Exception ex) {
					logger.error("LGS104", ex);
				}

				Utils.recordAccessAttempt(0, request, "", settings, logger);
				AccessLogger.logAccess(request, response, "SERVER LICENSE ERROR", 0l, 0l, 0l, 0l);
				return;
			}

			LicenseGenerationSettingsBean licenseGenerationSettings = null;
			LicenseTemplateBean licenseTemplate = null;

			ModificationKeyGenerationSettingsBean modificationKeyGenerationSettings = null;
			ModificationKeyTemplateBean modificationKeyTemplate = null;

			// Only the pair that matches the request kind is loaded, so at most one pair can be
			// non-null. A missing row or a SQLException leaves its pair null, and the check below
			// turns that into 404.
			if (isModification) {
				try {
					modificationKeyGenerationSettings = localDatabaseActions.getModificationKeyGenerationSettingsDao().queryForId(settingsID);
					modificationKeyTemplate = localDatabaseActions.getModificationKeyTemplateDao().queryForId(templateID);
				} catch (SQLException e) {
					logger.error("LGS105", e);
				}
			} else {
				try {
					licenseGenerationSettings = localDatabaseActions.getLicenseGenerationSettingsDao().queryForId(settingsID);
					licenseTemplate = localDatabaseActions.getLicenseTemplateDao().queryForId(templateID);
				} catch (SQLException e) {
					logger.error("LGS106", e);
				}
			}

			// True when neither pair is complete, for example a settings row without a matching
			// template; such a request gets 404 with no mail and no log record, and it counts as a
			// failed attempt at the end.
			if ((licenseGenerationSettings == null || licenseTemplate == null) && (modificationKeyGenerationSettings == null || modificationKeyTemplate == null)) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				displayString = "404 Not Found";

				AccessLogger.logAccess(request, response, "REQUESTED SETTINGS AND TEMPLATES NOT FOUND", 0l, 0l, 0l, 0l);
			} else {


				// These locals hold the fields that both settings types share, copied from
				// whichever bean was loaded, so the checks that follow run once for both kinds of
				// request.
				String allowedIPs = null;
				int securityCode1 = 0;
				String securityCode2 = null;
				String securityCode2Value = null;
				boolean disableLicenseGeneration = false;
				String quantityParameter = null;
				ProductBean product = null;

				if (licenseGenerationSettings != null) {
					allowedIPs = licenseGenerationSettings.getAllowedIPs();
					securityCode1 = licenseGenerationSettings.getSecurityCode1();
					securityCode2 = licenseGenerationSettings.getSecurityCode2();
					securityCode2Value = licenseGenerationSettings.getSecurityCode2Value();
					disableLicenseGeneration = licenseGenerationSettings.isDisableGeneration();
					quantityParameter = licenseGenerationSettings.getQuantity();
					product = licenseGenerationSettings.getProduct();

					if (licenseGenerationSettings.getAllowedDomains() != null && !licenseGenerationSettings.getAllowedDomains().isEmpty()) {
						if (licenseGenerationSettings.getAllowedDomains().compareToIgnoreCase("*") == 0) {
							response.setHeader("Access-Control-Allow-Origin", "*");
						} else if (origin == null) {
							response.setHeader("Access-Control-Allow-Origin", "*");
						} else if (licenseGenerationSettings.getAllowedDomains().contains(origin)) {
							response.setHeader("Access-Control-Allow-Origin", origin);
						}
					}

				} else if (modificationKeyGenerationSettings != null) {
					allowedIPs = modificationKeyGenerationSettings.getAllowedIPs();
					securityCode1 = modificationKeyGenerationSettings.getSecurityCode1();
					securityCode2 = modificationKeyGenerationSettings.getSecurityCode2();
					securityCode2Value = modificationKeyGenerationSettings.getSecurityCode2Value();
					disableLicenseGeneration = modificationKeyGenerationSettings.isDisableGeneration();
					quantityParameter = modificationKeyGenerationSettings.getQuantity();
					product = modificationKeyGenerationSettings.getProduct();

					// The same cross-origin rules as for license settings, applied to the
					// modification-key settings.
					if (modificationKeyGenerationSettings.getAllowedDomains() != null && !modificationKeyGenerationSettings.getAllowedDomains().isEmpty()) {
						if (modificationKeyGenerationSettings.getAllowedDomains().compareToIgnoreCase("*") == 0) {
							response.setHeader("Access-Control-Allow-Origin", "*");
						} else if (origin == null) {
							response.setHeader("Access-Control-Allow-Origin", "*");
						} else if (modificationKeyGenerationSettings.getAllowedDomains().contains(origin)) {
							response.setHeader("Access-Control-Allow-Origin", origin);
						}
					}
				}

				// The product-level switch is checked before the IP list and the security codes,
				// so a disabled product is refused even for an otherwise correct request. Failure
				// mails pass type 1 for licenses and 3 for modification keys, in this branch and
				// in every other failure branch.
				if (product != null && product.isLicenseGenerationDisabled()) {

					if (isModification) {
						response.setStatus(HttpServletResponse.SC_FORBIDDEN);
						displayString = "Modification key generation is disabled. Request from:" + request.getRemoteAddr() + " denied.";
						AccessLogger.logAccess(request, response, "MODIFICATION KEY GENERATION DISABLED", product.getProductID(), 0l, 0l, 0l);
					} else {
						response.setStatus(HttpServletResponse.SC_FORBIDDEN);
						displayString = "License generation is disabled. Request from:" + request.getRemoteAddr() + " denied.";
						AccessLogger.logAccess(request, response, "LICENSE GENERATION DISABLED", product.getProductID(), 0l, 0l, 0l);
					}

					// sendRequestResultMail and sendUserNotification are gated by separate flags,
					// so either, both or neither may be sent; the user notification receives the
					// settings bean of the request's kind and null in place of the other.
					if (isModification) {
						if (notificationSettingsBean.isFailedAutoModificationKeyGeneration()) {
							mailer.sendRequestResultMail(request, product, null, null, null, 3, "MODIFICATION_KEY_GENERATION_DISABLED");
						}
						if (notificationSettingsBean.isUserfailedAutoModificationKeyGeneration()) {
							mailer.sendUserNotification(request, product, null, null, null, null, modificationKeyGenerationSettings, 3, "MODIFICATION_KEY_GENERATION_DISABLED");
						}
					} else {
						if (notificationSettingsBean.isFailedAutoLicenseGeneration()) {
							mailer.sendRequestResultMail(request, product, null, null, null, 1, "LICENSE_GENERATION_DISABLED");
						}

						if (notificationSettingsBean.isUserfailedAutoLicenseGeneration()) {
							mailer.sendUserNotification(request, product, null, null, null, licenseGenerationSettings, null, 1, "LICENSE_GENERATION_DISABLED");
						}
					}

					// Failure records use action ID 0 and success records use action ID 1. Every
					// LogBean here is stored as record type 13, and a storage error is only
					// logged, so the response still goes out.
					LogBean logBean = new LogBean();
					logBean.setActionFrom(request.getRemoteAddr());
					logBean.setActionID(0);
					if (isModification) {
						logBean.setDescription("AutoLicenseGeneration: (" + settings.getSettingsBean().toString() + ") Modification key generation is disabled");
					} else {
						logBean.setDescription("AutoLicenseGeneration: (" + settings.getSettingsBean().toString() + ") License generation is disabled");
					}

					try {
						localDatabaseActions.createRecord(13, logBean);
					} catch (SQLException e) {
						logger.error("LGS126", e);
					}

				} else {
					boolean allowedIPCheckOK = false;

					// Loopback callers skip the list: IPv4 addresses starting with 127. and
					// expanded IPv6 forms starting with 0:0:, such as 0:0:0:0:0:0:0:1. A null
					// list, or one with no entries after splitting, such as ";;", allows every
					// address.
					if (request.getRemoteAddr().startsWith("127.") || request.getRemoteAddr().startsWith("0:0:")) {
						allowedIPCheckOK = true;
					} else if (allowedIPs != null) {
						String[] allowedIPArray = StringUtils.split(allowedIPs, ";");
						if (allowedIPArray.length > 0) {
							for (String allowedIP : allowedIPArray) {
								SubnetUtils allowedIPUtils = new SubnetUtils(allowedIP);
								allowedIPUtils.setInclusiveHostCount(true);
								SubnetUtils.SubnetInfo subnetInfo = allowedIPUtils.getInfo();
								// SubnetUtils handles IPv4 only, so any address containing a colon
								// is skipped, and non-loopback IPv6 callers never match a list
								// entry.
								if (!request.getRemoteAddr().contains(":") && subnetInfo.isInRange(request.getRemoteAddr())) {
									allowedIPCheckOK = true;
									break;
								}
							}
						} else {
							allowedIPCheckOK = true;
						}
					} else {
						allowedIPCheckOK = true;
					}


					if (allowedIPCheckOK) {

						// Compares the code embedded in the request code with the code stored in
						// the settings; for the earlier example, a stored 12345678 is required.
						if (securityCode1 == securityCode1Param) {

							boolean securityCode2CheckOK = false;
							// The second code names a request parameter and its expected value:
							// with securityCode2 "key" and value "abc", the request must carry
							// key=abc, compared exactly and case-sensitively. An empty or null
							// name turns the check off, and a null stored value fails whenever a
							// name is set.
							if (securityCode2 == null || securityCode2.isEmpty()) {
								securityCode2CheckOK = true;
							} else if (request.getParameter(securityCode2) != null && securityCode2Value != null && securityCode2Value.compareTo(request.getParameter(securityCode2)) == 0) {
								securityCode2CheckOK = true;
							}

							if (securityCode2CheckOK) {

								// This flag belongs to the generation settings, separate from the
								// product-level flag checked earlier, and is reached only after
								// every other check passes; the response then says the request was
								// rejected rather than disabled.
								if (disableLicenseGeneration) {

									response.setStatus(HttpServletResponse.SC_FORBIDDEN);

									if (isModification) {
										response.setStatus(HttpServletResponse.SC_FORBIDDEN);
										displayString = "Modification key generation is rejected. Request from:" + request.getRemoteAddr() + " denied.";
										AccessLogger.logAccess(request, response, "MODIFICATION KEY GENERATION REJECTED", product.getProductID(), 0l, 0l, 0l);
									} else {
										response.setStatus(HttpServletResponse.SC_FORBIDDEN);
										displayString = "License generation is rejected. Request from:" + request.getRemoteAddr() + " denied.";
										AccessLogger.logAccess(request, response, "LICENSE GENERATION REJECTED", product.getProductID(), 0l, 0l, 0l);
									}

									if (isModification) {
										if (notificationSettingsBean.isFailedAutoModificationKeyGeneration()) {
											mailer.sendRequestResultMail(request, product, null, null, null, 3, "MODIFICATION_KEY_GENERATION_REJECTED");
										}
										if (notificationSettingsBean.isUserfailedAutoModificationKeyGeneration()) {
											mailer.sendUserNotification(request, product, null, null, null, null, modificationKeyGenerationSettings, 3, "MODIFICATION_KEY_GENERATION_REJECTED");
										}
									} else {
										if (notificationSettingsBean.isFailedAutoLicenseGeneration()) {
											mailer.sendRequestResultMail(request, product, null, null, null, 1, "LICENSE_GENERATION_REJECTED");
										}

										if (notificationSettingsBean.isUserfailedAutoLicenseGeneration()) {
											mailer.sendUserNotification(request, product, null, null, null, licenseGenerationSettings, null, 1, "LICENSE_GENERATION_REJECTED");
										}
									}

									LogBean logBean = new LogBean();
									logBean.setActionFrom(request.getRemoteAddr());
									logBean.setActionID(0);
									if (isModification) {
										logBean.setDescription("AutoLicenseGeneration: (" + settings.getSettingsBean().toString() + ") Modification key generation is disabled");
									} else {
										logBean.setDescription("AutoLicenseGeneration: (" + settings.getSettingsBean().toString() + ") License generation is disabled");
									}

									try {
										localDatabaseActions.createRecord(13, logBean);
									} catch (SQLException e) {
										logger.error("LGS109", e);
									}

								} else {
									// Quantity defaults to 1 and is read from the request
									// parameter that the settings name. A missing value keeps 1,
									// and an unparsable one is logged as LGS111 and also keeps 1.
									int quantity = 1;
									if (quantityParameter != null) {
										if (request.getParameter(quantityParameter) != null) {
											try {
												quantity = Integer.parseInt(request.getParameter(quantityParameter));
											} catch (Exception ex) {
												logger.error("LGS111", ex);
											}
										}
									}

									if (isModification) {

										ModificationKeyBean modificationKeyBean = new ModificationKeyBean();

										try {
											// The key starts as a copy of the template's matching
											// bean properties; if copying throws, the error is
											// logged and generation continues with whatever had
											// been copied.
											BeanUtils.copyProperties(modificationKeyBean, modificationKeyTemplate);
										} catch (Exception e) {
											logger.error("LGS112", e);
										}

										modificationKeyBean.setQuantity(quantity);

										// When system property catalina.baset is "1" in any letter
										// case, the user and registered names are preset to a
										// fixed trial label. The fill step then replaces the full
										// name only if a first-name parameter is present, appends
										// a lone last name to the label, and sets the registered
										// name whenever a registration-name parameter is mapped.
										if (System.getProperty("catalina.baset") != null && System.getProperty("catalina.baset").compareToIgnoreCase("1") == 0) {
											modificationKeyBean.setUserFullName("LICENSE4J Trial");
											modificationKeyBean.setUserRegisteredTo("LICENSE4J Trial");
										}

										// Fill runs after the quantity and trial names are set, so
										// request parameters override them; it ends by producing
										// the key string that is stored and returned below.
										modificationKeyBean = fillModificationKeyBean(modificationKeyBean, modificationKeyGenerationSettings, modificationKeyTemplate, request);

										try {
											// Record type 8 stores the key. A result of 0 leaves
											// displayString null with no mail or log record, while
											// a SQLException answers 500 and sends the failure
											// mails.
											if (localDatabaseActions.createRecord(8, modificationKeyBean) > 0) {
												String msgCode = String.valueOf(modificationKeyBean.getModificationID());
												displayString = modificationKeyBean.getLicenseString();
												// When the settings' first-name mapping equals the
												// literal d_initals in any letter case, the key text
												// is wrapped in the tag pair shown; the test reads
												// the settings value, not a request parameter.
												if (modificationKeyGenerationSettings.getFirstName() != null) {
													if (modificationKeyGenerationSettings.getFirstName().compareToIgnoreCase("d_initals") == 0) {
														displayString = "<SOFTSHOP>" + displayString + "</SOFTSHOP>";
													}
												}
												// A PCODE parameter, whatever its value, turns the
												// body into a small XML document with the key in a
												// code element; the content type is set here, before
												// the writer is fetched at the end, so it takes
												// effect.
												if (request.getParameter("PCODE") != null) {
													response.setContentType("text/xml");
													displayString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n<code>" + displayString + "</code>\n</data>";
												}
												isAccessSuccessful = true;


												// The product ID comes from the stored bean, which
												// fill set from the template, while the mails and
												// the log text use the product taken from the
												// settings.
												AccessLogger.logAccess(request, response, "MODIFICATION KEY GENERATED", modificationKeyBean.getProduct().getProductID(), 0l, 0l, modificationKeyBean.getModificationID());

												if (notificationSettingsBean.isSuccessfulAutoModificationKeyGeneration()) {

													mailer.sendRequestResultMail(request, product, null, null, modificationKeyBean, 2, "MODIFICATION_KEY_GENERATED");
												}

												if (notificationSettingsBean.isUsersuccessfulAutoModificationKeyGeneration()) {
													mailer.sendUserNotification(request, product, null, null, modificationKeyBean, null, modificationKeyGenerationSettings, 2, "MODIFICATION_KEY_GENERATED");
												}

												LogBean logBean = new LogBean();
												logBean.setActionFrom(request.getRemoteAddr());
												logBean.setActionID(1);
												logBean.setDescription("AutoLicenseGeneration: (" + settings.getSettingsBean().toString() + ") Modification key '" + modificationKeyBean.getModificationID() + "' generated for product '" + product.getProductName() + "'");
												try {
													localDatabaseActions.createRecord(13, logBean);
												} catch (SQLException e) {
													logger.error("LGS113", e);
												}


											}

										} catch (SQLException e) {
											logger.error("LGS114", e);
											response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

											if (notificationSettingsBean.isFailedAutoModificationKeyGeneration()) {
												mailer.sendRequestResultMail(request, product, null, null, modificationKeyBean, 3, "MODIFICATION_KEY_CANNOT_BE_GENERATED");
											}

											if (notificationSettingsBean.isUserfailedAutoModificationKeyGeneration()) {
												mailer.sendUserNotification(request, product, null, null, modificationKeyBean, null, modificationKeyGenerationSettings, 3, "MODIFICATION_KEY_CANNOT_BE_GENERATED");
											}
										}

									} else {

										LicenseBean licenseBean = new LicenseBean();
										try {
											BeanUtils.copyProperties(licenseBean, licenseTemplate);
										} catch (Exception e) {
											logger.error("LGS115", e);
										}

										// The template stores an hour offset as text: "24" stamps
										// the license with the current time plus 24 hours in
										// yyyy-MM-dd HH:mm form. An unparsable value is logged as
										// LGS128, and the offset stays 0, giving the current time;
										// a generation-date parameter in fillLicenseBean can
										// replace this value.
										if (licenseTemplate.getGenerationDateTime() != null && !licenseTemplate.getGenerationDateTime().isEmpty()) {
											int hour = 0;
											try {
												hour = Integer.parseInt(licenseTemplate.getGenerationDateTime());
											} catch (Exception ex) {
												logger.error("LGS128", ex);
											}
											Calendar cal = Calendar.getInstance();
											cal.add(Calendar.HOUR_OF_DAY, hour);
											SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
											licenseBean.setGenerationDateTime(simpleDateFormat.format(cal.getTime()));
										}

										licenseBean.setQuantity(quantity);
										// Activation limits scale with quantity: quantity 3 with
										// activation coefficient 2 allows 6 activations, and a
										// coefficient of 0 or less allows 3. Deactivations get
										// quantity times the deactivation coefficient, or 0; none
										// of this runs unless the template requires activation.
										if (licenseBean.isActivationRequired()) {
											if (licenseTemplate != null && licenseTemplate.getActivationCoefficient() > 0) {
												licenseBean.setAllowedActivationCount(licenseBean.getQuantity() * licenseTemplate.getActivationCoefficient());
											} else {
												licenseBean.setAllowedActivationCount(licenseBean.getQuantity());
											}
											if (licenseTemplate != null && licenseTemplate.getDeactivationCoefficient() > 0) {
												licenseBean.setAllowedDeactivationCount(licenseBean.getQuantity() * licenseTemplate.getDeactivationCoefficient());
											} else {
												licenseBean.setAllowedDeactivationCount(0);
											}
										}

										if (System.getProperty("catalina.baset") != null && System.getProperty("catalina.baset").compareToIgnoreCase("1") == 0) {
											licenseBean.setUserFullName("LICENSE4J Trial");
											licenseBean.setUserRegisteredTo("LICENSE4J Trial");
										}

										// Fill runs last, so request values win over the template
										// and the trial names; periods taken from the request
										// replace template values, but the activation counts above
										// are not recomputed.
										licenseBean = fillLicenseBean(licenseBean, licenseGenerationSettings, licenseTemplate, request);


										try {
											// Record type 4 stores the license, followed by the
											// same success and failure handling as the
											// modification branch, with mail types 0 for success
											// and 1 for failure.
											if (localDatabaseActions.createRecord(4, licenseBean) > 0) {
												String msgCode = String.valueOf(licenseBean.getLicenseID());
												displayString = licenseBean.getLicenseString();
												isAccessSuccessful = true;

												AccessLogger.logAccess(request, response, "LICENSE GENERATED", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), 0l, 0l);

												if (notificationSettingsBean.isSuccessfulAutoLicenseGeneration()) {
													mailer.sendRequestResultMail(request, product, licenseBean, null, null, 0, "LICENSE_GENERATED");
												}
												if (notificationSettingsBean.isUsersuccessfulAutoLicenseGeneration()) {
													mailer.sendUserNotification(request, product, licenseBean, null, null, licenseGenerationSettings, null, 0, "LICENSE_GENERATED");
												}

												LogBean logBean = new LogBean();
												logBean.setActionFrom(request.getRemoteAddr());
												logBean.setActionID(1);
												logBean.setDescription("AutoLicenseGeneration: (" + settings.getSettingsBean().toString() + ") License '" + licenseBean.getLicenseID() + "' generated for product '" + product.getProductName() + "'");
												try {
													localDatabaseActions.createRecord(13, logBean);
												} catch (SQLException e) {
													logger.error("LGS116", e);
												}
											}

										} catch (SQLException e) {
											logger.error("LGS117", e);
											response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

											if (notificationSettingsBean.isFailedAutoLicenseGeneration()) {
												mailer.sendRequestResultMail(request, product, licenseBean, null, null, 1, "LICENSE_CANNOT_BE_GENERATED");
											}

											if (notificationSettingsBean.isUserfailedAutoLicenseGeneration()) {
												mailer.sendUserNotification(request, product, licenseBean, null, null, licenseGenerationSettings, null, 1, "LICENSE_CANNOT_BE_GENERATED");
											}
										}

										// Optional shaping from the settings: content type and
										// Content-Disposition are set before the writer is
										// fetched, so they reach the client, and the body becomes
										// before + key + after; before "KEY:" and after "END" give
										// "KEY:" plus the key plus "END". These steps run whether
										// or not storing succeeded.
										if (licenseGenerationSettings != null && licenseGenerationSettings.getContentType() != null) {
											response.setContentType(licenseGenerationSettings.getContentType());
										}

										if (licenseGenerationSettings != null && licenseGenerationSettings.getContentDisposition() != null) {
											response.setHeader("Content-Disposition", licenseGenerationSettings.getContentDisposition());
										}

										if (licenseGenerationSettings != null && licenseGenerationSettings.getContentBefore() != null) {
											displayString = licenseGenerationSettings.getContentBefore() + displayString;
										}

										if (licenseGenerationSettings != null && licenseGenerationSettings.getContentAfter() != null) {
											displayString = displayString + licenseGenerationSettings.getContentAfter();
										}
									}
								}
							} else {
								// Security-code and IP failures follow one pattern: 403, a message
								// naming the caller's address, an access-log entry, the optional
								// failure mails, and a log record with action ID 0.
								response.setStatus(HttpServletResponse.SC_FORBIDDEN);
								displayString = "Security code 2 check failed. Request from:" + request.getRemoteAddr() + " denied.";
								AccessLogger.logAccess(request, response, "SECURITY CODE 2 CHECK FAILED", 0l, 0l, 0l, 0l);

								if (isModification) {
									if (notificationSettingsBean.isFailedAutoModificationKeyGeneration()) {
										mailer.sendRequestResultMail(request, product, null, null, null, 3, "SECURITY_CODE_2_CHECK_FAILED");
									}
									if (notificationSettingsBean.isUserfailedAutoModificationKeyGeneration()) {
										mailer.sendUserNotification(request, product, null, null, null, null, modificationKeyGenerationSettings, 3, "SECURITY_CODE_2_CHECK_FAILED");
									}
								} else {
									if (notificationSettingsBean.isFailedAutoLicenseGeneration()) {
										mailer.sendRequestResultMail(request, product, null, null, null, 1, "SECURITY_CODE_2_CHECK_FAILED");
									}

									if (notificationSettingsBean.isUserfailedAutoLicenseGeneration()) {
										mailer.sendUserNotification(request, product, null, null, null, licenseGenerationSettings, null, 1, "SECURITY_CODE_2_CHECK_FAILED");
									}
								}

								LogBean logBean = new LogBean();
								logBean.setActionFrom(request.getRemoteAddr());
								logBean.setActionID(0);
								logBean.setDescription("AutoLicenseGeneration: (" + settings.getSettingsBean().toString() + ") Security code 2 check failed");
								try {
									localDatabaseActions.createRecord(13, logBean);
								} catch (SQLException e) {
									logger.error("LGS119", e);
								}
							}
						} else {
							response.setStatus(HttpServletResponse.SC_FORBIDDEN);
							displayString = "Security code 1 check failed. Request from:" + request.getRemoteAddr() + " denied.";
							AccessLogger.logAccess(request, response, "SECURITY CODE 1 CHECK FAILED", 0l, 0l, 0l, 0l);

							if (isModification) {
								if (notificationSettingsBean.isFailedAutoModificationKeyGeneration()) {
									mailer.sendRequestResultMail(request, product, null, null, null, 3, "SECURITY_CODE_1_CHECK_FAILED");
								}
								if (notificationSettingsBean.isUserfailedAutoModificationKeyGeneration()) {
									mailer.sendUserNotification(request, product, null, null, null, null, modificationKeyGenerationSettings, 3, "SECURITY_CODE_1_CHECK_FAILED");
								}
							} else {
								if (notificationSettingsBean.isFailedAutoLicenseGeneration()) {
									mailer.sendRequestResultMail(request, product, null, null, null, 1, "SECURITY_CODE_1_CHECK_FAILED");
								}

								if (notificationSettingsBean.isUserfailedAutoLicenseGeneration()) {
									mailer.sendUserNotification(request, product, null, null, null, licenseGenerationSettings, null, 1, "SECURITY_CODE_1_CHECK_FAILED");
								}
							}

							LogBean logBean = new LogBean();
							logBean.setActionFrom(request.getRemoteAddr());
							logBean.setActionID(0);
							logBean.setDescription("AutoLicenseGeneration: (" + settings.getSettingsBean().toString() + ") Security code 1 check failed");
							try {
								localDatabaseActions.createRecord(13, logBean);
							} catch (SQLException e) {
								logger.error("LGS121", e);
							}
						}
					} else {
						response.setStatus(HttpServletResponse.SC_FORBIDDEN);
						displayString = "Allowed IP Check failed. Request from: " + request.getRemoteAddr() + " denied.";
						AccessLogger.logAccess(request, response, "ALLOWED IP CHECK FAILED", 0l, 0l, 0l, 0l);


						if (isModification) {
							if (notificationSettingsBean.isFailedAutoModificationKeyGeneration()) {
								mailer.sendRequestResultMail(request, product, null, null, null, 3, "ALLOWED_IP_CHECK_FAILED");
							}
							if (notificationSettingsBean.isUserfailedAutoModificationKeyGeneration()) {
								mailer.sendUserNotification(request, product, null, null, null, null, modificationKeyGenerationSettings, 3, "ALLOWED_IP_CHECK_FAILED");
							}
						} else {
							if (notificationSettingsBean.isFailedAutoLicenseGeneration()) {
								mailer.sendRequestResultMail(request, product, null, null, null, 1, "ALLOWED_IP_CHECK_FAILED");
							}

							if (notificationSettingsBean.isUserfailedAutoLicenseGeneration()) {
								mailer.sendUserNotification(request, product, null, null, null, licenseGenerationSettings, null, 1, "ALLOWED_IP_CHECK_FAILED");
							}
						}

						LogBean logBean = new LogBean();
						logBean.setActionFrom(request.getRemoteAddr());
						logBean.setActionID(0);
						logBean.setDescription("AutoLicenseGeneration: (" + settings.getSettingsBean().toString() + ") Allowed IP Check failed");
						try {
							localDatabaseActions.createRecord(13, logBean);
						} catch (SQLException e) {
							logger.error("LGS123", e);
						}
					}
				}
			}

			// Attempts are recorded only when the matching option is on: a stored key counts as a
			// success, and any other outcome that reaches this point, including 404 for unknown
			// settings, counts as a failure.
			if (isAccessSuccessful && settings.getSettingsBean().isAccessSuccessCheckEnable()) {
				Utils.recordAccessAttempt(1, request, "generation", settings, logger);
			} else if (!isAccessSuccessful && settings.getSettingsBean().isAccessFailCheckEnable()) {
				Utils.recordAccessAttempt(0, request, "generation", settings, logger);
			}

			// try-with-resources closes the writer after the single write, which ends the response
			// body; errors while writing are logged as LGS125.
			try (PrintWriter writer = response.getWriter()) {
				writer.write(displayString);
			} catch (Exception e) {
				logger.error("LGS125", e);
			}
		} else {
			// Refused by the address-based access check: only the status and a fixed text go out,
			// with no access-log entry and no attempt record.
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			response.getWriter().write("403 Forbidden");
		}
	}

	/**
	 * Copies buyer data from request parameters into a license built from the template. Each
	 * settings field holds the name of a request parameter, not a value, and a null field means
	 * that item is not mapped. Returns the bean it was given, after setting the product from the
	 * template and generating the license string.
	 */
	private static LicenseBean fillLicenseBean(LicenseBean licenseBean, LicenseGenerationSettingsBean licenseGenerationSettings, LicenseTemplateBean licenseTemplate, HttpServletRequest request) {


		// First and last names combine into one full name: parameters Ann and Lee give "Ann Lee".
		// A lone last name gives "Lee", or is appended after a space to a full name already copied
		// from the template or from the trial preset.
		if (licenseGenerationSettings.getFirstName() != null) {
			if (request.getParameter(licenseGenerationSettings.getFirstName()) != null) {
				licenseBean.setUserFullName(request.getParameter(licenseGenerationSettings.getFirstName()));
			}
		}


		if (licenseGenerationSettings.getLastName() != null) {
			if (request.getParameter(licenseGenerationSettings.getLastName()) != null) {

				if (licenseBean.getUserFullName() == null || licenseBean.getUserFullName().isEmpty()) {
					licenseBean.setUserFullName(request.getParameter(licenseGenerationSettings.getLastName()));

				} else {
					licenseBean.setUserFullName(licenseBean.getUserFullName() + " " + request.getParameter(licenseGenerationSettings.getLastName()));

				}
			}
		}

		// Unlike the name, street and hardware fields, these mapped fields are set even when the
		// parameter is missing, so a mapped but absent parameter replaces the template value with
		// null.
		if (licenseGenerationSettings.getRegName() != null) {
			licenseBean.setUserRegisteredTo(request.getParameter(licenseGenerationSettings.getRegName()));
		}

		if (licenseGenerationSettings.getEmail() != null) {
			licenseBean.setUserEMail(request.getParameter(licenseGenerationSettings.getEmail()));
		}


		if (licenseGenerationSettings.getCompany() != null) {
			licenseBean.setUserCompany(request.getParameter(licenseGenerationSettings.getCompany()));
		}

		if (licenseGenerationSettings.getTel() != null) {
			licenseBean.setUserTelephone(request.getParameter(licenseGenerationSettings.getTel()));
		}


		if (licenseGenerationSettings.getFax() != null) {
			licenseBean.setUserFax(request.getParameter(licenseGenerationSettings.getFax()));
		}

		// Street lines join the same way as names: street1 "1 Main St" with street2 "Apt 4" gives
		// "1 Main St Apt 4".
		if (licenseGenerationSettings.getStreet1() != null) {
			if (request.getParameter(licenseGenerationSettings.getStreet1()) != null) {
				licenseBean.setUserStreet(request.getParameter(licenseGenerationSettings.getStreet1()));
			}
		}

		if (licenseGenerationSettings.getStreet2() != null) {
			if (request.getParameter(licenseGenerationSettings.getStreet2()) != null) {


				if (licenseBean.getUserStreet() == null || licenseBean.getUserStreet().isEmpty()) {
					licenseBean.setUserStreet(request.getParameter(licenseGenerationSettings.getStreet2()));

				} else {
					licenseBean.setUserStreet(licenseBean.getUserStreet() + " " + request.getParameter(licenseGenerationSettings.getStreet2()));

				}

			}
		}

		if (licenseGenerationSettings.getCity() != null) {
			licenseBean.setUserCity(request.getParameter(licenseGenerationSettings.getCity()));
		}

		if (licenseGenerationSettings.getZip() != null) {
			licenseBean.setUserZipCode(request.getParameter(licenseGenerationSettings.getZip()));
		}

		if (licenseGenerationSettings.getCountry() != null) {
			licenseBean.setUserCountry(request.getParameter(licenseGenerationSettings.getCountry()));
		}

		// The hardware ID replaces the template value whenever the parameter is present, including
		// when it is an empty string.
		if (licenseGenerationSettings.getHardwareID() != null) {
			if (request.getParameter(licenseGenerationSettings.getHardwareID()) != null) {
				licenseBean.setHardwareID(request.getParameter(licenseGenerationSettings.getHardwareID()));
			}
		}

		// Periods are parsed as integers after trimming; an empty, missing or unparsable value
		// keeps the template's period, and parse failures are logged as LGS130 or LGS131.
		if (licenseGenerationSettings.getValidityPeriod() != null) {
			if (request.getParameter(licenseGenerationSettings.getValidityPeriod()) != null) {
				if (!request.getParameter(licenseGenerationSettings.getValidityPeriod()).isEmpty()) {
					try {
						licenseBean.setValidityPeriod(Integer.parseInt(request.getParameter(licenseGenerationSettings.getValidityPeriod()).trim()));
					} catch (Exception exx) {
						logger.error("LGS130", exx);
					}
				}
			}
		}

		if (licenseGenerationSettings.getMaintenancePeriod() != null) {
			if (request.getParameter(licenseGenerationSettings.getMaintenancePeriod()) != null) {
				if (!request.getParameter(licenseGenerationSettings.getMaintenancePeriod()).isEmpty()) {
					try {
						licenseBean.setMaintenancePeriod(Integer.parseInt(request.getParameter(licenseGenerationSettings.getMaintenancePeriod()).trim()));
					} catch (Exception exx) {
						logger.error("LGS131", exx);
					}
				}
			}
		}


		// The date is accepted only if it parses with the pattern yyyy-MM-dd HH:mm. The parse
		// result is discarded and the trimmed text is stored, replacing the hour-offset value set
		// in processRequest; a failed parse is logged as LGS129 and the earlier value stays.
		if (licenseGenerationSettings.getGenerationDate() != null) {
			if (request.getParameter(licenseGenerationSettings.getGenerationDate()) != null) {
				if (!request.getParameter(licenseGenerationSettings.getGenerationDate()).isEmpty()) {
					try {
						String dateParameter = request.getParameter(licenseGenerationSettings.getGenerationDate());
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						simpleDateFormat.parse(dateParameter); //throws exception if wrong format
						licenseBean.setGenerationDateTime(request.getParameter(licenseGenerationSettings.getGenerationDate()).trim());
					} catch (Exception exx) {
						logger.error("LGS129", exx);
					}
				}
			}
		}


		// Settings list features as name=parameter pairs separated by semicolons. A pair is used
		// only if splitting on = gives exactly two parts, the parameter name is not the text null
		// in any letter case, and the request carries that parameter. Settings "color=c;size=s"
		// with request c=red and no s yield "color=red;", which is appended to the template's
		// features or, when those are empty, prefixed to give ";color=red;".
		if (licenseGenerationSettings.getUnsignedCustomFeatures() != null && !licenseGenerationSettings.getUnsignedCustomFeatures().isEmpty()) {
			StringTokenizer stringTokenizer = new StringTokenizer(licenseGenerationSettings.getUnsignedCustomFeatures(), ";");
			StringBuilder servletParamValues = new StringBuilder();
			String token;
			while (stringTokenizer.hasMoreElements()) {
				token = stringTokenizer.nextToken();
				String[] splitter;
				// A token such as "a=" splits into one part, because String.split drops trailing
				// empty strings, and "a=b=c" splits into three, so both are skipped.
				if ((splitter = token.split("=")).length == 2) {
					if (splitter[1] != null && !splitter[1].isEmpty() && splitter[1].compareToIgnoreCase("null") != 0) {
						if (request.getParameter(splitter[1]) != null) {
							servletParamValues.append(splitter[0]);
							servletParamValues.append("=");
							servletParamValues.append(featureValue(request.getParameter(splitter[1])));
							servletParamValues.append(";");
						}

					}
				}
			}


			// When no pair matches, the builder is empty: a non-empty template value stays
			// unchanged, and an empty one becomes a lone semicolon.
			if (licenseBean.getUnsignedCustomFeatures() != null && !licenseBean.getUnsignedCustomFeatures().isEmpty()) {
				licenseBean.setUnsignedCustomFeatures(licenseBean.getUnsignedCustomFeatures() + servletParamValues.toString());
			} else {
				licenseBean.setUnsignedCustomFeatures(";" + servletParamValues.toString());
			}


		}

		// Signed features follow the same pairing and append rules as unsigned ones, but are built
		// into their own string.
		if (licenseGenerationSettings.getSignedCustomFeatures() != null && !licenseGenerationSettings.getSignedCustomFeatures().isEmpty()) {
			StringTokenizer stringTokenizer = new StringTokenizer(licenseGenerationSettings.getSignedCustomFeatures(), ";");
			StringBuilder servletParamValues = new StringBuilder();
			String token;
			while (stringTokenizer.hasMoreElements()) {
				token = stringTokenizer.nextToken();
				String[] splitter;
				if ((splitter = token.split("=")).length == 2) {
					if (splitter[1] != null && !splitter[1].isEmpty() && splitter[1].compareToIgnoreCase("null") != 0) {
						if (request.getParameter(splitter[1]) != null) {
							servletParamValues.append(splitter[0]);
							servletParamValues.append("=");
							servletParamValues.append(featureValue(request.getParameter(splitter[1])));
							servletParamValues.append(";");
						}

					}
				}
			}


			if (licenseBean.getSignedCustomFeatures() != null && !licenseBean.getSignedCustomFeatures().isEmpty()) {
				licenseBean.setSignedCustomFeatures(licenseBean.getSignedCustomFeatures() + servletParamValues.toString());
			} else {
				licenseBean.setSignedCustomFeatures(";" + servletParamValues.toString());
			}


		}
		// Product and generation source 2 are set last, and generateLicenseString is called after
		// every field above, so the license string reflects the finished bean that processRequest
		// stores and sends.
		licenseBean.setProduct(licenseTemplate.getProduct());
		licenseBean.setGenerationSource(2);
		licenseBean.generateLicenseString();
		return licenseBean;
	}

	/**
	 * Modification-key counterpart of fillLicenseBean, with the same mapping for contact fields.
	 * It adds the ID of the license the key is dedicated to and supports features without values,
	 * and it has no hardware, period or date mapping.
	 */
	private static ModificationKeyBean fillModificationKeyBean(ModificationKeyBean modificationKeyBean, ModificationKeyGenerationSettingsBean modificationKeyGenerationSettings, ModificationKeyTemplateBean modificationKeyTemplate, HttpServletRequest request) {

		if (modificationKeyGenerationSettings.getFirstName() != null) {
			if (request.getParameter(modificationKeyGenerationSettings.getFirstName()) != null) {
				modificationKeyBean.setUserFullName(request.getParameter(modificationKeyGenerationSettings.getFirstName()));
			}
		}


		if (modificationKeyGenerationSettings.getLastName() != null) {
			if (request.getParameter(modificationKeyGenerationSettings.getLastName()) != null) {

				if (modificationKeyBean.getUserFullName() == null || modificationKeyBean.getUserFullName().isEmpty()) {
					modificationKeyBean.setUserFullName(request.getParameter(modificationKeyGenerationSettings.getLastName()));

				} else {
					modificationKeyBean.setUserFullName(modificationKeyBean.getUserFullName() + " " + request.getParameter(modificationKeyGenerationSettings.getLastName()));

				}
			}
		}

		if (modificationKeyGenerationSettings.getRegName() != null) {
			modificationKeyBean.setUserRegisteredTo(request.getParameter(modificationKeyGenerationSettings.getRegName()));
		}

		if (modificationKeyGenerationSettings.getEmail() != null) {
			modificationKeyBean.setUserEMail(request.getParameter(modificationKeyGenerationSettings.getEmail()));
		}


		if (modificationKeyGenerationSettings.getCompany() != null) {
			modificationKeyBean.setUserCompany(request.getParameter(modificationKeyGenerationSettings.getCompany()));
		}

		if (modificationKeyGenerationSettings.getTel() != null) {
			modificationKeyBean.setUserTelephone(request.getParameter(modificationKeyGenerationSettings.getTel()));
		}


		if (modificationKeyGenerationSettings.getFax() != null) {
			modificationKeyBean.setUserFax(request.getParameter(modificationKeyGenerationSettings.getFax()));
		}

		if (modificationKeyGenerationSettings.getStreet1() != null) {
			if (request.getParameter(modificationKeyGenerationSettings.getStreet1()) != null) {
				modificationKeyBean.setUserStreet(request.getParameter(modificationKeyGenerationSettings.getStreet1()));
			}
		}

		if (modificationKeyGenerationSettings.getStreet2() != null) {
			if (request.getParameter(modificationKeyGenerationSettings.getStreet2()) != null) {


				if (modificationKeyBean.getUserStreet() == null || modificationKeyBean.getUserStreet().isEmpty()) {
					modificationKeyBean.setUserStreet(request.getParameter(modificationKeyGenerationSettings.getStreet2()));

				} else {
					modificationKeyBean.setUserStreet(modificationKeyBean.getUserStreet() + " " + request.getParameter(modificationKeyGenerationSettings.getStreet2()));

				}

			}
		}

		if (modificationKeyGenerationSettings.getCity() != null) {
			modificationKeyBean.setUserCity(request.getParameter(modificationKeyGenerationSettings.getCity()));
		}

		if (modificationKeyGenerationSettings.getZip() != null) {
			modificationKeyBean.setUserZipCode(request.getParameter(modificationKeyGenerationSettings.getZip()));
		}

		if (modificationKeyGenerationSettings.getCountry() != null) {
			modificationKeyBean.setUserCountry(request.getParameter(modificationKeyGenerationSettings.getCountry()));
		}

		// A missing dedicated-license parameter makes parseLong throw NumberFormatException, as
		// does non-numeric text; either case is logged as LGS127 and leaves the template's value.
		try {
			if (modificationKeyGenerationSettings.getDedicatedToLicense() != null) {
				modificationKeyBean.setDedicatedToLicenseID(Long.parseLong(request.getParameter(modificationKeyGenerationSettings.getDedicatedToLicense())));
			}
		} catch (Exception e) {
			logger.error("LGS127", e);
		}

		if (modificationKeyGenerationSettings.getUnsignedCustomFeatures() != null && !modificationKeyGenerationSettings.getUnsignedCustomFeatures().isEmpty()) {
			StringTokenizer stringTokenizer = new StringTokenizer(modificationKeyGenerationSettings.getUnsignedCustomFeatures(), ";");
			StringBuilder servletParamValues = new StringBuilder();
			String token;
			while (stringTokenizer.hasMoreElements()) {
				token = stringTokenizer.nextToken();
				String[] splitter;
				if ((splitter = token.split("=")).length == 2) {
					if (splitter[1] != null && !splitter[1].isEmpty() && splitter[1].compareToIgnoreCase("null") != 0) {
						if (request.getParameter(splitter[1]) != null) {
							servletParamValues.append(splitter[0]);
							servletParamValues.append("=");
							// features starting with "-" are written without a value
							if (!splitter[0].startsWith("-")) {
								// With pair "-beta=b" and parameter b present, the text added is
								// "-beta=;", whatever b holds.
								servletParamValues.append(featureValue(request.getParameter(splitter[1])));
							}
							servletParamValues.append(";");
						}

					}
				}
			}

			if (modificationKeyBean.getUnsignedCustomFeatures() != null && !modificationKeyBean.getUnsignedCustomFeatures().isEmpty()) {
				modificationKeyBean.setUnsignedCustomFeatures(modificationKeyBean.getUnsignedCustomFeatures() + servletParamValues.toString());
			} else {
				modificationKeyBean.setUnsignedCustomFeatures(";" + servletParamValues.toString());
			}


		}

		// Signed features use the same rule: names starting with a minus sign are written without
		// a value.
		if (modificationKeyGenerationSettings.getSignedCustomFeatures() != null && !modificationKeyGenerationSettings.getSignedCustomFeatures().isEmpty()) {
			StringTokenizer stringTokenizer = new StringTokenizer(modificationKeyGenerationSettings.getSignedCustomFeatures(), ";");
			StringBuilder servletParamValues = new StringBuilder();
			String token;
			while (stringTokenizer.hasMoreElements()) {
				token = stringTokenizer.nextToken();
				String[] splitter;
				if ((splitter = token.split("=")).length == 2) {
					if (splitter[1] != null && !splitter[1].isEmpty() && splitter[1].compareToIgnoreCase("null") != 0) {
						if (request.getParameter(splitter[1]) != null) {
							servletParamValues.append(splitter[0]);
							servletParamValues.append("=");
							if (!splitter[0].startsWith("-")) {
								servletParamValues.append(featureValue(request.getParameter(splitter[1])));
							}
							servletParamValues.append(";");
						}

					}
				}
			}


			if (modificationKeyBean.getSignedCustomFeatures() != null && !modificationKeyBean.getSignedCustomFeatures().isEmpty()) {
				modificationKeyBean.setSignedCustomFeatures(modificationKeyBean.getSignedCustomFeatures() + servletParamValues.toString());
			} else {
				modificationKeyBean.setSignedCustomFeatures(";" + servletParamValues.toString());
			}


		}
		// As in fillLicenseBean, product and source are set before the key string is produced from
		// the finished bean.
		modificationKeyBean.setProduct(modificationKeyTemplate.getProduct());
		modificationKeyBean.setGenerationSource(2);
		modificationKeyBean.generateLicenseString();
		return modificationKeyBean;
	}

	/**
	 * Removes every semicolon from a parameter value, so "a;b" becomes "ab"; every caller checks
	 * first that the value is non-null.
	 */
	private static String featureValue(String value) {
		// ';' separates features, so a value cannot contain it
		return StringUtils.remove(value, ';');
	}


	/**
	 * Handles the HTTP <code>GET</code> method.
	 *
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @throws ServletException
	 *             if a servlet-specific error occurs
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST behave the same, so parameters may arrive in the query string or in a form
		// body.
		processRequest(request, response);
	}

	/**
	 * Handles the HTTP <code>POST</code> method.
	 *
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @throws ServletException
	 *             if a servlet-specific error occurs
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	/**
	 * Returns a short description of the servlet.
	 *
	 * @return a String containing servlet description
	 */
	@Override
	public String getServletInfo() {
		return "LicenseGenerationServlet";
	}

}
