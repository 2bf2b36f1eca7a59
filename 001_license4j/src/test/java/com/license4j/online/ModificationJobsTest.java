package com.license4j.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.license4j.ActivationPayload;
import com.license4j.licensemanager.beans.ActivationBean;
import com.license4j.licensemanager.beans.LicenseBean;
import com.license4j.licensemanager.beans.ModificationKeyBean;
import com.license4j.licensemanager.beans.ProductBean;

/** A modification key changes an activated license, online and by hand. */
class ModificationJobsTest {

	static ServerHarness server;
	static ProductBean product;
	static String pa;

	@BeforeAll
	static void start() throws Exception {
		server = ServerHarness.get();
		product = server.product("Modified");
		pa = ServerHarness.publicKeyHash(product);
	}

	private ActivationBean activated() throws Exception {
		LicenseBean license = server.licenseKey(product, 1, 1);
		license.setSelectedHardwareIDSelection(1);
		license.setValidityPeriod(10);
		server.db().updateRecord(4, license);
		server.text("/autoactivate", "action", "activate", "ls", license.getLicenseString(), "pa", pa, "chids", "1HW");
		return server.db().getActivationDao().queryForEq("licenseID", license.getLicenseID()).get(0);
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
