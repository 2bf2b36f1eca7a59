/*
 * Serves the current clock as milliseconds since the epoch, in plain text, for both GET and POST
 * on /time. Both handlers delegate to writeTimestamp. It writes the value only when a Settings
 * object is stored in the servlet context under "settings" and reports it is running; otherwise
 * the response is a bare 404 with no body.
 */
package com.license4j.online.servlet;

import com.license4j.online.util.Settings;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

@WebServlet(name = "TimeServlet", urlPatterns = {"/time"})
public class TimeServlet extends HttpServlet {

    private static final Logger logger = Logger.getLogger("serverlog");

    private void writeTimestamp(HttpServletResponse response) throws ServletException, IOException {

        Settings settings = null;
        try {
            // A missing attribute leaves settings null, which the check below turns into a 404. An
            // exception thrown before settings is assigned is logged and also ends as a 404.
            if (getServletContext().getAttribute("settings") != null) {
                settings = (Settings) getServletContext().getAttribute("settings");
                if (!settings.isRunning()) {
                    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
            }
        } catch (Exception e) {
            logger.error("TIME-ERR101", e);
        }
        if (settings == null) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            logger.error("TIME-ERR102 start cannot get server settings.");
            return;
        }
        response.setContentType("text/plain;charset=UTF-8");
        String timestamp = String.valueOf(System.currentTimeMillis());
        // try-with-resources closes the writer, which flushes and commits the response. Write
        // failures are logged and not rethrown, so the client may receive an incomplete body.
        try (PrintWriter out = response.getWriter()) {
            out.print(timestamp);
        } catch (Exception e) {
            logger.error("TIME-ERR103", e);
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        writeTimestamp(response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        writeTimestamp(response);
    }

    @Override
    public String getServletInfo() {
        return "TimeServlet";
    }
}
