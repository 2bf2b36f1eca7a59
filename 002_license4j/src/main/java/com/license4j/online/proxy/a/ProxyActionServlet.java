/*
 * Forwards licensing requests from clients to an upstream server chosen from configuration, and
 * relays the upstream reply as plain text. handleRequest reads the fields either from an encrypted
 * "p" payload or from separate parameters, then checks the User-Agent and action. It looks up the
 * upstream base address in ProxyServerDaemon.serverConfig by a key derived from "pa", builds an
 * endpoint URL for the action, and calls sendRequest. sendRequest posts a form body built for that
 * action and returns the reply body or a short error code; handleRequest logs the outcome by code
 * and writes the string back to the client.
 */
package com.license4j.online.proxy.a;

import com.license4j.a.StringDecryptor;
import com.license4j.online.proxy.ProxyServerDaemon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Holds no instance state: every method is static, and the only shared state is the daemon's
 * config properties and the root logger.
 */
@WebServlet(value = { "/ProxyActionServlet" }, name = "ProxyActionServlet")
public final class ProxyActionServlet extends HttpServlet {
   // Every message logged here carries a "ProxyAction" code prefix, so each outcome can be told
   // apart in the log.
   private static final Logger LOG = Logger.getRootLogger();

   // Sets plain-text UTF-8 before anything is written, so 403 bodies, error codes and relayed
   // replies all go out with the same encoding.
   private static void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      response.setContentType("text/plain");
      response.setCharacterEncoding("utf-8");
      String action = request.getParameter("action");
      String userAgent = request.getHeader("user-agent");
      String remoteAddr = request.getRemoteAddr();
      String rv = request.getParameter("rv");
      // The defaults matter: chon, os, chids, cchid, ls and pa start as "" while the rest start as
      // null, and sendRequest sends a null field either not at all or as the text "null",
      // depending on the action.
      String proxyKey = null;
      String chon = "";
      String os = "";
      String chids = "";
      String cchid = "";
      String ls = "";
      String lsid = null;
      String lsa = null;
      String lso = null;
      String lsaid = null;
      String e = null;
      String v = null;
      String hm = null;
      String pa = "";
      String serverAddress = null;
      String ufn = null;
      String urt = null;
      String uem = null;
      String uco = null;
      String ust = null;
      String ute = null;
      String ufa = null;
      String uct = null;
      String uzi = null;
      String ucu = null;
      String mod = null;
      String p;
      // In the payload branch only chon, os, pa and ls are filled; chids, cchid, lsid, the user
      // fields and hm keep their defaults, and p itself is later forwarded unchanged for
      // validation.
      if ((p = request.getParameter("p")) != null && !p.isEmpty()) {
         // the encoded payload carries chon, os, pa and ls separated by '@'
         try {
            // StringUtils.split drops empty tokens, so adjacent '@' separators collapse and shift
            // the indices; token 0 is not used. For example, "x@A@B@C@D" yields chon=A, os=B,
            // pa=C, ls=D. With fewer than five tokens the array access throws, and the fields
            // assigned before the failure keep their new values.
            String[] params = StringUtils.split(StringDecryptor.decrypt(p, "rValParam"), '@');
            chon = params[1];
            os = params[2];
            pa = params[3];
            ls = params[4];
         } catch (Exception ex) {
            // A bad payload is only logged; handling continues with whatever fields were set, so
            // pa may still be "".
            LOG.error("ProxyAction101", ex);
         }
      } else {
         // Each getParameter returns null when absent, and pa is dereferenced later by startsWith,
         // so this branch expects a "pa" parameter.
         chon = request.getParameter("chon");
         os = request.getParameter("os");
         chids = request.getParameter("chids");
         cchid = request.getParameter("cchid");
         pa = request.getParameter("pa");
         ls = request.getParameter("ls");
         lsid = request.getParameter("lsid");
         lsa = request.getParameter("lsa");
         lso = request.getParameter("lso");
         lsaid = request.getParameter("lsaid");
         e = request.getParameter("e");
         v = request.getParameter("v");
         ufn = request.getParameter("ufn");
         urt = request.getParameter("urt");
         uem = request.getParameter("uem");
         uco = request.getParameter("uco");
         ust = request.getParameter("ust");
         ute = request.getParameter("ute");
         ufa = request.getParameter("ufa");
         uct = request.getParameter("uct");
         uzi = request.getParameter("uzi");
         ucu = request.getParameter("ucu");
         mod = request.getParameter("mod");
         hm = request.getParameter("hm");
      }

