package com.license4j.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.license4j.ActivationPayload;
import com.license4j.licensemanager.beans.ActivationBean;
import com.license4j.licensemanager.beans.LicenseBean;
import com.license4j.licensemanager.beans.LicenseMessageBean;
import com.license4j.licensemanager.beans.LicenseTrackBean;
import com.license4j.licensemanager.beans.ModificationKeyBean;
import com.license4j.licensemanager.beans.ProductBean;
import com.license4j.licensemanager.beans.ProductUpdateMessageBean;
import com.license4j.security.Codec;

/**
 * The requests that licensed clients send: deactivation, checks, messages, use info, manual
 * activation and deactivation, and modification with a modification key, online and by hand.
 */
class ClientJobsTest {

	static ServerHarness server;
	static ProductBean product;
	static String pa;

	@BeforeAll
	static void start() throws Exception {
		server = ServerHarness.get();
		product = server.product("Client");
		pa = ServerHarness.publicKeyHash(product);
	}

	private ActivationBean activate(LicenseBean license, String hardwareId) throws Exception {
		String reply = server.text("/autoactivate", "action", "activate", "ls", license.getLicenseString(), "pa", pa, "chids", hardwareId);
		return server.db().getActivationDao().queryForEq("activationString", reply.substring(0, reply.indexOf('!'))).get(0);
	}

	@Test
	void deactivatesOnline() throws Exception {
		LicenseBean license = server.licenseKey(product, 1, 2);
		license.setSelectedHardwareIDSelection(1);
		server.db().updateRecord(4, license);
		ActivationBean activation = activate(license, "1HOST");
		assertEquals("7", server.text("/autodeactivate", "action", "deactivate", "ls", activation.getActivationString(), "pa", pa));
		assertTrue(server.db().getActivationDao().queryForId(activation.getActivationID()).isDeactivated());
		assertEquals("403 Forbidden", server.text("/autodeactivate", "ls", activation.getActivationString(), "pa", pa));
	}

	@Test
	void checksAvailability() throws Exception {
		LicenseBean license = server.licenseKey(product, 1, 1);
		String publicKey = product.getLicenseKeyPair().split(":")[0];
		assertEquals(String.valueOf((pa + publicKey.substring(11, 22)).hashCode()),
				server.text("/checkavailability", "action", "lcheck", "ls", license.getLicenseString(), "pa", pa));
		assertEquals("1", server.text("/checkavailability", "ls", license.getLicenseString(), "pa", pa));
		assertEquals("0", server.text("/checkavailability", "ls", "NO-SUCH-LICENSE", "pa", pa));

		// only a listed origin is named as allowed, not one that is part of a listed one
		server.settings().licenseAvailabilityCheckCors = "https://shop.example.org;https://store.example.org";
		try {
			assertEquals(List.of("https://store.example.org"), server.postFrom("https://store.example.org", "/checkavailability",
					"ls", license.getLicenseString(), "pa", pa).headers().allValues("Access-Control-Allow-Origin"));
			assertEquals(List.of(), server.postFrom("https://shop.example", "/checkavailability",
					"ls", license.getLicenseString(), "pa", pa).headers().allValues("Access-Control-Allow-Origin"));
		} finally {
			server.settings().licenseAvailabilityCheckCors = "*";
		}
	}

