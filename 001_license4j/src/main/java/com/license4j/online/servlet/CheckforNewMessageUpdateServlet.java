/*
 * Answers client queries for license messages, update messages and available updates, sent as GET
 * or POST to one endpoint and keyed by a license, activation or online key string. A request
 * passes several gates in order: the server state and IP access check, an exact user-agent check,
 * an action check, a role flag and the server's own license check. The key is then looked up in
 * the database, and it must belong to a product whose public key hash equals the pa parameter. The
 * two reply builders read per-client read records keyed by the chon hostname, join messages with a
 * ~@~ separator and write read counts back, so each call changes what later calls from the same
 * host receive. The reply is one plain-text line that starts with the echoed hash.
 */
package com.license4j.online.servlet;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.license4j.LicenseGenerator;
import com.license4j.crypto.Crypto;
import com.license4j.exception.LicenseException;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ActivationBean;
import com.license4j.licensemanager.beans.LicenseBean;
import com.license4j.licensemanager.beans.LicenseMessageBean;
import com.license4j.licensemanager.beans.LicenseMessageReadBean;
import com.license4j.licensemanager.beans.LogBean;
import com.license4j.licensemanager.beans.OnlineKeyUsageBean;
import com.license4j.licensemanager.beans.ProductUpdateMessageBean;
import com.license4j.licensemanager.beans.ProductUpdateMessageReadBean;
import com.license4j.online.util.AccessLogger;
import com.license4j.online.util.Settings;
import com.license4j.online.util.Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Maps this path to the servlet; doGet and doPost both forward to handleRequest, so GET and POST
 * behave the same.
 */
@WebServlet(value = "/CheckforNewMessageUpdateServlet",name = "CheckforNewMessageUpdateServlet" )

public class CheckforNewMessageUpdateServlet extends HttpServlet {

    /**
     * Static so the static reply builders can log too; each logged error carries its own CFMU
     * code, which identifies the step that failed.
     */
    private static final Logger logger = Logger.getLogger("serverlog");

    public String getServletInfo() {
      return "CheckforNewMessageUpdateServlet";
    }