      // The check is exact and case-sensitive, and it applies only when the header is present: a
      // request with no User-Agent header passes through to the action check.
      if (userAgent != null && userAgent.compareTo("License4J HTTPClient") != 0) {
         response.setStatus(403);
         response.getWriter().write("403 Forbidden");
      } else if (action == null) {
         response.setStatus(403);
         response.getWriter().write("403 Forbidden");
      } else {
         // When pa starts with '-', replace removes every '-', not just the leading one, so
         // "-ab-cd" becomes "abcd". The resulting key selects the config entry, appears in every
         // log line and is matched against reply heads in the update and use-info branches.
         proxyKey = pa;
         if (pa.startsWith("-")) {
            proxyKey = pa.replace("-", "");
         }

         // A per-product entry takes priority; a missing or blank entry falls back to
         // "default-server", and a blank default is normalised to null so both cases reach the
         // same branch below.
         serverAddress = ProxyServerDaemon.serverConfig.getProperty(proxyKey);
         String url;
         if (serverAddress == null || serverAddress.trim().isEmpty()) {
            serverAddress = ProxyServerDaemon.serverConfig.getProperty("default-server");
            if (serverAddress == null || serverAddress.trim().isEmpty()) {
               serverAddress = null;
            }
         }

         if (serverAddress == null) {
            // "9" is sent back to the client as the reply whenever no usable server address is
            // configured.
            url = "9";
            LOG.warn("(ProxyAction198) Activation/Validation server and a default server for requested product is not defined in config file. (Hash: " + proxyKey + ")");
         } else if (serverAddress.length() <= 1 || serverAddress.length() >= 10 && serverAddress.toLowerCase(Locale.US).startsWith("http")) {
            if (!serverAddress.toLowerCase(Locale.US).startsWith("http://online.license4j.com") && !serverAddress.toLowerCase(Locale.US).startsWith("https://online.license4j.com")) {
               if (serverAddress.endsWith("/")) {
                  url = serverAddress + "algas";
               } else {
                  url = serverAddress + "/algas";
               }
            } else if (serverAddress.endsWith("/")) {
               url = serverAddress + "d";
            } else {
               url = serverAddress + "/d";
            }

            // The switch is case-sensitive and reuses url to hold the upstream reply, which is
            // what gets written back. action cannot be null here because that case was answered
            // with 403 above.
            switch(action) {
            case "validateobk":
            case "releaseobk":
               // Validation and release share the /validateobk endpoint and the same body, but
               // only validation outcomes are logged.
               url = sendRequest(rv, pa, chon, os, chids, cchid, ls, lsid, lsa, lso, e, v, lsaid, p, url + "/validateobk", action, null, null, null, null, null, null, null, null, null, null, null, hm);
               if (action.compareToIgnoreCase("validateobk") == 0) {
                  // A reply of ten or more characters counts as success; shorter replies are read
                  // as status codes. sendRequest's own "-2" and "" fall to the default case and
                  // are logged as server not available, while its "0" is logged as not found.
                  if (url.length() >= 10) {
                     LOG.info("(ProxyAction310) Validation request from " + remoteAddr + " successful. (Hash:" + proxyKey + ")");
                  } else {
                     switch(url) {
                     case "0":
                        LOG.info("(ProxyAction301) Validation request from " + remoteAddr + " failed. (FLOATING_LICENSE_NOT_FOUND, Hash:" + proxyKey + ")");
                        break;
                     case "1":
                     default:
                        LOG.info("(ProxyAction309) Validation request from " + remoteAddr + " failed. (FLOATING_LICENSE_SERVER_NOT_AVAILABLE, Hash:" + proxyKey + ")");
                        break;
                     case "2":
                        LOG.info("(ProxyAction302) Validation request from " + remoteAddr + " failed. (FLOATING_LICENSE_NOT_AVAILABLE_ALL_IN_USE, Hash:" + proxyKey + ")");
                        break;
                     case "3":
                        LOG.info("(ProxyAction303) Validation request from " + remoteAddr + " failed. (FLOATING_LICENSE_ALLOWED_USE_COUNT_REACHED, Hash:" + proxyKey + ")");
                        break;
                     case "4":
                        LOG.info("(ProxyAction304) Validation request from " + remoteAddr + " failed. (VALIDATION_REJECTED_IP_BLOCK_RESTRICTION, Hash:" + proxyKey + ")");
                        break;
                     case "5":
                        LOG.info("(ProxyAction305) Validation request from " + remoteAddr + " failed. (VALIDATION_REJECTED_FEATURE_DISABLED, Hash:" + proxyKey + ")");
                        break;
                     case "6":
                        LOG.info("(ProxyAction306) Validation request from " + remoteAddr + " failed. (FLOATING_LICENSE_ALLOWED_USE_TIME_REACHED, Hash:" + proxyKey + ")");
                        break;
                     case "7":
                        LOG.info("(ProxyAction307) Validation request from " + remoteAddr + " failed. (LICENSE_EXPIRED, Hash:" + proxyKey + ")");
                     }
                  }
               }
               break;
            case "activate":
               // Activation forwards the optional user fields (ufn through ucu) and mod, which
               // sendRequest includes only for this action.
               url = sendRequest(rv, pa, chon, os, chids, cchid, ls, lsid, lsa, lso, e, v, lsaid, p, url + "/autoactivate", action, ufn, urt, uem, uco, ust, ute, ufa, uct, uzi, ucu, mod, hm);
               if (url.length() >= 10) {
                  LOG.info("(ProxyAction210) Activation request from " + remoteAddr + " successful. (Hash:" + proxyKey + ")");
               } else {
                  switch(url) {
                  case "0":
                     LOG.info("(ProxyAction201) Activation request from " + remoteAddr + " failed. (LICENSE_NOT_FOUND_ON_ACTIVATION_SERVER, Hash:" + proxyKey + ")");
                     break;
                  case "1":
                     LOG.info("(ProxyAction202) Activation request from " + remoteAddr + " failed. (ALREADY_ACTIVATED_ON_ANOTHER_COMPUTER, Hash:" + proxyKey + ")");
                     break;
                  case "2":
                     LOG.info("(ProxyAction203) Activation request from " + remoteAddr + " failed. (MULTIPLE_ACTIVATION_LIMIT_REACHED, Hash:" + proxyKey + ")");
                     break;
                  case "3":
                     LOG.info("(ProxyAction204) Activation request from " + remoteAddr + " failed. (ACTIVATION_HARDWAREID_ERROR, Hash:" + proxyKey + ")");
                     break;
                  case "4":
                     LOG.info("(ProxyAction205) Activation request from " + remoteAddr + " failed. (ACTIVATION_REJECTED_IP_BLOCK_RESTRICTION, Hash:" + proxyKey + ")");
                     break;
                  case "5":
                     LOG.info("(ProxyAction206) Activation request from " + remoteAddr + " failed. (ACTIVATION_REJECTED_FEATURE_DISABLED, Hash:" + proxyKey + ")");
                     break;
                  default:
                     LOG.info("(ProxyAction207) Activation request from " + remoteAddr + " failed. (ACTIVATION_SERVER_CONNECTION_ERROR, Hash:" + proxyKey + ")");
                  }
               }
               break;
            case "deactivate":
               url = sendRequest(rv, pa, chon, os, chids, cchid, ls, lsid, lsa, lso, e, v, lsaid, p, url + "/autodeactivate", action, ufn, urt, uem, uco, ust, ute, ufa, uct, uzi, ucu, mod, hm);
               // Unlike the other actions, a reply of ten or more characters is logged as a
               // connection error here, and success is the one-character reply "7".
               if (url.length() >= 10) {
                  LOG.info("(ProxyAction509) Deactivation request from " + remoteAddr + " failed. (ACTIVATION_SERVER_CONNECTION_ERROR, Hash:" + proxyKey + ")");
               } else {
                  switch(url) {
                  case "0":
                     LOG.info("(ProxyAction501) Deactivation request from " + remoteAddr + " failed. (ACTIVATION_NOT_FOUND_ON_SERVER, Hash:" + proxyKey + ")");
                     break;
                  case "1":
                  case "2":
                  case "6":
                  default:
                     LOG.info("(ProxyAction508) Deactivation request from " + remoteAddr + " failed. (ACTIVATION_SERVER_CONNECTION_ERROR, Hash:" + proxyKey + ")");
                     break;
                  case "3":
                     LOG.info("(ProxyAction503) Deactivation request from " + remoteAddr + " failed. (ACTIVATION_HARDWAREID_ERROR, Hash:" + proxyKey + ")");
                     break;
                  case "4":
                     LOG.info("(ProxyAction504) Deactivation request from " + remoteAddr + " failed. (ACTIVATION_REJECTED_IP_BLOCK_RESTRICTION, Hash:" + proxyKey + ")");
                     break;
                  case "5":
                     LOG.info("(ProxyAction505) Deactivation request from " + remoteAddr + " failed. (DEACTIVATION_REJECTED_FEATURE_DISABLED, Hash:" + proxyKey + ")");
                     break;
                  case "7":
                     LOG.info("(ProxyAction510) Deactivation request from " + remoteAddr + " successful. (Hash:" + proxyKey + ")");
                  }
               }
               break;
            case "mactivate":
               // Modification posts to the same /autoactivate endpoint as activation; the upstream
               // tells them apart only by the action field in the body.
               url = sendRequest(rv, pa, chon, os, chids, cchid, ls, lsid, lsa, lso, e, v, lsaid, p, url + "/autoactivate", action, ufn, urt, uem, uco, ust, ute, ufa, uct, uzi, ucu, mod, hm);
               if (url.length() >= 10) {
                  LOG.info("(ProxyAction410) Modification request from " + remoteAddr + " successful. (Hash:" + proxyKey + ")");
               } else {
                  switch(url) {
                  case "0":
                     LOG.info("(ProxyAction401) Modification request from " + remoteAddr + " failed. (MODIFICATION_KEY_NOT_FOUND_ON_SERVER, Hash:" + proxyKey + ")");
                     break;
                  case "1":
                     LOG.info("(ProxyAction402) Modification request from " + remoteAddr + " failed. (MODIFICATION_KEY_USED_FOR_ANOTHER_LICENSE, Hash:" + proxyKey + ")");
                     break;
                  case "2":
                     LOG.info("(ProxyAction403) Modification request from " + remoteAddr + " failed. (MODIFICATION_KEY_USAGE_LIMIT_REACHED, Hash:" + proxyKey + ")");
                     break;
                  case "3":
                     LOG.info("(ProxyAction404) Modification request from " + remoteAddr + " failed. (ACTIVATION_NOT_FOUND_ON_SERVER, Hash:" + proxyKey + ")");
                     break;
                  case "4":
                     LOG.info("(ProxyAction405) Modification request from " + remoteAddr + " failed. (MODIFICATION_REJECTED_IP_BLOCK_RESTRICTION, Hash:" + proxyKey + ")");
                     break;
                  case "5":
                     LOG.info("(ProxyAction406) Modification request from " + remoteAddr + " failed. (MODIFICATION_REJECTED_FEATURE_DISABLED, Hash:" + proxyKey + ")");
                     break;
                  case "7":
                     LOG.info("(ProxyAction408) Modification request from " + remoteAddr + " failed. (MODIFICATION_REJECTED_FOR_LICENSE, Hash:" + proxyKey + ")");
                     break;
                  case "8":
                     LOG.info("(ProxyAction409) Modification request from " + remoteAddr + " failed. (MODIFICATION_KEY_DEDICATED_FOR_ANOTHER_LICENSE, Hash:" + proxyKey + ")");
                     break;
                  case "9":
                     LOG.info("(ProxyAction409) Modification request from " + remoteAddr + " failed. (MODIFICATION_KEY_EXPIRED, Hash:" + proxyKey + ")");
                     break;
                  default:
                     LOG.info("(ProxyAction407) Modification request from " + remoteAddr + " failed. (ACTIVATION_SERVER_CONNECTION_ERROR, Hash:" + proxyKey + ")");
                  }
               }
               break;
            case "lcheck":
               // The availability check expects exactly one character: "1" means found, "0" not
               // found, and anything else is logged as a connection error.
               url = sendRequest(rv, pa, chon, os, chids, cchid, ls, lsid, lsa, lso, e, v, lsaid, p, url + "/checkavailability", action, ufn, urt, uem, uco, ust, ute, ufa, uct, uzi, ucu, mod, hm);
               if (url.length() != 1) {
                  LOG.info("(ProxyAction609) Online license availability check request from " + remoteAddr + " failed. (SERVER_CONNECTION_ERROR, Hash:" + proxyKey + ")");
               } else {
                  switch(url) {
                  case "0":
                     LOG.info("(ProxyAction601) Online license availability check request from " + remoteAddr + " failed. (NOT_FOUND, Hash:" + proxyKey + ")");
                     break;
                  case "1":
                     LOG.info("(ProxyAction602) Online license availability check request from " + remoteAddr + " successful. (FOUND, Hash:" + proxyKey + ")");
                     break;
                  default:
                     LOG.info("(ProxyAction603) Online license availability check request from " + remoteAddr + " failed. (SERVER_CONNECTION_ERROR, Hash:" + proxyKey + ")");
                  }
               }
               break;
            case "cfum":
            case "cfu":
            case "cfnm":
               url = sendRequest(rv, pa, chon, os, chids, cchid, ls, lsid, lsa, lso, e, v, lsaid, p, url + "/checkmessageupdate", action, ufn, urt, uem, uco, ust, ute, ufa, uct, uzi, ucu, mod, hm);
               // A reply longer than six characters counts as success only if, after dropping one
               // leading '-', it starts with proxyKey. With proxyKey "abc", "-abc..." succeeds and
               // "xyz..." is logged as failed.
               if (url != null && url.length() > 6) {
                  String urlHead = url;
                  if (url.startsWith("-")) {
                     urlHead = url.substring(1);
                  }

                  if (urlHead.startsWith(proxyKey)) {
                     if (action.compareToIgnoreCase("cfu") == 0) {
                        LOG.info("(ProxyAction701) Check for update request from " + remoteAddr + " successful. (Hash:" + proxyKey + ")");
                     } else if (action.compareToIgnoreCase("cfum") == 0) {
                        LOG.info("(ProxyAction702) Check for update message request from " + remoteAddr + " successful. (Hash:" + proxyKey + ")");
                     } else if (action.compareToIgnoreCase("cfnm") == 0) {
                        LOG.info("(ProxyAction703) Check for new license message request from " + remoteAddr + " successful. (Hash:" + proxyKey + ")");
                     }
                  } else if (action.compareToIgnoreCase("cfu") == 0) {
                     LOG.info("(ProxyAction704) Check for update request from " + remoteAddr + " failed. (Hash:" + proxyKey + ")");
                  } else if (action.compareToIgnoreCase("cfum") == 0) {
                     LOG.info("(ProxyAction705) Check for update message request from " + remoteAddr + " failed. (Hash:" + proxyKey + ")");
                  } else if (action.compareToIgnoreCase("cfnm") == 0) {
                     LOG.info("(ProxyAction706) Check for new license message request from " + remoteAddr + " failed. (Hash:" + proxyKey + ")");
                  }
               } else if (action.compareToIgnoreCase("cfu") == 0) {
                  LOG.info("(ProxyAction707) Check for update request from " + remoteAddr + " failed. (Hash:" + proxyKey + ")");
               } else if (action.compareToIgnoreCase("cfum") == 0) {
                  LOG.info("(ProxyAction708) Check for update message request from " + remoteAddr + " failed. (Hash:" + proxyKey + ")");
               } else if (action.compareToIgnoreCase("cfnm") == 0) {
                  LOG.info("(ProxyAction709) Check for new license message request from " + remoteAddr + " failed. (Hash:" + proxyKey + ")");
               }
               break;
            case "qlut":
            case "ulut":
            case "uuinfo":
               // All three use-info actions share /updateuseinfo; sendRequest posts qlut as
               // "ulut", so the two differ only in these log lines.
               url = sendRequest(rv, pa, chon, os, chids, cchid, ls, lsid, lsa, lso, e, v, lsaid, p, url + "/updateuseinfo", action, ufn, urt, uem, uco, ust, ute, ufa, uct, uzi, ucu, mod, hm);
               if (url != null && url.length() > 6) {
                  String urlHead = url;
                  if (url.startsWith("-")) {
                     urlHead = url.substring(1);
                  }

                  // Same success test as the update checks: the reply head, minus one leading '-',
                  // must start with proxyKey.
                  if (urlHead.startsWith(proxyKey)) {
                     if (action.compareToIgnoreCase("uuinfo") == 0) {
                        LOG.info("(ProxyAction801) Update use information request from " + remoteAddr + " successful. (Hash:" + proxyKey + ")");
                     } else if (action.compareToIgnoreCase("ulut") == 0) {
                        LOG.info("(ProxyAction802) Update license use tracking request from " + remoteAddr + " successful. (Hash:" + proxyKey + ")");
                     } else if (action.compareToIgnoreCase("qlut") == 0) {
                        LOG.info("(ProxyAction803) Query license use tracking request from " + remoteAddr + " successful. (Hash:" + proxyKey + ")");
                     }
                  } else if (action.compareToIgnoreCase("uuinfo") == 0) {
                     LOG.info("(ProxyAction804) Update use information request from " + remoteAddr + " failed. (Hash:" + proxyKey + ")");
                  } else if (action.compareToIgnoreCase("ulut") == 0) {
                     LOG.info("(ProxyAction805) Update license use tracking request from " + remoteAddr + " failed. (Hash:" + proxyKey + ")");
                  } else if (action.compareToIgnoreCase("qlut") == 0) {
                     LOG.info("(ProxyAction806) Query license use tracking request from " + remoteAddr + " failed. (Hash:" + proxyKey + ")");
                  }
               } else if (action.compareToIgnoreCase("uuinfo") == 0) {
                  LOG.info("(ProxyAction807) Update use information request from " + remoteAddr + " failed. (Hash:" + proxyKey + ")");
               } else if (action.compareToIgnoreCase("ulut") == 0) {
                  LOG.info("(ProxyAction808) Update license use tracking request from " + remoteAddr + " failed. (Hash:" + proxyKey + ")");
               } else if (action.compareToIgnoreCase("qlut") == 0) {
                  LOG.info("(ProxyAction809) Query license use tracking request from " + remoteAddr + " failed. (Hash:" + proxyKey + ")");
               }
               break;
            default:
               // An unknown action is answered with status 403 and the text "403 Forbidden"
               // without contacting the upstream.
               response.setStatus(403);
               url = "403 Forbidden";
            }
         } else {
            // The address is configured but fails the length and scheme test above, so the client
            // again gets "9".
            url = "9";
            LOG.warn("(ProxyAction199) Activation/Validation server for requested product is invalid. (Hash: " + proxyKey + ")");
         }

         // Whatever url holds is written back, including error codes such as "9" or "-2"; println
         // adds a line separator after it, and the try-with-resources closes the writer.
         try (PrintWriter ps = response.getWriter()) {
            ps.println(url);
         } catch (Exception ex) {
            LOG.error("ProxyAction102", ex);
         }
      }

   }

   // Returns "-2" when the connection cannot be opened or the body cannot be written, and "0" when
   // reading the status or body throws. On a non-200 status it returns the status message for 403
   // and "" otherwise; on 200 it returns the reply body with its lines joined.
   private static String sendRequest(String rv, String pa, String chon, String os, String chids, String cchid, String ls, String lsid, String lsa, String lso, String e, String v, String lsaid, String p, String httpUrl, String action, String ufn, String urt, String uem, String uco, String ust, String ute, String ufa, String uct, String uzi, String ucu, String mod, String hm) {
      boolean isSecure = true;
      if (httpUrl == null || httpUrl.toLowerCase(Locale.US).startsWith("http://")) {
         isSecure = false;
      }

      HttpURLConnection conHttp = null;
      HttpsURLConnection conHttps = null;

      try {
         if (isSecure) {
            conHttps = (HttpsURLConnection) new URL(httpUrl).openConnection();
            // Both timeouts are 15 seconds. The connect happens lazily at getOutputStream, so a
            // connect timeout yields "-2", while a read timeout surfaces at getResponseCode and
            // yields "0".
            conHttps.setConnectTimeout(15000);
            conHttps.setReadTimeout(15000);
            conHttps.setRequestProperty("User-Agent", "License4J HTTPClient");
            // Enabling output makes the connection send a POST, and the Content-Type header
            // matches the form-encoded body written below.
            conHttps.setDoOutput(true);
            conHttps.setRequestProperty("Accept-Charset", "UTF-8");
            conHttps.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
         } else {
            conHttp = (HttpURLConnection) new URL(httpUrl).openConnection();
            conHttp.setConnectTimeout(15000);
            conHttp.setReadTimeout(15000);
            conHttp.setRequestProperty("User-Agent", "License4J HTTPClient");
            conHttp.setDoOutput(true);
            conHttp.setRequestProperty("Accept-Charset", "UTF-8");
            conHttp.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
         }
      } catch (MalformedURLException ex) {
         // openConnection does not connect yet, so failures here come only from parsing the URL or
         // creating the connection object.
         return "-2";
      } catch (IOException ex) {
         return "-2";
      }

      OutputStreamWriter writer = null;

      try {
         // Uses whichever connection object was created; the first call to getOutputStream opens
         // the network connection.
         writer = new OutputStreamWriter(conHttp != null ? conHttp.getOutputStream() : conHttps.getOutputStream(), "UTF-8");
         // Each pair is written with a trailing '&', so every body ends in '&'.
         switch(action) {
         case "validateobk":
         case "releaseobk":
            // Validation forwards the raw encrypted payload p rather than the decoded fields; when
            // the client sent separate parameters, p is null and is sent as "null".
            writer.write("action=" + enc(action) + "&");
            writer.write("p=" + enc(p) + "&");
            if (rv != null) {
               writer.write("rv=" + enc(rv) + "&");
            }

            writer.write("proxy=yes&");

            // The proxy's host name is optional: if the local host cannot be resolved, the proxyh
            // field is left out and the body is still sent.
            try {
               String proxyHost = InetAddress.getLocalHost().getHostName();
               writer.write("proxyh=" + enc(proxyHost) + "&");
            } catch (UnknownHostException ex) {
            }

            writer.write("proxyo=" + enc(System.getProperty("os.name")) + "&");
            writer.write("proxyv=1.6.0&");
            break;
         case "cfu":
            writer.write("action=cfu&");
            // lsa takes precedence over lso, which takes precedence over ls, so exactly one of the
            // three is sent.
            if (lsa != null) {
               writer.write("lsa=" + enc(lsa) + "&");
            } else if (lso != null) {
               writer.write("lso=" + enc(lso) + "&");
            } else {
               writer.write("ls=" + enc(ls) + "&");
            }

            writer.write("e=" + enc(e) + "&");
            writer.write("v=" + enc(v) + "&");
            writer.write("chon=" + enc(chon) + "&");
            writer.write("pa=" + enc(pa) + "&");
            break;
         case "cfum":
            writer.write("action=cfum&");
            if (lsa != null) {
               writer.write("lsa=" + enc(lsa) + "&");
            } else if (lso != null) {
               writer.write("lso=" + enc(lso) + "&");
            } else {
               writer.write("ls=" + enc(ls) + "&");
            }

            writer.write("e=" + enc(e) + "&");
            writer.write("v=" + enc(v) + "&");
            writer.write("pa=" + enc(pa) + "&");
            break;
         case "cfnm":
            writer.write("action=cfnm&");
            if (lsa != null) {
               writer.write("lsa=" + enc(lsa) + "&");
            } else if (lso != null) {
               writer.write("lso=" + enc(lso) + "&");
            } else {
               writer.write("ls=" + enc(ls) + "&");
            }

            writer.write("chon=" + enc(chon) + "&");
            writer.write("pa=" + enc(pa) + "&");
            break;
         case "uuinfo":
            writer.write("action=uuinfo&");
            writer.write("ls=" + enc(ls) + "&");
            writer.write("pa=" + enc(pa) + "&");
            break;
         case "ulut":
         case "qlut":
            // qlut is posted as "ulut", so the upstream receives the same request for both
            // actions.
            writer.write("action=ulut&");
            writer.write("ls=" + enc(ls) + "&");
            writer.write("hm=" + enc(hm) + "&");
            writer.write("pa=" + enc(pa) + "&");
            break;
         case "lcheck":
            writer.write("action=" + enc(action) + "&");
            writer.write("chon=" + enc(chon) + "&");
            // rv is sent only when the client supplied it, while chon, os, pa and ls are always
            // sent, as "" or "null" when missing.
            if (rv != null) {
               writer.write("rv=" + enc(rv) + "&");
            }

            writer.write("os=" + enc(os) + "&");
            writer.write("pa=" + enc(pa) + "&");
            writer.write("ls=" + enc(ls) + "&");
            break;
         case "activate":
         case "deactivate":
         case "mactivate":
            writer.write("action=" + enc(action) + "&");
            writer.write("chon=" + enc(chon) + "&");
            // A cchid value replaces chids; only one of the two hardware-identifier fields is
            // sent.
            if (cchid != null) {
               writer.write("cchid=" + enc(cchid) + "&");
            } else {
               writer.write("chids=" + enc(chids) + "&");
            }

            if (rv != null) {
               writer.write("rv=" + enc(rv) + "&");
            }

            writer.write("os=" + enc(os) + "&");
            writer.write("pa=" + enc(pa) + "&");
            writer.write("ls=" + enc(ls) + "&");
            if (lsid != null) {
               writer.write("lsid=" + enc(lsid) + "&");
            }

            // Modification adds lsa and lsaid, and deactivation adds only lsaid. Activation
            // instead adds each user field and mod that is non-null.
            if (action.compareToIgnoreCase("mactivate") == 0) {
               writer.write("lsa=" + enc(lsa) + "&");
               writer.write("lsaid=" + enc(lsaid) + "&");
            } else if (action.compareToIgnoreCase("deactivate") == 0) {
               writer.write("lsaid=" + enc(lsaid) + "&");
            } else {
               if (ufn != null) {
                  writer.write("ufn=" + enc(ufn) + "&");
               }

               if (urt != null) {
                  writer.write("urt=" + enc(urt) + "&");
               }

               if (uem != null) {
                  writer.write("uem=" + enc(uem) + "&");
               }

               if (uco != null) {
                  writer.write("uco=" + enc(uco) + "&");
               }

               if (ust != null) {
                  writer.write("ust=" + enc(ust) + "&");
               }

               if (ute != null) {
                  writer.write("ute=" + enc(ute) + "&");
               }

               if (ufa != null) {
                  writer.write("ufa=" + enc(ufa) + "&");
               }

               if (uct != null) {
                  writer.write("uct=" + enc(uct) + "&");
               }

               if (uzi != null) {
                  writer.write("uzi=" + enc(uzi) + "&");
               }

               if (ucu != null) {
                  writer.write("ucu=" + enc(ucu) + "&");
               }

               if (mod != null) {
                  writer.write("mod=" + enc(mod) + "&");
               }
            }

            // The activation-family requests carry the same proxy identification fields as
            // validation requests.
            writer.write("proxy=yes&");

            try {
               String proxyHost = InetAddress.getLocalHost().getHostName();
               writer.write("proxyh=" + enc(proxyHost) + "&");
            } catch (UnknownHostException ex) {
            }

            writer.write("proxyo=" + enc(System.getProperty("os.name")) + "&");
            writer.write("proxyv=1.6.0&");
         }
      } catch (IOException ex) {
         // A write failure is reported as "-2"; the finally block still closes the writer, which
         // finishes the request body before the response is read.
         return "-2";
      } finally {
         if (writer != null) {
            try {
               writer.close();
            } catch (IOException ex) {
               LOG.error("ProxyAction104", ex);
            }
         }

      }

      StringBuilder sb = new StringBuilder();
      InputStreamReader isr = null;
      BufferedReader br = null;

      try {
         // getResponseCode sends the request if needed and reads the status. For example, an
         // upstream 500 returns "", which handleRequest logs under its default code.
         int status = isSecure ? conHttps.getResponseCode() : conHttp.getResponseCode();
         if (status != 200) {
            if (status == 403) {
               sb.append(isSecure ? conHttps.getResponseMessage() : conHttp.getResponseMessage());
            }
         } else {
            isr = new InputStreamReader(conHttp != null ? conHttp.getInputStream() : conHttps.getInputStream(), "UTF-8");
            br = new BufferedReader(isr);

            String line;
            // readLine strips line terminators, so a multi-line reply is concatenated with no
            // separator: "ab\ncd" becomes "abcd".
            while((line = br.readLine()) != null) {
               sb.append(line);
            }
         }
      } catch (IOException ex) {
         LOG.error("ProxyAction105", ex);
         // An error while reading the status or body is reported to the client as "0", which
         // handleRequest logs as a not-found result for most actions.
         return "0";
      } finally {
         if (isr != null) {
            try {
               isr.close();
            } catch (IOException ex) {
               LOG.error("ProxyAction106", ex);
            }
         }

         if (br != null) {
            try {
               br.close();
            } catch (IOException ex) {
               LOG.error("ProxyAction107", ex);
            }
         }

      }

      // The connection is disconnected only after a full read; the early returns above leave it to
      // the runtime.
      if (isSecure) {
         conHttps.disconnect();
      } else {
         conHttp.disconnect();
      }

      return sb.toString();
   }

   // String.valueOf turns a null value into the four-character text "null" before form encoding,
   // and URLEncoder turns spaces into '+'. The checked exception is declared but cannot occur,
   // because UTF-8 is always supported.
   private static String enc(String value) throws UnsupportedEncodingException {
      return URLEncoder.encode(String.valueOf(value), "UTF-8");
   }

   // GET and POST share one handler, so serverAddress may come from the query string or a form body.
   protected final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      handleRequest(request, response);
   }

   // Takes the same path as GET; getParameter reads both query-string and form-body parameters, so
   // both methods accept the same fields.
   protected final void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      handleRequest(request, response);
   }

   public final String getServletInfo() {
      return "ProxyActionServlet";
   }
}
