package com.license4j.online.servlet;

import com.license4j.a.StringDecryptor;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.license4j.ActivationData;
import com.license4j.ActivationPayload;
import com.license4j.LicenseGenerator;
import com.license4j.exception.LicenseException;
import com.license4j.crypto.Crypto;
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
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.util.SubnetUtils;
import org.apache.log4j.Logger;

@WebServlet(name = "ManualActivationServlet", value = {"/ManualActivationServlet"})
public class ManualActivationServlet extends HttpServlet {
    private static final Logger logger = Logger.getLogger("serverlog");

    private void processManualActivation(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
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
            logger.error("MAS101 start " + e.getLocalizedMessage());
        }

        if (settings == null) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            logger.error("MAS102 start cannot get server settings.");
            return;
        }

        String remoteHost = request.getHeader("Origin");

        if (settings.manualActivationCors != null && !settings.manualActivationCors.isEmpty()) {
            if (settings.manualActivationCors.compareToIgnoreCase("*") == 0) {
                response.setHeader("Access-Control-Allow-Origin", "*");
            } else if (remoteHost == null) {
                response.setHeader("Access-Control-Allow-Origin", "*");
            } else if (List.of(settings.manualActivationCors.split("[;,\\s]+")).contains(remoteHost)) {
                response.setHeader("Access-Control-Allow-Origin", remoteHost);
            }
        }

        response.setHeader("Cache-Control", "no-cache; private; no-store; must-revalidate; max-stale=0; post-check=0; pre-check=0; max-age=0");
        response.setHeader("Pragma", "no-cache");

        if (settings.getSettingsBean().isAccessFailCheckEnable() || settings.getSettingsBean().isAccessSuccessCheckEnable()) {
            if (!Utils.isAccessAllowed(request.getRemoteAddr(), settings.getLocalDatabaseActions(), logger)) {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                response.getWriter().write("403 Forbidden");
                return;
            }
        }

        ALGASNotificationSettingsBean notificationSettingsBean = settings.getNotificationSettingsBean();

        boolean success = false;
        System.setProperty("java.oss", "java.oss");
        String reply = "";
        response.setContentType("text/plain");
        response.setCharacterEncoding("utf-8");
        int licenseType = 0;
        String action = request.getParameter("action");
        String linfo = request.getParameter("linfo");

        String contentType = request.getParameter("ct");
        String filename = request.getParameter("fn");

        String hardwareIDString = "";

        String hostname = ""; //host name
        String activationOS = ""; //operating system
        String licenseKey = "";
        String activationString = "";
        String userFullname = null;
        String userRegisteredTo = null;
        String userCompany = null;
        String userEMail = null;
        String userStreet = null;
        String userTelephone = null;
        String userFax = null;
        String userCity = null;
        String userZipCode = null;
        String userCountry = null;

        boolean  extendedInfo = false;
        boolean  reActivation = false;

        if (linfo != null) {
            try {
                linfo = StringDecryptor.decrypt(linfo, "rManuelActivate");
            } catch (Exception ex) {
                logger.error("MAS103", ex);
            }
            String publicKeyHash = null;
            String fromIpAddress = request.getRemoteAddr();

            String[] parts = StringUtils.split(linfo, '@');

            if (parts.length == 5) {
                hostname = parts[0];
                if (hostname != null) {
                    hostname = hostname.replaceAll("[^\\u0000-\\uFFFF]", "");
                }

                activationOS = parts[1];
                if (activationOS != null) {
                    activationOS = activationOS.replaceAll("[^\\u0000-\\uFFFF]", "");
                }
                hardwareIDString = parts[2];
                publicKeyHash = parts[3];
                licenseKey = parts[4];
            } else if (parts.length == 4) {
                hostname = parts[0];
                activationOS = parts[1];
                hardwareIDString = parts[2];
                licenseKey = parts[3];
            } else if (parts.length > 15) {
                //enhanced user information
                extendedInfo = true;

                hostname = parts[0];
                activationOS = parts[1];
                hardwareIDString = parts[2];
                publicKeyHash = parts[3];
                licenseKey = parts[4];

                if (parts[5].compareToIgnoreCase("true") == 0) {
                    reActivation = true;
                }

                if (parts[6].compareToIgnoreCase("~") != 0) {
                    userFullname = parts[6];
                }

                if (parts[7].compareToIgnoreCase("~") != 0) {
                    userRegisteredTo = parts[7];
                }

                if (parts[8].compareToIgnoreCase("~") != 0) {
                    userEMail = parts[8];
                }

                if (parts[9].compareToIgnoreCase("~") != 0) {
                    userCompany = parts[9];
                }

                if (parts[10].compareToIgnoreCase("~") != 0) {
                    userStreet = parts[10];
                }

                if (parts[11].compareToIgnoreCase("~") != 0) {
                    userTelephone = parts[11];
                }

                if (parts[12].compareToIgnoreCase("~") != 0) {
                    userFax = parts[12];
                }

                if (parts[13].compareToIgnoreCase("~") != 0) {
                    userCity = parts[13];
                }

                if (parts[14].compareToIgnoreCase("~") != 0) {
                    userZipCode = parts[14];
                }

                if (parts[15].compareToIgnoreCase("~") != 0) {
                    userCountry = parts[15];
                }

            } else {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                response.getWriter().write("403 Forbidden");
                Utils.recordAccessAttempt(0, request, "manual activation", settings, logger);
                return;
            }

            if (licenseKey.length() != 29 && licenseKey.length() < 65) {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                response.getWriter().write("403 Forbidden");
                Utils.recordAccessAttempt(0, request, "manual activation", settings, logger);
                return;
            }

            switch (String.valueOf(action)) {
                case "activate": {
                    Mailer mailer = settings.getMailer();
                    LocalDatabaseActions localDatabaseActions = settings.getLocalDatabaseActions();
                    LogBean logBean = new LogBean();

                    logBean.setActionFrom(fromIpAddress);
                    logBean.setClientHostname(hostname);
                    logBean.setClientOS(activationOS);

                    if (!settings.getSettingsBean().isManualActivationRole()) {
                        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                        response.getWriter().write("403 Forbidden");
                        Utils.recordAccessAttempt(0, request, "manual activation", settings, logger);
                        return;
                    }


                    if (!settings.isLicenseValid()) {
                        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                        try {
                            logger.error("MAS104 " + Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
                            System.err.println(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
                            response.getWriter().write(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
                        } catch (Exception ex) {
                            logger.error("MAS105", ex);
                        }
                        Utils.recordAccessAttempt(0, request, "manual activation", settings, logger);
                        AccessLogger.logAccess(request, response, "SERVER LICENSE ERROR", 0L, 0L, 0L, 0L);
                        return;
                    }

                    activationLookup:
                    try {
                        QueryBuilder<LicenseBean, String> queryBuilder = localDatabaseActions.getLicenseByKeyDao().queryBuilder();
                        if (settings.isSqlServer()) {
                            queryBuilder.where().like("licenseString", licenseKey).and().eq("deleted", false);
                        } else {
                            queryBuilder.where().eq("licenseString", licenseKey).and().eq("deleted", false);
                        }
                        PreparedQuery<LicenseBean> preparedQuery = queryBuilder.prepare();
                        List<LicenseBean> licenseList = localDatabaseActions.getLicenseByKeyDao().query(preparedQuery);
                        boolean licenseFound = true;
                        if (!licenseList.isEmpty() && publicKeyHash != null) {
                            LicenseBean licenseBean = licenseList.get(0);
                            try {
                                LicenseGenerator generator = LicenseGenerator.fromKeyPair(licenseBean.getProduct().getLicenseKeyPair());
                                if (Integer.valueOf(publicKeyHash) != generator.getPublicKey().hashCode()) {
                                    licenseFound = false;
                                }
                            } catch (LicenseException e) {
                                logger.error("MAS106", e);
                            }
                        }

                        if (licenseList.isEmpty() || !licenseFound) {
                            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                            reply = "Rejected, license not found.";
                            AccessLogger.logAccess(request, response, "LICENSE_NOT_FOUND_ON_ACTIVATION_SERVER", 0L, 0L, 0L, 0L);
                            if (notificationSettingsBean.isFailedManualLicenseActivation()) {
                                mailer.sendRequestResultMail(request, null, null, null, null, 7, "Failed_Manual_License_Activation");
                            }

                            if (notificationSettingsBean.isUserfailedManualLicenseActivation()) {
                                mailer.sendUserNotification(request, null, null, null, null, null, null, 7, "LICENSE_NOT_FOUND_ON_ACTIVATION_SERVER");
                            }

                            logBean.setActionID(0);
                            logBean.setDescription("ManualActivation: (" + settings.getSettingsBean().toString() + ") License not found in database");
                            try {
                                localDatabaseActions.createRecord(13, logBean);
                            } catch (SQLException e) {
                                logger.error("MAS107", e);
                            }
                            break activationLookup;
                        }

                        LicenseBean licenseBean = licenseList.get(0);

                        if (licenseBean.getProduct().isLicenseActivationDisabled()) {
                            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                            reply = "Rejected, product is disabled.";
                            AccessLogger.logAccess(request, response, "ACTIVATION_REJECTED_FEATURE_DISABLED", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), 0L, 0L);
                            if (notificationSettingsBean.isFailedManualLicenseActivation()) {
                                mailer.sendRequestResultMail(request, licenseBean.getProduct(), licenseBean, null, null, 7, "ACTIVATION_REJECTED_FEATURE_DISABLED");
                            }
                            if (notificationSettingsBean.isUserfailedManualLicenseActivation()) {
                                mailer.sendUserNotification(request, licenseBean.getProduct(), licenseBean, null, null, null, null, 7, "ACTIVATION_REJECTED_FEATURE_DISABLED");
                            }
                            logBean.setActionID(0);
                            logBean.setDescription("ManualActivation: (" + settings.getSettingsBean().toString() + ") Activation disabled for product '" + licenseBean.getProduct().getProductName() + "' license '" + licenseBean.getLicenseID() + "'");
                            try {
                                localDatabaseActions.createRecord(13, logBean);
                            } catch (SQLException e) {
                                logger.error("MAS119", e);
                            }
                            break activationLookup;
                        }

                        boolean activationIP = true; //localhost is allowed default

                        if (!request.getRemoteAddr().startsWith("127.") && !request.getRemoteAddr().startsWith("0:0:")) {
                            if (licenseBean.getActivationAllowedIPs() == null || licenseBean.getActivationAllowedIPs().isEmpty()) {
                                activationIP = true;
                            } else {
                                boolean allowIPs = licenseBean.isAllowIPs();
                                String[] ipRanges = StringUtils.split(licenseBean.getActivationAllowedIPs(), ";");
                                if (ipRanges.length > 0) {
                                    for (String range : ipRanges) {
                                        SubnetUtils utils = new SubnetUtils(range);
                                        utils.setInclusiveHostCount(true);
                                        if (!request.getRemoteAddr().contains(":") && utils.getInfo().isInRange(request.getRemoteAddr())) {
                                            activationIP = allowIPs;
                                            break;
                                        } else {
                                            activationIP = !allowIPs;
                                        }
                                    }
                                } else {
                                    activationIP = true;
                                }
                            }
                        }

                        if (!activationIP) {
                            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                            reply = "Rejected, ip block restriction.";
                            AccessLogger.logAccess(request, response, "ACTIVATION_REJECTED_IP_BLOCK_RESTRICTION", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), 0L, 0L);
                            if (notificationSettingsBean.isFailedManualLicenseActivation()) {
                                mailer.sendRequestResultMail(request, licenseBean.getProduct(), licenseBean, null, null, 7, "ACTIVATION_REJECTED_IP_BLOCK_RESTRICTION");
                            }
                            if (notificationSettingsBean.isUserfailedManualLicenseActivation()) {
                                mailer.sendUserNotification(request, licenseBean.getProduct(), licenseBean, null, null, null, null, 7, "ACTIVATION_REJECTED_IP_BLOCK_RESTRICTION");
                            }
                            logBean.setActionID(0);
                            logBean.setDescription("ManualActivation: (" + settings.getSettingsBean().toString() + ") Activation rejected for product '" + licenseBean.getProduct().getProductName() + "' license '" + licenseBean.getLicenseID() + "' from IP " + fromIpAddress);
                            try {
                                localDatabaseActions.createRecord(13, logBean);
                            } catch (SQLException e) {
                                logger.error("MAS116", e);
                            }
                            break activationLookup;
                        }

                        boolean abortActivation = false;

                        int selectedHardwareIDSelection = licenseBean.getSelectedHardwareIDSelection();

                        String hardwareLink = "&&";

                        if (selectedHardwareIDSelection < 0) {
                            selectedHardwareIDSelection = -selectedHardwareIDSelection;
                            hardwareLink = "||";
                        }

                        String hardwareIDUsed = "";

                        String hardwareID1 = "";
                        String hardwareID2 = "";
                        String hardwareID3 = "";
                        String hardwareID4 = "";
                        String hardwareSelection = String.valueOf(selectedHardwareIDSelection);
                        if (selectedHardwareIDSelection == 99) {
                            if (hardwareIDString != null && !hardwareIDString.isEmpty() && hardwareIDString.length() > 4) {
                                hardwareIDUsed = hardwareIDString.substring(4, hardwareIDString.length());
                            } else {
                                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                                reply = "Rejected, hardware id error.";
                                AccessLogger.logAccess(request, response, "ACTIVATION_HARDWAREID_ERROR", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), 0L, 0L);
                                abortActivation = true;
                            }
                        } else {
                            if (hardwareIDString != null && !hardwareIDString.isEmpty()) {
                                String hardwareID[] = StringUtils.split(hardwareIDString, "!");
                                for (int i = 0; i < hardwareID.length; i++) {
                                    if (hardwareID[i].startsWith("1")) {
                                        hardwareID1 = hardwareID[i];
                                    } else if (hardwareID[i].startsWith("2")) {
                                        hardwareID2 = hardwareID[i];
                                    } else if (hardwareID[i].startsWith("3")) {
                                        hardwareID3 = hardwareID[i];
                                    } else if (hardwareID[i].startsWith("4")) {
                                        hardwareID4 = hardwareID[i];
                                    }
                                }
                            }

                            if (hardwareSelection.contains("1")) {
                                if (((hardwareID1 == null || hardwareID1.isEmpty()) && (hardwareLink.compareToIgnoreCase("&&") == 0))) {
                                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                                    reply = "Rejected, hardware id error.";
                                    AccessLogger.logAccess(request, response, "ACTIVATION_HARDWAREID_ERROR", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), 0L, 0L);
                                    abortActivation = true;
                                } else {
                                    if (hardwareID1 != null && !hardwareID1.isEmpty()) {
                                        hardwareIDUsed = hardwareID1;
                                    }
                                }
                            }
                            if (hardwareSelection.contains("2")) {
                                if (((hardwareID2 == null || hardwareID2.isEmpty()) && ((hardwareLink.compareToIgnoreCase("&&") == 0)))) {
                                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                                    reply = "Rejected, hardware id error.";
                                    AccessLogger.logAccess(request, response, "ACTIVATION_HARDWAREID_ERROR", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), 0L, 0L);
                                    abortActivation = true;
                                } else {
                                    if (hardwareID2 != null && !hardwareID2.isEmpty()) {
                                        if (hardwareIDUsed.isEmpty()) {
                                            hardwareIDUsed = hardwareID2;
                                        } else {
                                            hardwareIDUsed = hardwareIDUsed + hardwareLink + hardwareID2;
                                        }
                                    }
                                }
                            }
                            if (hardwareSelection.contains("3")) {
                                if (((hardwareID3 == null || hardwareID3.isEmpty()) && ((hardwareLink.compareToIgnoreCase("&&") == 0)))) {
                                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                                    reply = "Rejected, hardware id error.";
                                    AccessLogger.logAccess(request, response, "ACTIVATION_HARDWAREID_ERROR", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), 0L, 0L);
                                    abortActivation = true;
                                } else {
                                    if (hardwareID3 != null && !hardwareID3.isEmpty()) {
                                        if (hardwareIDUsed.isEmpty()) {
                                            hardwareIDUsed = hardwareID3;
                                        } else {
                                            hardwareIDUsed = hardwareIDUsed + hardwareLink + hardwareID3;
                                        }
                                    }
                                }
                            }
                            if (hardwareSelection.contains("4")) {
                                if (((hardwareID4 == null || hardwareID4.isEmpty()) && ((hardwareLink.compareToIgnoreCase("&&") == 0)))) {
                                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                                    reply = "Rejected, hardware id error.";
                                    AccessLogger.logAccess(request, response, "ACTIVATION_HARDWAREID_ERROR", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), 0L, 0L);
                                    abortActivation = true;
                                } else {
                                    if (hardwareID4 != null && !hardwareID4.isEmpty()) {
                                        if (hardwareIDUsed.isEmpty()) {
                                            hardwareIDUsed = hardwareID4;
                                        } else {
                                            hardwareIDUsed = hardwareIDUsed + hardwareLink + hardwareID4;
                                        }
                                    }
                                }
                            }

                            if (hardwareIDUsed == null || hardwareIDUsed.isEmpty() || abortActivation) {
                                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                                reply = "Rejected, hardware id error.";
                                AccessLogger.logAccess(request, response, "ACTIVATION_HARDWAREID_ERROR", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), 0L, 0L);
                                if (notificationSettingsBean.isFailedManualLicenseActivation()) {
                                    mailer.sendRequestResultMail(request, licenseBean.getProduct(), licenseBean, null, null, 7, "ACTIVATION_HARDWAREID_ERROR");
                                }
                                if (notificationSettingsBean.isUserfailedManualLicenseActivation()) {
                                    mailer.sendUserNotification(request, licenseBean.getProduct(), licenseBean, null, null, null, null, 7, "ACTIVATION_HARDWAREID_ERROR");
                                }
                                abortActivation = true;
                            }
                        }

                        if (!abortActivation) {
                            //look for an existing activation of this hardware

                            boolean reactivation = false;
                            Collection<ActivationBean> activationBeans = licenseBean.getActivations();
                            if (activationBeans.size() > 0) {
                                CloseableIterator<ActivationBean> iterator = (CloseableIterator<ActivationBean>) activationBeans.iterator();
                                try {
                                    while (iterator.hasNext()) {
                                        ActivationBean activationBean = iterator.next();
                                        if (activationBean != null && activationBean.isDeactivated()) {
                                            continue;
                                        }

                                        boolean match = false;
                                        if (hardwareLink.compareToIgnoreCase("||") == 0) {
                                            if ((!hardwareID1.isEmpty() && activationBean.getHardwareID().contains(hardwareID1))
                                                    || (!hardwareID2.isEmpty() && activationBean.getHardwareID().contains(hardwareID2))
                                                    || (!hardwareID3.isEmpty() && activationBean.getHardwareID().contains(hardwareID3))
                                                    || (!hardwareID4.isEmpty() && activationBean.getHardwareID().contains(hardwareID4))
                                            ) {
                                                match = true;
                                            }
                                        } else if (hardwareLink.compareToIgnoreCase("&&") == 0) {
                                            if ((activationBean.getHardwareID().compareToIgnoreCase(hardwareIDUsed) == 0)) {
                                                match = true;
                                            }
                                        }
                                        if (match) {
                                            if (activationBean.getActivationID() > licenseBean.getLastModificationTime()) {
                                                reply = activationBean.getActivationString();
                                                licenseType = 2;
                                                if (licenseBean.getSelectedActivationReturn() == 1 && reply.length() == 65) {
                                                    licenseType = 1;
                                                    reply = reply + "-" + licenseBean.getSelectedHardwareIDSelection();
                                                }
                                                reactivation = true;
                                                if (licenseBean.isDisableManualActivations()) {
                                                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                                                    reply = "Rejected, manual activation disabled.";
                                                    AccessLogger.logAccess(request, response, "ACTIVATION_REJECTED_FEATURE_DISABLED", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), activationBean.getActivationID(), 0L);
                                                    if (notificationSettingsBean.isFailedManualLicenseReActivation()) {
                                                        mailer.sendRequestResultMail(request, licenseBean.getProduct(), licenseBean, activationBean, null, 11, "ACTIVATION_REJECTED_FEATURE_DISABLED");
                                                    }
                                                    if (notificationSettingsBean.isUserfailedManualLicenseReActivation()) {
                                                        mailer.sendUserNotification(request, licenseBean.getProduct(), licenseBean, activationBean, null, null, null, 11, "ACTIVATION_REJECTED_FEATURE_DISABLED");
                                                    }
                                                    logBean.setActionID(0);
                                                    logBean.setDescription("ManualActivation: (" + settings.getSettingsBean().toString() + ") Manual Activation disabled for product '" + licenseBean.getProduct().getProductName() + "' license '" + licenseBean.getLicenseID() + "'");
                                                } else {
                                                    success = true;

                                                    AccessLogger.logAccess(request, response, "ACTIVATION_COMPLETED", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), activationBean.getActivationID(), 0L);
                                                    if (notificationSettingsBean.isSuccessfulManualLicenseReActivation()) {
                                                        mailer.sendRequestResultMail(request, licenseBean.getProduct(), licenseBean, activationBean, null, 10, "ACTIVATION_COMPLETED");
                                                    }
                                                    if (notificationSettingsBean.isUsersuccessfulManualLicenseReActivation()) {
                                                        mailer.sendUserNotification(request, licenseBean.getProduct(), licenseBean, activationBean, null, null, null, 10, "ACTIVATION_COMPLETED");
                                                    }
                                                    if (activationBean.getHardwareID().compareToIgnoreCase(hardwareIDUsed) != 0) {
                                                        activationBean.setHardwareID(hardwareIDUsed);
                                                    }
                                                    //hostname
                                                    if (activationBean.getHostname().compareToIgnoreCase(hostname) != 0) {
                                                        activationBean.setHostname(hostname);
                                                    }
                                                    //activationOS
                                                    if (!(activationBean.getActivationOS() == null) && activationBean.getActivationOS().compareToIgnoreCase(activationOS) != 0) {
                                                        activationBean.setActivationOS(activationOS);
                                                    }
                                                    if (activationBean.getActivationOS() == null) {
                                                        activationBean.setActivationOS(activationOS);
                                                    }

                                                    //IP check
                                                    if (!(activationBean.getActivationFrom() == null) && activationBean.getActivationFrom().compareToIgnoreCase(fromIpAddress) != 0) {
                                                        activationBean.setActivationFrom(fromIpAddress);
                                                    }
                                                    if (activationBean.getActivationFrom() == null) {
                                                        activationBean.setActivationFrom(fromIpAddress);
                                                    }

                                                    //Activation Date Time
                                                    activationBean.setActivationDateTime(System.currentTimeMillis());

                                                    try {
                                                        localDatabaseActions.updateRecord(5, activationBean);
                                                    } catch (SQLException e) {
                                                        logger.error("AAS138", e);
                                                    }

                                                    logBean.setActionID(1);
                                                    logBean.setDescription("ManualActivation: (" + settings.getSettingsBean().toString() + ") Reactivation successful for product '" + licenseBean.getProduct().getProductName() + "' license '" + licenseBean.getLicenseID() + "'");

                                                }
                                                try {
                                                    localDatabaseActions.createRecord(13, logBean);
                                                } catch (SQLException e) {
                                                    logger.error("MAS108", e);
                                                }
                                            } else {
                                                try {
                                                    localDatabaseActions.deleteRecord(5, activationBean);
                                                } catch (SQLException e) {
                                                    logger.error("MAS109", e);
                                                }
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    logger.error("MAS120", e);
                                    iterator.close();
                                }
                                iterator.close();
                            }
                            boolean alreadyActivatedOnAnotherComputer = false;
                            boolean activationLimitReached = false;

                            if (!reactivation) {
                                int activationCount = 0;
                                CloseableIterator<ActivationBean> iterator = (CloseableIterator<ActivationBean>) activationBeans.iterator();
                                try {
                                    while (iterator.hasNext()) {
                                        ActivationBean activationBean = iterator.next();
                                        if (!activationBean.isDeactivated()) {
                                            activationCount = activationCount + 1;
                                        }
                                    }
                                } catch (Exception e) {
                                    logger.error("MAS120", e);
                                    iterator.close();
                                }
                                iterator.close();

                                int activationCountLimit = licenseBean.getAllowedActivationCount();

                                if (activationCountLimit == 0) {
                                    activationLimitReached = true;
                                } else if (activationCountLimit > 1 && activationCount >= activationCountLimit) {
                                    activationLimitReached = true;
                                } else if (activationCountLimit == 1 && activationCount > 0) {
                                    alreadyActivatedOnAnotherComputer = true;
                                }
                            }

                            if ((reactivation || activationLimitReached || alreadyActivatedOnAnotherComputer)) {
                                if (activationLimitReached) {
                                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                                    reply = "Rejected, maximum allowed activation count reached.";
                                    AccessLogger.logAccess(request, response, "MULTIPLE_ACTIVATION_LIMIT_REACHED", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), 0L, 0L);
                                    if (notificationSettingsBean.isFailedManualLicenseActivation()) {
                                        mailer.sendRequestResultMail(request, licenseBean.getProduct(), licenseBean, null, null, 7, "MULTIPLE_ACTIVATION_LIMIT_REACHED");
                                    }
                                    if (notificationSettingsBean.isUserfailedManualLicenseActivation()) {
                                        mailer.sendUserNotification(request, licenseBean.getProduct(), licenseBean, null, null, null, null, 7, "MULTIPLE_ACTIVATION_LIMIT_REACHED");
                                    }
                                    logBean.setActionID(0);
                                    logBean.setDescription("ManualActivation: (" + settings.getSettingsBean().toString() + ") Maximum activation limit reached for product '" + licenseBean.getProduct().getProductName() + "' license '" + licenseBean.getLicenseID() + "'");
                                    try {
                                        localDatabaseActions.createRecord(13, logBean);
                                    } catch (SQLException e) {
                                        logger.error("MAS114", e);
                                    }
                                } else if (alreadyActivatedOnAnotherComputer) {
                                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                                    reply = "Rejected, activation completed on another computer.";
                                    AccessLogger.logAccess(request, response, "ALREADY_ACTIVATED_ON_ANOTHER_COMPUTER", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), 0L, 0L);
                                    if (notificationSettingsBean.isFailedManualLicenseActivation()) {
                                        mailer.sendRequestResultMail(request, licenseBean.getProduct(), licenseBean, null, null, 7, "ALREADY_ACTIVATED_ON_ANOTHER_COMPUTER");
                                    }
                                    if (notificationSettingsBean.isUserfailedManualLicenseActivation()) {
                                        mailer.sendUserNotification(request, licenseBean.getProduct(), licenseBean, null, null, null, null, 7, "ALREADY_ACTIVATED_ON_ANOTHER_COMPUTER");
                                    }
                                    logBean.setActionID(0);
                                    logBean.setDescription("ManualActivation: (" + settings.getSettingsBean().toString() + ") Activation already done on anohter computer for product '" + licenseBean.getProduct().getProductName() + "' license '" + licenseBean.getLicenseID() + "'");
                                    try {
                                        localDatabaseActions.createRecord(13, logBean);
                                    } catch (SQLException e) {
                                        logger.error("MAS115", e);
                                    }

                                }
                            } else {
                                try {
                                    if (licenseBean.isDisableManualActivations()) {
                                        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                                        reply = "Rejected, manual activation disabled.";
                                        AccessLogger.logAccess(request, response, "ACTIVATION_REJECTED_FEATURE_DISABLED", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), 0L, 0L);
                                        if (notificationSettingsBean.isFailedManualLicenseActivation()) {
                                            mailer.sendRequestResultMail(request, licenseBean.getProduct(), licenseBean, null, null, 7, "ACTIVATION_REJECTED_FEATURE_DISABLED");
                                        }
                                        if (notificationSettingsBean.isUserfailedManualLicenseActivation()) {
                                            mailer.sendUserNotification(request, licenseBean.getProduct(), licenseBean, null, null, null, null, 7, "ACTIVATION_REJECTED_FEATURE_DISABLED");
                                        }
                                        logBean.setActionID(0);
                                        logBean.setDescription("ManualActivation: (" + settings.getSettingsBean().toString() + ") Activation disabled for product '" + licenseBean.getProduct().getProductName() + "' license '" + licenseBean.getLicenseID() + "'");
                                        try {
                                            localDatabaseActions.createRecord(13, logBean);
                                        } catch (SQLException e) {
                                            logger.error("MAS110", e);
                                        }
                                    } else {
                                        //do activation
                                        if (extendedInfo) {
                                            //Activation user information

                                            boolean activationFromUserWebsite = false;
                                            if (licenseBean.getAllowedActivationCount() <= 1) {
                                                activationFromUserWebsite = true;
                                            } else if (licenseBean.getActivations().isEmpty()) {
                                                activationFromUserWebsite = true;
                                            } else if (!licenseBean.getActivations().isEmpty() && !reActivation) {
                                                activationFromUserWebsite = true;
                                            }

                                            if (activationFromUserWebsite) {

                                                licenseBean.setUserFullName(userFullname);
                                                licenseBean.setUserRegisteredTo(userRegisteredTo);
                                                licenseBean.setUserEMail(userEMail);
                                                licenseBean.setUserCompany(userCompany);
                                                licenseBean.setUserStreet(userStreet);
                                                licenseBean.setUserTelephone(userTelephone);
                                                licenseBean.setUserFax(userFax);
                                                licenseBean.setUserCity(userCity);
                                                licenseBean.setUserZipCode(userZipCode);
                                                licenseBean.setUserCountry(userCountry);
                                                try {
                                                    localDatabaseActions.updateRecord(4, licenseBean);
                                                } catch (SQLException e) {
                                                    logger.error("MAS121", e);
                                                }
                                            }
                                        }

                                        if (licenseBean.getSelectedActivationReturn() == 1) {
                                            //activation string

                                            //check java product class version
                                            LicenseGenerator generator = LicenseGenerator.fromKeyPair(licenseBean.getProduct().getLicenseKeyPair());
                                            if (generator.getPublicKey().contains("NOEC")) {
                                                logger.error("MAS111 Product is created with JDK 1.6, activation code cannot be generated. (Product Name:" + licenseBean.getProduct().getProductName() + " License ID:" + licenseBean.getLicenseID());
                                                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                                                response.getWriter().write("403 Forbidden");
                                                Utils.recordAccessAttempt(0, request, "manual activation", settings, logger);
                                                return;
                                            }

                                            ActivationData data = new ActivationData(null, hardwareIDUsed);
                                            data.markActivated();
                                            data.setHardwareID(hardwareIDUsed);
                                            activationString = LicenseGenerator.generateActivationLicense(generator, data);

                                            ActivationBean activationBean = new ActivationBean();
                                            activationBean.setActivationFrom(fromIpAddress);
                                            activationBean.setActivationSource(2);
                                            activationBean.setActivationString(activationString);
                                            activationBean.setHardwareID(hardwareIDUsed);
                                            activationBean.setHostname(hostname);
                                            activationBean.setActivationOS(activationOS);
                                            activationBean.setLicense(licenseBean);
                                            try {
                                                localDatabaseActions.createRecord(5, activationBean);
                                            } catch (SQLException e) {
                                                logger.error("MAS122", e);
                                            }

                                            reply = activationString + "-" + hardwareSelection;
                                            success = true;
                                            licenseType = 1;

                                            AccessLogger.logAccess(request, response, "ACTIVATION_COMPLETED", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), activationBean.getActivationID(), 0L);
                                            if (notificationSettingsBean.isSuccessfulManualLicenseActivation()) {
                                                mailer.sendRequestResultMail(request, licenseBean.getProduct(), licenseBean, activationBean, null, 6, "ACTIVATION_COMPLETED");
                                            }
                                            if (notificationSettingsBean.isUsersuccessfulManualLicenseActivation()) {
                                                mailer.sendUserNotification(request, licenseBean.getProduct(), licenseBean, activationBean, null, null, null, 6, "ACTIVATION_COMPLETED");
                                            }
                                        } else if (licenseBean.getSelectedActivationReturn() == 2) {
                                            //License File
                                            LicenseGenerator generator = LicenseGenerator.fromKeyPair(licenseBean.getProduct().getLicenseKeyPair());

                                            LicenseBean activationLicense = new LicenseBean();
                                            BeanUtils.copyProperties(activationLicense, licenseBean);

                                            activationLicense.setSelectedLicenseType(1);

                                            activationLicense.generateLicenseString();
                                            String activationLicenseString = activationLicense.getLicenseString();

                                            ActivationPayload activationPayload = new ActivationPayload(activationLicenseString, generator.getPublicKey());
                                            activationPayload.setActivated(true);
                                            activationPayload.setActivationTime(System.currentTimeMillis());
                                            activationPayload.setHardwareID(hardwareIDUsed);


                                            long startTime = System.currentTimeMillis();
                                            if (licenseBean.isGenerationTimetoActivation()) {
                                                if (licenseBean.getGenerationTimetoActivationOffset() != 0) {
                                                    int timetoActivationOffset = licenseBean.getGenerationTimetoActivationOffset();
                                                    Calendar calendar = Calendar.getInstance();
                                                    //offset is given in hours
                                                    calendar.add(Calendar.HOUR_OF_DAY, timetoActivationOffset);
                                                    activationPayload.setGenerationTime(calendar.getTimeInMillis());
                                                } else {
                                                    activationPayload.setGenerationTime(startTime);
                                                }
                                                activationPayload.setValidityPeriod(activationLicense.getValidityPeriod());
                                                activationPayload.setMaintenancePeriod(activationLicense.getMaintenancePeriod());
                                            } else {
                                                Calendar calendar = Calendar.getInstance();
                                                calendar.setTime(licenseBean.getGenerationDate());
                                                activationPayload.setGenerationTime(calendar.getTimeInMillis());
                                            }

                                            ActivationBean activationBean = new ActivationBean();
                                            activationPayload.setActivationID(activationBean.getActivationID());

                                            //start 10 seconds earlier
                                            activationPayload.setGenerationTime(activationPayload.getGenerationTime() - 10000L);

                                            activationString = LicenseGenerator.generateActivationLicense(generator, activationPayload);
                                            activationBean.setActivationFrom(fromIpAddress);
                                            activationBean.setActivationSource(2);
                                            activationBean.setActivationString(activationString);
                                            activationBean.setHardwareID(hardwareIDUsed);
                                            activationBean.setHostname(hostname);
                                            activationBean.setActivationOS(activationOS);
                                            activationBean.setLicense(licenseBean);
                                            try {
                                                localDatabaseActions.createRecord(5, activationBean);
                                            } catch (SQLException e) {
                                                logger.error("MAS123", e);
                                            }

                                            reply = activationString;
                                            success = true;
                                            licenseType = 2;

                                            AccessLogger.logAccess(request, response, "ACTIVATION_COMPLETED", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), activationBean.getActivationID(), 0L);
                                            if (notificationSettingsBean.isSuccessfulManualLicenseActivation()) {
                                                mailer.sendRequestResultMail(request, licenseBean.getProduct(), licenseBean, activationBean, null, 6, "ACTIVATION_COMPLETED");
                                            }
                                            if (notificationSettingsBean.isUsersuccessfulManualLicenseActivation()) {
                                                mailer.sendUserNotification(request, licenseBean.getProduct(), licenseBean, activationBean, null, null, null, 6, "ACTIVATION_COMPLETED");
                                            }
                                            logBean.setActionID(1);
                                            logBean.setDescription("ManualActivation: (" + settings.getSettingsBean().toString() + ") Activation successful for product '" + licenseBean.getProduct().getProductName() + "' license '" + licenseBean.getLicenseID() + "'");
                                            try {
                                                localDatabaseActions.createRecord(13, logBean);
                                            } catch (SQLException e) {
                                                logger.error("MAS112", e);
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                    logger.error("MAS113", e);
                                    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                                }
                            }
                        }
                    } catch (SQLException e) {
                        logger.error("MAS117", e);
                    }

                    if (success) {
                        if (settings.getSettingsBean().isAccessSuccessCheckEnable()) {
                            Utils.recordAccessAttempt(1, request, "manual activation", settings, logger);
                        }
                    } else {
                        if (settings.getSettingsBean().isAccessFailCheckEnable()) {
                            Utils.recordAccessAttempt(0, request, "manual activation", settings, logger);
                        }
                    }
                    break;

                }
                default: {
                    Utils.recordAccessAttempt(0, request, "", settings, logger);
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    reply = "403 Forbidden";
                    AccessLogger.logAccess(request, response, "ACTION DENIED: " + action, 0L, 0L, 0L, 0L);
                }
            }
        } else {
            Utils.recordAccessAttempt(0, request, "", settings, logger);
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            reply = "403 Forbidden";
            AccessLogger.logAccess(request, response, "NULL ACTION DENIED", 0L, 0L, 0L, 0L);
        }
        if (reply.compareToIgnoreCase("403 Forbidden") == 0) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        }
        if (licenseType == 2) {
            if(response.getStatus() != HttpServletResponse.SC_FORBIDDEN) {
                if (contentType != null) {
                    response.setContentType(contentType);
                } else {
                    response.setContentType("application/l4j");
                }
                if (filename != null) {
                    response.setHeader("Content-Disposition", "attachment; filename=\"" + filename.replaceAll("[\\p{Cntrl}\"\\\\]", "_") + "\"");
                } else {
                    response.setHeader("Content-Disposition", "attachment; filename=\"license.l4j\"");
                }
                response.setHeader("X-Content-Type-Options", "nosniff");
            }
        }

        try (PrintWriter out = response.getWriter()) {
            out.println(reply);
        } catch (Exception e) {
            logger.error("MAS118", e);
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processManualActivation(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processManualActivation(request, response);
    }

    @Override
    public String getServletInfo() {
        return "ManualActivationServlet";
    }
}