	@Test
	void answersMessagesAndUpdates() throws Exception {
		LicenseBean license = server.licenseKey(product, 1, 1);
		LicenseMessageBean message = new LicenseMessageBean();
		message.setLmsgID(System.currentTimeMillis());
		message.setMsg("Renew soon");
		message.setCount(1);
		message.setLicense(license);
		server.db().createRecord(18, message);
		ProductUpdateMessageBean update = new ProductUpdateMessageBean();
		update.setUmsgID(System.currentTimeMillis());
		update.setProduct(product);
		update.setUpdateVersion("2.0");
		update.setUpdateMessage("Version 2.0 is out");
		server.db().createRecord(17, update);
		ProductUpdateMessageBean editionUpdate = new ProductUpdateMessageBean();
		editionUpdate.setUmsgID(update.getUmsgID() + 1);
		editionUpdate.setProduct(product);
		editionUpdate.setProductEdition("Pro");
		editionUpdate.setUpdateVersion("3.0");
		server.db().createRecord(17, editionUpdate);

		String ls = license.getLicenseString();
		assertEquals(pa + "~@~Renew soon", server.text("/checkmessageupdate", "action", "cfnm", "ls", ls, "pa", pa, "chon", "h1"));
		// shown once for each client
		assertEquals(pa, server.text("/checkmessageupdate", "action", "cfnm", "ls", ls, "pa", pa, "chon", "h1"));
		assertEquals(pa + "~@~2.0", server.text("/checkmessageupdate", "action", "cfu", "ls", ls, "pa", pa, "chon", "h1", "e", "~", "v", "1.0"));
		// an update without an edition is passed over for a client of an edition
		assertEquals(pa + "~@~3.0", server.text("/checkmessageupdate", "action", "cfu", "ls", ls, "pa", pa, "chon", "h1", "e", "Pro", "v", "1.0"));
		assertEquals(pa + "~@~Version 2.0 is out",
				server.text("/checkmessageupdate", "action", "cfum", "ls", ls, "pa", pa, "chon", "h1", "e", "~", "v", "2.0"));
		assertEquals("", server.text("/checkmessageupdate", "action", "cfnm", "ls", ls, "pa", "12345", "chon", "h1"));
		assertEquals("403 Forbidden", server.text("/checkmessageupdate", "ls", ls, "pa", pa));
	}

	private static String trackMap(String key, String value) {
		return "-" + Codec.encode(key.getBytes()) + "=" + Codec.encode(value.getBytes());
	}

	@Test
	void updatesUseInfoAndTracking() throws Exception {
		LicenseBean license = server.licenseKey(product, 1, 1);
		String ls = license.getLicenseString();
		String publicKey = product.getLicenseKeyPair().split(":")[0];
		String expected = String.valueOf((pa + publicKey.substring(9, 19)).hashCode());

		assertEquals(expected, server.text("/updateuseinfo", "action", "uuinfo", "ls", ls, "pa", pa));
		assertEquals(1, server.db().getLicenseDao().queryForId(license.getLicenseID()).getTotalUseCount());

		assertEquals(expected, server.text("/updateuseinfo", "action", "ulut", "ls", ls, "pa", pa, "hm", trackMap("runs", "5") + trackMap("seat", "A")));
		List<LicenseTrackBean> tracks = server.db().getLicenseDao().queryForId(license.getLicenseID()).getLicenseTrackBeans().stream().toList();
		assertEquals(2, tracks.size());

		String query = server.post("/updateuseinfo", "action", "qlut", "ls", ls, "pa", pa, "hm", trackMap("runs", "0")).body();
		assertEquals(expected + "\n" + trackMap("runs", "5"), query.trim());
	}

