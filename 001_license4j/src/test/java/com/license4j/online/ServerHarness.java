package com.license4j.online;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HexFormat;

import javax.mail.internet.MimeMessage;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.loader.WebappLoader;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.scan.StandardJarScanner;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ALGASSettingsBean;
import com.license4j.licensemanager.beans.LicenseBean;
import com.license4j.licensemanager.beans.ProductBean;
import com.license4j.online.util.Settings;
import com.license4j.online.util.SettingsChangeCheckThread;

/**
 * Test helper: starts the real webapp (web.xml, annotations, StartupServlet) in an embedded Tomcat
 * against the local PostgreSQL, and a local SMTP server. The licence check refuses at start, as it
 * does for a user; tests begin behind it by putting the Settings that StartupServlet stored into
 * the licence-valid, running state. Only this test code does that.
 */
public final class ServerHarness {

	public static final String JDBC_URL = System.getProperty("algas.test.jdbc",
			"jdbc:postgresql://127.0.0.1:5432/algas_test?user=algas&password=algas");
	public static final String ADMIN = "admin@example.org";

	private static ServerHarness instance;

	public final Tomcat tomcat = new Tomcat();
	public final Context context;
	public final GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
	private final HttpClient http = HttpClient.newHttpClient();

	public static synchronized ServerHarness get() throws Exception {
		if (instance == null) {
			instance = new ServerHarness();
		}
		return instance;
	}

	private ServerHarness() throws Exception {
		File base = Files.createTempDirectory("algas").toFile();
		new File(base, "conf").mkdirs();
		new File(base, "logs").mkdirs();
		Files.writeString(new File(base, "conf/license4j-server-algas.conf").toPath(), "jdbc-url=" + JDBC_URL + "\n");
		System.setProperty("catalina.base", base.getAbsolutePath());

		tomcat.setBaseDir(base.getAbsolutePath());
		tomcat.setPort(0);
		tomcat.getConnector();
		tomcat.setAddDefaultWebXmlToWebapp(false);
		context = tomcat.addWebapp("/algas", new File("src/main/webapp").getAbsolutePath());
		WebResourceRoot resources = new StandardRoot(context);
		resources.addPreResources(new DirResourceSet(resources, "/WEB-INF/classes", new File("target/classes").getAbsolutePath(), "/"));
		context.setResources(resources);
		((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);
		WebappLoader loader = new WebappLoader();
		loader.setDelegate(true);
		context.setLoader(loader);
		tomcat.start();

		mail.start();
		ALGASSettingsBean row = settings().getSettingsBean();
		row.setSmtpHost("127.0.0.1");
		row.setSmtpPort(mail.getSmtp().getPort());
		row.setSmtpFrom("server@example.org");
		row.setSmtpTo(ADMIN);
		row.setReloadSettings(true);
		db().getAlgasSettingsDao().update(row);
		// the settings reload builds the mailer from the row
		new SettingsChangeCheckThread(settings()).run();
		behindLicenceCheck();
	}

	public Settings settings() {
		return (Settings) context.getServletContext().getAttribute("settings");
	}

	public LocalDatabaseActions db() {
		return settings().getLocalDatabaseActions();
	}

	/** Puts the stored Settings into the state a valid server licence leaves it in. */
	public void behindLicenceCheck() throws Exception {
		Field licenseValid = Settings.class.getDeclaredField("licenseValid");
		licenseValid.setAccessible(true);
		licenseValid.setBoolean(settings(), true);
		settings().setRunning(true);
	}

	public HttpResponse<String> post(String path, String... form) throws Exception {
		return postFrom(null, path, form);
	}

	/** A post sent from a web page of the given origin, or from no page for null. */
	public HttpResponse<String> postFrom(String origin, String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < form.length; i += 2) {
			body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/algas" + path))
				.header("Content-Type", "application/x-www-form-urlencoded").header("User-Agent", "License4J HTTPClient")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString()));
		if (origin != null) {
			request.header("Origin", origin);
		}
		return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	public interface MailCheck {
		boolean test(MimeMessage message) throws Exception;
	}

	/** Waits up to ten seconds for a received mail that passes the check. */
	public boolean received(MailCheck check) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (MimeMessage message : mail.getReceivedMessages()) {
				try {
					if (check.test(message)) {
						return true;
					}
				} catch (Exception e) {
					// not the mail looked for
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** The reply's text without the line end the servlets print after it. */
	public String text(String path, String... form) throws Exception {
		return post(path, form).body().trim();
	}

	/** A product in the root category, with a new key pair in the stand-in's format. */
	public ProductBean product(String name) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		ProductBean product = new ProductBean();
		product.setProductID(System.nanoTime());
		product.setProductName(name);
		product.setProductIDString(name + "-id");
		product.setLicenseKeyPair(HexFormat.of().formatHex(keyPair.getPublic().getEncoded()) + ":"
				+ HexFormat.of().formatHex(keyPair.getPrivate().getEncoded()));
		product.setParentCategory(db().getCategoryDao().queryForId(0L));
		db().createRecord(2, product);
		return product;
	}

	public static String publicKeyHash(ProductBean product) {
		return String.valueOf(product.getLicenseKeyPair().split(":")[0].hashCode());
	}

	/** A stored license key of the given activation settings. */
	public LicenseBean licenseKey(ProductBean product, int activationReturn, int allowedActivations) throws Exception {
		LicenseBean license = new LicenseBean();
		license.setProduct(product);
		license.setSelectedLicenseType(5);
		license.setActivationRequired(true);
		license.setSelectedActivationReturn(activationReturn);
		license.setAllowedActivationCount(allowedActivations);
		license.setDisableAutoDeactivations(false);
		license.setUserFullName("Ada User");
		license.setUserEMail("ada@example.org");
		license.generateLicenseString();
		db().createRecord(4, license);
		return license;
	}
}
