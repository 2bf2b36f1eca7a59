package com.license4j.online.servlet;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.license4j.LicenseGenerator;
import com.license4j.crypto.Crypto;
import com.license4j.exception.LicenseException;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ALGASNotificationSettingsBean;
import com.license4j.licensemanager.beans.ActivationBean;
import com.license4j.licensemanager.beans.LicenseBean;
import com.license4j.licensemanager.beans.ProductBean;
import com.license4j.online.util.AccessLogger;
import com.license4j.online.util.Mailer;
import com.license4j.online.util.Settings;
import com.license4j.online.util.Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

@WebServlet(name = "CheckAvailabilityServlet", value = "/CheckAvailabilityServlet")
public class CheckAvailabilityServlet extends HttpServlet {
    private static final Logger log = Logger.getLogger("serverlog");




    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        handleAvailabilityCheck(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        handleAvailabilityCheck(request, response);
    }

    private void handleAvailabilityCheck(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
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
            log.error("CAS101 start", e);
        }
        if (settings == null) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            log.error("CAS102 start cannot get server settings.");
            return;
        }
        String origin = request.getHeader("Origin");
        if (settings.licenseAvailabilityCheckCors != null && !settings.licenseAvailabilityCheckCors.isEmpty()) {
            if (settings.licenseAvailabilityCheckCors.compareToIgnoreCase("*") == 0) {
                response.setHeader("Access-Control-Allow-Origin", "*");
            } else {
                if (origin == null) {
                    response.setHeader("Access-Control-Allow-Origin", "*");
                } else {
                    if (List.of(settings.licenseAvailabilityCheckCors.split("[;,\\s]+")).contains(origin)) {
                        response.setHeader("Access-Control-Allow-Origin", origin);
                    }
                }
            }
        }
        response.setHeader("Cache-Control", "no-cache; private; no-store; must-revalidate; max-stale=0; post-check=0; pre-check=0; max-age=0");
        response.setHeader("Pragma", "no-cache");
        String action = null;
        String chids = null;
        String os = null;
        String ls = "";
        String pa = null;
        String proxy = null;

        String proxyHost = null;
        String proxyOs = null;
        String proxyVersion = null;

        if (request.getParameter("pa") != null && request.getParameter("ls") != null) {
            action = "lcheck";
        }
        if (settings.getSettingsBean().isAccessFailCheckEnable() || settings.getSettingsBean().isAccessSuccessCheckEnable()) {
            if (!Utils.isAccessAllowed(request.getRemoteAddr(), settings.getLocalDatabaseActions(), log)) {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                response.getWriter().write(HttpServletResponse.SC_FORBIDDEN + " Forbidden");
                return;
            }
        }
        ALGASNotificationSettingsBean notificationSettingsBean = settings.getNotificationSettingsBean();
        response.setContentType("text/plain");
        response.setCharacterEncoding("utf-8");
        String userAgent = request.getHeader("user-agent");
        if (request.getParameter("action") != null) {
            action = request.getParameter("action");
        }

        String chon;
        if ((chon = request.getParameter("chon")) != null) {
            chon = chon.replaceAll("[^\\u0000-\\uFFFF]", "");
        }
        String remoteAddr = request.getRemoteAddr();

        if ((os = request.getParameter("os")) != null) {
            os = os.replaceAll("[^\\u0000-\\uFFFF]", "");
        }
        chids = request.getParameter("chids");
        pa = request.getParameter("pa");

        if ((ls = request.getParameter("ls")) != null) {//license string or key
            if (ls.length() < 71) {
                ls = ls.replaceAll("\r", "").replaceAll("\n", "").trim();
            } else {
                ls = ls.replaceAll("\r", "");
                if (!ls.endsWith("\n")) {
                    ls = ls + "\n";
                }
            }
        }
        String lsid = request.getParameter("lsid");//license id

        proxy = request.getParameter("proxy");
        proxyHost = request.getParameter("proxyh");
        proxyOs = request.getParameter("proxyo");
        proxyVersion = request.getParameter("proxyv");

        String output;
        if (pa != null) {
            output = pa;
        } else {
            output = String.valueOf(UUID.randomUUID().hashCode());
        }
        if (request.getParameter("action") == null && request.getParameter("pa") != null && request.getParameter("ls") != null) {
            output = "0";
        }

        boolean success = false;
        if (action == null) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().write(HttpServletResponse.SC_FORBIDDEN + " Forbidden");
            Utils.recordAccessAttempt(0, request, "", settings, log);
            AccessLogger.logAccess(request, response, "NULL ACTION DENIED", 0l, 0l, 0l, 0l);
            return;
        }
        if (ls == null || ls.length() < 5 || pa == null || pa.length() < 5) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().write(HttpServletResponse.SC_FORBIDDEN + " Forbidden");
            return;
        }
        switch (action) {
            case "lcheck": {
                Mailer mailer = settings.getMailer();
                LocalDatabaseActions localDatabaseActions = settings.getLocalDatabaseActions();

                if (!settings.getSettingsBean().isCheckAvailabilityRole()) {
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    response.getWriter().write(HttpServletResponse.SC_FORBIDDEN + " Forbidden");
                    Utils.recordAccessAttempt(0, request, "availability check", settings, log);
                    AccessLogger.logAccess(request, response, "CHECK AVAILABILITY ROLE DISABLED", 0l, 0l, 0l, 0l);
                    return;
                }
                if (!settings.isLicenseValid()) {
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    try {
                        log.error("CAS115 "+ Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
                        System.err.println(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
                        response.getWriter().write(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
                    } catch (Exception e) {
                        log.error("CAS116", e);
                    }
                    Utils.recordAccessAttempt(0, request, "availability check", settings, log);
                    AccessLogger.logAccess(request, response, "SERVER LICENSE ERROR", 0l, 0l, 0l, 0l);
                    return;
                }
                try {
                    boolean activationFound = false;
                    QueryBuilder<LicenseBean, String> qb = localDatabaseActions.getLicenseByKeyDao().queryBuilder();
                    if (settings.isSqlServer()) {
                        qb.where().like("licenseString", escapeLikePattern(ls)).and().eq("deleted", false);
                    } else {
                        qb.where().eq("licenseString", ls).and().eq("deleted", false);
                    }
                    PreparedQuery<LicenseBean> pq = qb.prepare();
                    List<LicenseBean> licenses = localDatabaseActions.getLicenseByKeyDao().query(pq);
                    if(!licenses.isEmpty()){
                        for(LicenseBean licenseBean : licenses){
                            try {
                                LicenseGenerator licenseGenerator = LicenseGenerator.fromKeyPair(licenseBean.getProduct().getLicenseKeyPair());
                                // pa must match the hash of the product's key string
                                if(Integer.valueOf(pa) == licenseGenerator.getPublicKey().hashCode()){
                                    activationFound = true;
                                    output = String.valueOf((pa + licenseGenerator.getPublicKey().substring(11, 22)).hashCode());
                                    if (request.getParameter("action") == null && request.getParameter("pa") != null && request.getParameter("ls") != null) {
                                        output = "1";
                                    }
                                    success = true;
                                    AccessLogger.logAccess(request, response, "ONLINE LICENSE AVAILIBILITY CHECK SUCCESSFUL", Long.valueOf(licenseBean.getProduct().getProductID()), Long.valueOf(licenseBean.getLicenseID()), 0l, 0l);
                                    if (notificationSettingsBean.isSuccessfulLicenseAvailabilityCheck()){
                                        mailer.sendRequestResultMail(request, licenseBean.getProduct(), licenseBean, null, null, 22, "ONLINE_LICENSE_AVAILIBILITY_CHECK_SUCCESSFUL");
                                    }
                                    if (notificationSettingsBean.isUsersuccessfulLicenseAvailabilityCheck()){
                                        mailer.sendUserNotification(request, licenseBean.getProduct(), licenseBean, null, null, null, null, 22, "ONLINE_LICENSE_AVAILIBILITY_CHECK_SUCCESSFUL");
                                    }

                                }
                            } catch (LicenseException e) {
                                log.error("CAS118", e);
                            }
                        }
                    }
                    if(!activationFound){
                        if(ls.length() >= 65 && ls.length() < 70){
                            ls = ls.substring(0 ,65);
                        }

                        QueryBuilder<ActivationBean, String> activationQueryBuilder = localDatabaseActions.getActivationByKeyDao().queryBuilder();
                        if (settings.isSqlServer()) {
                            activationQueryBuilder.where().like("activationString", escapeLikePattern(ls));
                        } else {
                            activationQueryBuilder.where().eq("activationString", ls);
                        }
                        PreparedQuery<ActivationBean> activationQuery = activationQueryBuilder.prepare();
                        List<ActivationBean> activations = localDatabaseActions.getActivationByKeyDao().query(activationQuery);
                        if(!activations.isEmpty() && pa != null) {
                            ActivationBean activation = activations.get(0);
                            if (!activation.isDeactivated() && !activation.getLicense().isDeleted()) {
                                try {
                                    LicenseGenerator licenseGenerator = LicenseGenerator.fromKeyPair(activation.getLicense().getProduct().getLicenseKeyPair());
                                    if (Integer.valueOf(pa) == licenseGenerator.getPublicKey().hashCode()) {
                                        activationFound = true;
                                        output = String.valueOf((pa + licenseGenerator.getPublicKey().substring(11, 22)).hashCode());
                                        if (request.getParameter("action") == null && request.getParameter("pa") != null && request.getParameter("ls") != null) {
                                            output = "1";
                                        }
                                        success = true;
                                        AccessLogger.logAccess(request, response, "ONLINE LICENSE AVAILIBILITY CHECK SUCCESSFUL", Long.valueOf(activation.getLicense().getProduct().getProductID()), Long.valueOf(activation.getLicense().getLicenseID()), 0l, 0l);
                                        if (notificationSettingsBean.isSuccessfulLicenseAvailabilityCheck()) {
                                            mailer.sendRequestResultMail(request, activation.getLicense().getProduct(), activation.getLicense(), activation, null, 22, "ONLINE_LICENSE_AVAILIBILITY_CHECK_SUCCESSFUL");
                                        }
                                        if (notificationSettingsBean.isUsersuccessfulLicenseAvailabilityCheck()) {
                                            mailer.sendUserNotification(request, activation.getLicense().getProduct(), activation.getLicense(), activation, null, null, null, 22, "ONLINE_LICENSE_AVAILIBILITY_CHECK_SUCCESSFUL");
                                        }
                                    }
                                } catch (LicenseException e) {
                                    log.error("CAS119", e);
                                }
                            }
                        }
                    }
                    if(!activationFound){
                        AccessLogger.logAccess(request, response, "ONLINE LICENSE AVAILIBILITY CHECK FAILED", 0l, 0l, 0l, 0l);
                        LicenseBean licenseBean = null;
                        if (!activationFound && lsid != null) {
                            long licenseID = 0;
                            try {
                                licenseID = Long.parseLong(lsid);
                            } catch (Exception e) {
                            }
                            if (licenseID != 0) {
                                licenseBean = localDatabaseActions.getLicenseDao().queryForId(licenseID);
                            }
                        }
                        if (notificationSettingsBean.isFailedLicenseAvailabilityCheck()) {
                            ProductBean productBean = null;
                            if (licenseBean != null)
                                productBean = licenseBean.getProduct();
                            mailer.sendRequestResultMail(request, productBean, licenseBean, null, null, 23, "ONLINE_LICENSE_AVAILIBILITY_CHECK_FAILED");
                        }
                        if (notificationSettingsBean.isUserfailedLicenseAvailabilityCheck()) {
                            ProductBean productBean = null;
                            if (licenseBean != null)
                                productBean = licenseBean.getProduct();
                            mailer.sendUserNotification(request, productBean, licenseBean, null, null, null, null, 23, "ONLINE_LICENSE_AVAILIBILITY_CHECK_FAILED");
                        }
                    }
                } catch (SQLException e) {
                    log.error("CAS131", e);
                }

                if (success) {
                    if (settings.getSettingsBean().isAccessSuccessCheckEnable())
                        Utils.recordAccessAttempt(1, request, "availability check", settings, log);
                } else if (settings.getSettingsBean().isAccessFailCheckEnable()) {
                    Utils.recordAccessAttempt(0, request, "availability check", settings, log);
                }
                break;
            }

            default: {
                Utils.recordAccessAttempt(0, request, "", settings, log);
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                output = HttpServletResponse.SC_FORBIDDEN + " Forbidden";
                AccessLogger.logAccess(request, response, "ACTION DENIED: " + action, 0l, 0l, 0l, 0l);
            }
        }
        try (PrintWriter writer = response.getWriter()) {
            writer.println(output);
        } catch (Exception e) {
            log.error("CAS132", e);
        }
    }

    public String getServletInfo() {
        return "CheckAvailabilityServlet";
    }

    private static String escapeLikePattern(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (char c : value.toCharArray()) {
            if (c == '[' || c == '%' || c == '_') {
                sb.append('[').append(c).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
