/*
 * Runs one ProxyServerDaemon for the whole class against two local upstream HTTP servers, then
 * checks how it forwards URL-encoded form posts sent to /proxy. startDaemon writes
 * config/serverconfig.ini before calling init, runs start on a background thread, and polls the
 * port until it accepts connections. Each test posts a form, then reads the path and form that the
 * chosen Upstream last recorded. The upstreams, the daemon and the static serverConfig are shared
 * by all tests, so a test that changes the config file or a property puts the old value back in a
 * finally block.
 */
package com.license4j.online.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the daemon as its main does (init, then start) on a free local port, with two upstream
 * servers on 127.0.0.1 that record what they got and answer with a fixed reply.
 */
class ProxyServerDaemonTest {

	/**
	 * Sent as the User-Agent on requests meant to be accepted; wrongCallersAndActionsAreForbidden
	 * expects any other agent to get 403.
	 */
	private static final String CLIENT = "License4J HTTPClient";

	/**
	 * Keeps only the last request: path and form are replaced on every call, so a test must read
	 * them right after its own post and before the next one.
	 */
	static class Upstream {
		final HttpServer server;
		String path;
		Map<String, String> form;

		Upstream(String reply) throws IOException {
			// Port 0 lets the system pick a free port, and address() reads back the one chosen.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				path = exchange.getRequestURI().getPath();
				form = new HashMap<>();
				// Splits the body on '&' and each pair on the first '=' only, so a value may
				// itself hold '='. A pair with no '=' is kept with an empty value. An empty body
				// gives one entry with an empty name. Only values are URL-decoded.
				for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					String[] kv = pair.split("=", 2);
					form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
				byte[] body = reply.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
		}

		String address() {
			return "http://127.0.0.1:" + server.getAddress().getPort();
		}
	}

	static Upstream defaultServer;
	static Upstream productServer;
	static ProxyServerDaemon daemon;
	static int port;
	static final HttpClient http = HttpClient.newHttpClient();