    /**
     * Runs the whole gate-then-answer sequence for one request. Each rejection before the action
     * switch writes its own 403 body and returns. From the switch on, the body is built in
     * responseMsg and printed once at the end, so an unmatched key or hash still gets the default
     * 200 status with an empty line as its body.
     */
    private void handleRequest(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
      Settings settings = null;
      try {
        // Settings are published as a servlet context attribute. A missing attribute or a stopped
        // server both end in 404, and an exception while reading it is only logged, so the null
        // check below still rejects the request.
        if (getServletContext().getAttribute("settings") != null) {
          settings = (Settings) getServletContext().getAttribute("settings");
          if (!settings.isRunning()) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
          }
        }
      } catch (Exception ex) {
        logger.error("CFMU101 start", ex);
      }
      if (settings == null) {
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        logger.error("CFMU102 start cannot get server settings.");
        return;
      }
      // The IP allow check runs only when at least one of the failure or success tracking flags is
      // on; the same two flags decide, after the lookup, whether this request's outcome is
      // recorded.
      if (settings.getSettingsBean().isAccessFailCheckEnable()
          || settings.getSettingsBean().isAccessSuccessCheckEnable())
        if (!Utils.isAccessAllowed(request.getRemoteAddr(), settings.getLocalDatabaseActions(), logger)) {
          response.setStatus(HttpServletResponse.SC_FORBIDDEN);
          response.getWriter().write("403 Forbidden");
          return;
        }
      System.setProperty("java.oss", "java.oss");
      response.setContentType("text/plain");
      response.setCharacterEncoding("utf-8");
      String action = request.getParameter("action");
      String clientHostname = request.getParameter("chon");
      // Removes code points above U+FFFF, such as emoji, before the value goes into the log bean;
      // the reply builders read chon from the request again, so their read records use the value
      // as sent.
      if (clientHostname != null)
        clientHostname = clientHostname.replaceAll("[^\\x00-\\uFFFF]", "");
      String clientIP = request.getRemoteAddr();
      String clientOS = request.getParameter("os");
      if (clientOS != null)
        clientOS = clientOS.replaceAll("[^\\x00-\\uFFFF]", "");
      // pa carries the client's hash of the product public key as a decimal int and is echoed at
      // the start of every successful reply; ls, lsa and lso are alternative key strings.
      String hashOfPublicKey = request.getParameter("pa");
      String license = request.getParameter("ls");
      String activation = request.getParameter("lsa");
      String onlineKey = request.getParameter("lso");
      request.getParameter("proxy");
      request.getParameter("proxyh");
      request.getParameter("proxyo");
      request.getParameter("proxyv");
      String responseMsg = "";
      LogBean log = new LogBean();
      log.setActionFrom(clientIP);
      log.setClientHostname(clientHostname);
      log.setClientOS(clientOS);
      boolean correctlyResponded = false;
      String userAgent = request.getHeader("user-agent");
      // The header must match exactly, case included; anything else, or no header at all, gets a
      // 403 and is recorded as a failed attempt.
      if (userAgent == null || userAgent.compareTo("License4J HTTPClient") != 0) {
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        response.getWriter().write("403 Forbidden");
        Utils.recordAccessAttempt(0, request, "", settings, logger);
        AccessLogger.logAccess(request, response, "AGENT DENIED", 0L, 0L, 0L, 0L);
        return;
      }
      if (action == null) {
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        response.getWriter().write("403 Forbidden");
        Utils.recordAccessAttempt(0, request, "", settings, logger);
        AccessLogger.logAccess(request, response, "NULL ACTION DENIED", 0L, 0L, 0L, 0L);
        return;
      }
      LicenseGenerator licenseGenerator = null;
      // The switch is case-sensitive, so only lowercase cfnm, cfum and cfu reach the lookup. cfnm
      // leads to the license-message reply, cfum to the update-message reply and cfu to the
      // update-check reply; any other value falls to default.
      switch (action) {
        case "cfnm":
        case "cfum":
        case "cfu":
          LocalDatabaseActions dbActions = settings.getLocalDatabaseActions();
          if (!settings.getSettingsBean().isCheckUpdateMessageRole()) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().write("403 Forbidden");
            Utils.recordAccessAttempt(0, request, "message check", settings, logger);
            AccessLogger.logAccess(request, response, "CHECK UPDATE MESSAGE ROLE DISABLED", 0L, 0L, 0L, 0L);
            return;
          }
          // When the server's own license is invalid, the client gets a 403 with text produced by
          // Crypto.decrypt, and the same text is logged and printed to stderr. Only cfnm and cfum
          // are then recorded as failed attempts; cfu returns without recording.
          if ((!settings.isLicenseValid())) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            try {
              logger.error(
                  "CFMU103 " + Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
              System.err.println(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
              response.getWriter().write(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
            } catch (Exception ex) {
              logger.error("CFMU104", ex);
            }
            if (action.compareToIgnoreCase("cfnm") == 0) {
              Utils.recordAccessAttempt(0, request, "license message check", settings, logger);
              AccessLogger.logAccess(request, response, "SERVER LICENSE ERROR", 0L, 0L, 0L, 0L);
            } else if (action.compareToIgnoreCase("cfum") == 0) {
              Utils.recordAccessAttempt(0, request, "update message check", settings, logger);
              AccessLogger.logAccess(request, response, "SERVER LICENSE ERROR", 0L, 0L, 0L, 0L);
            }
            return;
          }
          try {
            // Lookup precedence: a non-empty ls wins, otherwise lsa, otherwise lso. A later key is
            // ignored whenever an earlier one is present, even if the earlier one matches nothing.
            if (license != null && !license.isEmpty()) {
              QueryBuilder<LicenseBean, String> qb = dbActions.getLicenseByKeyDao().queryBuilder();
              // On SQL Server the key is matched with LIKE over an escaped pattern, which matches
              // the literal value; other databases use plain equality. Deleted licenses are
              // excluded in both forms.
              if (settings.isSqlServer()) {
                qb.where().like("licenseString", escapeLikePattern(license)).and().eq("deleted", false);
              } else {
                qb.where().eq("licenseString", license).and().eq("deleted", false);
              }
              PreparedQuery<LicenseBean> pq = qb.prepare();
              List<LicenseBean> licenses = dbActions.getLicenseByKeyDao().query(pq);
              // Only the first matching row is used. A missing pa leaves the request unanswered,
              // and it counts as a failure below.
              if (!licenses.isEmpty() && hashOfPublicKey != null) {
                LicenseBean oneLicense = licenses.get(0);
                try {
                  licenseGenerator = LicenseGenerator.fromKeyPair(oneLicense.getProduct().getLicenseKeyPair());
                  // pa must parse as an int equal to the product public key's hashCode. A mismatch
                  // does nothing. A non-numeric pa throws NumberFormatException, which is caught
                  // below. Both cases leave correctlyResponded false and the reply empty.
                  if (Integer.valueOf(hashOfPublicKey) != licenseGenerator.getPublicKey().hashCode()) {
                  } else {
                    correctlyResponded = true;
                    if (action.compareToIgnoreCase("cfnm") == 0) {
                      Collection<LicenseMessageBean> messages = oneLicense.getLicenseMessageBeans();
                      // Example: pa 12345 with two messages A and B due for this host gives
                      // 12345~@~A~@~B; with none due, the reply is just 12345.
                      responseMsg = hashOfPublicKey + buildLicenseMessageReply(messages, settings, request);
                      AccessLogger
                          .logAccess(request, response, "LICENSE MESSAGE CHECK SUCCESSFUL",
                              oneLicense.getProduct().getProductID(), oneLicense.getLicenseID(), 0L, 0L);
                    } else if (action.compareToIgnoreCase("cfum") == 0) {
                      Collection<ProductUpdateMessageBean> messages = oneLicense.getProduct().getProductUpdateMessages();
                      // false asks the builder for the messages attached to the client's current
                      // version, while true, used for cfu, asks for the newest version number that
                      // may still be announced to this host.
                      responseMsg = hashOfPublicKey + buildUpdateMessageReply(false, messages, settings, request);
                      AccessLogger
                          .logAccess(request, response, "UPDATE MESSAGE CHECK SUCCESSFUL",
                              oneLicense.getProduct().getProductID(), oneLicense.getLicenseID(), 0L, 0L);
                    } else if (action.compareToIgnoreCase("cfu") == 0) {
                      Collection<ProductUpdateMessageBean> messages = oneLicense.getProduct().getProductUpdateMessages();
                      responseMsg = hashOfPublicKey + buildUpdateMessageReply(true, messages, settings, request);
                      AccessLogger
                          .logAccess(request, response, "UPDATE CHECK SUCCESSFUL",
                              oneLicense.getProduct().getProductID(), oneLicense.getLicenseID(), 0L, 0L);
                    }
                  }
                } catch (LicenseException | NumberFormatException ex) {
                  logger.error("CFMU105", ex);
                }
              }
            } else if (activation != null && !activation.isEmpty()) {
              // An activation string of 65 to 69 characters is cut to its first 65 before lookup,
              // so up to four extra trailing characters do not prevent a match; strings of 64 or
              // fewer, or 70 or more, are looked up as sent.
              if (activation.length() >= 65 && activation.length() < 70)
                activation = activation.substring(0, 65);
              QueryBuilder<ActivationBean, String> qb = dbActions.getActivationByKeyDao().queryBuilder();
              if (settings.isSqlServer()) {
                qb.where().like("activationString", escapeLikePattern(activation));
              } else {
                qb.where().eq("activationString", activation);
              }
              PreparedQuery<ActivationBean> pq = qb.prepare();
              List<ActivationBean> activations = dbActions.getActivationByKeyDao().query(pq);
              if (!activations.isEmpty() && hashOfPublicKey != null) {
                ActivationBean oneActivation = activations.get(0);
                // An activation is answered only while it is not deactivated and its license is
                // not deleted; otherwise correctlyResponded stays false and the request counts as
                // failed.
                if (!oneActivation.isDeactivated() && !oneActivation.getLicense().isDeleted())
                  try {
                    licenseGenerator = LicenseGenerator.fromKeyPair(oneActivation.getLicense().getProduct().getLicenseKeyPair());
                    if (Integer.valueOf(hashOfPublicKey) != licenseGenerator.getPublicKey().hashCode()) {
                    } else {
                      correctlyResponded = true;
                      if (action.compareToIgnoreCase("cfnm") == 0) {
                        Collection<LicenseMessageBean> messages = oneActivation.getLicense().getLicenseMessageBeans();
                        responseMsg = hashOfPublicKey + buildLicenseMessageReply(messages, settings, request);
                        AccessLogger
                            .logAccess(request, response, "LICENSE MESSAGE CHECK SUCCESSFUL",
                                oneActivation.getLicense().getProduct().getProductID(),
                                oneActivation.getLicense().getLicenseID(), 0L, 0L);
                      } else if (action.compareToIgnoreCase("cfum") == 0) {
                        Collection<ProductUpdateMessageBean> messages = oneActivation.getLicense().getProduct().getProductUpdateMessages();
                        responseMsg = hashOfPublicKey + buildUpdateMessageReply(false, messages, settings, request);
                        AccessLogger
                            .logAccess(request, response, "UPDATE MESSAGE CHECK SUCCESSFUL",
                                oneActivation.getLicense().getProduct().getProductID(),
                                oneActivation.getLicense().getLicenseID(), 0L, 0L);
                      } else if (action.compareToIgnoreCase("cfu") == 0) {
                        Collection<ProductUpdateMessageBean> messages = oneActivation.getLicense().getProduct().getProductUpdateMessages();
                        responseMsg = hashOfPublicKey + buildUpdateMessageReply(true, messages, settings, request);
                        AccessLogger
                            .logAccess(request, response, "UPDATE CHECK SUCCESSFUL",
                                oneActivation.getLicense().getProduct().getProductID(),
                                oneActivation.getLicense().getLicenseID(), 0L, 0L);
                      }
                    }
                  } catch (LicenseException | NumberFormatException ex) {
                    logger.error("CFMU106", ex);
                  }
              }
            } else if (onlineKey != null && !onlineKey.isEmpty()) {
              // Online key usages are filtered on their own deleted flag; the deleted flag of the
              // license they point to is not checked on this path.
              QueryBuilder<OnlineKeyUsageBean, String> qb = dbActions.getOnlineKeyUsageByKeyDao().queryBuilder();
              if (settings.isSqlServer()) {
                qb.where().eq("deleted", false).and().like("key", escapeLikePattern(onlineKey));
              } else {
                qb.where().eq("deleted", false).and().eq("key", onlineKey);
              }
              PreparedQuery<OnlineKeyUsageBean> pq = qb.prepare();
              List<OnlineKeyUsageBean> onlineKeyUsages = dbActions.getOnlineKeyUsageByKeyDao().query(pq);
              if (!onlineKeyUsages.isEmpty() && hashOfPublicKey != null) {
                OnlineKeyUsageBean oneOnlineKeyUsage = onlineKeyUsages.get(0);
                try {
                  licenseGenerator = LicenseGenerator.fromKeyPair(oneOnlineKeyUsage.getLicense().getProduct().getLicenseKeyPair());
                  if (Integer.valueOf(hashOfPublicKey) != licenseGenerator.getPublicKey().hashCode()) {
                  } else {
                    correctlyResponded = true;
                    if (action.compareToIgnoreCase("cfnm") == 0) {
                      Collection<LicenseMessageBean> messages = oneOnlineKeyUsage.getLicense().getLicenseMessageBeans();
                      responseMsg = hashOfPublicKey + buildLicenseMessageReply(messages, settings, request);
                      AccessLogger
                          .logAccess(request, response, "LICENSE MESSAGE CHECK SUCCESSFUL",
                              oneOnlineKeyUsage.getLicense().getProduct().getProductID(),
                              oneOnlineKeyUsage.getLicense().getLicenseID(), 0L, 0L);
                    } else if (action.compareToIgnoreCase("cfum") == 0) {
                      Collection<ProductUpdateMessageBean> messages = oneOnlineKeyUsage.getLicense().getProduct().getProductUpdateMessages();
                      responseMsg = hashOfPublicKey + buildUpdateMessageReply(false, messages, settings, request);
                      AccessLogger
                          .logAccess(request, response, "UPDATE MESSAGE CHECK SUCCESSFUL",
                              oneOnlineKeyUsage.getLicense().getProduct().getProductID(),
                              oneOnlineKeyUsage.getLicense().getLicenseID(), 0L, 0L);
                    } else if (action.compareToIgnoreCase("cfu") == 0) {
                      Collection<ProductUpdateMessageBean> messages = oneOnlineKeyUsage.getLicense().getProduct().getProductUpdateMessages();
                      responseMsg = hashOfPublicKey + buildUpdateMessageReply(true, messages, settings, request);
                      AccessLogger
                          .logAccess(request, response, "UPDATE CHECK SUCCESSFUL",
                              oneOnlineKeyUsage.getLicense().getProduct().getProductID(),
                              oneOnlineKeyUsage.getLicense().getLicenseID(), 0L, 0L);
                    }
                  }
                } catch (LicenseException | NumberFormatException ex) {
                  logger.error("CFMU107", ex);
                }
              }
            }
          } catch (SQLException ex) {
            logger.error("CFMU108", ex);
          }
          // Success and failure are each recorded only when their own tracking flag is enabled,
          // whereas the early rejections above record a failure without checking a flag.
          if (correctlyResponded && settings.getSettingsBean().isAccessSuccessCheckEnable()) {
            Utils.recordAccessAttempt(1, request, "message/update check", settings, logger);
          } else if (!correctlyResponded && settings.getSettingsBean().isAccessFailCheckEnable()) {
            Utils.recordAccessAttempt(0, request, "message/update check", settings, logger);
          }
          break;
        // Unknown action: the 403 status is set here, and the text is written by the common print
        // at the end instead of an early return.
        default:
          Utils.recordAccessAttempt(0, request, "", settings, logger);
          response.setStatus(HttpServletResponse.SC_FORBIDDEN);
          responseMsg = "403 Forbidden";
          AccessLogger.logAccess(request, response, "ACTION DENIED: " + action, 0L, 0L, 0L, 0L);
          break;
      }
      // try-with-resources closes the writer after the single line, which ends the response body.
      try (PrintWriter pw = response.getWriter()) {
        pw.println(responseMsg);
      } catch (Exception ex) {
        logger.error("CFMU109", ex);
      }
    }

