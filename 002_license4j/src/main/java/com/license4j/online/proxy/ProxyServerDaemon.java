/*
 * Runs an embedded Tomcat HTTP server as a service, either through the commons-daemon Daemon
 * lifecycle or from main with a start or stop argument. init picks a per-OS data directory,
 * creates its logs and config folders, configures log4j, fills the public static serverConfig and
 * localization Properties, and builds the connector with two servlets, the port, the bind address
 * and outbound HTTP proxy settings. start must follow init: it starts Tomcat, aborts if the port
 * was not bound, logs the configured servers and then blocks until Tomcat's await returns. stop
 * and destroy both check the server state before stopping it.
 */
package com.license4j.online.proxy;

import com.license4j.online.proxy.a.ProxyActionServlet;
import com.license4j.online.proxy.a.RootServlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.Authenticator;
import java.net.BindException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.PasswordAuthentication;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonInitException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * <p>Title: ProxyServerDaemon</p>
 *
 * <p>Description: Used for running the Proxy Server as a system daemon</p>
 *
 */
public class ProxyServerDaemon implements Daemon {

	/**
	 * Data directory holding logs and config; set by init to "." on non-Windows systems.
	 */
	private String appPath;
	private final Logger logger = Logger.getRootLogger();
	/**
	 * Values from config/serverconfig.ini layered over the bundled serverconfig.properties
	 * defaults; null until loadServerConfig has run.
	 */
	public static Properties serverConfig;
	/**
	 * Bundled localization.properties act as defaults, overridden by the optional custom file
	 * named in serverConfig.
	 */
	public static Properties localization;
	private static ProxyServerDaemon instance = new ProxyServerDaemon();

	private Tomcat tomcat;

	/**
	 * Default port, kept when the configured "port" is missing or not an integer.
	 */
	private int port = 8089;

	/**
	 * Used only in the start log message; replaced by the configured address when it matches a
	 * local IPv4 address.
	 */
	private String listenAddress = "all interfaces";
	private String listenDescription;