	@BeforeAll
	static void startDaemon() throws Exception {
		// The two replies differ so that a test can tell from the body which upstream answered:
		// "1" comes from the default server, the longer text from the server set for product
		// 12345.
		defaultServer = new Upstream("1");
		productServer = new Upstream("12345abcdefgh");
		// Binds port 0 to learn a free port, then closes the socket so that the daemon can bind
		// that port itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		new File("config").mkdirs();
		// default-server ends in '/' and the 12345 entry does not, yet the tests expect the same
		// /algas/ paths from both. outgoingRequestsUseTheConfiguredHttpProxy checks the four proxy
		// lines.
		Files.writeString(new File("config/serverconfig.ini").toPath(), "port=" + port + "\nlistenon=127.0.0.1\ndefault-server="
				+ defaultServer.address() + "/\n12345=" + productServer.address()
				+ "\nhttp-proxy-server-address=127.0.0.1\nhttp-proxy-server-port=3128\nhttp-proxy-server-username=relay\nhttp-proxy-server-password=secret\n");
		daemon = new ProxyServerDaemon();
		daemon.init(null);
		// start runs on its own thread so this method can go on to poll. setDaemon(true) lets the
		// JVM exit even if that thread is still running.
		Thread runner = new Thread(() -> {
			try {
				daemon.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		runner.setDaemon(true);
		runner.start();
		// Polls at most 100 times, 100 ms apart, which is about 10 seconds. If the port never
		// opens, the loop just ends, and the tests fail on their first request rather than here.
		for (int i = 0; i < 100 && !listening(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		// A successful TCP connect counts as listening; try-with-resources closes the socket at
		// once.
		try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@AfterAll
	static void stopDaemon() throws Exception {
		// Stops the daemon before destroying it, the reverse of init then start; the upstreams go
		// last, stopped with no delay.
		daemon.stop();
		daemon.destroy();
		defaultServer.server.stop(0);
		productServer.server.stop(0);
	}

	/**
	 * A null userAgent leaves the header to the HttpClient's own default. The form is sent as
	 * given, so callers must encode it.
	 */
	private static HttpResponse<String> post(String userAgent, String form) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/proxy"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
		if (userAgent != null) {
			request.header("User-Agent", userAgent);
		}
		return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void firstStartWritesTheDefaultConfigFile() throws Exception {
		File config = new File("config/serverconfig.ini");
		String kept = Files.readString(config.toPath());
		// Deletes the shared file so that init on a new instance finds no config; the expected
		// port 8089 then has to come from the defaults it writes, not from the port used here.
		config.delete();
		ProxyServerDaemon firstStart = new ProxyServerDaemon();
		try {
			firstStart.init(null);
			assertTrue(Files.readString(config.toPath()).contains("default-server="));
			assertEquals("8089", ProxyServerDaemon.serverConfig.getProperty("port"));
		} finally {
			firstStart.destroy();
			Files.writeString(config.toPath(), kept);
			// serverConfig is static and shared with the running daemon. Properties.load only
			// overwrites the keys found in kept, so keys present only in the defaults stay.
			ProxyServerDaemon.serverConfig.load(new java.io.StringReader(kept));
		}
	}

	@Test
	void outgoingRequestsUseTheConfiguredHttpProxy() {
		// Expects the proxy address, port and user from the config to appear as JVM-wide system
		// properties, with the port set for https too.
		assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
		assertEquals("3128", System.getProperty("https.proxyPort"));
		assertEquals("relay", System.getProperty("http.proxyUser"));
	}

	@Test
	void rootPageComesFromLocalization() throws Exception {
		HttpResponse<String> page = http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("<title>Proxy Server</title>"));
		assertTrue(page.body().contains("Proxy Server is running."));
	}

	@Test
	void relaysEachActionToItsServerPath() throws Exception {
		// Pairs of an action and the path expected at the upstream. Several actions share one
		// path, so the forwarded action field is checked as well.
		String[][] actions = { { "activate", "/algas/autoactivate" }, { "deactivate", "/algas/autodeactivate" },
				{ "mactivate", "/algas/autoactivate" }, { "lcheck", "/algas/checkavailability" }, { "cfu", "/algas/checkmessageupdate" },
				{ "cfum", "/algas/checkmessageupdate" }, { "cfnm", "/algas/checkmessageupdate" }, { "uuinfo", "/algas/updateuseinfo" },
				{ "ulut", "/algas/updateuseinfo" }, { "qlut", "/algas/updateuseinfo" }, { "releaseobk", "/algas/validateobk" } };
		for (String[] action : actions) {
			HttpResponse<String> reply = post(CLIENT, "action=" + action[0] + "&pa=12345&ls=KEY-1&chon=host&os=Linux&mod=1");
			assertEquals("12345abcdefgh", reply.body().trim(), action[0]);
			assertEquals(action[1], productServer.path, action[0]);
			// Each action is expected to arrive unchanged, except qlut, which must arrive as ulut.
			assertEquals("qlut".equals(action[0]) ? "ulut" : action[0], productServer.form.get("action"));
		}
	}

	@Test
	void activationSendsUserFieldsUnderTheirOwnNames() throws Exception {
		// ucu, mod and chids are expected to reach the upstream under the same names with the same
		// values, plus an added proxy=yes.
		post(CLIENT, "action=activate&pa=12345&ls=KEY-1&chids=hw&ucu=Norway&mod=0");
		assertEquals("Norway", productServer.form.get("ucu"));
		assertEquals("0", productServer.form.get("mod"));
		assertEquals("hw", productServer.form.get("chids"));
		assertEquals("yes", productServer.form.get("proxy"));
	}

	@Test
	void unknownProductGoesToTheDefaultServer() throws Exception {
		// Product -999 has no entry in the config, so the request is expected at the default
		// server with pa and ls passed through.
		HttpResponse<String> reply = post(CLIENT, "action=lcheck&pa=-999&ls=KEY-2&chon=host&os=Linux");
		assertEquals("1", reply.body().trim());
		assertEquals("/algas/checkavailability", defaultServer.path);
		assertEquals("-999", defaultServer.form.get("pa"));
		assertEquals("KEY-2", defaultServer.form.get("ls"));
	}

	@Test
	void wrongCallersAndActionsAreForbidden() throws Exception {
		// Covers three refusals: a different User-Agent, a form with no action, and an action in
		// the wrong case, which shows that action names are matched with case counted.
		HttpResponse<String> wrongAgent = post("curl/8", "action=lcheck&pa=12345&ls=KEY-1");
		assertEquals(403, wrongAgent.statusCode());
		assertEquals("403 Forbidden", wrongAgent.body());
		assertEquals(403, post(CLIENT, "pa=12345&ls=KEY-1").statusCode());
		HttpResponse<String> unknown = post(CLIENT, "action=LCHECK&pa=12345&ls=KEY-1");
		assertEquals(403, unknown.statusCode());
		assertEquals("403 Forbidden", unknown.body().trim());
	}

	@Test
	void noServerSetAnswersNine() throws Exception {
		// setProperty returns the old value so the finally block can restore it. That value is
		// non-null only because startDaemon wrote default-server; a null would make the restoring
		// setProperty throw. With default-server empty and product 777 not configured, the reply
		// is expected to be 9.
		String defaultAddress = (String) ProxyServerDaemon.serverConfig.setProperty("default-server", "");
		try {
			assertEquals("9", post(CLIENT, "action=lcheck&pa=777&ls=KEY-1").body().trim());
		} finally {
			ProxyServerDaemon.serverConfig.setProperty("default-server", defaultAddress);
		}
	}

	@Test
	void payloadThatCannotBeDecryptedIsStillForwarded() throws Exception {
		// Sends no pa and a p that can't be decrypted, so the request is expected at the default
		// server with p and rv forwarded as sent.
		HttpResponse<String> reply = post(CLIENT, "action=validateobk&p=not-decryptable&rv=3");
		assertEquals("1", reply.body().trim());
		assertEquals("/algas/validateobk", defaultServer.path);
		assertEquals("not-decryptable", defaultServer.form.get("p"));
		assertEquals("3", defaultServer.form.get("rv"));
	}
}
