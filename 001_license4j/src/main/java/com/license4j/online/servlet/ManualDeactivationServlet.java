package com.license4j.online.servlet;

import com.license4j.a.StringDecryptor;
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

/**
 * This servlet handles manual deactivation requests if the manual deactivation role is enabled
 */
@WebServlet(name = "ManualDeactivationServlet", urlPatterns = {"/ManualDeactivationServlet"})
public class ManualDeactivationServlet extends HttpServlet {
    private static final Logger logger = Logger.getLogger("serverlog");

    /**
     * Processes manual deactivation requests
     *
     * @param request  {@link HttpServletRequest}
     * @param response {@link HttpServletResponse}
     * @throws ServletException
     * @throws IOException
     */
    private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        Settings settings = null;

        try {
            if (getServletContext().getAttribute("settings") != null
                    && !(settings = ((Settings) getServletContext().getAttribute("settings"))).isRunning()) {
                    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                    return;
            }

        } catch (Exception e) {
            logger.error("MDS101 start", e);
        }

        if (settings == null) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            logger.error("MDS102 start cannot get server settings.");
            return;
        }

        String requestOrigin = request.getHeader("Origin");
        if (settings.manualDeactivationCors != null && !settings.manualDeactivationCors.isEmpty()) {
            if (settings.manualDeactivationCors.compareToIgnoreCase("*") == 0) {
                response.setHeader("Access-Control-Allow-Origin", "*");
            } else {
                if (requestOrigin == null) {
                    response.setHeader("Access-Control-Allow-Origin", "*");
                } else if (List.of(settings.manualDeactivationCors.split("[;,\\s]+")).contains(requestOrigin)) {
                    response.setHeader("Access-Control-Allow-Origin", requestOrigin);
                }
            }
        }
        response.setHeader("Cache-Control", "no-cache; private; no-store; must-revalidate; max-stale=0; post-check=0; pre-check=0; max-age=0");
        response.setHeader("Pragma", "no-cache");

        if ((settings.getSettingsBean().isAccessFailCheckEnable()
                || settings.getSettingsBean().isAccessSuccessCheckEnable())
                && !Utils.isAccessAllowed(request.getRemoteAddr(), settings.getLocalDatabaseActions(), logger)) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().write("403 Forbidden");
            return;
        }

        ALGASNotificationSettingsBean notificationSettingsBean = settings.getNotificationSettingsBean();

        boolean deactivationDone = false;
        System.setProperty("java.oss", ("java.oss"));

        String actionReply = "";
        response.setContentType("text/plain");
        response.setCharacterEncoding("utf-8");

        //Local request action parameter
        String requestAction = request.getParameter("action");

        //parameters are sent encrypted
        String linfo = request.getParameter("linfo");

        //return when there is no parameter
        if (linfo == null) {
            return;
        }

        try {
            //sent parameters are decrypted here
            linfo = StringDecryptor.decrypt(linfo, "rManuelDeActivate");
        } catch (Exception e) {
            logger.error("MAS103", e);
        }

        //get IP from request
        String actionFrom = request.getRemoteAddr();

        //nullify local variables
        String hostname = null;
        String os = null;
        String publicKeyHash = null;
        String activationString = null;
        String activationID = null;
        //split sent parameters
        String[] parameters = StringUtils.split(linfo, '@');

        //a valid request must have 4 parameters, activation id is optional
        if (parameters.length >= 4) {
            //[0]:hostname
            //[1]:os name
            //[2]:checksum
            //[3]:activation string
            //[4]:activationID

            //hostname
            hostname = parameters[0];
            if (hostname != null) {
                hostname = hostname.replaceAll("[^\\u0000-\\uFFFF]", "");
            }

            //os name
            os = parameters[1];
            if (os != null) {
                os = os.replaceAll("[^\\u0000-\\uFFFF]", "");
            }

            //checksum
            publicKeyHash = parameters[2];

            //activationString
            activationString = parameters[3];

            //get activationID if exists
            if (parameters.length == 5) {
                activationID = parameters[4];
            }
        } else {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().write("403 Forbidden");
            Utils.recordAccessAttempt(0, request, "manual activation", settings, logger);
            return;
        }

        //if received activation string is less than min length of activation string return
        if (activationString.length() < 65) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().write("403 Forbidden");
            Utils.recordAccessAttempt(0, request, "manual activation", settings, logger);
            return;
        }

        //trim slightly longer activation strings to the base length
        if (activationString.length() > 65
                && activationString.length() < 71) {
            activationString = activationString.substring(0, 65);
        }

        switch (requestAction) {

            case "mdeactivate":
                Mailer mailer = settings.getMailer();
                //local db access object
                LocalDatabaseActions localDatabaseActions = settings.getLocalDatabaseActions();
                //create logbean for deactivation
                LogBean deactivationLog = new LogBean();
                deactivationLog.setActionFrom(actionFrom);
                deactivationLog.setClientHostname(hostname);
                deactivationLog.setClientOS(os);

                if (!settings.getSettingsBean().isManualDeactivationRole()) {
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    response.getWriter().write("403 Forbidden");
                    Utils.recordAccessAttempt(0, request, "manual deactivation", settings, logger);
                    AccessLogger.logAccess(request, response,
                            "MANUAL DEACTIVATION ROLE DISABLED", 0L, 0L, 0L, 0L);
                    return;
                }

                if (!settings.isLicenseValid()) {
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    try {
                        logger.error("MDS103 " + Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
                        System.err.println(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
                        response.getWriter().write(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
                    } catch (Exception e) {
                        logger.error("MDS104", e);
                    }
                    Utils.recordAccessAttempt(0, request, "manual deactivation", settings, logger);
                    AccessLogger.logAccess(request, response,
                            "SERVER LICENSE ERROR", 0L, 0L, 0L, 0L);
                    return;
                }

                try {
                    //activation object existence check
                    ActivationBean activationBean = null;

                    //check activationID is supplied
                    if (activationID != null) {
                        try {
                            ActivationBean tmp = localDatabaseActions.getActivationDao().queryForId(Long.parseLong(activationID));
                            if (tmp != null && tmp.getActivationString().compareToIgnoreCase(activationString) == 0) {
                                activationBean = tmp;
                            }
                        } catch (NumberFormatException e) {
                            logger.error("MDS105", e);
                        }
                    }

                    //has no activation value check in db
                    if (activationBean == null) {
                        //look up the activation by its activation string
                        QueryBuilder<ActivationBean, String> activationQueryBuilder = localDatabaseActions.getActivationByKeyDao().queryBuilder();

                        if (activationString.length() > 65
                                && activationString.length() <= 70) {
                            activationString = activationString.substring(0, activationString.lastIndexOf("-"));
                        }

                        if (settings.isSqlServer()) {
                            activationQueryBuilder.where().like("activationString", activationString);
                        } else {
                            activationQueryBuilder.where().eq("activationString", activationString);
                        }
                        PreparedQuery<ActivationBean> preparedQuery = activationQueryBuilder.prepare();
                        List<ActivationBean> activations = localDatabaseActions.getActivationByKeyDao().query(preparedQuery);

                        boolean hashOK = true;
                        if (!activations.isEmpty() && publicKeyHash != null) {
                            ActivationBean activation = activations.get(0);
                            //deal with hashcode
                            try {
                                LicenseGenerator licenseGenerator = LicenseGenerator.fromKeyPair(activation.getLicense().getProduct().getLicenseKeyPair());
                                hashOK = (Integer.valueOf(publicKeyHash) == licenseGenerator.getPublicKey().hashCode());
                            } catch (LicenseException e) {
                                logger.error("MDS106", e);
                            }

                        }

                        if (!activations.isEmpty() && hashOK) {
                            activationBean = activations.get(0);
                            if (activationBean.getLicense().isDeleted()) {
                                activationBean = null;
                            }
                        }
                    }

                    //no activation record in db
                    if (activationBean == null) {
                        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                        actionReply = "ACTIVATION_NOT_FOUND_ON_SERVER";
                        AccessLogger.logAccess(request, response,
                                        "ACTIVATION_NOT_FOUND_ON_SERVER", 0L, 0L, 0L, 0L);

                        if (notificationSettingsBean.isFailedManualLicenseDeactivation()) {
                            mailer.sendRequestResultMail(
                                    request,//servlet request
                                    null,//product
                                    null,//license
                                    null,//activation
                                    null,//log
                                    15,//actionID
                                    "ACTIVATION_NOT_FOUND_ON_SERVER");//reason
                        }
                        if (notificationSettingsBean.isUserfailedManualLicenseDeactivation()) {

                            mailer.sendUserNotification(
                                    request,//servlet request
                                    null,//product
                                    null,//license
                                    null,//activation
                                    null,//record
                                    null,//deactivation settings bean
                                    null,//block settings bean
                                    15,//actionID
                                    "ACTIVATION_NOT_FOUND_ON_SERVER");//reason
                        }
                        //log to db
                        deactivationLog.setActionID(0);
                        deactivationLog.setDescription("Manual Deactivation: ("
                                + settings.getSettingsBean().toString()
                                + ") Activation not found in database");

                        try {
                            localDatabaseActions.createRecord(13, deactivationLog);
                        } catch (SQLException e) {
                            logger.error("MDS107", e);
                        }

                    } else {
                        //activation exists
                        LicenseBean licenseBean = activationBean.getLicense();

                        if (licenseBean.getProduct().isLicenseDeactivationDisabled()) {
                            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                            actionReply = "DEACTIVATION_REJECTED_FEATURE_DISABLED";

                            AccessLogger.logAccess(request, response,
                                    "DEACTIVATION_REJECTED_FEATURE_DISABLED", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), activationBean.getActivationID(), 0L);

                            if (notificationSettingsBean.isFailedManualLicenseDeactivation()) {
                                mailer.sendRequestResultMail(
                                        request,//servlet request
                                        licenseBean.getProduct(),//product
                                        licenseBean,//license
                                        activationBean,//activation
                                        null,//log
                                        15,//actionID
                                        "DEACTIVATION_REJECTED_FEATURE_DISABLED");//reason
                            }

                            if (notificationSettingsBean.isUserfailedManualLicenseDeactivation()) {

                                mailer.sendUserNotification(
                                        request,//servlet request
                                        licenseBean.getProduct(),//product
                                        licenseBean,//license
                                        activationBean,//activation
                                        null,//record
                                        null,//deactivation settings bean
                                        null,//block settings bean
                                        15,//actionID
                                        "DEACTIVATION_REJECTED_FEATURE_DISABLED");//reason
                            }
                            //log to db
                            deactivationLog.setActionID(0);
                            deactivationLog.setDescription("Manual Deactivation: ("
                                    + settings.getSettingsBean().toString()
                                    + ") Deactivation disabled for product '" + licenseBean.getProduct().getProductName()
                                    + "' license '" + licenseBean.getLicenseID() + "'");
                            try {
                                localDatabaseActions.createRecord(13, deactivationLog);
                            } catch (SQLException e) {
                                logger.error("MDS113", e);
                            }

                        } else if (isRemoteAddressAllowed(request, licenseBean.getActivationAllowedIPs(),
                                licenseBean.isAllowIPs())) {
                            //if license has disabled deactivations then reject the deactivation request
                            if (licenseBean.isDisableAutoDeactivations()) {
                            	
                            	response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                                actionReply = "DEACTIVATION_REJECTED_FEATURE_DISABLED";
                                AccessLogger.logAccess(request, response,
                                		"MANUAL DEACTIVATION_REJECTED_FEATURE_DISABLED", activationBean.getLicense().getProduct().getProductID(), activationBean.getLicense().getLicenseID(), activationBean.getActivationID(), 0L);
                                
                                if (notificationSettingsBean.isFailedManualLicenseDeactivation()) {
                                    mailer.sendRequestResultMail(
                                            request,//servlet request
                                            licenseBean.getProduct(),//product
                                            licenseBean,//license
                                            activationBean,//activation
                                            null,//log
                                            15,//actionID
                                            "DEACTIVATION_REJECTED_FEATURE_DISABLED");//reason
                                }
                                if (notificationSettingsBean.isUserfailedManualLicenseDeactivation()) {

                                    mailer.sendUserNotification(
                                            request,//servlet request
                                            licenseBean.getProduct(),//product
                                            licenseBean,//license
                                            activationBean,//activation
                                            null,//record
                                            null,//deactivation settings bean
                                            null,//block settings bean
                                            15,//actionID
                                            "DEACTIVATION_REJECTED_FEATURE_DISABLED");//reason
                                }
                                //log to db
                                deactivationLog.setActionID(0);
                                deactivationLog.setDescription("Manual Deactivation: ("
                                        + settings.getSettingsBean().toString()
                                        + ") Deactivation disabled for product '" + licenseBean.getProduct().getProductName()
                                        + "' license '" + licenseBean.getLicenseID() + "'");
                            } else {
                                //deactivation is enabled
                                //check max deactivations reached
                                boolean multiDeactivate = false;

                                //If no deactivation limit set then unlimited
                                if (licenseBean.getAllowedDeactivationCount() > 0) {
                                    //check deactivations
                                    int currentDeactivations = 0;
                                    CloseableIterator<ActivationBean> activationIterator = (CloseableIterator<ActivationBean>) licenseBean.getActivations().iterator();
                                    try {
                                        while (activationIterator.hasNext()) {
                                            ActivationBean anActivation = activationIterator.next();
                                            if (anActivation.isDeactivated()) {
                                                currentDeactivations++;
                                            }
                                        }
                                    } catch (Exception e) {
                                        activationIterator.close();
                                    }
                                    activationIterator.close();

                                    if (currentDeactivations >= licenseBean.getAllowedDeactivationCount()) {
                                        multiDeactivate = true;
                                    }
                                }
                                if (!multiDeactivate) {
                                	
                                	AccessLogger.logAccess(request, response,
                                			"MANUAL DEACTIVATION_COMPLETED", activationBean.getLicense().getProduct().getProductID(), activationBean.getLicense().getLicenseID(), activationBean.getActivationID(), 0L);
                                	
                                    if (notificationSettingsBean.isSuccessfulManualLicenseDeactivation()) {
                                        mailer.sendRequestResultMail(
                                                request,//servlet request
                                                licenseBean.getProduct(),//product
                                                licenseBean,//license
                                                activationBean,//activation
                                                null,//log
                                                14,//actionID
                                                "DEACTIVATION_COMPLETED");//reason
                                    }
                                    if (notificationSettingsBean.isUsersuccessfulManualLicenseDeactivation()) {
                                        mailer.sendUserNotification(
                                                request,//servlet request
                                                licenseBean.getProduct(),//product
                                                licenseBean,//license
                                                activationBean,//activation
                                                null,//record
                                                null,//deactivation settings bean
                                                null,//block settings bean
                                                14,//actionID
                                                "DEACTIVATION_COMPLETED");//reason
                                    }

                                    if (licenseBean.isDkdr()) {
                                        try {
                                            localDatabaseActions.deleteRecord(5, activationBean);
                                        } catch (SQLException e) {
                                            logger.error("MDS114", e);
                                        }
                                    } else {
                                        activationBean.setDeactivated(true);
                                        activationBean.setDeactivationDateTime(System.currentTimeMillis());
                                        try {
                                            localDatabaseActions.updateRecord(5, activationBean);
                                        } catch (SQLException e) {
                                            logger.error("MDS108", e);
                                        }
                                    }
                                    actionReply = "DEACTIVATION_COMPLETED";

                                    deactivationLog.setActionID(1);
                                    deactivationDone = true;
                                    deactivationLog.setDescription("Deactivation: ("
                                            + settings.getSettingsBean().toString()
                                            + ") Deactivation successful for product '" + licenseBean.getProduct().getProductName()
                                            + "' license '" + licenseBean.getLicenseID() + "'");
                                    
                                } else {
                                    //more deactivations reached
                                    actionReply = "MULTIPLE_DEACTIVATION_LIMIT_REACHED";
                                    
                                    AccessLogger.logAccess(request, response,
                                    		"MULTIPLE_DEACTIVATION_LIMIT_REACHED", activationBean.getLicense().getProduct().getProductID(), activationBean.getLicense().getLicenseID(), activationBean.getActivationID(), 0L);
                                    
                                    if (notificationSettingsBean.isFailedManualLicenseDeactivation()) {
                                        mailer.sendRequestResultMail(
                                                request,//servlet request
                                                licenseBean.getProduct(),//product
                                                licenseBean,//license
                                                activationBean,//activation
                                                null,//log
                                                15,//actionID
                                                "MULTIPLE_DEACTIVATION_LIMIT_REACHED");//reason
                                    }
                                    if (notificationSettingsBean.isUserfailedManualLicenseDeactivation()) {
                                        mailer.sendUserNotification(
                                                request,//servlet request
                                                licenseBean.getProduct(),//product
                                                licenseBean,//license
                                                activationBean,//activation
                                                null,//record
                                                null,//deactivation settings bean
                                                null,//block settings bean
                                                15,//actionID
                                                "MULTIPLE_DEACTIVATION_LIMIT_REACHED");//reason
                                    }
                                    //log to db
                                    deactivationLog.setActionID(0);
                                    deactivationLog.setDescription("Manual Deactivation: ("
                                            + settings.getSettingsBean().toString()
                                            + ") Deactivation rejected for product '" + licenseBean.getProduct().getProductName()
                                            + "' license '" + licenseBean.getLicenseID() + "' from IP " + actionFrom+"");
                                }
                            }
                            try {
                                localDatabaseActions.createRecord(13, deactivationLog);
                            } catch (SQLException e) {
                                logger.error("MDS109", e);
                            }
                        } else {
                            //blocked by IP
                            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                            actionReply = "DEACTIVATION_REJECTED_IP_BLOCK_RESTRICTION";
                            AccessLogger.logAccess(request, response,
                            		"MANUAL DEACTIVATION_REJECTED_IP_BLOCK_RESTRICTION", activationBean.getLicense().getProduct().getProductID(), activationBean.getLicense().getLicenseID(), activationBean.getActivationID() , 0L);
                            if (notificationSettingsBean.isFailedManualLicenseDeactivation()) {
                                mailer.sendRequestResultMail(
                                        request,//servlet request
                                        licenseBean.getProduct(),//product
                                        licenseBean,//license
                                        activationBean,//activation
                                        null,//log
                                        15,//actionID
                                        "DEACTIVATION_REJECTED_IP_BLOCK_RESTRICTION");//reason
                            }

                            if (notificationSettingsBean.isUserfailedManualLicenseDeactivation()) {

                                mailer.sendUserNotification(
                                        request,//servlet request
                                        licenseBean.getProduct(),//product
                                        licenseBean,//license
                                        activationBean,//activation
                                        null,//record
                                        null,//deactivation settings bean
                                        null,//block settings bean
                                        15,//actionID
                                        "DEACTIVATION_REJECTED_IP_BLOCK_RESTRICTION");//reason
                            }
                            //log to db
                            deactivationLog.setActionID(0);
                            deactivationLog.setDescription("Manual Deactivation: ("
                            		+ settings.getSettingsBean().toString()
                            		+ ") Deactivation rejected for product '" + licenseBean.getProduct().getProductName()
                            		+ "' license '" + licenseBean.getLicenseID() + "' from IP " + actionFrom + "");
                            try {
                            	localDatabaseActions.createRecord(13, deactivationLog);
                            } catch (SQLException e) {
                            	logger.error("MDS110", e);
                            }
                        }
                    }
                } catch (SQLException e) {
                    logger.error("MDS111", e);
                }

                if (deactivationDone && settings.getSettingsBean().isAccessSuccessCheckEnable()) {
                    Utils.recordAccessAttempt(1, request, "manual deactivation", settings, logger);
                } else if (!deactivationDone && settings.getSettingsBean().isAccessFailCheckEnable()) {
                    Utils.recordAccessAttempt(0, request, "manual deactivation", settings, logger);
                }

                break;
            default:
                Utils.recordAccessAttempt(0, request, "", settings, logger);
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                actionReply = "403 Forbidden";
                AccessLogger.logAccess(request, response,
                        "ACTION DENIED: " + requestAction, 0L, 0L, 0L, 0L);
        }

        try (PrintWriter out = response.getWriter()) {
            //write out reply from this servlet
            out.println(actionReply);
        } catch (Exception e) {
            logger.error("MDS112", e);
        }

    }

    /**
     * Check remote address is allowed to deactivate licenses
     * @param request
     * @param ips
     * @param isAllow
     * @return
     */
    private static boolean isRemoteAddressAllowed(HttpServletRequest request, String ips, boolean isAllow) {
        boolean found = false;

        if (request.getRemoteAddr().startsWith("127.")
                || request.getRemoteAddr().startsWith("0:0:")) {
            found = true;
        } else if (ips == null || ips.isEmpty()) {
            found = true;
        } else {
            String[] subnets = StringUtils.split(ips, ";");

            if (subnets.length > 0) {
                for (String subnet : subnets) {
                    SubnetUtils subnetUtils = new SubnetUtils(subnet);
                    subnetUtils.setInclusiveHostCount(true);
                    if (!request.getRemoteAddr().contains(":") && subnetUtils.getInfo().isInRange(request.getRemoteAddr())) {
                        if (!isAllow) {
                            return false;
                        } else {
                            found = true;
                            break;
                        }
                    }
                    if (isAllow) {
                        found = false;
                    } else {
                        found = true;
                    }
                }
            } else {
                found = true;
            }
        }

        return found;
    }

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /**
     * Handles the HTTP <code>GET</code> method.
     *
     * @param request  servlet request
     * @param response servlet response
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @param request  servlet request
     * @param response servlet response
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "ManualDeactivationServlet";
    }// </editor-fold>
}
