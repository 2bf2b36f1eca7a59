package com.license4j.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.List;

import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.license4j.ActivationPayload;
import com.license4j.licensemanager.beans.ALGASNotificationSettingsBean;
import com.license4j.licensemanager.beans.ActivationBean;
import com.license4j.licensemanager.beans.LicenseBean;
import com.license4j.licensemanager.beans.LicenseGenerationSettingsBean;
import com.license4j.licensemanager.beans.LicenseTemplateBean;
import com.license4j.licensemanager.beans.ProductBean;

/** License generation, online activation and the mails they send. */
class LicenseJobsTest {

	static ServerHarness server;

	@BeforeAll
	static void start() throws Exception {
		server = ServerHarness.get();
	}

	private LicenseGenerationSettingsBean generationSettings(ProductBean product, LicenseTemplateBean template) throws Exception {
		LicenseGenerationSettingsBean settings = new LicenseGenerationSettingsBean();
		settings.setSettingsID(1000000000000L + System.nanoTime() % 1000000000L);
		settings.setSecurityCode1(12345678);
		settings.setProduct(product);
		settings.setFirstName("first");
		settings.setEmail("mail");
		settings.setQuantity("qty");
		server.db().createRecord(6, settings);
		return settings;
	}

	@Test
	void generatesStoresAndMailsALicense() throws Exception {
		ProductBean product = server.product("Generated");
		LicenseTemplateBean template = new LicenseTemplateBean();
		template.setTemplateID(1000000000000L + System.nanoTime() % 1000000000L);
		template.setProduct(product);
		template.setSelectedLicenseType(1);
		template.setValidityPeriod(30);
		template.setSelectedDateTimeCheck(3);
		server.db().createRecord(3, template);
		LicenseGenerationSettingsBean settings = generationSettings(product, template);
		ALGASNotificationSettingsBean notifications = server.settings().getNotificationSettingsBean();
		notifications.setSuccessfulAutoLicenseGeneration(true);
		notifications.setUsersuccessfulAutoLicenseGeneration(true);

		String p = settings.getSettingsID() + "12345678" + template.getTemplateID();
		HttpResponse<String> reply = server.post("/LicenseGenerationServlet", "p", p, "first", "Zoë Ørsted", "mail", "grace@example.org", "qty", "3");
		assertEquals(200, reply.statusCode());
		ActivationPayload license = new ActivationPayload(reply.body(), product.getLicenseKeyPair().split(":")[0]);
		assertEquals(0L, license.getActivationTime());
		List<LicenseBean> stored = server.db().getLicenseDao().queryForEq("licenseString", reply.body());
		assertEquals(1, stored.size());
		assertEquals("Zoë Ørsted", stored.get(0).getUserFullName());
		assertEquals(3, stored.get(0).getQuantity());

		long licenseID = stored.get(0).getLicenseID();
		assertTrue(server.received(message -> message.getAllRecipients()[0].toString().equals(ServerHarness.ADMIN)
				&& ((String) message.getContent()).contains(String.valueOf(licenseID))
				&& ((String) message.getContent()).contains("Online Date Time Check</td><td>Once a month")), "admin result mail");
		assertTrue(server.received(message -> message.getAllRecipients()[0].toString().equals("grace@example.org")
				&& ((MimeMultipart) message.getContent()).getBodyPart(1).getFileName().equals(licenseID + ".txt")
				&& ((String) ((MimeMultipart) message.getContent()).getBodyPart(0).getContent()).contains("Zoë Ørsted")),
				"user notification with the license attached and the name as sent");

		HttpResponse<String> wrongCode = server.post("/LicenseGenerationServlet", "p", settings.getSettingsID() + "87654321" + template.getTemplateID());
		assertEquals(403, wrongCode.statusCode());
	}

	@Test
	void activatesAndReactivatesOnTheSameHardware() throws Exception {
		ProductBean product = server.product("Activated");
		LicenseBean license = server.licenseKey(product, 1, 1);
		license.setSelectedHardwareIDSelection(1);
		server.db().updateRecord(4, license);
		String pa = ServerHarness.publicKeyHash(product);

		String first = server.text("/autoactivate", "action", "activate", "ls", license.getLicenseString(), "pa", pa, "chids", "1AAAA!2BBBB",
				"chon", "host1", "os", "Linux");
		assertTrue(first.endsWith("!1"), first);
		String code = first.substring(0, first.indexOf('!'));
		List<ActivationBean> activations = server.db().getActivationDao().queryForEq("licenseID", license.getLicenseID());
		assertEquals(1, activations.size());
		assertEquals("1AAAA", activations.get(0).getHardwareID());
		assertEquals(code, activations.get(0).getActivationString());

		String again = server.text("/autoactivate", "action", "activate", "ls", license.getLicenseString(), "pa", pa, "chids", "1AAAA",
				"chon", "host1", "os", "Linux");
		assertEquals(first, again);

		assertEquals("1", server.text("/autoactivate", "action", "activate", "ls", license.getLicenseString(), "pa", pa, "chids", "1CCCC"));
		assertEquals("3", server.text("/autoactivate", "action", "activate", "ls", license.getLicenseString(), "pa", pa, "chids", "2DDDD"));
		assertEquals("0", server.text("/autoactivate", "action", "activate", "ls", "NO-SUCH-KEY", "pa", pa, "chids", "1AAAA"));
		assertNotEquals(200, server.post("/autoactivate", "ls", license.getLicenseString(), "pa", pa).statusCode());
	}
}
