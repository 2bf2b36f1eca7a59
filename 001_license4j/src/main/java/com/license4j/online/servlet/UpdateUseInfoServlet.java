package com.license4j.online.servlet;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.license4j.LicenseGenerator;
import com.license4j.exception.LicenseException;
import com.license4j.security.Codec;
import com.license4j.crypto.Crypto;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ActivationBean;
import com.license4j.licensemanager.beans.LicenseBean;
import com.license4j.licensemanager.beans.LicenseTrackBean;
import com.license4j.online.util.AccessLogger;
import com.license4j.online.util.Settings;
import com.license4j.online.util.Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * UpdateUseInfoServlet
 */
@WebServlet(value = "/UpdateUseInfoServlet", name = "UpdateUseInfoServlet")
public class UpdateUseInfoServlet extends HttpServlet {

  private static final Logger log = Logger.getLogger("serverlog");

  /**
   * Handles both GET and POST requests.
   *
   * @param request servlet request
   * @param response servlet response
   * @throws ServletException if a servlet-specific error occurs
   * @throws IOException if an I/O error occurs
   */
  private void processRequest(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
    Settings settings = null;
    try {
      try {
        if (getServletContext().getAttribute("settings") != null) {
          settings = (Settings) getServletContext().getAttribute("settings");
          if (!settings.isRunning()) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
          }
        }
      } catch (final Exception ex) {
        log.error("CAS101 start", ex);
      }
      if (settings == null) {
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        log.error("CAS102 start cannot get server settings.");
        return;
      }

      final String origin = request.getHeader("Origin");
      if (settings.licenseAvailabilityCheckCors != null && !settings.licenseAvailabilityCheckCors.isEmpty()) {
        if (settings.licenseAvailabilityCheckCors.compareToIgnoreCase("*") == 0) {
          response.setHeader("Access-Control-Allow-Origin", "*");
        } else if (origin == null) {
          response.setHeader("Access-Control-Allow-Origin", "*");
        } else if (List.of(settings.licenseAvailabilityCheckCors.split("[;,\\s]+")).contains(origin)) {
          response.setHeader("Access-Control-Allow-Origin", origin);
        }
      }
      response.setHeader("Cache-Control", "no-cache; private; no-store; must-revalidate; max-stale=0; post-check=0; pre-check=0; max-age=0");
      response.setHeader("Pragma", "no-cache");

      // a request with pa and ls but without an action is a use info update
      String action = null;
      if (request.getParameter("pa") != null && request.getParameter("ls") != null) {
        action = "uuinfo";
      }

      if (!settings.getSettingsBean().isAccessFailCheckEnable() && !settings.getSettingsBean().isAccessSuccessCheckEnable()) {//both access checks are disabled, so the address is not checked
      } else {
        if (!Utils.isAccessAllowed(request.getRemoteAddr(), settings.getLocalDatabaseActions(), log)) {//if access control is enabled and needs to be checked
          response.setStatus(HttpServletResponse.SC_FORBIDDEN);
          response.getWriter().write("403 Forbidden");
          return;
        }
      }
      response.setContentType("text/plain");

      response.setCharacterEncoding("utf-8");
//get parameters
      final String userAgent = request.getHeader("user-agent");

      if (request.getParameter("action") != null) {
        action = request.getParameter("action");
      }

      String clientHostName = null;
      if (request.getParameter("chon") != null) {
        clientHostName = request.getParameter("chon");
        clientHostName = clientHostName.replaceAll("[^\\u0000-\\uFFFF]", "");
      }

      final String ip = request.getRemoteAddr();
      String os = null;
      if (request.getParameter("os") != null) {
        os = request.getParameter("os");
        os = os.replaceAll("[^\\u0000-\\uFFFF]", "");
      }

      String chids = null;
      if (request.getParameter("chids") != null) {
        chids = request.getParameter("chids");
      }

      String pa = null;
      if (request.getParameter("pa") != null) {
        pa = request.getParameter("pa");
      }

      String ls = null;
      if (request.getParameter("ls") != null) {
        ls = request.getParameter("ls");
        if (ls.length() < 71) {
          ls = ls.replaceAll("\r", "").replaceAll("\n", "").trim();//remove line breaks
        } else {
          ls = ls.replaceAll("\r", "");
          if (!ls.endsWith("\n")) {
            ls = ls + "\n";
          }
        }
      }

      String proxy = null;
      if (request.getParameter("proxy") != null) {
        proxy = request.getParameter("proxy");
      }
      String proxyh = null;
      if (request.getParameter("proxyh") != null) {
        proxyh = request.getParameter("proxyh");
      }
      String proxyo = null;
      if (request.getParameter("proxyo") != null) {
        proxyo = request.getParameter("proxyo");
      }
      String proxyv = null;
      if (request.getParameter("proxyv") != null) {
        proxyv = request.getParameter("proxyv");
      }

      String responseStr;
      if (pa != null) {
        responseStr = pa;
      } else {
        responseStr = String.valueOf(UUID.randomUUID().hashCode());//without pa the response is a random value.
      }

      // without an action the response is a plain 0 (failure) or 1 (success)
      if (request.getParameter("action") == null && request.getParameter("pa") != null && request.getParameter("ls") != null) {
        responseStr = "0";
      }

      if (action == null) {
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        response.getWriter().write("403 Forbidden");
        return;
      }

      if (ls == null || ls.length() < 5 || pa == null || pa.length() < 5) {
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        response.getWriter().write("403 Forbidden");
        return;
      } else {
        boolean successLogged = false;
        final LocalDatabaseActions localDatabaseActions = settings.getLocalDatabaseActions();

        switch (action) {
          case "uuinfo":
            if (!settings.getSettingsBean().isUpdateLicenseUseInfoRole()) {//check webmethod role is open
              response.setStatus(HttpServletResponse.SC_FORBIDDEN);
              response.getWriter().write("403 Forbidden");
              Utils.recordAccessAttempt(0, request, "update license use info", settings, log);
              AccessLogger.logAccess(request, response, "UPDATE LICENSE USE INFO ROLE DISABLED", 0L, 0L, 0L, 0L);
              return;
            }
            if (!settings.isLicenseValid()) {
              response.setStatus(HttpServletResponse.SC_FORBIDDEN);
              try {
                log.error("UUS107 " + Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
                System.err.println(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
                response.getWriter().write(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
              } catch (final Exception ex) {
                log.error("UUS108", ex);
              }
              Utils.recordAccessAttempt(0, request, "update license use info", settings, log);
              AccessLogger.logAccess(request, response, "SERVER LICENSE ERROR", 0L, 0L, 0L, 0L);
              return;
            }
            try {
              boolean ok = false;
              //update total count and last use time for this license
              QueryBuilder<LicenseBean, ?> licenseKeyQueryBuilder = localDatabaseActions.getLicenseByKeyDao().queryBuilder();
              if (settings.isSqlServer()) {
                licenseKeyQueryBuilder.where().like("licenseString", escapeLikePattern(ls)).and().eq("deleted", false);//not including deleted license in the query.
              } else {
                licenseKeyQueryBuilder.where().eq("licenseString", ls).and().eq("deleted", false);//not including deleted license in the query.
              }
              PreparedQuery<LicenseBean> licenseKeyPrepared = licenseKeyQueryBuilder.prepare();
              List<LicenseBean> licenseBeansTemp;
              licenseBeansTemp = localDatabaseActions.getLicenseByKeyDao().query(licenseKeyPrepared);

              if (!licenseBeansTemp.isEmpty()) {
                if (pa != null) {
                  for (final LicenseBean licenseBean : licenseBeansTemp) {
                    LicenseGenerator licenseGenerator = null;
                    try {
                      licenseGenerator = LicenseGenerator.fromKeyPair(licenseBean.getProduct().getLicenseKeyPair());
                      if (Integer.valueOf(pa) == licenseGenerator.getPublicKey().hashCode()) {
                        ok = true;
                        responseStr = String.valueOf((pa + licenseGenerator.getPublicKey().substring(9, 19)).hashCode());
                        if (request.getParameter("action") == null && request.getParameter("pa") != null && request.getParameter("ls") != null) {
                          responseStr = "1";
                        }

                        licenseBean.setLastUseTime(System.currentTimeMillis());
                        licenseBean.setTotalUseCount(licenseBean.getTotalUseCount() + 1);
                        try {
                          localDatabaseActions.updateRecord(4, licenseBean);
                        } catch (final SQLException ex) {
                          log.error("UUS105", ex);
                        }
                        AccessLogger.logAccess(request, response, "UPDATE LICENSE USE INFO SUCCESSFUL", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), 0L, 0L);
                        successLogged = true;
                      }
                    } catch (final LicenseException | NumberFormatException ex) {
                      log.error("UUS101", ex);
                    }
                  }
                }
              }
              if (!ok) {
                if (ls.length() >= 65 && ls.length() < 70) {
                  ls = ls.substring(0, 65);
                }
                QueryBuilder<ActivationBean, ?> activationKeyQueryBuilder = localDatabaseActions.getActivationByKeyDao().queryBuilder();
                if (settings.isSqlServer()) {
                  activationKeyQueryBuilder.where().like("activationString", escapeLikePattern(ls));
                } else {
                  activationKeyQueryBuilder.where().eq("activationString", ls);
                }
                PreparedQuery<ActivationBean> activationKeyPrepared = activationKeyQueryBuilder.prepare();
                final List<ActivationBean> activationBeansTemp = localDatabaseActions.getActivationByKeyDao().query(activationKeyPrepared);
                if (!activationBeansTemp.isEmpty()) {
                  if (pa != null) {
                    ActivationBean activationBean = activationBeansTemp.get(0);
                    if (!activationBean.isDeactivated() && !activationBean.getLicense().isDeleted()) {//skip deactivated activations and deleted licenses
                      LicenseGenerator activationGenerator = null;
                      try {
                        activationGenerator = LicenseGenerator.fromKeyPair(activationBean.getLicense().getProduct().getLicenseKeyPair());
                        if (Integer.valueOf(pa) == activationGenerator.getPublicKey().hashCode()) {
                          responseStr = String.valueOf((pa + activationGenerator.getPublicKey().substring(9, 19)).hashCode());
                          if (request.getParameter("action") == null && request.getParameter("pa") != null && request.getParameter("ls") != null) {
                            responseStr = "1";
                          }
                          LicenseBean licenseBean = activationBean.getLicense();
                          licenseBean.setLastUseTime(System.currentTimeMillis());
                          licenseBean.setTotalUseCount(licenseBean.getTotalUseCount() + 1);
                          try {
                            localDatabaseActions.updateRecord(4, licenseBean);
                          } catch (final SQLException ex) {
                            log.error("UUS106", ex);
                          }
                          AccessLogger.logAccess(request, response, "UPDATE LICENSE USE INFO SUCCESSFUL", licenseBean.getProduct().getProductID(), licenseBean.getLicenseID(), 0L, 0L);
                          successLogged = true;
                        }
                      } catch (final LicenseException | NumberFormatException ex) {
                        log.error("UUS102", ex);
                      }
                    }
                  }
                }
              }
            } catch (final SQLException ex) {
              log.error("UUS103", ex);
            }
            if (successLogged && settings.getSettingsBean().isAccessSuccessCheckEnable()) {
              Utils.recordAccessAttempt(1, request, "update license use info", settings, log);
            } else if (!successLogged && settings.getSettingsBean().isAccessFailCheckEnable()) {
              Utils.recordAccessAttempt(0, request, "update license use info", settings, log);
            }
            break;

          case "ulut":
            if (!settings.getSettingsBean().isUpdateLicenseUseTrackingRole()) {//check webmethod role is open
              response.setStatus(HttpServletResponse.SC_FORBIDDEN);
              response.getWriter().write("403 Forbidden");
              Utils.recordAccessAttempt(0, request, "update license use info", settings, log);
              AccessLogger.logAccess(request, response, "UPDATE LICENSE USE TRACKING ROLE DISABLED", 0L, 0L, 0L, 0L);
              return;
            }
            if (!settings.isLicenseValid()) {
              response.setStatus(HttpServletResponse.SC_FORBIDDEN);
              try {
                log.error("UUS118 " + Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
                System.err.println(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
                response.getWriter().write(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
              } catch (final Exception ex) {
                log.error("UUS119", ex);
              }
              Utils.recordAccessAttempt(0, request, "update license use tracking", settings, log);
              AccessLogger.logAccess(request, response, "SERVER LICENSE ERROR", 0L, 0L, 0L, 0L);
              return;
            }
            try {
              boolean ok = false;
              QueryBuilder<LicenseBean, ?> licenseKeyQueryBuilder = localDatabaseActions.getLicenseByKeyDao().queryBuilder();
              if (settings.isSqlServer()) {
                licenseKeyQueryBuilder.where().like("licenseString", escapeLikePattern(ls)).and().eq("deleted", false);//not including deleted license in the query.
              } else {
                licenseKeyQueryBuilder.where().eq("licenseString", ls).and().eq("deleted", false);//not including deleted license in the query.
              }
              PreparedQuery<LicenseBean> licenseKeyPrepared = licenseKeyQueryBuilder.prepare();
              List<LicenseBean> licenseBeansTemp;
              licenseBeansTemp = localDatabaseActions.getLicenseByKeyDao().query(licenseKeyPrepared);

              if (!licenseBeansTemp.isEmpty()) {
                for (final LicenseBean licenseBean : licenseBeansTemp) {
                  LicenseGenerator licenseGenerator;
                  try {
                    licenseGenerator = LicenseGenerator.fromKeyPair(licenseBean.getProduct().getLicenseKeyPair());
                    if (Integer.valueOf(pa) == licenseGenerator.getPublicKey().hashCode()) {
                      String hm = request.getParameter("hm");
                      if (hm != null && !hm.isEmpty()) {
                        final HashMap<String, String> trackValues = parseMap(hm);
                        if (syncTrackValues(licenseBean, trackValues, localDatabaseActions)) {
                          ok = true;
                          responseStr = String.valueOf((pa + licenseGenerator.getPublicKey().substring(9, 19)).hashCode());
                          if (request.getParameter("action") == null && request.getParameter("pa") != null && request.getParameter("ls") != null) {
                            responseStr = "1";
                          }
                        } else {
                          responseStr = "0";//0 means the license already has too many tracking records, so tracking information not updated.
                        }
                        successLogged = true;
                      }
                    }
                  } catch (final LicenseException | NumberFormatException | NoSuchElementException ex) {
                    log.error("UpdateUseInfoServlet107", ex);
                  }
                }
              }

              if (!ok) {
                if (ls.length() >= 65 && ls.length() < 70) {
                  ls = ls.substring(0, 65);
                }
                QueryBuilder<ActivationBean, ?> activationKeyQueryBuilder = localDatabaseActions.getActivationByKeyDao().queryBuilder();
                if (settings.isSqlServer()) {
                  activationKeyQueryBuilder.where().like("activationString", escapeLikePattern(ls));
                } else {
                  activationKeyQueryBuilder.where().eq("activationString", ls);
                }
                PreparedQuery<ActivationBean> activationKeyPrepared = activationKeyQueryBuilder.prepare();
                final List<ActivationBean> activationBeansTemp = localDatabaseActions.getActivationByKeyDao().query(activationKeyPrepared);
                if (!activationBeansTemp.isEmpty()) {
                  ActivationBean activationBean = activationBeansTemp.get(0);
                  if (!activationBean.isDeactivated() && !activationBean.getLicense().isDeleted()) {//skip deactivated activations and deleted licenses
                    LicenseGenerator activationGenerator = null;
                    try {
                      activationGenerator = LicenseGenerator.fromKeyPair(activationBean.getLicense().getProduct().getLicenseKeyPair());
                      if (Integer.valueOf(pa) == activationGenerator.getPublicKey().hashCode()) {
                        String hm = request.getParameter("hm");
                        if (hm != null && !hm.isEmpty()) {
                          final HashMap<String, String> trackValues = parseMap(hm);
                          if (syncTrackValues(activationBean.getLicense(), trackValues, localDatabaseActions)) {
                            responseStr = String.valueOf((pa + activationGenerator.getPublicKey().substring(9, 19)).hashCode());
                            if (request.getParameter("action") == null && request.getParameter("pa") != null && request.getParameter("ls") != null) {
                              responseStr = "1";
                            }
                          } else {
                            responseStr = "0";//0 means the license already has too many tracking records, so tracking information not updated.
                          }
                          successLogged = true;
                        }
                      }
                    } catch (final LicenseException | NumberFormatException | NoSuchElementException ex) {
                      log.error("UpdateUseInfoServlet108", ex);
                    }
                  }
                }
              }
            } catch (final SQLException ex) {
              log.error("UpdateUseInfoServlet109", ex);
            }
            if (successLogged && settings.getSettingsBean().isAccessSuccessCheckEnable()) {
              Utils.recordAccessAttempt(1, request, "update license use tracking", settings, log);
            } else if (!successLogged && settings.getSettingsBean().isAccessFailCheckEnable()) {
              Utils.recordAccessAttempt(0, request, "update license use tracking", settings, log);
            }
            break;

          case "qlut":
            if (!settings.getSettingsBean().isUpdateLicenseUseTrackingRole()) {//check webmethod role is open
              response.setStatus(HttpServletResponse.SC_FORBIDDEN);
              response.getWriter().write("403 Forbidden");
              Utils.recordAccessAttempt(0, request, "update license use info", settings, log);
              AccessLogger.logAccess(request, response, "UPDATE LICENSE USE TRACKING ROLE DISABLED", 0L, 0L, 0L, 0L);
              return;
            }
            if (!settings.isLicenseValid()) {
              response.setStatus(HttpServletResponse.SC_FORBIDDEN);
              try {
                log.error("UUS116 " + Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
                System.err.println(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
                response.getWriter().write(Crypto.decrypt("b208c0f0fee6c961edf7425ebe8479fadb0599de2de2081298af6e63a9800e120a58da872379cf6c9a3d5acb635963bc002700c198bbf10000a753133f88fdb89dd5fee47980b64c", "SHA256withRSA"));
              } catch (final Exception ex) {
                log.error("UUS117", ex);
              }
              Utils.recordAccessAttempt(0, request, "query license use tracking", settings, log);
              AccessLogger.logAccess(request, response, "SERVER LICENSE ERROR", 0L, 0L, 0L, 0L);
              return;
            }
            try {
              boolean ok = false;
              QueryBuilder<LicenseBean, ?> licenseKeyQueryBuilder = localDatabaseActions.getLicenseByKeyDao().queryBuilder();
              if (settings.isSqlServer()) {
                licenseKeyQueryBuilder.where().like("licenseString", escapeLikePattern(ls)).and().eq("deleted", false);//not including deleted license in the query.
              } else {
                licenseKeyQueryBuilder.where().eq("licenseString", ls).and().eq("deleted", false);//not including deleted license in the query.
              }
              PreparedQuery<LicenseBean> licenseKeyPrepared = licenseKeyQueryBuilder.prepare();
              List<LicenseBean> licenseBeansTemp;
              licenseBeansTemp = localDatabaseActions.getLicenseByKeyDao().query(licenseKeyPrepared);

              if (!licenseBeansTemp.isEmpty()) {
                for (final LicenseBean licenseBean : licenseBeansTemp) {
                  LicenseGenerator licenseGenerator;
                  try {
                    licenseGenerator = LicenseGenerator.fromKeyPair(licenseBean.getProduct().getLicenseKeyPair());
                    if (Integer.valueOf(pa) == licenseGenerator.getPublicKey().hashCode()) {
                      String hm = request.getParameter("hm");
                      if (hm != null && !hm.isEmpty()) {
                        HashMap<String, String> trackValues = parseMap(hm);
                        loadTrackValues(licenseBean, trackValues);
                        ok = true;
                        responseStr = String.valueOf((pa + licenseGenerator.getPublicKey().substring(9, 19)).hashCode()) + "\n" + serializeMap(trackValues);
                        successLogged = true;
                      }
                    }
                  } catch (final LicenseException | NumberFormatException | NoSuchElementException ex) {
                    log.error("UUS109", ex);
                  }
                }
              }
              if (!ok) {
                if (ls.length() >= 65 && ls.length() < 70) {
                  ls = ls.substring(0, 65);
                }
                QueryBuilder<ActivationBean, ?> activationKeyQueryBuilder = localDatabaseActions.getActivationByKeyDao().queryBuilder();
                if (settings.isSqlServer()) {
                  activationKeyQueryBuilder.where().like("activationString", escapeLikePattern(ls));
                } else {
                  activationKeyQueryBuilder.where().eq("activationString", ls);
                }
                PreparedQuery<ActivationBean> activationKeyPrepared = activationKeyQueryBuilder.prepare();
                final List<ActivationBean> activationBeansTemp = localDatabaseActions.getActivationByKeyDao().query(activationKeyPrepared);
                if (!activationBeansTemp.isEmpty()) {
                  ActivationBean activationBean = activationBeansTemp.get(0);
                  if (!activationBean.isDeactivated() && !activationBean.getLicense().isDeleted()) {//skip deactivated activations and deleted licenses
                    LicenseGenerator activationGenerator = null;
                    try {
                      activationGenerator = LicenseGenerator.fromKeyPair(activationBean.getLicense().getProduct().getLicenseKeyPair());
                      if (Integer.valueOf(pa) == activationGenerator.getPublicKey().hashCode()) {
                        String hm = request.getParameter("hm");
                        if (hm != null && !hm.isEmpty()) {
                          HashMap<String, String> trackValues = parseMap(hm);
                          loadTrackValues(activationBean.getLicense(), trackValues);
                          responseStr = String.valueOf((pa + activationGenerator.getPublicKey().substring(9, 19)).hashCode()) + "\n" + serializeMap(trackValues);
                          successLogged = true;
                        }
                      }
                    } catch (final LicenseException | NumberFormatException | NoSuchElementException ex) {
                      log.error("UUS111", ex);
                    }
                  }
                }
              }
            } catch (final SQLException ex) {
              log.error("UUS112", ex);
            }
            if (successLogged && settings.getSettingsBean().isAccessSuccessCheckEnable()) {
              Utils.recordAccessAttempt(1, request, "query license use tracking", settings, log);
            } else if (!successLogged && settings.getSettingsBean().isAccessFailCheckEnable()) {
              Utils.recordAccessAttempt(0, request, "query license use tracking", settings, log);
            }

            break;

          // 403 Forbidden
          default:
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            responseStr = "403 Forbidden";
            break;
        }

        try (final PrintWriter out = response.getWriter()) {
          out.println(responseStr);
        } catch (final Exception ex) {
          log.error("UUS104", ex);
        }
      }
    } catch (final Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

// <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
  /**
   * Handles the HTTP
   * <code>GET</code> method.
   *
   * @param request servlet request
   * @param response servlet response
   * @throws ServletException if a servlet-specific error occurs
   * @throws IOException if an I/O error occurs
   */
  @Override
  protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
          throws ServletException, IOException {
    processRequest(request, response);
  }

  /**
   * Handles the HTTP
   * <code>POST</code> method.
   *
   * @param request servlet request
   * @param response servlet response
   * @throws ServletException if a servlet-specific error occurs
   * @throws IOException if an I/O error occurs
   */
  @Override
  protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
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
    return "UpdateUseInfoServlet";
  }// </editor-fold>

  private static boolean syncTrackValues(final LicenseBean licenseBean, final HashMap<String, String> trackValues, final LocalDatabaseActions localDatabaseActions) {
    final Collection<LicenseTrackBean> trackBeans = licenseBean.getLicenseTrackBeans();
    CloseableIterator<LicenseTrackBean> iterator = (CloseableIterator<LicenseTrackBean>) trackBeans.iterator();
    if (trackBeans.size() >= 255) {
      try {
        iterator.close();
      } catch (final Exception ex) {
      }
      return false;
    }
    try {
      while (iterator.hasNext()) {
        final LicenseTrackBean record = iterator.next();
        if (trackValues.containsKey(record.getKey())) {
          record.setValue(trackValues.get(record.getKey()));
          record.setLastUpdate(System.currentTimeMillis());
          try {
            localDatabaseActions.updateRecord(23, record);
          } catch (Exception ex) {
            log.error("UUS113", ex);
          }
          trackValues.remove(record.getKey());
        }
      }
    } catch (final Exception ex) {
      log.error("UUS114", ex);
      try {
        iterator.close();
      } catch (final Exception exx) {
      }
    }
    try {
      iterator.close();
    } catch (final Exception ex) {
    }
    if (!trackValues.isEmpty()) {
      final Set<Map.Entry<String, String>> set = trackValues.entrySet();
      for (final Map.Entry<String, String> m : set) {
        final String key = m.getKey();
        final String value = m.getValue();
        final LicenseTrackBean trackBean = new LicenseTrackBean();
        trackBean.setKey(key);
        trackBean.setValue(value);
        trackBean.setLicense(licenseBean);
        try {
          localDatabaseActions.createRecord(23, trackBean);
        } catch (Exception ex) {
          //a record that cannot be created is skipped.
        }
      }
    }
    return true;
  }

  private static boolean loadTrackValues(final LicenseBean licenseBean, final HashMap<String, String> trackValues) {
    CloseableIterator<LicenseTrackBean> iterator = (CloseableIterator<LicenseTrackBean>) licenseBean.getLicenseTrackBeans().iterator();
    try {
      while (iterator.hasNext()) {
        final LicenseTrackBean record = iterator.next();
        if (trackValues.containsKey(record.getKey())) {
          trackValues.put(record.getKey(), record.getValue());
        }
      }
    } catch (final Exception ex) {
      log.error("UUS115", ex);
      try {
        iterator.close();
      } catch (final Exception exx) {
      }
    }
    try {
      iterator.close();
    } catch (final Exception ex) {
    }

    return true;
  }

  private static String serializeMap(final HashMap<String, String> input) {
    String text = "";
    Set<Map.Entry<String, String>> set = input.entrySet();
    for (Map.Entry<String, String> m : set) {
      String key = m.getKey();
      String value = m.getValue();
      if (value == null) {
        value = "iiqNull";
      }
      text = text + "-" + Codec.encode(key.getBytes()) + "=" + Codec.encode(value.getBytes());
    }
    return text;
  }

  private static HashMap<String, String> parseMap(final String input) {
    final HashMap<String, String> outMap = new HashMap<>();
    final StringTokenizer tokenizer = new StringTokenizer(input, "-");
    while (tokenizer.hasMoreTokens()) {
      String temp = tokenizer.nextToken();
      StringTokenizer keyValue = new StringTokenizer(temp, "=");
      String key = new String(Codec.decode(keyValue.nextToken().toCharArray()));
      String value = new String(Codec.decode(keyValue.nextToken().toCharArray()));
      if (value.compareTo("iiqNull") == 0) {
        value = null;
      }
      outMap.put(key, value);
    }
    return outMap;
  }

  // matches the value literally in a SQL Server LIKE comparison
  private static String escapeLikePattern(final String value) {
    return value.replace("[", "[[]").replace("%", "[%]").replace("_", "[_]");
  }

  // rethrows any throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }
}