    /**
     * Builds the ~@~-separated license-message text for the requesting host and updates read
     * bookkeeping as a side effect. A message is sent when this host has no read record for it
     * yet, or when its count is 0 or still above the host's read count. Example: count 3 with read
     * count 2 sends it once more and raises the read count to 3, after which it stops.
     */
    private static String buildLicenseMessageReply(Collection<LicenseMessageBean> licenseMessages, Settings settings, HttpServletRequest request) {
      LocalDatabaseActions dbActions = settings.getLocalDatabaseActions();
      String toClientMessage = "";
      String hostname = request.getParameter("chon");
      request.getRemoteAddr();
      request.getParameter("os");
      // The cast requires the collection to hand out an ORMLite CloseableIterator. It is closed
      // quietly after the loop, or after any exception caught below, since that catch swallows the
      // exception and falls through.
      CloseableIterator<LicenseMessageBean> iterator = (CloseableIterator<LicenseMessageBean>) licenseMessages.iterator();
      try {
        while (iterator.hasNext()) {
          LicenseMessageBean singleLicenseMessage = iterator.next();
          QueryBuilder<LicenseMessageReadBean, Long> qb = dbActions.getLicenseMessageReadDao().queryBuilder();
          if (settings.isSqlServer()) {
            qb.where().like("client", escapeLikePattern(hostname)).and().eq("lmsgID", singleLicenseMessage.getLmsgID());
          } else {
            qb.where().eq("client", hostname).and().eq("lmsgID", singleLicenseMessage.getLmsgID());
          }
          PreparedQuery<LicenseMessageReadBean> pq = qb.prepare();
          List<LicenseMessageReadBean> licenseMessagesRead = dbActions.getLicenseMessageReadDao().query(pq);
          if (licenseMessagesRead.size() > 0) {
            LicenseMessageReadBean oneLicenseMessageRead = licenseMessagesRead.get(0);
            // A message count of 0 means the message has no delivery limit for this host.
            if (singleLicenseMessage.getCount() == 0 || singleLicenseMessage
                .getCount() > oneLicenseMessageRead.getCount()) {
              toClientMessage += "~@~" + singleLicenseMessage.getMsg();
              // The read count is raised in memory before the write; if updateRecord fails, the
              // message has still been added to the reply.
              oneLicenseMessageRead.setCount(oneLicenseMessageRead.getCount() + 1);
              try {
                dbActions.updateRecord(20, oneLicenseMessageRead);
              } catch (Exception ex) {
                logger.error("CFMU110", ex);
              }
            }
          } else {
            // First delivery to this host: the new read record starts at 1 and the message's own
            // total readCount grows by one. The read record is created first, then the message is
            // updated.
            toClientMessage += "~@~" + singleLicenseMessage.getMsg();
            // An interruption during the sleep escapes to the outer catch, which ends the loop and
            // returns whatever text was gathered so far.
            Thread.sleep(2);
            LicenseMessageReadBean oneLicenseMessageRead = new LicenseMessageReadBean();
            oneLicenseMessageRead.setClient(hostname);
            oneLicenseMessageRead.setCount(1);
            oneLicenseMessageRead.setLmsgID(singleLicenseMessage.getLmsgID());
            singleLicenseMessage.setReadCount(singleLicenseMessage.getReadCount() + 1);
            try {
              dbActions.createRecord(20, oneLicenseMessageRead);
              dbActions.updateRecord(18, singleLicenseMessage);
            } catch (Exception ex) {
              logger.error("CFMU111", ex);
            }
          }
        }
      } catch (Exception ex) {
        logger.error("CFMU112", ex);
      }
      iterator.closeQuietly();
      return toClientMessage;
    }

