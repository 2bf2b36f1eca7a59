package com.license4j.online.servlet;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.license4j.ActivationData;
import com.license4j.ActivationPayload;
import com.license4j.LicenseGenerator;
import com.license4j.crypto.Crypto;
import com.license4j.exception.LicenseException;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ALGASNotificationSettingsBean;
import com.license4j.licensemanager.beans.ActivationBean;
import com.license4j.licensemanager.beans.ConfigChange;
import com.license4j.licensemanager.beans.ConfigEntry;
import com.license4j.licensemanager.beans.LicenseBean;
import com.license4j.licensemanager.beans.LogBean;
import com.license4j.licensemanager.beans.ModificationKeyBean;
import com.license4j.licensemanager.beans.ModificationKeyUsageBean;
import com.license4j.online.util.AccessLogger;
import com.license4j.online.util.Mailer;
import com.license4j.online.util.Settings;
import com.license4j.online.util.Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.util.SubnetUtils;
import org.apache.log4j.Logger;

/**
 * <p>
 * Handles automatic license activation and license modification requests sent by client applications.
 * </p>
 * <p>
 * Request parameters :
 * <ul>
 * <li><strong>action</strong> :mactivate (license modification) or activate (automatic activation)</li>
 * <li><strong>chon</strong> :Client computer host name</li>
 * <li><strong>os</strong> :Client computer OS</li>
 * <li><strong>chids</strong> :Client computer hardware IDs separated with "!"</li>
 * <li><strong>cchid</strong> :Client custom hardware ID</li>
 * <li><strong>pa</strong> :Hash code of the public key of the product that the license or modification key belongs to</li>
 * <li><strong>ls</strong> :License key, or the modification key for mactivate</li>
 * <li><strong>ufn</strong> :user full name</li>
 * <li><strong>urt</strong> :user registered to</li>
 * <li><strong>uem</strong> :user e-mail</li>
 * <li><strong>uco</strong> :user company</li>
 * <li><strong>ust</strong> :user street</li>
 * <li><strong>ute</strong> :user telephone</li>
 * <li><strong>ufa</strong> :user fax</li>
 * <li><strong>uct</strong> :user city</li>
 * <li><strong>uzi</strong> :user zip code</li>
 * <li><strong>ucu</strong> :user country</li>
 * <li><strong>mod</strong> :"0" lets the user information be stored also on licenses that allow more than one activation and already have
 * activations</li>
 * <li><strong>lsaid</strong> (mactivate only) :id of the activation to modify</li>
 * <li><strong>lsa</strong> (mactivate only) :activation code that belongs to the activation id</li>
 * </ul>
 * </p>
 * <h1>Modification</h1>
 * <ul>
 * <li><strong>If the modification server role is not active or the server license is not valid :</strong> Returns 403</li>
 * <li><strong>If the modification key does not exist or the product hash does not match :</strong> Returns 0</li>
 * <li><strong>If the product disables modification, the modification key is disabled or the license disables auto activations :</strong>
 * Returns 5</li>
 * <li><strong>If the client IP is not allowed for the modification key or the license :</strong> Returns 4</li>
 * <li><strong>If the activation does not exist :</strong> Returns 3</li>
 * <li><strong>If the license rejects modification keys :</strong> Returns 7</li>
 * <li><strong>If the modification key is dedicated to another license :</strong> Returns 8</li>
 * <li><strong>If a single use modification key is already used for another license :</strong> Returns 1</li>
 * <li><strong>If the usage limit of the modification key is reached :</strong> Returns 2</li>
 * <li><strong>If the modification key has expired :</strong> Returns 9</li>
 * <li><strong>If the modification is already applied and the activation is newer than the last modification of the license :</strong> Returns
 * #6 followed by the activation code</li>
 * <li><strong>Otherwise :</strong> the modification is applied to the license and a new activation code is returned</li>
 * </ul>
 * <h1>Activation</h1>
 * <ul>
 * <li><strong>If the auto activation server role is not active or the server license is not valid :</strong> Returns 403</li>
 * <li><strong>If the license is not found or the product hash does not match :</strong> Returns 0</li>
 * <li><strong>If the product or the license disables activation :</strong> Returns 5</li>
 * <li><strong>If the client IP is not allowed for the license :</strong> Returns 4</li>
 * <li><strong>If the required hardware IDs are not supplied :</strong> Returns 3</li>
 * <li><strong>If the activation limit is reached :</strong> Returns 2</li>
 * <li><strong>If a single activation license is already activated on another computer :</strong> Returns 1</li>
 * <li><strong>If the hardware was activated after the last modification of the license :</strong> the existing activation code is returned
 * (followed by "!" and the hardware ID selection when the license returns activation codes)</li>
 * <li><strong>Otherwise :</strong> user information parameters are stored in the license if allowed and a new activation code (followed by "!"
 * and the hardware ID selection) or an activated license string is returned</li>
 * </ul>
 */
@WebServlet(value = "/AutoActivationServlet", name = "AutoActivationServlet")
public class AutoActivationServlet extends HttpServlet {

    private static final Logger logger = Logger.getLogger("serverlog");

