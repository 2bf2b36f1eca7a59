/*
 * Serves one HTML page for both GET and POST and ignores the request. The page is either read from
 * a bundled resource, when the localization property HTMLFile starts with "jar:" in any letter
 * case, or built from a fixed template filled with the Default_Root_Title and Default_Root_Body
 * properties. Both paths read ProxyServerDaemon.localization, so it must be set before a request
 * arrives.
 */
package com.license4j.online.proxy.a;

import com.license4j.online.proxy.ProxyServerDaemon;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

@WebServlet(value = "/RootServlet", name = "RootServlet")
public final class RootServlet extends HttpServlet {
	private static final Logger logger = Logger.getRootLogger();

	private static void writeResponse(HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html");
		response.setCharacterEncoding("utf-8");
		StringBuilder sb = new StringBuilder();
		String htmlFilePath = ProxyServerDaemon.localization.getProperty("HTMLFile");
		// Lowercasing with Locale.US keeps the prefix check the same under any default locale, so
		// "JAR:page.html" also matches.
		if (htmlFilePath != null && htmlFilePath.toLowerCase(Locale.US).startsWith("jar:")) {
			// Drops everything up to and including the first "jar:", so "jar:index.html" gives
			// "index.html", which is then looked up under resources/ relative to
			// ProxyServerDaemon's package.
			String htmlFileResource = htmlFilePath.substring(htmlFilePath.toLowerCase(Locale.US).indexOf("jar:") + 4,
					htmlFilePath.length());
			try (InputStream inputStream = ProxyServerDaemon.class.getResourceAsStream("resources/" + htmlFileResource)) {
				// Read failures here are not caught and propagate as IOException out of doGet or
				// doPost.
				String htmlContent = IOUtils.toString(inputStream, "UTF-8");
				sb.append(htmlContent);
			}
		} else {
			String rootServletTitle = ProxyServerDaemon.localization.getProperty("Default_Root_Title");
			String rootServletBody = ProxyServerDaemon.localization.getProperty("Default_Root_Body");
			sb.append("<!DOCTYPE html>");
			sb.append("<html><head><title>");
			// Both properties are inserted without escaping, and a missing property appears as the
			// text "null".
			sb.append(rootServletTitle);
			sb.append("</title>");
			sb.append("<meta name=\"author\" content=\"LICENSE4J\">");
			sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
			sb.append("</head>");
			sb.append(
					"<body style=\"color:#397bac;padding:50px;font-size:11pt;font-family:Verdana;line-height:20px;\">");
			sb.append(
					"<div style=\"text-align:center;font-weight:bold;margin:0px auto; border:5px solid #5998c8; box-shadow: 7px 7px 7px gray; border-top:30px solid #5998c8; width:600px;padding:50px;\">");
			sb.append(rootServletBody);
			sb.append("</div>");
			sb.append("</body>");
			sb.append("</html>");
		}
		// Write failures are logged rather than rethrown, so the caller sees no exception.
		try (PrintWriter out = response.getWriter()) {
			out.println(sb.toString());
		} catch (Exception e) {
			logger.error("RootServlet101", e);
		}

	}

	@Override
	protected final void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		writeResponse(response);
	}

	@Override
	protected final void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		writeResponse(response);
	}

	@Override
	public final String getServletInfo() {
		return "RootServlet";
	}

}