    /**
     * Candidates must be at or above the client's v and match the edition: e equal ignoring case,
     * or e of ~ for updates with no edition. With updateCheck false, it returns the messages of
     * candidates whose version equals v. With true, it picks the newest announceable version above
     * v and returns only that number. The result always begins with ~@~, and that marker alone
     * means there is nothing to report.
     */
    private static String buildUpdateMessageReply(boolean updateCheck, Collection<ProductUpdateMessageBean> productUpdateMessages, Settings settings, HttpServletRequest request) {
      LocalDatabaseActions dbActions = settings.getLocalDatabaseActions();
      String toClientMessage = "";
      String version = "0.0.0.0";
      String count = "0.0.0.0";
      // Records whether the chosen candidate is a first delivery, whose update-message record then
      // needs its readCount written back.
      boolean isCount = true;
      ProductUpdateMessageBean productUpdateBean = null;
      ProductUpdateMessageReadBean productUpdateReadBean = null;
      String hostname = request.getParameter("chon");
      request.getRemoteAddr();
      request.getParameter("os");
      String edition = request.getParameter("e");
      String yourVersion = request.getParameter("v");
      if (yourVersion == null || yourVersion.trim().isEmpty() || yourVersion.compareToIgnoreCase("~") == 0)
        yourVersion = "0.0.0.0";
      CloseableIterator<ProductUpdateMessageBean> iterator = (CloseableIterator<ProductUpdateMessageBean>) productUpdateMessages.iterator();
      try {
        while (iterator.hasNext()) {
          ProductUpdateMessageBean singleProductUpdate = iterator.next();
          // compareVersions returns -1 when the update is newer and 0 when the versions are equal,
          // so <= 0 keeps updates at or above v; a non-numeric version yields 2 and is skipped.
          if (compareVersions(singleProductUpdate.getUpdateVersion(), yourVersion) <= 0
              && ((edition
              .compareTo("~") == 0 && (singleProductUpdate.getProductEdition() == null || singleProductUpdate.getProductEdition().isEmpty()))
              || edition.equalsIgnoreCase(singleProductUpdate.getProductEdition()))) {
            if (updateCheck) {
              QueryBuilder<ProductUpdateMessageReadBean, Long> qb = dbActions.getProductUpdateMessageReadDao().queryBuilder();
              if (settings.isSqlServer()) {
                qb.where().like("client", escapeLikePattern(hostname)).and().eq("umsgID", singleProductUpdate.getUmsgID());
              } else {
                qb.where().eq("client", hostname).and().eq("umsgID", singleProductUpdate.getUmsgID());
              }
              PreparedQuery<ProductUpdateMessageReadBean> pq = qb.prepare();
              List<ProductUpdateMessageReadBean> productMessagesRead = dbActions.getProductUpdateMessageReadDao().query(pq);
              if (productMessagesRead.size() > 0) {
                ProductUpdateMessageReadBean oneProductMessageRead = productMessagesRead.get(0);
                // A notification count of 0 means no limit; otherwise this host may be told about
                // the version until its read count reaches that number.
                if (singleProductUpdate.getNotificationCount() == 0 || singleProductUpdate
                    .getNotificationCount() > oneProductMessageRead.getCount()) {
                  // < 0 means this update is newer than the current pick, so only the newest
                  // qualifying update stays selected. Its read count is raised in memory and saved
                  // only if it passes the final check.
                  if (compareVersions(singleProductUpdate.getUpdateVersion(), version) < 0) {
                    version = singleProductUpdate.getUpdateVersion();
                    oneProductMessageRead.setCount(oneProductMessageRead.getCount() + 1);
                    isCount = false;
                    productUpdateReadBean = oneProductMessageRead;
                    productUpdateBean = singleProductUpdate;
                  }
                } else if (compareVersions(singleProductUpdate.getUpdateVersion(), count) < 0) {
                  count = singleProductUpdate.getUpdateVersion();
                }
              } else if (compareVersions(singleProductUpdate.getUpdateVersion(), version) < 0) {
                version = singleProductUpdate.getUpdateVersion();
                Thread.sleep(2);
                ProductUpdateMessageReadBean oneProductMessageRead = new ProductUpdateMessageReadBean();
                oneProductMessageRead.setClient(hostname);
                oneProductMessageRead.setCount(1);
                oneProductMessageRead.setUmsgID(singleProductUpdate.getUmsgID());
                singleProductUpdate.setReadCount(singleProductUpdate.getReadCount() + 1);
                isCount = true;
                productUpdateReadBean = oneProductMessageRead;
                productUpdateBean = singleProductUpdate;
              }
            } else if (compareVersions(singleProductUpdate.getUpdateVersion(), yourVersion) == 0) {
              toClientMessage += "~@~" + singleProductUpdate.getUpdateMessage();
            }
          }
        }
        // Announces only when a version was picked, it is strictly newer than v, and it is
        // strictly newer than the newest exhausted version. Example: v 1.0, update 1.1 never sent
        // to this host, and 1.2 already at its limit of 3. That gives version 1.1 and count 1.2,
        // so nothing is sent, the read record prepared for 1.1 is not saved, and the reply is just
        // ~@~.
        if (compareVersions(version, "0.0.0.0") < 0 && compareVersions(version, yourVersion) < 0 && compareVersions(version, count) < 0) {
          try {
            // createOrUpdate covers both a new read record and an existing one whose count was
            // raised; the update-message record is written only for a first delivery.
            dbActions.getProductUpdateMessageReadDao().createOrUpdate(productUpdateReadBean);
            if (isCount)
              dbActions.updateRecord(17, productUpdateBean);
          } catch (Exception ex) {
            logger.error("CFMU116", ex);
          }
          // The reply is replaced rather than appended, so it carries a single version number such
          // as ~@~1.1.
          toClientMessage = "~@~" + productUpdateBean.getUpdateVersion();
        }
      } catch (Exception ex) {
        logger.error("CFMU115", ex);
      }
      iterator.closeQuietly();
      // An empty result, or one cut short by an exception, becomes the bare ~@~ marker.
      if (!toClientMessage.startsWith("~@~"))
        toClientMessage = "~@~";
      return toClientMessage;
    }