	/**
	 * <p>Method Description: The main method used to determine if the program is start or stop</p>
	 *
	 * @param args
	 */
	public static void main(String[] args) {

		String command = "";
		// Exactly one argument is required; any other count leaves command empty and main does
		// nothing.
		if (args.length == 1) {
			command = args[0];
		}
		if ("start".equals(command)) {
			try {
				// init does not read its DaemonContext, so null is passed; start then blocks, so
				// main returns only after the server shuts down.
				instance.init(null);
				instance.start();
			} catch (Exception e) {
				Logger.getLogger("serverlog")
						.error("(ProxyServerDaemon101) Startup error: " + e.getLocalizedMessage());
			}
		} else if ("stop".equals(command)) {
			try {
				instance.stop();
				instance.destroy();
			} catch (Exception e) {
				Logger.getLogger("serverlog")
						.error("(ProxyServerDaemon102) Stopping error " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * <p>Method Description: The initialization function responsible for initialize the variables and Tomcat server</p>
	 *
	 * @param context
	 * @throws org.apache.commons.daemon.DaemonInitException
	 * @throws LifecycleException
	 */
	public void init(DaemonContext context) throws DaemonInitException, LifecycleException {

		// On Windows the directory goes under ALLUSERSPROFILE, and an existing "Application Data"
		// subfolder there is preferred.
		if (System.getProperty("os.name").toLowerCase(Locale.US).startsWith("windows")) {
			appPath = System.getenv("ALLUSERSPROFILE") + File.separator + "LAAV Proxy Server";
			if (new File(System.getenv("ALLUSERSPROFILE") + File.separator + "Application Data").exists()) {
				appPath = System.getenv("ALLUSERSPROFILE") + File.separator + "Application Data" + File
						.separator + "LAAV Proxy Server";
			}
		} else {
			appPath = ".";
		}

		// Create the appPath, logs, config directory if its do not exist
		System.setProperty("proxy.localapppath", appPath);
		// The proxy.localapppath property set just above is read back by loadServerConfig to
		// locate serverconfig.ini, so it must be set before that call; mkdir creates only the last
		// level and its result is not checked.
		File path = new File(appPath);
		if (!path.exists()) {
			path.mkdir();
		}

		File logsPath = new File(appPath + "/logs");
		if (!logsPath.exists()) {
			logsPath.mkdir();
		}

		File configPath = new File(appPath + "/config");
		if (!configPath.exists()) {
			configPath.mkdir();
		}

		// Initialize logger
		Properties logProp = null;
		try {
			logProp = new Properties();
			logProp.load(ProxyServerDaemon.class
					.getResourceAsStream("resources/serverlog4j.properties"));
			PropertyConfigurator.configure(logProp);
		} catch (IOException e) {
			logger.error("ProxyServerDaemon105", e);
		}

		logger.info("Proxy Server 1.6.0 initializing...");

		// Read the serverconfig file
		loadServerConfig();

		// Load localization file
		Properties appProp = new Properties();
		try {
			// Catching Exception also covers a missing resource, where the null stream makes load
			// throw; localization then has no bundled defaults.
			appProp.load(getClass().getResourceAsStream("resources/localization.properties"));
		} catch (Exception e) {
			logger.error("ProxyServerDaemon111", e);
		}
		// Wrapping appProp as defaults lets getProperty fall back to the bundled value for any key
		// the custom file omits.
		localization = new Properties(appProp);
		String localizationFile = serverConfig.getProperty("LocalizationAndCustomFile");
		if (localizationFile != null && !localizationFile.trim().isEmpty()) {
			// A "jar:" prefix loads from the bundled resources folder with the first 4 characters
			// removed, so "jar:de.properties" reads "resources/de.properties"; any other name is
			// read from the config folder under appPath.
			if (localizationFile.toLowerCase(Locale.US).startsWith("jar:")) {

				try {
					localization.load(getClass()
							.getResourceAsStream("resources/" + localizationFile.substring(4, localizationFile.length())));
				} catch (Exception e) {
					logger
							.warn("(ProxyServerDaemon112) " + e.getLocalizedMessage());
				}
			} else {
				BufferedReader myReader = null;
				try {
					myReader = new BufferedReader(new FileReader(appPath + "/config/" + localizationFile));
					localization.load(myReader);

				} catch (Exception e) {
					logger
							.warn("(ProxyServerDaemon113) " + e.getLocalizedMessage());
				} finally {
					if (myReader != null) {
						try {
							myReader.close();
						} catch (Exception e) {
							logger
									.warn("(ProxyServerDaemon114) " + e.getLocalizedMessage());
						}
					}
				}
			}

		}

		// Start configuring the Tomcat Server
		tomcat = new Tomcat();
		// A server port of -1 disables Tomcat's shutdown-command port, so the server is stopped
		// only through the lifecycle calls in stop and destroy.
		tomcat.getServer().setPort(-1);
		tomcat.getServer().setAddress("localhost");
		tomcat.setSilent(true);

		tomcat.setBaseDir(System.getProperty("java.io.tmpdir"));
		Context ctx = tomcat
				.addContext("", System.getProperty("java.io.tmpdir"));

		tomcat.getConnector().setAttribute("acceptCount", "250");
		tomcat.getConnector().setAttribute("compression", "on");
		tomcat.getConnector().setAttribute("compressableMimeType",
				"application/json,text/html,text/xml,text/plain");
		// A minimum size of 1 byte means every non-empty response of a listed MIME type is
		// compressed.
		tomcat.getConnector().setAttribute("compressionMinSize", "1");
		tomcat.getConnector().setAttribute("server", "Apache");
		tomcat.getConnector().setAttribute("maxThreads", "250");
		tomcat.getConnector().setAttribute("minSpareThreads", "5");
		tomcat.getConnector().setAttribute("maxSpareThreads", "10");

		Tomcat.addServlet(ctx, "ProxyActionServlet",
				new ProxyActionServlet());

		// Requests to /proxy go to ProxyActionServlet; the "/" mapping below makes RootServlet the
		// default for every other path.
		ctx.addServletMappingDecoded("/proxy", "ProxyActionServlet");

		// Add a servlet for showing some basic information
		Tomcat.addServlet(ctx, "RootServlet",
				new RootServlet());
		ctx.addServletMappingDecoded("/", "RootServlet");

		// Get the listening port number
		String listenPortStr = serverConfig.getProperty("port");
		// parseInt does not trim, so a value with trailing spaces such as "8090 " fails and 8089
		// is kept, just as for a missing value.
		if (listenPortStr != null && !listenPortStr.trim().isEmpty()) {
			try {
				port = Integer.parseInt(listenPortStr);
			} catch (NumberFormatException e) {
				logger.warn(
						"(ProxyServerDaemon115) Specified port number invalid, default 8089 will be used.");
			}
		} else {
			logger.warn(
					"(ProxyServerDaemon116) Specified port number invalid, default 8089 will be used.");
		}
		tomcat.getConnector().setPort(port);
		// For example "8089(http)", shown in the start log.
		listenDescription = port + "(http)";

		// Listen interface
		boolean addressFound = false;
		String listenAddressStr = serverConfig.getProperty("listenon");
		if (listenAddressStr != null && !listenAddressStr.trim().isEmpty()) {
			try {
				// Each interface's addresses are checked, skipping any whose text contains ':'
				// (IPv6), and the match ignores case; break leaves only the inner loop, but
				// addressFound stays true.
				for (NetworkInterface netint : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					for (InetAddress inetAddress : Collections.list(netint.getInetAddresses())) {
						if (!inetAddress.getHostAddress().contains(":")) {
							if (listenAddressStr.compareToIgnoreCase(inetAddress.getHostAddress()) == 0) {
								addressFound = true;
								listenAddress = listenAddressStr;
								break;
							}
						}
					}
				}
				if (!addressFound) {
					logger.warn(
							"(ProxyServerDaemon117) Specified listen address invalid, server will listen on all interfaces.");
				}
			} catch (Exception e) {
				// Reached when interface enumeration throws; listening on all interfaces still
				// applies because addressFound stays false.
				logger.warn(
						"(ProxyServerDaemon118) Specified listen address invalid, server will listen on all interfaces.");
			}
		} else {
			logger.warn(
					"(ProxyServerDaemon119) Listenon address not specified, server will listen on all interfaces.");
		}
		// The connector is bound to a specific address only after a match; otherwise Tomcat's
		// default of all interfaces applies.
		if (addressFound) {
			tomcat.getConnector().setAttribute("address", listenAddressStr);
		}

		String proxyServerAddress = serverConfig.getProperty("http-proxy-server-address");
		String proxyServerPort = serverConfig.getProperty("http-proxy-server-port");
		String proxyServerUsername = serverConfig.getProperty("http-proxy-server-username");
		String proxyServerPassword = serverConfig.getProperty("http-proxy-server-password");
		// Outbound proxy settings need both an address and a port; credentials are applied only
		// when both username and password are non-blank.
		if (proxyServerAddress != null && !proxyServerAddress.trim().isEmpty() &&
				(proxyServerPort != null && !proxyServerPort.trim().isEmpty())) {
			System.setProperty("http.proxyHost", proxyServerAddress);
			System.setProperty("http.proxyPort", proxyServerPort);
			System.setProperty("https.proxyHost", proxyServerAddress);
			System.setProperty("https.proxyPort", proxyServerPort);

			if (proxyServerUsername != null && !proxyServerUsername.trim().isEmpty() &&
					(proxyServerPassword != null && !proxyServerPassword.trim().isEmpty())) {
				System.setProperty("http.proxyUser", proxyServerUsername);
				System.setProperty("http.proxyPassword", proxyServerPassword);
				System.setProperty("https.proxyUser", proxyServerUsername);
				System.setProperty("https.proxyPassword", proxyServerPassword);

				// Installs a JVM-wide default Authenticator, so every password challenge in this
				// process receives these proxy credentials.
				Authenticator.setDefault(new Authenticator() {
					private final String username = proxyServerUsername;
					private final String password = proxyServerPassword;

					@Override
					public PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(username, password.toCharArray());
					}
				});
			}

		}

		tomcat.init();
	}

	/**
	 * <p>Method Description: The method start the Tomcat Server and display some basic information</p>
	 *
	 * @throws Exception
	 */
	public void start() throws Exception {

		logger.info("Proxy Server 1.6.0 starting...");

		tomcat.start();

		// A local port of -1 means the connector holds no bound socket, which is reported as the
		// port being in use; destroy runs first so Tomcat is released before the exception reaches
		// the caller.
		if (tomcat.getConnector().getLocalPort() == -1) {
			this.destroy();
			throw new BindException("Port " + port + " is in use.");
		}

		logger.info("Proxy Server 1.6.0 started. Listening on " +
				listenAddress + " and port " + listenDescription);

		logger.info("Defined Servers:");
		for (Map.Entry<Object, Object> entry : serverConfig.entrySet()) {
			String serverDef = (String) entry.getKey();
			String serverAddress = (String) entry.getValue();

			if (serverDef.startsWith("default-server")) {
				logger.info("                 default-server --> " + serverAddress);
			} else if (serverDef.startsWith("0") || serverDef.startsWith("1") || serverDef.startsWith("2") ||
					serverDef.startsWith("3") || serverDef.startsWith("4") || serverDef.startsWith("5") ||
					serverDef.startsWith("6") || serverDef.startsWith("7") || serverDef.startsWith("8") ||
					serverDef.startsWith("9")) {
				logger.info("                 " + serverDef + " --> " + serverAddress);
			}
		}

		// Blocks the calling thread until Tomcat's await returns, so start does not return while
		// the server is running.
		tomcat.getServer().await();
	}

	/**
	 * <p>Method Description: The method stop the Tomcat Server</p>
	 *
	 * @throws Exception
	 */
	public void stop() throws Exception {
		logger.info("Proxy Server 1.6.0 stopping...");

		// The state check skips stop when the server is already stopped or destroyed, such as
		// after the bind-failure path in start.
		if (tomcat.getServer() != null &&
				tomcat.getServer().getState() != LifecycleState.DESTROYED &&
				tomcat.getServer().getState() != LifecycleState.STOPPED) {
			tomcat.stop();
		}

		logger.info("Proxy Server 1.6.0 stopped.");

	}

	public void destroy() {

		try {
			// destroy repeats the guarded stop because start's bind-failure path calls it without
			// stop first; a LifecycleException is logged, not rethrown.
			if (tomcat.getServer() != null &&
					tomcat.getServer().getState() != LifecycleState.DESTROYED &&
					tomcat.getServer().getState() != LifecycleState.STOPPED) {
				tomcat.stop();
			}


			tomcat.destroy();
		} catch (LifecycleException e) {
			logger.warn("(ProxyServerDaemon104) " + e.getLocalizedMessage());
		}
	}

	private void loadServerConfig() {

		// Bundled defaults are loaded first so that serverConfig.getProperty still answers for
		// keys missing from serverconfig.ini.
		Properties defaults = new Properties();
		try {
			defaults
					.load(getClass().getResourceAsStream("resources/serverconfig.properties"));
		} catch (IOException e) {
			logger.error("ProxyServerDaemon106", e);
		}
		serverConfig = new Properties(defaults);
		BufferedReader myReader = null;

		try {
			myReader = new BufferedReader(new FileReader(System.getProperty("proxy.localapppath") + "/config/serverconfig.ini"));
			serverConfig.load(myReader);

			// Simple check the configuration file to see something wrong
			String defaultServerAddress = serverConfig.getProperty("default-server");
			if (defaultServerAddress == null || defaultServerAddress.trim().isEmpty()) { // not defined
				Enumeration<?> propertyNames = serverConfig.keys();
				boolean validProductServerDefined = false;
				while (propertyNames.hasMoreElements() && !validProductServerDefined) {
					String propertyName = (String) propertyNames.nextElement();
					String propertyValue = serverConfig.getProperty(propertyName);

					try {
						Integer.parseInt(propertyName);
						if (propertyValue.toLowerCase(Locale.US).startsWith("http")) {
							validProductServerDefined = true;
						}
					} catch (NumberFormatException e) {
					}
				}

				if (!validProductServerDefined) {
					logger
							.warn("(ProxyServerDaemon199) Activation/Validation server and default server for any product is not defined in config file.");
				}

			}


		} catch (FileNotFoundException e) {

			// On a first run the file is missing, so the bundled defaults are copied line by line
			// into serverconfig.ini and then loaded, skipping the default-server check above.
			logger.warn("(ProxyServerDaemon107) " + e.getLocalizedMessage());

			// up to now we are going to create default config file..
			try {
				List<String> lines = IOUtils.readLines(getClass().getResourceAsStream("resources/serverconfig.properties"));

				StringBuilder sb = new StringBuilder();
				for (String str : lines) {
					sb.append(str).append(System.lineSeparator());
				}

				// The write path uses appPath and the reads use proxy.localapppath; init sets both
				// to the same directory.
				FileUtils.writeStringToFile(new File(appPath + "/config/serverconfig.ini"), sb.toString());
				logger.info("(ProxyServerDaemon105) Default config file is created.");
			} catch (IOException e1) {
				logger.warn("(ProxyServerDaemon108) " + e1.getLocalizedMessage());
			}

			try {
				myReader = new BufferedReader(new FileReader(System.getProperty("proxy.localapppath") + "/config/serverconfig.ini"));
				// This reader replaces the null one from the failed open, so the finally block
				// closes it.
				serverConfig.load(myReader);
			} catch (Exception e1) {
				logger.warn("(ProxyServerDaemon109) " + e1.getLocalizedMessage());
			}
		} catch (IOException e) {
			// Any other read error leaves serverConfig holding only the bundled defaults.
			logger.warn("(ProxyServerDaemon109) " + e.getLocalizedMessage());
		} finally {
			if (myReader != null) {
				try {
					myReader.close();
				} catch (IOException e) {
					logger.warn("(ProxyServerDaemon110) " + e.getLocalizedMessage());
				}
			}
		}

	}

}