	@Test
	void activatesAndDeactivatesByHand() throws Exception {
		LicenseBean license = server.licenseKey(product, 2, 1);
		license.setSelectedHardwareIDSelection(1);
		license.setValidityPeriod(10);
		server.db().updateRecord(4, license);
		// the client's payload can't be decrypted here, so the servlets read it as sent
		String reply = server.text("/ManualActivationServlet", "action", "activate", "linfo", "host@Linux@1HWID@" + pa + "@" + license.getLicenseString());
		ActivationPayload activated = new ActivationPayload(reply.replace("\\n", "\n"), product.getLicenseKeyPair().split(":")[0]);
		assertTrue(activated.getActivationTime() > 0);
		List<ActivationBean> activations = server.db().getActivationDao().queryForEq("licenseID", license.getLicenseID());
		assertEquals(1, activations.size());
		assertEquals("1HWID", activations.get(0).getHardwareID());
		assertEquals(activated.getActivationTime() + 10 * 24 * 3600000L, activated.getExpiryDate().getTime());

		assertEquals("403 Forbidden", server.text("/ManualActivationServlet", "action", "activate", "linfo", "too@few"));

		LicenseBean keyLicense = server.licenseKey(product, 1, 1);
		keyLicense.setSelectedHardwareIDSelection(1);
		server.db().updateRecord(4, keyLicense);
		String code = server.text("/ManualActivationServlet", "action", "activate", "linfo", "host@Linux@1HWID@" + pa + "@" + keyLicense.getLicenseString());
		assertTrue(code.endsWith("-1"), code);
		ActivationBean activation = server.db().getActivationDao().queryForEq("licenseID", keyLicense.getLicenseID()).get(0);
		assertEquals(code, activation.getActivationString() + "-1");
		assertEquals("DEACTIVATION_COMPLETED", server.text("/ManualDeactivationServlet", "action", "mdeactivate", "linfo",
				"host@Linux@" + pa + "@" + activation.getActivationString() + "@" + activation.getActivationID()));
		assertEquals("ACTIVATION_NOT_FOUND_ON_SERVER", server.text("/ManualDeactivationServlet", "action", "mdeactivate", "linfo",
				"host@Linux@" + pa + "@" + activation.getActivationString().replace('-', '_') + "@1"));
	}

	@Test
	void tellsTheServerTime() throws Exception {
		long before = System.currentTimeMillis();
		long time = Long.parseLong(server.text("/time"));
		assertTrue(time >= before && time <= System.currentTimeMillis());
	}

	private ActivationBean activated() throws Exception {
		LicenseBean license = server.licenseKey(product, 1, 1);
		license.setSelectedHardwareIDSelection(1);
		license.setValidityPeriod(10);
		server.db().updateRecord(4, license);
		return activate(license, "1HW");
	}

	private ModificationKeyBean modificationKey(String validityChange) throws Exception {
		ModificationKeyBean key = new ModificationKeyBean();
		key.setProduct(product);
		key.setSelectedKeyType(5);
		key.setQuantity(1);
		key.setValidityPeriod(validityChange);
		key.generateLicenseString();
		server.db().createRecord(8, key);
		return key;
	}

	private void assertModified(ActivationBean old, String reply, int validity) throws Exception {
		ActivationPayload license = new ActivationPayload(reply, product.getLicenseKeyPair().split(":")[0]);
		assertTrue(license.getActivationTime() > 0);
		assertEquals(validity, server.db().getLicenseDao().queryForId(old.getLicense().getLicenseID()).getValidityPeriod());
		List<ActivationBean> activations = server.db().getActivationDao().queryForEq("licenseID", old.getLicense().getLicenseID());
		assertEquals(1, activations.size());
		assertEquals(reply.trim(), activations.get(0).getActivationString().trim());
		assertEquals(old.getHardwareID(), activations.get(0).getHardwareID());
	}

	@Test
	void modifiesOnline() throws Exception {
		ActivationBean activation = activated();
		ModificationKeyBean key = modificationKey("+5");
		String reply = server.post("/autoactivate", "action", "mactivate", "ls", key.getLicenseString(), "pa", pa, "lsa", activation.getActivationString(),
				"lsaid", String.valueOf(activation.getActivationID())).body();
		assertModified(activation, reply, 15);
		assertEquals("0", server.text("/autoactivate", "action", "mactivate", "ls", "NO-SUCH-MODIFICATION-KEY", "pa", pa, "lsa", "x", "lsaid", "1"));
	}

	@Test
	void modifiesByHand() throws Exception {
		ActivationBean activation = activated();
		ModificationKeyBean key = modificationKey("-4");
		String reply = server.post("/ManualModificationServlet", "action", "modify", "linfo",
				"host@Linux@" + pa + "@" + activation.getActivationID() + "@" + key.getLicenseString()).body();
		assertModified(activation, reply, 6);
		assertEquals("Rejected, modification key not found.", server.text("/ManualModificationServlet", "action", "modify", "linfo",
				"host@Linux@" + pa + "@" + activation.getActivationID() + "@NO-SUCH-KEY"));
	}
}