    // Makes LIKE match the value literally by bracketing the SQL Server pattern characters.
    private static String escapeLikePattern(String value) {
      if (value == null)
        return null;
      StringBuilder sb = new StringBuilder(value.length());
      for (char c : value.toCharArray()) {
        // Example: a%b_c becomes a[%]b[_]c.
        if (c == '[' || c == '%' || c == '_')
          sb.append('[').append(c).append(']');
        else
          sb.append(c);
      }
      return sb.toString();
    }

    // Returns -1 if the first version is newer, 1 if it is older, 0 if equal and 2 if a part is not a number.
    private static int compareVersions(String str1, String str2) {
      try {
        // Splits on literal dots. An empty string gives one empty part, which fails to parse, so
        // the method returns 2.
        String[] numbers1 = str1.split("\\.");
        String[] numbers2 = str2.split("\\.");
        ArrayList<Integer> intList1 = new ArrayList<Integer>();
        ArrayList<Integer> intList2 = new ArrayList<Integer>();
        for (String number1 : numbers1)
          intList1.add(Integer.valueOf(number1));
        for (String number2 : numbers2)
          intList2.add(Integer.valueOf(number2));
        // The shorter list is padded with zeros, so 1.2 and 1.2.0 compare equal, while 1.2 against
        // 1.10 compares 2 with 10 and returns 1.
        while (intList1.size() > intList2.size())
          intList2.add(Integer.valueOf(0));
        while (intList1.size() < intList2.size())
          intList1.add(Integer.valueOf(0));
        // The first differing part decides the result; if all parts are equal, the loop ends and 0
        // is returned.
        for (int i = 0; i < intList1.size(); i++) {
          if (intList1.get(i) > intList2.get(i))
            return -1;
          if (intList1.get(i) < intList2.get(i))
            return 1;
        }
      } catch (NumberFormatException nfe) {
        return 2;
      }
      return 0;
    }
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
      handleRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
      handleRequest(request, response);
    }

}