    @SneakyThrows
    private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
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
	    logger.error("AAS101 start", e);
	}

	if (settings == null) {
	    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    logger.error("AAS102 start cannot get server settings.");
	    return;
	}
	if (!settings.getSettingsBean().isAccessFailCheckEnable() && !settings.getSettingsBean().isAccessSuccessCheckEnable() || Utils
		.isAccessAllowed(request.getRemoteAddr(), settings.getLocalDatabaseActions(), AutoActivationServlet.logger)) {
	    ALGASNotificationSettingsBean notificationSettingsBean = settings.getNotificationSettingsBean();
	    System.setProperty("java.oss", "java.oss");
	    response.setContentType("text/plain");
	    response.setCharacterEncoding("utf-8");
	    
	    request.getHeader("user-agent");

	    final String action = request.getParameter("action");
	    String clientHostName = request.getParameter("chon");
	    if (clientHostName != null) {
		clientHostName = clientHostName.replaceAll("[^\\u0000-\\uFFFF]", "");
	    }
	    final String remoteAddr = request.getRemoteAddr();
	    String clientOs = request.getParameter("os");
	    if (clientOs != null) {
		clientOs = clientOs.replaceAll("[^\\u0000-\\uFFFF]", "");
	    }
	    String requestClientHardwareIDs = request.getParameter("chids");
	    String requestCustomHardwareID = request.getParameter("cchid");
	    final String hashOfPublicKey = request.getParameter("pa");
	    final String licenseKey = request.getParameter("ls");
	    final String ufullName = request.getParameter("ufn");
	    final String urt = request.getParameter("urt"); 
	    final String uemail = request.getParameter("uem"); 
	    final String ucompany = request.getParameter("uco"); 
	    final String ustreet = request.getParameter("ust"); 
	    final String utelephone = request.getParameter("ute"); 
	    final String ufax = request.getParameter("ufa"); 
	    final String uCity = request.getParameter("uct"); 
	    final String uZipCode = request.getParameter("uzi"); 
	    final String uCountry = request.getParameter("ucu"); 
	    final String mode = request.getParameter("mod");
	    request.getParameter("proxy");
	    request.getParameter("proxyh");
	    request.getParameter("proxyo");
	    request.getParameter("proxyv");
	    String result = ""; 
	    LogBean logBean = new LogBean();
	    logBean.setActionFrom(remoteAddr);
	    logBean.setClientHostname(clientHostName);
	    logBean.setClientOS(clientOs);
	    boolean activationSucceeded = false;
	    if (action == null) {
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		response.getWriter().write("403 Forbidden");
		Utils.recordAccessAttempt(0, request, "", settings, logger);
		AccessLogger.logAccess(request, response, "NULL ACTION DENIED", 0l, 0l, 0l, 0l);
		return;
	    }
	    if (licenseKey != null && licenseKey.length() >= 5 && hashOfPublicKey != null && hashOfPublicKey.length() >= 5) {
		switch (action) {
		case "mactivate": {
		    Mailer mailer = settings.getMailer();
		    LocalDatabaseActions localDatabaseActions = settings.getLocalDatabaseActions();
		    if (!settings.getSettingsBean().isModificationRole()) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			response.getWriter().write("403 Forbidden");
			Utils.recordAccessAttempt(0, request, "modification", settings, logger);
			AccessLogger.logAccess(request, response, "MODIFICATION ROLE DISABLED", 0l, 0l, 0l, 0l);
			return;
		    }
		    if (!settings.isLicenseValid()) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			try {
			    logger.error("AAS103 " + Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c",
				    "SHA256withRSA"));
			    System.err.println(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
			    response.getWriter().write(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c",
				    "SHA256withRSA"));
			} catch (Exception e) {
			    logger.error("AAS104", e);
			}
			Utils.recordAccessAttempt(0, request, "modification", settings, logger);
			AccessLogger.logAccess(request, response, "SERVER LICENSE ERROR", 0l, 0l, 0l, 0l);
			return;
		    }
		    try {
			ModificationKeyBean modKeyActivation = null;
			String upperLicenseKey = licenseKey.toUpperCase(Locale.US);
			QueryBuilder<ModificationKeyBean, String> statementBuilder = localDatabaseActions.getModificationKeyByKeyDao().queryBuilder();
			if (settings.isSqlServer()) {
			    statementBuilder.where().like("licenseString", upperLicenseKey);
			}
			else {
			    statementBuilder.where().eq("licenseString", upperLicenseKey);
			}

			PreparedQuery<ModificationKeyBean> preparedQuery = statementBuilder.prepare();
			List<ModificationKeyBean> modificationKeys = localDatabaseActions.getModificationKeyByKeyDao().query(preparedQuery);
			boolean modificationRequestProductHashMatches = true;
			if (!modificationKeys.isEmpty()) {
			    ModificationKeyBean firstKey = modificationKeys.get(0);
			    try {
				LicenseGenerator generator = LicenseGenerator.fromKeyPair(firstKey.getProduct().getLicenseKeyPair());
				if (Integer.valueOf(hashOfPublicKey) != generator.getPublicKey().hashCode()) {
				    modificationRequestProductHashMatches = false;
				}
			    } catch (LicenseException e) {
				logger.error("AAS105", e);
			    }
			}
			if (!modificationKeys.isEmpty() && modificationRequestProductHashMatches) {
			    modKeyActivation = modificationKeys.get(0);
			}
			if (modKeyActivation == null) {
			    result = "0";
			    logBean.setActionID(0);
			    AccessLogger.logAccess(request, response, "MODIFICATION_KEY_NOT_FOUND_ON_SERVER", 0l, 0l, 0l, 0l);
			    if (notificationSettingsBean.isFailedAutoLicenseModification()) {
				mailer.sendRequestResultMail(request, null, null, null, null, 17, "MODIFICATION_KEY_NOT_FOUND_ON_SERVER");
			    }
			    if (notificationSettingsBean.isUserfailedAutoLicenseModification()) {
				mailer.sendUserNotification(request, null, null, null, null, null, null, 17, "MODIFICATION_KEY_NOT_FOUND_ON_SERVER");
			    }
			    logBean.setDescription("Modification: (" + settings.getSettingsBean().toString() + ") Modification Key not found in database");
			    try {
				localDatabaseActions.createRecord(13, logBean);
			    } catch (SQLException e) {
				logger.error("AAS106", e);
			    }
			}
			else if (modKeyActivation.getProduct().isLicenseModificationDisabled()) {
			    result = "5";
			    logBean.setActionID(0);
			    AccessLogger.logAccess(request, response, "MODIFICATION_REJECTED_FEATURE_DISABLED", modKeyActivation.getProduct().getProductID(), 0l, 0l, modKeyActivation.getModificationID());
			    if (notificationSettingsBean.isFailedAutoLicenseModification()) {
				mailer.sendRequestResultMail(request, modKeyActivation.getProduct(), null, null, modKeyActivation, 17, "MODIFICATION_REJECTED_FEATURE_DISABLED");
			    }
			    if (notificationSettingsBean.isUserfailedAutoLicenseModification()) {
				mailer.sendUserNotification(request, modKeyActivation.getProduct(), null, null, modKeyActivation, null, null, 17, "MODIFICATION_REJECTED_FEATURE_DISABLED");
			    }
			    logBean.setDescription("Modification: (" + settings.getSettingsBean().toString() + ") Modification rejected for product '" + modKeyActivation.getProduct().getProductName()
				    + "' modification key id '" + modKeyActivation.getModificationID() + "' from IP " + remoteAddr);
			    try {
				localDatabaseActions.createRecord(13, logBean);
			    } catch (SQLException e) {
				logger.error("AAS133", e);
			    }
			}
			else if (!isRemoteAddressAllowed(request, modKeyActivation.getAllowedIPs(), modKeyActivation.isAllowIPs())) {
			    result = "4";
			    AccessLogger.logAccess(request, response, "MODIFICATION_REJECTED_IP_BLOCK_RESTRICTION", modKeyActivation.getProduct().getProductID(), 0l, 0l, modKeyActivation.getModificationID());
			    if (notificationSettingsBean.isFailedAutoLicenseModification()) {
				mailer.sendRequestResultMail(request, modKeyActivation.getProduct(), null, null, modKeyActivation, 17, "MODIFICATION_REJECTED_IP_BLOCK_RESTRICTION");
			    }
			    if (notificationSettingsBean.isUserfailedAutoLicenseModification()) {
				mailer.sendUserNotification(request, modKeyActivation.getProduct(), null, null, modKeyActivation, null, null, 17, "MODIFICATION_REJECTED_IP_BLOCK_RESTRICTION");
			    }
			    logBean.setActionID(0);
			    logBean.setDescription("Modification: (" + settings.getSettingsBean().toString() + ") Modification rejected for product '" + modKeyActivation.getProduct().getProductName()
				    + "' modification key id '" + modKeyActivation.getModificationID() + "' from IP " + remoteAddr);
			    try {
				localDatabaseActions.createRecord(13, logBean);
			    } catch (SQLException e) {
				logger.error("AAS113", e);
			    }
			}
			else if (modKeyActivation.isDisableUse()) {
			    result = "5";
			    AccessLogger.logAccess(request, response, "MODIFICATION_REJECTED_FEATURE_DISABLED", modKeyActivation.getProduct().getProductID(), 0l, 0l, modKeyActivation.getModificationID());
			    if (notificationSettingsBean.isFailedAutoLicenseModification()) {
				mailer.sendRequestResultMail(request, modKeyActivation.getProduct(), null, null, modKeyActivation, 17, "MODIFICATION_REJECTED_FEATURE_DISABLED");
			    }
			    if (notificationSettingsBean.isUserfailedAutoLicenseModification()) {
				mailer.sendUserNotification(request, modKeyActivation.getProduct(), null, null, modKeyActivation, null, null, 17, "MODIFICATION_REJECTED_FEATURE_DISABLED");
			    }
			    logBean.setActionID(0);
			    logBean.setDescription("Modification: (" + settings.getSettingsBean().toString() + ") Modification rejected for product '" + modKeyActivation.getProduct().getProductName()
				    + "' modification key id '" + modKeyActivation.getModificationID() + "' from IP " + remoteAddr);
			    try {
				localDatabaseActions.createRecord(13, logBean);
			    } catch (SQLException e) {
				logger.error("AAS112", e);
			    }
			}
			else {
			    String activationString = request.getParameter("lsa");
			    String clientActivationID = request.getParameter("lsaid");
			    if (clientActivationID != null && activationString != null) {
				ActivationBean activationBean;
				activationBean = localDatabaseActions.getActivationDao().queryForId(Long.parseLong(clientActivationID));

				if (activationBean != null && activationBean.isDeactivated()) {
				    activationBean = null;
				}
				if (activationBean != null && activationBean.getLicense().isDeleted()) {
				    activationBean = null;
				}
				if (activationBean != null) {
				    boolean preActivationFound = false;
				    boolean modificationCompletedPreviously = false;
				    if (activationBean.getActivationString().compareToIgnoreCase(activationString) == 0) {
					LicenseBean matchedLicense = activationBean.getLicense();
					int effectiveModificationsFeature = matchedLicense.getModificationKeyUsages().size();
					boolean allowWithClientServicesIP = isRemoteAddressAllowed(request, matchedLicense.getActivationAllowedIPs(), matchedLicense.isAllowIPs());
					boolean autoActivationDisabled = matchedLicense.isDisableAutoActivations();
					boolean modificationKeyDisabled = matchedLicense.isRejectModificationKeyUsage();
					if (allowWithClientServicesIP) {
					    if (!modificationKeyDisabled) {
						boolean modificationKeyDedicated = false;
						if (modKeyActivation.getDedicatedToLicenseID() > 0 && modKeyActivation.getDedicatedToLicenseID() != matchedLicense.getLicenseID()) {
						    modificationKeyDedicated = true;
						}
						if (!modificationKeyDedicated) {
						    if (!autoActivationDisabled) {
							if (effectiveModificationsFeature > 0) {
							    ModificationKeyUsageBean keyUsage;
							    final CloseableIterator<ModificationKeyUsageBean> itr = (CloseableIterator<ModificationKeyUsageBean>) matchedLicense.getModificationKeyUsages().iterator();
							    try {
								while (itr.hasNext()) {
								    keyUsage = itr.next();
								    if (keyUsage.getModificationKey().getModificationID() == modKeyActivation.getModificationID()) {
									if (activationBean.getActivationID() > matchedLicense.getLastModificationTime()) {
									    preActivationFound = true;
									    modificationCompletedPreviously = true;
									    result = "#6" + activationBean.getActivationString();
									    activationSucceeded = true;
									    AccessLogger.logAccess(request, response, "MODIFICATION_COMPLETED_PREVIOUSLY", modKeyActivation.getProduct().getProductID(),
										    activationBean.getLicense().getLicenseID(), activationBean.getActivationID(), modKeyActivation.getModificationID());
									    if (notificationSettingsBean.isSuccessfulAutoLicenseModification()) {
										mailer.sendRequestResultMail(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation, 16,
											"MODIFICATION_COMPLETED_PREVIOUSLY");
									    }
									    if (notificationSettingsBean.isUsersuccessfulAutoLicenseModification()) {
										mailer.sendUserNotification(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation, null, null,
											16, "MODIFICATION_COMPLETED_PREVIOUSLY");
									    }
									}
									else {
									    preActivationFound = true;
									}
								    }
								}
							    }
							    catch (Exception e) {
								logger.error("AAS133", e);
								itr.close();
							    }
							    itr.close();
							}
							boolean reachedLimitGenerateNewActivationCode = false;
							if (!preActivationFound && modKeyActivation.getModificationKeyUsages().size() >= modKeyActivation.getQuantity()) {

							    reachedLimitGenerateNewActivationCode = true;
							    if (modKeyActivation.getQuantity() == 1) {
								result = "1";
								AccessLogger.logAccess(request, response, "MODIFICATION_KEY_USED_FOR_ANOTHER_LICENSE", modKeyActivation.getProduct().getProductID(),
									activationBean.getLicense().getLicenseID(), activationBean.getActivationID(), modKeyActivation.getModificationID());
								if (notificationSettingsBean.isFailedAutoLicenseModification()) {
								    mailer.sendRequestResultMail(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation,
									    17, "MODIFICATION_KEY_USED_FOR_ANOTHER_LICENSE");
								}
								if (notificationSettingsBean.isUserfailedAutoLicenseModification()) {
								    mailer.sendUserNotification(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation, null, null,
									    17, "MODIFICATION_KEY_USED_FOR_ANOTHER_LICENSE");
								}
							    }
							    else {
								result = "2";
								AccessLogger.logAccess(request, response, "MODIFICATION_KEY_USAGE_LIMIT_REACHED", modKeyActivation.getProduct().getProductID(),
									activationBean.getLicense().getLicenseID(), activationBean.getActivationID(), modKeyActivation.getModificationID());
								if (notificationSettingsBean.isFailedAutoLicenseModification()) {
								    mailer.sendRequestResultMail(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation,
									    17, "MODIFICATION_KEY_USAGE_LIMIT_REACHED");
								}
								if (notificationSettingsBean.isUserfailedAutoLicenseModification()) {
								    mailer.sendUserNotification(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation, null, null,
									    17, "MODIFICATION_KEY_USAGE_LIMIT_REACHED");
								}
							    }
							}
							if (!reachedLimitGenerateNewActivationCode) {
							    boolean modKeyExpired = false;
							    if (!preActivationFound) {
								if (!preActivationFound && !reachedLimitGenerateNewActivationCode) {
								    if (modKeyActivation.getKeyValidityPeriod() > 0) {
									Calendar keyExpiry = Calendar.getInstance();
									keyExpiry.setTime(new Date(modKeyActivation.getModificationID()));
									keyExpiry.add(Calendar.DAY_OF_YEAR, modKeyActivation.getKeyValidityPeriod());
									Date modExpires = keyExpiry.getTime();
									Date todayDate = new Date();
									if (todayDate.after(modExpires)) {
									    modKeyExpired = true;
									}
								    }
								    if (!modKeyExpired) {
									// Copy the user information set on the modification key to the license
									if (modKeyActivation.getUserFullName() != null && !modKeyActivation.getUserFullName().isEmpty()) {
									    matchedLicense.setUserFullName(modKeyActivation.getUserFullName());
									}
									if (modKeyActivation.getUserRegisteredTo() != null && !modKeyActivation.getUserRegisteredTo().isEmpty()) {
									    matchedLicense.setUserRegisteredTo(modKeyActivation.getUserRegisteredTo());
									}
									if (modKeyActivation.getUserCompany() != null && !modKeyActivation.getUserCompany().isEmpty()) {
									    matchedLicense.setUserCompany(modKeyActivation.getUserCompany());
									}
									if (modKeyActivation.getUserEMail() != null && !modKeyActivation.getUserEMail().isEmpty()) {
									    matchedLicense.setUserEMail(modKeyActivation.getUserEMail());
									}
									if (modKeyActivation.getUserStreet() != null && !modKeyActivation.getUserStreet().isEmpty()) {
									    matchedLicense.setUserStreet(modKeyActivation.getUserStreet());
									}
									if (modKeyActivation.getUserTelephone() != null && !modKeyActivation.getUserTelephone().isEmpty()) {
									    matchedLicense.setUserTelephone(modKeyActivation.getUserTelephone());
									}
									if (modKeyActivation.getUserCity() != null && !modKeyActivation.getUserCity().isEmpty()) {
									    matchedLicense.setUserCity(modKeyActivation.getUserCity());
									}
									if (modKeyActivation.getUserFax() != null && !modKeyActivation.getUserFax().isEmpty()) {
									    matchedLicense.setUserFax(modKeyActivation.getUserFax());
									}
									if (modKeyActivation.getUserZipCode() != null && !modKeyActivation.getUserZipCode().isEmpty()) {
									    matchedLicense.setUserZipCode(modKeyActivation.getUserZipCode());
									}
									if (modKeyActivation.getUserCountry() != null && !modKeyActivation.getUserCountry().isEmpty()) {
									    matchedLicense.setUserCountry(modKeyActivation.getUserCountry());
									}
									if (modKeyActivation.getValidProductEdition() != null && !modKeyActivation.getValidProductEdition().isEmpty()) {
									    if (modKeyActivation.getValidProductEdition().compareToIgnoreCase("SET NULL") == 0) {
										matchedLicense.setValidProductEdition(null);
									    }
									    else {
										matchedLicense.setValidProductEdition(modKeyActivation.getValidProductEdition());
									    }
									}
									if (modKeyActivation.getValidProductVersion() != null && !modKeyActivation.getValidProductVersion().isEmpty()) {
									    if (modKeyActivation.getValidProductVersion().compareToIgnoreCase("SET NULL") == 0) {
										matchedLicense.setValidProductVersion(null);
									    }
									    else {
										matchedLicense.setValidProductVersion(modKeyActivation.getValidProductVersion());
									    }
									}
									// "++N" counts N days from the modification key, "+N"/"-N" change the period, anything else replaces it
									if (modKeyActivation.getValidityPeriod() != null && !modKeyActivation.getValidityPeriod().isEmpty()) {
									    if (modKeyActivation.getValidityPeriod().startsWith("++")) {
										long modificationTime = modKeyActivation.getModificationID();
										long days = 0L;
										try {
										    days = Long.parseLong(modKeyActivation.getValidityPeriod().substring(2));
										} catch (Exception e) {
										    // an invalid number leaves the extension at zero days
										}
										long newExpiry = modificationTime + 86400000L * days;
										long generationTime;
										if (matchedLicense.getGenerationDateTime() != null && !matchedLicense.getGenerationDateTime().isEmpty()) {
										    Calendar generationCalendar = Calendar.getInstance();
										    generationCalendar.set(Integer.parseInt(matchedLicense.getGenerationDateTime().substring(0, 4)),
											    Integer.parseInt(matchedLicense.getGenerationDateTime().substring(5, 7)) - 1,
											    Integer.parseInt(matchedLicense.getGenerationDateTime().substring(8, 10)),
											    Integer.parseInt(matchedLicense.getGenerationDateTime().substring(11, 13)),
											    Integer.parseInt(matchedLicense.getGenerationDateTime().substring(14, 16)), 0);
										    generationTime = generationCalendar.getTimeInMillis();
										}
										else {
										    generationTime = matchedLicense.getLicenseID();
										}
										matchedLicense.setValidityPeriod((int) Math.ceil((newExpiry - generationTime) / 86400000.0));
									    }
									    else if (modKeyActivation.getValidityPeriod().startsWith("+")) {
										matchedLicense.setValidityPeriod(matchedLicense.getValidityPeriod() + Integer.parseInt(modKeyActivation.getValidityPeriod().substring(1)));
									    }
									    else if (modKeyActivation.getValidityPeriod().startsWith("-")) {
										if (matchedLicense.getValidityPeriod() < Integer.parseInt(modKeyActivation.getValidityPeriod().substring(1))) {
										    matchedLicense.setValidityPeriod(0);
										}
										else {
										    matchedLicense.setValidityPeriod(matchedLicense.getValidityPeriod() - Integer.parseInt(modKeyActivation.getValidityPeriod().substring(1)));
										}
									    }
									    else {
										matchedLicense.setValidityPeriod(Integer.parseInt(modKeyActivation.getValidityPeriod()));
									    }
									}
									if (modKeyActivation.getMaintenancePeriod() != null && !modKeyActivation.getMaintenancePeriod().isEmpty()) {
									    if (modKeyActivation.getMaintenancePeriod().startsWith("++")) {
										long modificationTime = modKeyActivation.getModificationID();
										long days = 0L;
										try {
										    days = Long.parseLong(modKeyActivation.getMaintenancePeriod().substring(2));
										} catch (Exception e) {
										    // an invalid number leaves the extension at zero days
										}
										long newExpiry = modificationTime + 86400000L * days;
										long generationTime;
										if (matchedLicense.getGenerationDateTime() != null && !matchedLicense.getGenerationDateTime().isEmpty()) {
										    Calendar generationCalendar = Calendar.getInstance();
										    generationCalendar.set(Integer.parseInt(matchedLicense.getGenerationDateTime().substring(0, 4)),
											    Integer.parseInt(matchedLicense.getGenerationDateTime().substring(5, 7)) - 1,
											    Integer.parseInt(matchedLicense.getGenerationDateTime().substring(8, 10)),
											    Integer.parseInt(matchedLicense.getGenerationDateTime().substring(11, 13)),
											    Integer.parseInt(matchedLicense.getGenerationDateTime().substring(14, 16)), 0);
										    generationTime = generationCalendar.getTimeInMillis();
										}
										else {
										    generationTime = matchedLicense.getLicenseID();
										}
										matchedLicense.setMaintenancePeriod((int) Math.ceil((newExpiry - generationTime) / 86400000.0));
									    }
									    else if (modKeyActivation.getMaintenancePeriod().startsWith("+")) {
										matchedLicense.setMaintenancePeriod(matchedLicense.getMaintenancePeriod() + Integer.parseInt(modKeyActivation.getMaintenancePeriod().substring(1)));
									    }
									    else if (modKeyActivation.getMaintenancePeriod().startsWith("-")) {
										if (matchedLicense.getMaintenancePeriod() < Integer.parseInt(modKeyActivation.getMaintenancePeriod().substring(1))) {
										    matchedLicense.setMaintenancePeriod(0);
										}
										else {
										    matchedLicense.setMaintenancePeriod(matchedLicense.getMaintenancePeriod() - Integer.parseInt(modKeyActivation.getMaintenancePeriod().substring(1)));
										}
									    }
									    else {
										matchedLicense.setMaintenancePeriod(Integer.parseInt(modKeyActivation.getMaintenancePeriod()));
									    }
									}
									// Custom feature changes of the modification key: "+" adds or replaces, "-" removes, no prefix replaces an existing one
									List<ConfigChange> requestedChanges = new ArrayList<>();
									if (modKeyActivation.getSignedCustomFeatures() != null) {
									    StringTokenizer tokenizer = new StringTokenizer(modKeyActivation.getSignedCustomFeatures(), ";");
									    while (tokenizer.hasMoreElements()) {
										String token = tokenizer.nextToken();
										String operation = "";
										if (token.startsWith("+")) {
										    operation = "+";
										    token = token.substring(1, token.length());
										}
										else if (token.startsWith("-")) {
										    operation = "-";
										    token = token.substring(1, token.length());
										}
										String[] pair = token.split("=");
										if (pair.length == 2) {
										    requestedChanges.add(new ConfigChange(pair[0], pair[1], true, false, operation));
										    continue;
										}
										requestedChanges.add(new ConfigChange(pair[0], null, true, false, operation));
									    }
									}
									if (modKeyActivation.getUnsignedCustomFeatures() != null) {
									    StringTokenizer tokenizer = new StringTokenizer(modKeyActivation.getUnsignedCustomFeatures(), ";");
									    while (tokenizer.hasMoreElements()) {
										String token = tokenizer.nextToken();
										String operation = "";
										if (token.startsWith("+")) {
										    operation = "+";
										    token = token.substring(1, token.length());
										}
										else if (token.startsWith("-")) {
										    operation = "-";
										    token = token.substring(1, token.length());
										}
										String[] pair = token.split("=");
										if (pair.length == 2) {
										    requestedChanges.add(new ConfigChange(pair[0], pair[1], false, true, operation));
										    continue;
										}
										requestedChanges.add(new ConfigChange(pair[0], null, false, true, operation));
									    }
									}
									List<ConfigEntry> currentFeatures = new ArrayList<>();
									if (matchedLicense.getSignedCustomFeatures() != null) {
									    StringTokenizer tokenizer = new StringTokenizer(matchedLicense.getSignedCustomFeatures(), ";");
									    while (tokenizer.hasMoreElements()) {
										String[] pair = tokenizer.nextToken().split("=");
										currentFeatures.add(new ConfigEntry(pair[0], pair[1], true, false));
									    }
									}
									if (matchedLicense.getUnsignedCustomFeatures() != null) {
									    StringTokenizer tokenizer = new StringTokenizer(matchedLicense.getUnsignedCustomFeatures(), ";");
									    while (tokenizer.hasMoreElements()) {
										String[] pair = tokenizer.nextToken().split("=");
										currentFeatures.add(new ConfigEntry(pair[0], pair[1], false, true));
									    }
									}
									for (int ix = 0; ix < requestedChanges.size(); ix++) {
									    ConfigChange change = requestedChanges.get(ix);
									    if (change.getOperation().compareToIgnoreCase("+") == 0) {
										boolean replaced = false;
										for (int jx = 0; jx < currentFeatures.size(); jx++) {
										    ConfigEntry entry = currentFeatures.get(jx);
										    if (change.isSigned() == entry.isSigned() && entry.getName().compareToIgnoreCase(change.getName()) == 0) {
											currentFeatures.remove(jx);
											currentFeatures.add(new ConfigEntry(change.getName(), change.getValue(), change.isSigned(), change.isHidden()));
											replaced = true;
											break;
										    }
										}
										if (!replaced) {
										    currentFeatures.add(new ConfigEntry(change.getName(), change.getValue(), change.isSigned(), change.isHidden()));
										}
									    }
									    else if (change.getOperation().compareToIgnoreCase("-") == 0) {
										for (int jx = 0; jx < currentFeatures.size(); jx++) {
										    ConfigEntry entry = currentFeatures.get(jx);
										    if (change.isSigned() == entry.isSigned() && entry.getName().compareToIgnoreCase(change.getName()) == 0) {
											currentFeatures.remove(jx);
											break;
										    }
										}
									    }
									    else if (change.getOperation().isEmpty()) {
										for (int jx = 0; jx < currentFeatures.size(); jx++) {
										    ConfigEntry entry = currentFeatures.get(jx);
										    if (change.isSigned() == entry.isSigned() && entry.getName().compareToIgnoreCase(change.getName()) == 0) {
											currentFeatures.remove(jx);
											currentFeatures.add(new ConfigEntry(change.getName(), change.getValue(), change.isSigned(), change.isHidden()));
											break;
										    }
										}
									    }
									}
									// Record the modification key in the license-modified-by feature
									boolean modifiedByFound = false;
									for (int jx = 0; jx < currentFeatures.size() && !modifiedByFound; jx++) {
									    ConfigEntry entry = currentFeatures.get(jx);
									    if (entry.getName().compareToIgnoreCase("license-modified-by") == 0) {
										modifiedByFound = true;
										String previousKeys = entry.getValue();
										currentFeatures.remove(jx);
										currentFeatures.add(new ConfigEntry("license-modified-by", previousKeys + " " + upperLicenseKey, true, false));
									    }
									}
									if (!modifiedByFound) {
									    currentFeatures.add(new ConfigEntry("license-modified-by", upperLicenseKey, true, false));
									}
									String signedFeatures = ";";
									String unsignedFeatures = ";";
									for (int jx = 0; jx < currentFeatures.size(); jx++) {
									    ConfigEntry entry = currentFeatures.get(jx);
									    if (entry.isSigned()) {
										signedFeatures = signedFeatures + entry.getName() + "=" + entry.getValue() + ";";
									    }
									    else {
										unsignedFeatures = unsignedFeatures + entry.getName() + "=" + entry.getValue() + ";";
									    }
									}
									matchedLicense.setSignedCustomFeatures(signedFeatures);
									matchedLicense.setUnsignedCustomFeatures(unsignedFeatures);
									long usageTime = System.currentTimeMillis();
									ModificationKeyUsageBean usage = new ModificationKeyUsageBean();
									usage.setFromIP(remoteAddr);
									usage.setHostname(clientHostName);
									usage.setKey(upperLicenseKey);
									usage.setLicense(matchedLicense);
									usage.setModificationKey(modKeyActivation);
									usage.setOs(clientOs);
									usage.setUsageTime(usageTime);
									localDatabaseActions.createRecord(14, usage);
									matchedLicense.setLastModificationTime(usageTime);
									try {
									    localDatabaseActions.updateRecord(4, matchedLicense);
									} catch (SQLException e) {
									    logger.error("AAS139", e);
									}
									logBean.setActionID(1);
									logBean.setDescription("Modification: (" + settings.getSettingsBean().toString() + ") Modification successful for product '"
										+ matchedLicense.getProduct().getProductName() + "' license '" + matchedLicense.getLicenseID() + "'");
									try {
									    localDatabaseActions.createRecord(13, logBean);
									} catch (SQLException e) {
									    logger.error("AAS107", e);
									}
								    }
								    else {
									result = "9";
									logBean.setActionID(0);
									AccessLogger.logAccess(request, response, "MODIFICATION_KEY_EXPIRED", modKeyActivation.getProduct().getProductID(),
										activationBean.getLicense().getLicenseID(), activationBean.getActivationID(), modKeyActivation.getModificationID());
									if (notificationSettingsBean.isFailedAutoLicenseModification()) {
									    mailer.sendRequestResultMail(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation,
										    17, "MODIFICATION_KEY_EXPIRED");
									}
									if (notificationSettingsBean.isUserfailedAutoLicenseModification()) {
									    mailer.sendUserNotification(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation, null, null,
										    17, "MODIFICATION_KEY_EXPIRED");
									}
									logBean.setDescription("Modification: (" + settings.getSettingsBean().toString() + ") Modification key expired for product '"
										+ modKeyActivation.getProduct().getProductName() + "' modification key id '" + modKeyActivation.getModificationID() + "' from IP " + remoteAddr);
									try {
									    localDatabaseActions.createRecord(13, logBean);
									} catch (SQLException e) {
									    logger.error("AAS137", e);
									}
								    }
								}
							    }
							    if (!modificationCompletedPreviously && (!modKeyExpired || preActivationFound)) {
								LicenseGenerator generator = LicenseGenerator.fromKeyPair(modKeyActivation.getProduct().getLicenseKeyPair());
								LicenseBean license = new LicenseBean();
								BeanUtils.copyProperties(license, matchedLicense);
								license.setSelectedLicenseType(1);
								license.generateLicenseString();
								String targetLicenseString = license.getLicenseString();
								ActivationPayload payload = new ActivationPayload(targetLicenseString,
									generator.getPublicKey());

								long today = System.currentTimeMillis();
								payload.setActivated(true);
								payload.setActivationTime(today);
								payload.setHardwareID(activationBean.getHardwareID());
								if (matchedLicense.isGenerationTimetoActivation()) {
								    payload.setValidityPeriod(license.getValidityPeriod());
								    payload.setMaintenancePeriod(license.getMaintenancePeriod());
								}
								ActivationBean activation = new ActivationBean();
								payload.setActivationID(activation.getActivationID());
								payload.setGenerationTime(payload.getGenerationTime() - 10000L);
								activationString = LicenseGenerator.generateActivationLicense(generator, payload);

								activation.setActivationFrom(remoteAddr);
								activation.setActivationOS(clientOs);
								activation.setActivationSource(3);
								activation.setActivationString(activationString);
								activation.setHardwareID(activationBean.getHardwareID());
								activation.setHostname(clientHostName);
								activation.setLicense(matchedLicense);
								try {
								    localDatabaseActions.deleteRecord(5, activationBean);
								    localDatabaseActions.createRecord(5, activation);
								} catch (SQLException e) {
								    logger.error("AAS143", e);
								}
								result = activationString;
								activationSucceeded = true;
								AccessLogger.logAccess(request, response, "MODIFICATION_COMPLETED", modKeyActivation.getProduct().getProductID(),
									activation.getLicense().getLicenseID(), activation.getActivationID(), modKeyActivation.getModificationID());
								if (notificationSettingsBean.isSuccessfulAutoLicenseModification()) {
								    mailer.sendRequestResultMail(request, modKeyActivation.getProduct(), activation.getLicense(), activation, modKeyActivation, 16,
									    "MODIFICATION_COMPLETED");
								}
								if (notificationSettingsBean.isUsersuccessfulAutoLicenseModification()) {
								    mailer.sendUserNotification(request, modKeyActivation.getProduct(), activation.getLicense(), activation, modKeyActivation, null, null,
									    16, "MODIFICATION_COMPLETED");
								}
							    }
							}
							else {
							    logBean.setActionID(0);
							    logBean.setDescription(
								    "Modification: (" + settings.getSettingsBean().toString() + ") Modification rejected for product '" + modKeyActivation.getProduct().getProductName()
									    + "' modification key id '" + modKeyActivation.getModificationID() + "' from IP " + remoteAddr);
							    try {
								localDatabaseActions.createRecord(13, logBean);
							    } catch (SQLException e) {
								logger.error("AAS108", e);
							    }
							}
						    }
						    else {
							result = "5";
							AccessLogger.logAccess(request, response, "MODIFICATION_REJECTED_FEATURE_DISABLED", modKeyActivation.getProduct().getProductID(), activationBean.getLicense().getLicenseID(),
								activationBean.getActivationID(), modKeyActivation.getModificationID());
							if (notificationSettingsBean.isFailedAutoLicenseModification()) {
							    mailer.sendRequestResultMail(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation,
								    17, "MODIFICATION_REJECTED_FEATURE_DISABLED");
							}
							if (notificationSettingsBean.isUserfailedAutoLicenseModification()) {
							    mailer.sendUserNotification(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation, null, null,
								    17, "MODIFICATION_REJECTED_FEATURE_DISABLED");
							}
							logBean.setActionID(0);
							logBean.setDescription(
								"Modification: (" + settings.getSettingsBean().toString() + ") Modification rejected for product '" + modKeyActivation.getProduct().getProductName()
									+ "' modification key id '" + modKeyActivation.getModificationID() + "' from IP " + remoteAddr);
							try {
							    localDatabaseActions.createRecord(13, logBean);
							} catch (SQLException e) {
							    logger.error("AAS109", e);
							}
						    }
						}
						else {
						    result = "8";
						    AccessLogger.logAccess(request, response, "MODIFICATION_KEY_DEDICATED_FOR_ANOTHER_LICENSE", modKeyActivation.getProduct().getProductID(),
							    activationBean.getLicense().getLicenseID(), activationBean.getActivationID(), modKeyActivation.getModificationID());
						    if (notificationSettingsBean.isFailedAutoLicenseModification()) {
							mailer.sendRequestResultMail(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation, 17,
								"MODIFICATION_KEY_DEDICATED_FOR_ANOTHER_LICENSE");
						    }
						    if (notificationSettingsBean.isUserfailedAutoLicenseModification()) {
							mailer.sendUserNotification(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation, null, null,
								17, "MODIFICATION_KEY_DEDICATED_FOR_ANOTHER_LICENSE");
						    }
						    logBean.setActionID(0);
						    logBean.setDescription("Modification: (" + settings.getSettingsBean().toString() + ") Modification rejected for license '" + activationBean.getLicense().getLicenseID()
							    + "' modification key id '" + modKeyActivation.getModificationID() + "' from IP " + remoteAddr);
						    try {
							localDatabaseActions.createRecord(13, logBean);
						    } catch (SQLException e) {
							logger.error("AAS109", e);
						    }
						}
					    }
					    else {
						result = "7";
						AccessLogger.logAccess(request, response, "MODIFICATION_REJECTED_FOR_LICENSE", modKeyActivation.getProduct().getProductID(), activationBean.getLicense().getLicenseID(),
							activationBean.getActivationID(), modKeyActivation.getModificationID());
						if (notificationSettingsBean.isFailedAutoLicenseModification()) {
						    mailer.sendRequestResultMail(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation,
							    17, "MODIFICATION_REJECTED_FOR_LICENSE");
						}
						if (notificationSettingsBean.isUserfailedAutoLicenseModification()) {
						    mailer.sendUserNotification(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation, null, null,
							    17, "MODIFICATION_REJECTED_FOR_LICENSE");
						}
						logBean.setActionID(0);
						logBean.setDescription("Modification: (" + settings.getSettingsBean().toString() + ") Modification rejected for license '" + activationBean.getLicense().getLicenseID()
							+ "' modification key id '" + modKeyActivation.getModificationID() + "' from IP " + remoteAddr);
						try {
						    localDatabaseActions.createRecord(13, logBean);
						} catch (SQLException e) {
						    logger.error("AAS109", e);
						}
					    }
					}
					else {
					    result = "4";
					    AccessLogger.logAccess(request, response, "MODIFICATION_REJECTED_IP_BLOCK_RESTRICTION", modKeyActivation.getProduct().getProductID(), activationBean.getLicense().getLicenseID(),
						    activationBean.getActivationID(), modKeyActivation.getModificationID());
					    if (notificationSettingsBean.isFailedAutoLicenseModification()) {
						mailer.sendRequestResultMail(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation,
							17, "MODIFICATION_REJECTED_IP_BLOCK_RESTRICTION");
					    }
					    if (notificationSettingsBean.isUserfailedAutoLicenseModification()) {
						mailer.sendUserNotification(request, modKeyActivation.getProduct(), activationBean.getLicense(), activationBean, modKeyActivation, null, null,
							17, "MODIFICATION_REJECTED_IP_BLOCK_RESTRICTION");
					    }
					    logBean.setActionID(0);
					    logBean.setDescription(
						    "Modification: (" + settings.getSettingsBean().toString() + ") Modification rejected for product '" + modKeyActivation.getProduct().getProductName()
							    + "' modification key id '" + modKeyActivation.getModificationID() + "' from IP " + remoteAddr);
					    try {
						localDatabaseActions.createRecord(13, logBean);
					    } catch (SQLException e) {
						logger.error("AAS110", e);
					    }
					}
				    }
				}
				else {
				    result = "3";
				    AccessLogger.logAccess(request, response, "ACTIVATION_NOT_FOUND_ON_SERVER", modKeyActivation.getProduct().getProductID(), 0l, 0l, modKeyActivation.getModificationID());
				    if (notificationSettingsBean.isFailedAutoLicenseModification()) {
					mailer.sendRequestResultMail(request, modKeyActivation.getProduct(), null, null, modKeyActivation, 17, "ACTIVATION_NOT_FOUND_ON_SERVER");
				    }
				    if (notificationSettingsBean.isUserfailedAutoLicenseModification()) {
					mailer.sendUserNotification(request, modKeyActivation.getProduct(), null, null, modKeyActivation, null, null, 17,
						"ACTIVATION_NOT_FOUND_ON_SERVER");
				    }
				    logBean.setActionID(0);
				    logBean.setDescription("Modification: (" + settings.getSettingsBean().toString() + ") Modification rejected for product '" + modKeyActivation.getProduct().getProductName()
					    + "' modification key id '" + modKeyActivation.getModificationID() + "' from IP " + remoteAddr);
				    try {
					localDatabaseActions.createRecord(13, logBean);
				    } catch (SQLException e) {
					logger.error("AAS111", e);
				    }
				}
			    }
			}
		    } catch (Exception e) {
			logger.error("AAS114", e);
		    }
		    if (activationSucceeded && settings.getSettingsBean().isAccessSuccessCheckEnable()) {
			Utils.recordAccessAttempt(1, request, "modification", settings, logger);
		    }
		    else if (!activationSucceeded && settings.getSettingsBean().isAccessFailCheckEnable()) {
			Utils.recordAccessAttempt(0, request, "modification", settings, logger);
		    }
		    break;
		}
		case "activate": {
		    Mailer mailer = settings.getMailer();
		    LocalDatabaseActions localDatabaseActions = settings.getLocalDatabaseActions();
		    if (!settings.getSettingsBean().isAutoActivationRole()) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			response.getWriter().write("403 Forbidden");
			Utils.recordAccessAttempt(0, request, "activate", settings, logger);
			AccessLogger.logAccess(request, response, "ACTIVATION ROLE DISABLED", 0l, 0l, 0l, 0l);
			return;
		    }
		    if (!settings.isLicenseValid()) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			try {
			    logger.error("AAS115 " + Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c",
				    "SHA256withRSA"));
			    System.err.println(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
			    response.getWriter().write(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c",
				    "SHA256withRSA"));
			} catch (Exception e) {
			    logger.error("AAS116", e);
			}
			Utils.recordAccessAttempt(0, request, "activate", settings, logger);
			AccessLogger.logAccess(request, response, "SERVER LICENSE ERROR", 0l, 0l, 0l, 0l);
			return;
		    }
		    try {
			LicenseBean license = null;
			QueryBuilder<LicenseBean, String> statementBuilder = localDatabaseActions.getLicenseByKeyDao().queryBuilder();
			if (settings.isSqlServer()) {
			    statementBuilder.where().like("licenseString", licenseKey).and().eq("deleted", Boolean.FALSE);
			}
			else {
			    statementBuilder.where().eq("licenseString", licenseKey).and().eq("deleted", Boolean.FALSE);
			}
			PreparedQuery<LicenseBean> preparedQuery = statementBuilder.prepare();
			List<LicenseBean> licenses = localDatabaseActions.getLicenseByKeyDao().query(preparedQuery);
			boolean activationRequestProductHashMatches = true;
			if (!licenses.isEmpty()) {
			    LicenseBean firstLicense = licenses.get(0);
			    try {
				LicenseGenerator generator = LicenseGenerator.fromKeyPair(firstLicense.getProduct().getLicenseKeyPair());
				if (Integer.valueOf(hashOfPublicKey) != generator.getPublicKey().hashCode()) {
				    activationRequestProductHashMatches = false;
				}
			    } catch (LicenseException e) {
				logger.error("AAS118", e);
			    }
			}
			if (!licenses.isEmpty() && activationRequestProductHashMatches) {
			    license = licenses.get(0);
			}
			if (license == null) {
			    result = "0";
			    logBean.setActionID(0);
			    AccessLogger.logAccess(request, response, "LICENSE_NOT_FOUND_ON_ACTIVATION_SERVER", 0l, 0l, 0l, 0l);
			    if (notificationSettingsBean.isFailedAutoLicenseActivation()) {
				mailer.sendRequestResultMail(request, null, null, null, null, 5, "LICENSE_NOT_FOUND_ON_ACTIVATION_SERVER");
			    }
			    if (notificationSettingsBean.isUserfailedAutoLicenseActivation()) {
				mailer.sendUserNotification(request, null, null, null, null, null, null, 5, "LICENSE_NOT_FOUND_ON_ACTIVATION_SERVER");
			    }
			    logBean.setDescription("Activation: (" + settings.getSettingsBean().toString() + ") License not found in database");
			    try {
				localDatabaseActions.createRecord(13, logBean);
			    } catch (SQLException e) {
				logger.error("AAS119", e);
			    }
			}
			else if (license.getProduct().isLicenseActivationDisabled()) {
			    result = "5";
			    AccessLogger.logAccess(request, response, "ACTIVATION_REJECTED_FEATURE_DISABLED", license.getProduct().getProductID(), license.getLicenseID(), 0l, 0l);
			    if (notificationSettingsBean.isFailedAutoLicenseActivation()) {
				mailer.sendRequestResultMail(request, license.getProduct(), license, null, null, 5, "ACTIVATION_REJECTED_FEATURE_DISABLED");
			    }
			    if (notificationSettingsBean.isUserfailedAutoLicenseActivation()) {
				mailer.sendUserNotification(request, license.getProduct(), license, null, null, null, null, 5,
					"ACTIVATION_REJECTED_FEATURE_DISABLED");
			    }
			    logBean.setActionID(0);
			    logBean.setDescription(
				    "AutoActivation: (" + settings.getSettingsBean().toString() + ") Activation disabled for product '" + license.getProduct().getProductName() + "' license '"
					    + license.getLicenseID() + "'");
			    try {
				localDatabaseActions.createRecord(13, logBean);
			    } catch (SQLException e) {
				logger.error("AAS122", e);
			    }
			}
			else if (!isRemoteAddressAllowed(request, license.getActivationAllowedIPs(), license.isAllowIPs())) {
			    result = "4";
			    AccessLogger.logAccess(request, response, "ACTIVATION_REJECTED_IP_BLOCK_RESTRICTION", license.getProduct().getProductID(), license.getLicenseID(), 0l, 0l);
			    if (notificationSettingsBean.isFailedAutoLicenseActivation()) {
				mailer.sendRequestResultMail(request, license.getProduct(), license, null, null, 5, "ACTIVATION_REJECTED_IP_BLOCK_RESTRICTION");
			    }
			    if (notificationSettingsBean.isUserfailedAutoLicenseActivation()) {
				mailer.sendUserNotification(request, license.getProduct(), license, null, null, null, null, 5,
					"ACTIVATION_REJECTED_IP_BLOCK_RESTRICTION");
			    }
			    logBean.setActionID(0);
			    logBean.setDescription("AutoActivation: (" + settings.getSettingsBean().toString() + ") Activation rejected for product '" + license.getProduct().getProductName() + "' license '"
				    + license.getLicenseID() + "' from IP " + remoteAddr);
			    try {
				localDatabaseActions.createRecord(13, logBean);
			    } catch (SQLException e) {
				logger.error("AAS135", e);
			    }
			}
			else {
			    boolean errorOccuredOnHardwareIDSelection = false;
			    int selectedHardwareIDSelection = license.getSelectedHardwareIDSelection();
			    // A negative selection means any of the selected hardware IDs may match
			    boolean orSelected = false;
			    if (selectedHardwareIDSelection < 0) {
				selectedHardwareIDSelection = -selectedHardwareIDSelection;
				orSelected = true;
			    }
			    String clientHardwareID = "";
			    String clientHardwareID1 = "";
			    String clientHardwareID2 = "";
			    String clientHardwareID3 = "";
			    String clientHardwareID4 = "";
			    String clientHardwareIDSelection = String.valueOf(selectedHardwareIDSelection);
			    if (requestCustomHardwareID != null && !requestCustomHardwareID.isEmpty() && license.getSelectedHardwareIDSelection() == 99) {
				clientHardwareID = requestCustomHardwareID.trim();
			    }
			    else {
				if (requestClientHardwareIDs != null && !requestClientHardwareIDs.isEmpty()) {
				    String[] hids = StringUtils.split(requestClientHardwareIDs, "!");
				    for (int ix = 0; ix < hids.length; ix++) {
					if (hids[ix].startsWith("1")) {
					    clientHardwareID1 = hids[ix];
					}
					else if (hids[ix].startsWith("2")) {
					    clientHardwareID2 = hids[ix];
					}
					else if (hids[ix].startsWith("3")) {
					    clientHardwareID3 = hids[ix];
					}
					else if (hids[ix].startsWith("4")) {
					    clientHardwareID4 = hids[ix];
					}
				    }
				}
				if (clientHardwareIDSelection.contains("1")) {
				    if ((clientHardwareID1 == null || clientHardwareID1.isEmpty()) && !orSelected) {
					errorOccuredOnHardwareIDSelection = true;
					result = "3";
				    }
				    else if (clientHardwareID1 != null && !clientHardwareID1.isEmpty()) {
					clientHardwareID = clientHardwareID1;
				    }
				}
				if (clientHardwareIDSelection.contains("2")) {
				    if ((clientHardwareID2 == null || clientHardwareID2.isEmpty()) && !orSelected) {
					errorOccuredOnHardwareIDSelection = true;
					result = "3";
				    }
				    else if (clientHardwareID2 != null && !clientHardwareID2.isEmpty()) {
					if (clientHardwareID.isEmpty()) {
					    clientHardwareID = clientHardwareID2;
					}
					else {
					    clientHardwareID += (orSelected ? "||" : "&&") + clientHardwareID2;
					}
				    }
				}
				if (clientHardwareIDSelection.contains("3")) {
				    if ((clientHardwareID3 == null || clientHardwareID3.isEmpty()) && !orSelected) {
					errorOccuredOnHardwareIDSelection = true;
					result = "3";
				    }
				    else if (clientHardwareID3 != null && !clientHardwareID3.isEmpty()) {
					if (clientHardwareID.isEmpty()) {
					    clientHardwareID = clientHardwareID3;
					}
					else {
					    clientHardwareID += (orSelected ? "||" : "&&") + clientHardwareID3;
					}
				    }
				}
				if (clientHardwareIDSelection.contains("4")) {
				    if ((clientHardwareID4 == null || clientHardwareID4.isEmpty()) && !orSelected) {
					errorOccuredOnHardwareIDSelection = true;
					result = "3";
				    }
				    else if (clientHardwareID4 != null && !clientHardwareID4.isEmpty()) {
					if (clientHardwareID.isEmpty()) {
					    clientHardwareID = clientHardwareID4;
					}
					else {
					    clientHardwareID += (orSelected ? "||" : "&&") + clientHardwareID4;
					}

				    }
				}
			    }
			    if (clientHardwareID == null || clientHardwareID.isEmpty() || errorOccuredOnHardwareIDSelection) {
				result = "3";
				AccessLogger.logAccess(request, response, "ACTIVATION_HARDWAREID_ERROR", license.getProduct().getProductID(), license.getLicenseID(), 0l, 0l);
				if (notificationSettingsBean.isFailedAutoLicenseActivation()) {
				    mailer.sendRequestResultMail(request, license.getProduct(), license, null, null, 5, "ACTIVATION_HARDWAREID_ERROR");
				}
				if (notificationSettingsBean.isUserfailedAutoLicenseActivation()) {
				    mailer.sendUserNotification(request, license.getProduct(), license, null, null, null, null, 5, "ACTIVATION_HARDWAREID_ERROR");
				}
				errorOccuredOnHardwareIDSelection = true;
			    }
			    if (!errorOccuredOnHardwareIDSelection) {
				boolean previousActivationFound = false;
				ActivationBean preActivationBean;
				Collection<ActivationBean> activations = license.getActivations();
				if (activations.size() > 0) {
				    CloseableIterator<ActivationBean> itr = (CloseableIterator<ActivationBean>) activations.iterator();

				    try {
					while (itr.hasNext()) {
					    preActivationBean = itr.next();
					    if (!preActivationBean.isDeactivated()) {
						boolean activationExists = false;
						if (orSelected) {
						    if (!clientHardwareID1.isEmpty()) {
							if (preActivationBean.getHardwareID().contains(clientHardwareID1)) {
							    activationExists = true;
							}
						    }
						    if (!clientHardwareID2.isEmpty()) {
							if (preActivationBean.getHardwareID().contains(clientHardwareID2)) {
							    activationExists = true;
							}
						    }
						    if (!clientHardwareID3.isEmpty()) {
							if (preActivationBean.getHardwareID().contains(clientHardwareID3)) {
							    activationExists = true;
							}
						    }
						    if (!clientHardwareID4.isEmpty()) {
							if (preActivationBean.getHardwareID().contains(clientHardwareID4)) {
							    activationExists = true;
							}
						    }
						}
						else {
						    if (!orSelected) {
							if (preActivationBean.getHardwareID().compareToIgnoreCase(clientHardwareID) == 0) {
							    activationExists = true;
							}
						    }
						}
						if (activationExists) {
						    if (preActivationBean.getActivationID() > license.getLastModificationTime()) {
							result = preActivationBean.getActivationString();
							if (license.getSelectedActivationReturn() == 1) {
							    result = result + "!"
								    + license.getSelectedHardwareIDSelection();
							}
							previousActivationFound = true;
							if (license.isDisableAutoActivations()) {
							    result = "5";
							    AccessLogger.logAccess(request, response, "ACTIVATION_REJECTED_FEATURE_DISABLED", license.getProduct().getProductID(), license.getLicenseID(),
								    preActivationBean.getActivationID(), 0l);
							    if (notificationSettingsBean.isFailedAutoLicenseReActivation()) {
								mailer.sendRequestResultMail(request, license.getProduct(), license, preActivationBean, null, 9,
									"ACTIVATION_REJECTED_FEATURE_DISABLED");
							    }
							    if (notificationSettingsBean.isUserfailedAutoLicenseReActivation()) {
								mailer.sendUserNotification(request, license.getProduct(), license, preActivationBean, null, null, null, 9,
									"ACTIVATION_REJECTED_FEATURE_DISABLED");
							    }
							    logBean.setActionID(0);
							    logBean.setDescription("AutoActivation: (" + settings.getSettingsBean().toString() + ") Reactivation disabled for product '"
								    + license.getProduct().getProductName() + "' license '" + license.getLicenseID() + "'");
							}
							else {
							    activationSucceeded = true;
							    AccessLogger.logAccess(request, response, "ACTIVATION_COMPLETED", license.getProduct().getProductID(), license.getLicenseID(),
								    preActivationBean.getActivationID(), 0l);
							    if (notificationSettingsBean.isSuccessfulAutoLicenseReActivation()) {
								mailer.sendRequestResultMail(request, license.getProduct(), license, preActivationBean, null, 8, "ACTIVATION_COMPLETED");
							    }
							    if (notificationSettingsBean.isUsersuccessfulAutoLicenseReActivation()) {
								mailer.sendUserNotification(request, license.getProduct(), license, preActivationBean, null, null, null,
									8, "ACTIVATION_COMPLETED");
							    }
							    if (preActivationBean.getHardwareID().compareToIgnoreCase(clientHardwareID) != 0) {
								preActivationBean.setHardwareID(clientHardwareID);
							    }
							    if (preActivationBean.getHostname().compareToIgnoreCase(clientHostName) != 0) {
								preActivationBean.setHostname(clientHostName);
							    }
							    if (preActivationBean.getActivationOS() != null && preActivationBean.getActivationOS().compareToIgnoreCase(clientOs) != 0) {
								preActivationBean.setActivationOS(clientOs);
							    }
							    if (preActivationBean.getActivationOS() == null) {
								preActivationBean.setActivationOS(clientOs);
							    }
							    if (preActivationBean.getActivationFrom() != null && preActivationBean.getActivationFrom().compareToIgnoreCase(remoteAddr) != 0) {
								preActivationBean.setActivationFrom(remoteAddr);
							    }
							    if (preActivationBean.getActivationFrom() == null) {
								preActivationBean.setActivationFrom(remoteAddr);
							    }
							    preActivationBean.setActivationDateTime(System.currentTimeMillis());
							    try {
								localDatabaseActions.updateRecord(5, preActivationBean);
							    } catch (SQLException e) {
								logger.error("AAS138", e);
							    }
							    logBean.setActionID(1);
							    logBean.setDescription("AutoActivation: (" + settings.getSettingsBean().toString() + ") Reactivation successful for product '" + license.getProduct().getProductName()
								    + "' license '" + license.getLicenseID() + "'");
							}
							try {
							    localDatabaseActions.createRecord(13, logBean);
							} catch (SQLException e) {
							    logger.error("AAS120", e);
							}
							break;
						    }
						    else {
							// The activation is older than the last license modification
							try {
							    localDatabaseActions.deleteRecord(5, preActivationBean);
							} catch (SQLException e) {
							    logger.error("AAS121", e);
							}
						    }
						}
					    }
					}
				    }
				    catch (Exception e) {
					logger.error("AAS129", e);
					itr.close();
				    }
				    itr.close();
				}
				int activationCountOnDatabase = 0;
				boolean reachedMaximumActivationLimit = false, activationIsDoneToOtherDevice = false;
				if (!previousActivationFound) {
				    activationCountOnDatabase = 0;
				    CloseableIterator<ActivationBean> itr = (CloseableIterator<ActivationBean>) activations.iterator();
				    try {
					while (itr.hasNext()) {
					    ActivationBean preActivation = itr.next();
					    if (!preActivation.isDeactivated()) {
						activationCountOnDatabase++;
					    }
					}
				    } catch (Exception e) {
					logger.error("AAS136", e);
					itr.close();
				    }
				    itr.close();
				    if (license.getAllowedActivationCount() == 0) {
					reachedMaximumActivationLimit = true;
				    }
				    else if (license.getAllowedActivationCount() > 1) {
					reachedMaximumActivationLimit = activationCountOnDatabase >= license.getAllowedActivationCount();
				    }
				    else {
					if (license.getAllowedActivationCount() == 1) {
					    activationIsDoneToOtherDevice = activationCountOnDatabase > 0;
					}
				    }
				}
				if (previousActivationFound || reachedMaximumActivationLimit || activationIsDoneToOtherDevice) {
				    if (reachedMaximumActivationLimit) {
					result = "2";
					AccessLogger.logAccess(request, response, "MULTIPLE_ACTIVATION_LIMIT_REACHED", license.getProduct().getProductID(), license.getLicenseID(), 0l, 0l);
					if (notificationSettingsBean.isFailedAutoLicenseActivation()) {
					    mailer.sendRequestResultMail(request, license.getProduct(), license, null, null, 5, "MULTIPLE_ACTIVATION_LIMIT_REACHED");
					}
					if (notificationSettingsBean.isUserfailedAutoLicenseActivation()) {
					    mailer.sendUserNotification(request, license.getProduct(), license, null, null, null, null, 5, "MULTIPLE_ACTIVATION_LIMIT_REACHED");
					}
					logBean.setActionID(0);
					logBean.setDescription("AutoActivation: (" + settings.getSettingsBean().toString() + ") Maximum activation limit reached for product '" + license.getProduct().getProductName()
						+ "' license '" + license.getLicenseID() + "'");
					try {
					    localDatabaseActions.createRecord(13, logBean);
					} catch (SQLException e) {
					    logger.error("AAS128", e);
					}
				    }
				    else {
					if (activationIsDoneToOtherDevice) {
					    result = "1";
					    AccessLogger.logAccess(request, response, "ALREADY_ACTIVATED_ON_ANOTHER_COMPUTER", license.getProduct().getProductID(), license.getLicenseID(), 0l, 0l);
					    if (notificationSettingsBean.isFailedAutoLicenseActivation()) {
						mailer.sendRequestResultMail(request, license.getProduct(), license, null, null, 5, "ALREADY_ACTIVATED_ON_ANOTHER_COMPUTER");
					    }
					    if (notificationSettingsBean.isUserfailedAutoLicenseActivation()) {
						mailer.sendUserNotification(request, license.getProduct(), license, null, null, null, null, 5,
							"ALREADY_ACTIVATED_ON_ANOTHER_COMPUTER");
					    }
					    logBean.setActionID(0);
					    logBean.setDescription("AutoActivation: (" + settings.getSettingsBean().toString() + ") Activation already done on anohter computer for product '"
						    + license.getProduct().getProductName() + "' license '" + license.getLicenseID() + "'");
					    try {
						localDatabaseActions.createRecord(13, logBean);
					    } catch (SQLException e) {
						logger.error("AAS134", e);
					    }
					}
				    }

				}
				else {
				    try {
					if (license.isDisableAutoActivations()) {
					    result = "5";
					    AccessLogger.logAccess(request, response, "ACTIVATION_REJECTED_FEATURE_DISABLED", license.getProduct().getProductID(), license.getLicenseID(), 0l, 0l);
					    if (notificationSettingsBean.isFailedAutoLicenseActivation()) {
						mailer.sendRequestResultMail(request, license.getProduct(), license, null, null, 5,
							"ACTIVATION_REJECTED_FEATURE_DISABLED");
					    }
					    if (notificationSettingsBean.isUserfailedAutoLicenseActivation()) {
						mailer.sendUserNotification(request, license.getProduct(), license, null, null, null, null, 5,
							"ACTIVATION_REJECTED_FEATURE_DISABLED");
					    }
					    logBean.setActionID(0);
					    logBean.setDescription("AutoActivation: (" + settings.getSettingsBean().toString() + ") Activation disabled for product '"
						    + license.getProduct().getProductName() + "' license '" + license.getLicenseID() + "'");
					    try {
						localDatabaseActions.createRecord(13, logBean);
					    } catch (SQLException e) {
						logger.error("AAS122", e);
					    }
					}
					else {
					    boolean personAlreadyRegistered = false;
					    if (ufullName != null || urt != null || uemail != null || ucompany != null || ustreet != null || utelephone != null || ufax != null || uCity != null || uZipCode != null
						    || uCountry != null) {
						if (license.getAllowedActivationCount() <= 1 || license.getActivations().isEmpty() || mode.compareToIgnoreCase("0") == 0) {
						    personAlreadyRegistered = true;
						}
					    }
					    if (personAlreadyRegistered) {
						license.setUserFullName(ufullName);
						license.setUserRegisteredTo(urt);
						license.setUserEMail(uemail);
						license.setUserCompany(ucompany);
						license.setUserStreet(ustreet);
						license.setUserTelephone(utelephone);
						license.setUserFax(ufax);
						license.setUserCity(uCity);
						license.setUserZipCode(uZipCode);
						license.setUserCountry(uCountry);
						try {
						    localDatabaseActions.updateRecord(4, license);
						} catch (SQLException e) {
						    logger.error("AAS126", e);
						}
					    }
					    if (license.getSelectedActivationReturn() == 1) {
						LicenseGenerator generator = LicenseGenerator.fromKeyPair(license.getProduct().getLicenseKeyPair());
						if (generator.getPublicKey().contains("NOEC")) {
						    logger.error("AAS123 Product is created with JDK 1.6, activation code cannot be generated. (Product Name:" + license.getProduct().getProductName() + " License ID:"
							    + license.getLicenseID());
						    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
						    response.getWriter().write("403 Forbidden");
						    Utils.recordAccessAttempt(0, request, "", settings, logger);
						    return;
						}
						ActivationData activationData = new ActivationData(null, clientHardwareID);
						activationData.markActivated();
						activationData.setHardwareID(clientHardwareID);
						String activationPayload = LicenseGenerator.generateActivationLicense(generator, activationData);
						ActivationBean activation = new ActivationBean();
						activation.setActivationFrom(remoteAddr);
						activation.setActivationOS(clientOs);
						activation.setActivationSource(3);
						activation.setActivationString(activationPayload);
						activation.setHardwareID(clientHardwareID);
						activation.setHostname(clientHostName);
						activation.setLicense(license);
						try {
						    localDatabaseActions.createRecord(5, activation);
						} catch (SQLException e) {
						    logger.error("AAS140", e);
						}
						result = activationPayload + "!" + license.getSelectedHardwareIDSelection();
						activationSucceeded = true;
						AccessLogger.logAccess(request, response, "ACTIVATION_COMPLETED", license.getProduct().getProductID(), license.getLicenseID(), activation.getActivationID(), 0l);
						if (notificationSettingsBean.isSuccessfulAutoLicenseActivation()) {
						    mailer.sendRequestResultMail(request, license.getProduct(), license, activation, null, 4, "ACTIVATION_COMPLETED");
						}
						if (notificationSettingsBean.isUsersuccessfulAutoLicenseActivation()) {
						    mailer.sendUserNotification(request, license.getProduct(), license, activation, null, null, null, 4,
							    "ACTIVATION_COMPLETED");
						}
						logBean.setActionID(1);
						logBean.setDescription("AutoActivation: (" + settings.getSettingsBean().toString() + ") Activation successful for product '" + license.getProduct().getProductName()
							+ "' license '" + license.getLicenseID() + "'");
						try {
						    localDatabaseActions.createRecord(13, logBean);
						} catch (SQLException e) {
						    logger.error("AAS124", e);
						}
					    }
					    else {
						// The server returns an activated license
						if (license.getSelectedActivationReturn() == 2) {
						    LicenseGenerator generator = LicenseGenerator.fromKeyPair(license.getProduct().getLicenseKeyPair());
						    LicenseBean licenseTmp = new LicenseBean();
						    BeanUtils.copyProperties(licenseTmp, license);
						    licenseTmp.setSelectedLicenseType(1);
						    licenseTmp.generateLicenseString();
						    String licenseStringString = licenseTmp.getLicenseString();
						    ActivationPayload payload = new ActivationPayload(licenseStringString,
							    generator.getPublicKey());
						    long today = System.currentTimeMillis();
						    payload.setActivated(true);
						    payload.setActivationTime(today);
						    payload.setHardwareID(clientHardwareID);
						    if (license.isGenerationTimetoActivation()) {
							if (license.getGenerationTimetoActivationOffset() != 0) {
							    int offset = license.getGenerationTimetoActivationOffset();
							    Calendar cc = Calendar.getInstance();
							    cc.add(Calendar.HOUR_OF_DAY, offset);
							    payload.setGenerationTime(cc.getTimeInMillis());
							}
							else {
							    payload.setGenerationTime(today);
							}
							payload.setValidityPeriod(licenseTmp.getValidityPeriod());
							payload.setMaintenancePeriod(licenseTmp.getMaintenancePeriod());
						    }
						    else {
							Calendar cc = Calendar.getInstance();
							cc.setTime(license.getGenerationDate());
							payload.setGenerationTime(cc.getTimeInMillis());
						    }
						    ActivationBean activation = new ActivationBean();
						    payload.setActivationID(activation.getActivationID());
						    payload.setGenerationTime(payload.getGenerationTime() - 10000L);
						    String licenseCode = LicenseGenerator.generateActivationLicense(generator, payload);
						    activation.setActivationFrom(remoteAddr);
						    activation.setActivationOS(clientOs);
						    activation.setActivationSource(3);
						    activation.setActivationString(licenseCode);
						    activation.setHardwareID(clientHardwareID);
						    activation.setHostname(clientHostName);
						    activation.setLicense(license);
						    try {
							localDatabaseActions.createRecord(5, activation);
						    } catch (SQLException e) {
							logger.error("AAS141", e);
						    }
						    result = licenseCode;
						    activationSucceeded = true;
						    AccessLogger.logAccess(request, response, "ACTIVATION_COMPLETED", license.getProduct().getProductID(), license.getLicenseID(),
							    activation.getActivationID(), 0l);
						    if (notificationSettingsBean.isSuccessfulAutoLicenseActivation()) {
							mailer.sendRequestResultMail(request, license.getProduct(), license, activation, null,
								4, "ACTIVATION_COMPLETED");
						    }
						    if (notificationSettingsBean.isUsersuccessfulAutoLicenseActivation()) {
							mailer.sendUserNotification(request, license.getProduct(), license, activation, null, null, null,
								4, "ACTIVATION_COMPLETED");
						    }
						    logBean.setActionID(1);
						    logBean.setDescription("AutoActivation: (" + settings.getSettingsBean().toString() + ") Activation successful for product '"
							    + license.getProduct().getProductName() + "' license '" + license.getLicenseID() + "'");
						    try {
							localDatabaseActions.createRecord(13, logBean);
						    } catch (SQLException e) {
							logger.error("AAS125", e);
						    }
						}
					    }
					}
				    }
				    catch (Exception e) {
					logger.error("AAS127", e);
				    }
				}
			    }
			}
		    } catch (SQLException e) {
			logger.error("AAS131", e);
		    }
		    if (activationSucceeded) {
			Utils.recordAccessAttempt(1, request, "activation", settings, logger);
		    }
		    else if (!activationSucceeded) {
			Utils.recordAccessAttempt(0, request, "activation", settings, logger);
		    }
		    break;
		}
		default:
		    Utils.recordAccessAttempt(0, request, "", settings, logger);
		    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		    result = "403 Forbidden";
		    AccessLogger.logAccess(request, response, "ACTION DENIED: " + action, 0l, 0l, 0l, 0l);
		}
		try (PrintWriter out = response.getWriter()) {
		    out.println(result);
		} catch (Exception e) {
		    logger.error("AAS132", e);
		}
	    }
	    else {
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		response.getWriter().write("403 Forbidden");
	    }
	}
	else {
	    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
	    response.getWriter().write("403 Forbidden");
	}
    }

    /**
     * Local addresses are always allowed. Otherwise the ";" separated subnets in the list allow (white list mode) or block the remote
     * address; an empty list allows every address.
     */
    private static boolean isRemoteAddressAllowed(HttpServletRequest request, String list, boolean isWhiteListMode) {
	boolean result = false;
	if (request.getRemoteAddr().startsWith("127.") || request.getRemoteAddr().startsWith("0:0:")) {
	    result = true;
	}
	else {
	    if (list != null && !list.isEmpty()) {
		String[] ips = StringUtils.split(list, ";");
		if (ips.length > 0) {
		    for (String ip : ips) {
			SubnetUtils utils = new SubnetUtils(ip);
			utils.setInclusiveHostCount(true); // <-- include the
							   // broadcast address
			if (!request.getRemoteAddr().contains(":") && utils.getInfo().isInRange(request.getRemoteAddr())) {
			    result = isWhiteListMode;
			    break;
			}
			else {
			    if (isWhiteListMode) {
				result = false;
			    }
			    else {
				result = true;
			    }
			}
		    }
		}
		else {
		    result = true;
		}
	    }
	    else {
		result = true;
	    }
	}
	return result;
    }

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    processRequest(request, response);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    processRequest(request, response);
  }

  public String getServletInfo() {
    return "AutoActivationServlet";
  }

}
