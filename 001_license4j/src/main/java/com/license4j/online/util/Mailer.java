/*
 * Builds HTML e-mail notices about license server events and sends them over SMTP, either to the
 * administrator addresses held in the shared ALGASSettingsBean or to a license user through a
 * stored template. The constructor prepares one JavaMail Session from the SMTP settings. Each
 * public method first asks the settings DAO to refresh that bean, then assembles the subject and
 * body. Administrator notices are sent on a new thread so the caller is not held up by the mail
 * server, while user notices are passed to a separate sender object. User notices take subject,
 * body and attachment name from a template whose brace tags replaceTemplateTags fills in or
 * blanks, and the notification type index links notificationNames to stored template types, which
 * are kept one higher than the index.
 */
package com.license4j.online.util;

import com.license4j.a.StringDecryptor;
import com.license4j.LicenseGenerator;
import com.license4j.ActivationPayload;
import com.license4j.crypto.Crypto;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ALGASSettingsBean;
import com.license4j.licensemanager.beans.ALGASUserNotificationSMTPSettingsBean;
import com.license4j.licensemanager.beans.ActivationBean;
import com.license4j.licensemanager.beans.LicenseBean;
import com.license4j.licensemanager.beans.LicenseGenerationSettingsBean;
import com.license4j.licensemanager.beans.ModificationKeyBean;
import com.license4j.licensemanager.beans.ModificationKeyGenerationSettingsBean;
import com.license4j.licensemanager.beans.ProductBean;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * One instance keeps the session and the settings bean across calls. The session is built only in
 * the constructor, so later refreshes of the bean change the sender, sender name and recipients
 * read at send time but do not rebuild the session's host, port, TLS or credential setup.
 */
public class Mailer {
	
	/**
	 * Shared log for every method here; each failure point logs under its own short code, such as
	 * Mailer101 for a failed administrator send, so a log line can be traced back to one catch
	 * block.
	 */
	final static Logger logger = Logger.getLogger("serverlog");	
	
	/**
	 * Source of the DAOs used to reload the settings bean and the user notification templates
	 * before each message is built.
	 */
	private final LocalDatabaseActions licenseManager;

	/**
	 * Stays null when the constructor's SMTP preconditions are not met; every sending thread
	 * builds its MimeMessage from whatever value this holds at that moment.
	 */
	Session session;
	/**
	 * Shared, mutable settings: each public method refreshes this same object in place, and the
	 * administrator notices read sender, sender name and recipient list from it.
	 */
	ALGASSettingsBean settings;

	
	/**
	 * Indexed directly by notificationType and used as the mail subject, so order is part of the
	 * contract. Indexes 0 to 23 come in pairs, success at the even index and failure at the odd
	 * one, which is how sendRequestResultMail picks green or red; 24 to 27 are the expiration
	 * notices used by sendConfiguredExpirationNotice. Stored user templates use index plus one, so
	 * inserting or reordering an entry breaks both mappings.
	 */
	private String[] notificationNames = new String[] {
			"Successful Auto License Generation",
			"Failed Auto License Generation",
			
			"Successful Auto Modification Key Generation",
			"Failed Auto Modification Key Generation",
			
			"Successful Auto License Activation",
			"Failed Auto License Activation",
			
			"Successful Manual License Activation",
			"Failed Manual License Activation",
			
			"Successful Auto License Re-Activation",
			"Failed Auto License Re-Activation",
			
			"Successful Manual License Re-Activation",
			"Failed Manual License Re-Activation",
			
			"Successful Auto License Deactivation",
			"Failed Auto License Deactivation",			
			
			"Successful Manual License Deactivation",
			"Failed Manual License Deactivation",
						
			"Successful Auto License Modification",
			"Failed Auto License Modification",
			
			"Successful Manual License Modification",
			"Failed Manual License Modification",
			
			"Successful Online Key Validation",
			"Failed Online Key Validation",
			
			"Successful License Availability Check",
			"Failed License Availability Check",
			
			"Before License Validity Expiration",
			"Before License Maintanence Expiration",

			"After License Validity Expiration",
			"After License Maintanence Expiration"
	};
	
	
	public Mailer(LocalDatabaseActions licenseManager, ALGASSettingsBean settings) {
		this.licenseManager = licenseManager;
		this.settings = settings;
        // System.getProperties returns the JVM-wide properties object rather than a copy, so the
        // mail.smtp entries written below become visible process-wide, and building a second
        // Mailer overwrites them.
        Properties props = System.getProperties();
        // All four values must be present, with a nonzero port; if any is missing no mail property
        // is written and session stays null.
        if(settings.getSmtpFrom()!=null && settings.getSmtpTo()!=null && settings.getSmtpHost()!=null && settings.getSmtpPort()!=0) {
            props.put("mail.smtp.host", settings.getSmtpHost());
            props.put("mail.smtp.port", String.valueOf(settings.getSmtpPort()));
            // The auth flag is written both ways so that a true left in the shared system
            // properties by an earlier construction is overwritten when authentication is off.
            if(settings.isSmtpAuth()) {
            	props.put("mail.smtp.auth", "true");
            }
            else {
            	props.put("mail.smtp.auth", "false");
            }
            // STARTTLS is requested whenever TLS is on; port 465 additionally switches on direct
            // SSL, since that port conventionally expects an encrypted connection from the first
            // byte rather than an upgrade.
            if(settings.isSmtpTLS()) {
            	props.put("mail.smtp.starttls.enable","true");
            	if(settings.getSmtpHost()!=null && settings.getSmtpPort()==465)
            	props.put("mail.smtp.ssl.enable","true");
            }
            if(settings.isSmtpAuth()) {
		        // Credentials are copied into finals once, at construction; the anonymous
		        // Authenticator hands these same values back whenever the session asks, so a
		        // password later changed in the bean is not picked up by this instance.
		        final String username = settings.getSmtpUsername();
		        final String password = settings.getSmtpPassword();
	            session = Session.getInstance(props, new Authenticator() {
	            	protected PasswordAuthentication getPasswordAuthentication() {
	            		return new PasswordAuthentication(username, password);
	            	}
	            });
            }
	        else {
	        	// Without authentication no Authenticator is registered, and the session relies
	        	// only on the host, port and TLS properties set above.
	        	session = Session.getInstance(props);
	        }
        }
	}
	
	
	//Sends the request result notification to the administrator
	public final void sendRequestResultMail(HttpServletRequest request, ProductBean product, LicenseBean license, ActivationBean activation, ModificationKeyBean modificationKey, final int notificationType, String resultMessage) {
		// Settings are reloaded first so sender and recipients reflect stored values; an
		// SQLException is ignored and the bean is used as it stands. The body is then built in a
		// fixed order: coloured status heading, request table, product rows or the sent license
		// string, license, activation and modification key tables, full license details for type
		// 0, and a footer, before a thread sends it.
		try {
			this.licenseManager.getAlgasSettingsDao().refresh(settings);
		} catch (SQLException e1) {
		}	
		// Request values are read once and used only for the Request Information rows; the rows
		// for chon and os are left out entirely when the parameter is absent, and both are
		// HTML-escaped because they come straight from the client.
		String chon = request.getParameter("chon");
		final String fromIP = request.getRemoteAddr();
		final String os = request.getParameter("os");
		// notificationType must lie between 0 and 27; any other value throws
		// ArrayIndexOutOfBoundsException here, before anything is built or sent.
		final String subject = notificationNames[notificationType];
		
		// Fixed document head with inline style rules for the tables; the same header text is
		// repeated in each administrator notice, so a layout change has to be made in every copy.
		String header = "<!DOCTYPE HTML><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
				"<style type=\"text/css\">\n" + 
				"BODY {font-family:Verdana;font-size:9pt;}\n" + 
				"DIV {padding:10px;font-size:9pt;}\n" +
				"TABLE {border:none;border-collapse:collapse;} \n" + 				
				"TH, TD {border:1px solid #CFCFCF;border-collapse:collapse;padding:3px;}\n" + 
				"TH {text-align:left;font-size:9pt;}\n" + 
				"TD {text-align:left;font-size:9pt;}\n" + 
				".tdbl {border:none;}\n" + 				
				"</style>" +
				"</head><body><DIV>";
		String footer = "</body></html>";
		
		StringBuilder sb = new StringBuilder();
		sb.append(header);
		
		// Even indexes below 24 are successes and get green, odd ones below 24 are failures and
		// get red, and 24 to 27 are expiration notices in black. For example, type 4 is green,
		// type 5 is red and type 26 is black.
		if (notificationType==0 || notificationType==2 || notificationType==4 || notificationType==6 || notificationType==8 || notificationType==10 || notificationType==12 || notificationType==14 || notificationType==16 || notificationType==18 || notificationType==20 || notificationType==22) {
			sb.append("<span style=\"color:green;\">");
		}
		else if (notificationType<24) {
			sb.append("<span style=\"color:red;\">");
		}
		else {
			sb.append("<span style=\"color:black;\">");
		}
		
		sb.append("<b>" + subject + "</b>");
		
		// resultMessage must not be null, since isEmpty is called on it directly; an empty string
		// simply skips the bracketed explanation line.
		if(!resultMessage.isEmpty()) {
			sb.append("<br/><br/>");
			sb.append("(" + resultMessage + ")<br/>");
		}
		
		sb.append("</span>");
		sb.append("<br/><br/>");
		
		sb.append("<table>");
		
		sb.append("<tr><th colspan=2>Request Information</th></tr>");
		// Drops the first word of the subject to get the request kind: "Failed Auto License
		// Activation" becomes "Auto License Activation". Every entry in notificationNames contains
		// a space, so indexOf never returns -1 here.
		sb.append("<tr><td>Request Type</td><td>" + subject.substring(subject.indexOf(" ")+1) + "</td></tr>");
		sb.append("<tr><td>From IP</td><td>" + fromIP + "</td></tr>");
		if(chon!=null)
		sb.append("<tr><td>Host Name</td><td>" + (chon!=null ? StringEscapeUtils.escapeHtml4(chon) : "") + "</td></tr>");
		if(os!=null)
		sb.append("<tr><td>Operating System</td><td>" + (os!=null ? StringEscapeUtils.escapeHtml4(os) : "") + "</td></tr>");	
		sb.append("<tr><td class=\"tdbl\" colspan=2>&nbsp;</td></tr>");
		
		
		//Product Information
		if(product!=null) {
			// With a product present, ID and name rows are always written, while edition and
			// version rows appear only when those strings are non-empty.
			sb.append("<tr><th colspan=2>Product Information</th></tr>");
			sb.append("<tr><td>Product ID</td><td>" + product.getProductID() + "</td></tr>");
			sb.append("<tr><td>Product Name</td><td>" + product.getProductName() + "</td></tr>");
			if(product.getProductEdition()!=null && !product.getProductEdition().isEmpty())
			sb.append("<tr><td>Product Edition</td><td>" + product.getProductEdition() + "</td></tr>");
			if(product.getProductVersion()!=null && !product.getProductVersion().isEmpty())
			sb.append("<tr><td>Product Version</td><td>" + product.getProductVersion() + "</td></tr>");
			sb.append("<tr><td class=\"tdbl\" colspan=2>&nbsp;</td></tr>");
		}
		else {
			// Without a product the mail instead shows the license string the client sent, looked
			// up first in the "ls" parameter, then in "lsa", and only then in the encrypted "p"
			// parameter.
			String lsParam = request.getParameter("ls");
			if(lsParam==null) {
				lsParam = request.getParameter("lsa");
			}
			String encParam = null;
			// The assignment inside the condition means "p" is read only when both plain
			// parameters are missing, and encParam keeps its value for the decryption below.
			if(lsParam==null && (encParam = request.getParameter("p"))!=null) {
				String[] privateParts;
				try {					
					 //the decrypted parameter holds '@' separated values, the fifth one is the license string
					 privateParts = StringUtils.split(StringDecryptor.decrypt(encParam, "rValParam"), '@');
					 // A decrypted value with fewer than five '@' parts leaves lsParam null, and
					 // the row is still written.
					 if(privateParts.length>=5) {
						 lsParam = privateParts[4];
					 }                   
                } catch (Exception ex) {
                    // A decryption failure is logged and the mail continues with whatever lsParam
                    // already holds.
                    logger.error("Mailer118", ex);                    
                }	
			}
			
			// The license string is escaped before insertion and wrapped in pre so its own line
			// breaks and spacing survive in the HTML.
			sb.append("<tr><td>Sent License String</td><td><pre style=\"font-family:Courier New;font-size:9pt;\">" + StringEscapeUtils.escapeHtml4(lsParam) + "</pre></td></tr>");
			sb.append("<tr><td class=\"tdbl\" colspan=2>&nbsp;</td></tr>");			
		}		
		//Product Information
		
		
		
		//License Information
		if(license!=null) {
			// The license block needs a non-null license; every getter below is called without
			// further checks except for the owner fields.
			sb.append("<tr><th colspan=2>License Information</th></tr>");
			sb.append("<tr><td>License ID</td><td>" + license.getLicenseID() + "</td></tr>");
			// A fresh SimpleDateFormat is created at each use because that class is not
			// thread-safe, and several of these mails can be built concurrently.
			sb.append("<tr><td>Generation Date Time</td><td>" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(license.getGenerationDate()) + "</td></tr>");
			// Type codes 1, 2, 4, 5 and 6 map to fixed labels, and each label carries its own
			// closing cell and row tags.
			sb.append("<tr><td>License Type</td><td>" + (license.getSelectedLicenseType()==1
					? "License Text</td></tr>" : (license.getSelectedLicenseType()==2
					? "Floating License Text</td></tr>" : (license.getSelectedLicenseType()==4
					? "Basic License Key</td></tr>" : (license.getSelectedLicenseType()==5
					? "Cryptographically Secure License Key</td></tr>" : (license.getSelectedLicenseType()==6
					? "Online Basic Key Floating Over Internet</td></tr>"
							: ""))))));
			
			// The computed expiration row appears only when a validity period is set, the
			// activation return type is not 2 and generation time is not tied to activation time;
			// in all other cases no expiration row is written.
			if(license.getValidityPeriod()>0 && license.getSelectedActivationReturn()!=2 && !license.isGenerationTimetoActivation()) {
				// The long cast comes first so the whole product is computed in long. A 30-day
				// period gives 30 × 86,400,000 = 2,592,000,000 ms, already above the int maximum
				// of 2,147,483,647, so in int arithmetic any period over 24 days would overflow.
				long allowDate = license.getGenerationDate().getTime() + (long)license.getValidityPeriod() * 24*60*60*1000;
				sb.append("<tr><td>Expiration Date Time</td><td>" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(allowDate) + "</td></tr>");
			}
			sb.append("<tr><td class=\"tdbl\" colspan=2>&nbsp;</td></tr>"); 
			
			
			// Owner fields are user-supplied, so each is HTML-escaped, and a null value becomes an
			// empty cell rather than the text "null".
			sb.append("<tr><th colspan=2>License Owner Information</th></tr>");
			sb.append("<tr><td>Full Name</td><td>" + (license.getUserFullName()!=null ? StringEscapeUtils.escapeHtml4(license.getUserFullName()) : "") + "</td></tr>");
			sb.append("<tr><td>Registered To</td><td>" + (license.getUserRegisteredTo()!=null ? StringEscapeUtils.escapeHtml4(license.getUserRegisteredTo()) : "") + "</td></tr>");
			sb.append("<tr><td>e-mail Address</td><td>" + (license.getUserEMail()!=null ? StringEscapeUtils.escapeHtml4(license.getUserEMail()) : "") + "</td></tr>");		
			sb.append("<tr><td>Company</td><td>" + (license.getUserCompany()!=null ? StringEscapeUtils.escapeHtml4(license.getUserCompany()) : "") + "</td></tr>");
			sb.append("<tr><td>City</td><td>" + (license.getUserCity()!=null ? StringEscapeUtils.escapeHtml4(license.getUserCity()) : "") + "</td></tr>");
			sb.append("<tr><td>Country</td><td>" + (license.getUserCountry()!=null ? StringEscapeUtils.escapeHtml4(license.getUserCountry()) : "") + "</td></tr>");
			sb.append("<tr><td class=\"tdbl\" colspan=2>&nbsp;</td></tr>"); 
		}		
		//License Information
		
		
		
		//Activation Information
		if(activation!=null) {
			// Activation rows are written only when an activation is passed; host name and
			// hardware ID are escaped, and a null operating system gives an empty cell.
			sb.append("<tr><th colspan=2>Activation Information</th></tr>");
			sb.append("<tr><td>Activation ID</td><td>" + activation.getActivationID() + "</td></tr>");
			sb.append("<tr><td>Activation Date Time</td><td>" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(activation.getActivationID()) + "</td></tr>");
			sb.append("<tr><td>Hostname</td><td>" + StringEscapeUtils.escapeHtml4(activation.getHostname()) + "</td></tr>");
			sb.append("<tr><td>Hardware ID</td><td>" + StringEscapeUtils.escapeHtml4(activation.getHardwareID()) + "</td></tr>");
			sb.append("<tr><td>Operating System</td><td>" + (activation.getActivationOS()!=null ? StringEscapeUtils.escapeHtml4(activation.getActivationOS()) : "") + "</td></tr>");
			
			sb.append("<tr><td class=\"tdbl\" colspan=2>&nbsp;</td></tr>");
		}
		//Activation Information
		
		
		
		//Modification Key Information
		if(modificationKey!=null) {
			// The Dedicated To row is written only for a positive license ID, so zero or a
			// negative value means the key is not tied to one license.
			sb.append("<tr><th colspan=2>Modification Key Information</th></tr>");
			sb.append("<tr><td>Modification Key ID</td><td>" + modificationKey.getModificationID() + "</td></tr>");
			sb.append("<tr><td>Modification Key</td><td>" + modificationKey.getLicenseString() + "</td></tr>");
			sb.append("<tr><td>Generation Date Time</td><td>" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(modificationKey.getModificationID()) + "</td></tr>");
			if(modificationKey.getDedicatedToLicenseID()>0)
			sb.append("<tr><td>Dedicated To</td><td>" + modificationKey.getDedicatedToLicenseID() + "</td></tr>");
			// The validity string is parsed with Integer.parseInt, so a non-numeric value throws
			// NumberFormatException out of this method before any mail is sent. The key ID serves
			// as the millisecond base here, as in the generation row above; a value of "10" adds
			// 864,000,000 ms.
			if(modificationKey.getValidityPeriod()!=null && !modificationKey.getValidityPeriod().isEmpty()) {
				long allowDate = modificationKey.getModificationID() + (long)Integer.parseInt(modificationKey.getValidityPeriod()) * 24*60*60*1000;
				sb.append("<tr><td>Expiration Date Time</td><td>" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(allowDate) + "</td></tr>");
			}
			
			sb.append("<tr><td class=\"tdbl\" colspan=2>&nbsp;</td></tr>");
		}		
		//Modification Key Information
		

		
		
		sb.append("</table>");
		
		
		//Full License Details (for auto generation)
		if(notificationType==0) {
			sb.append("<br/><br/>");
			sb.append("<hr><b>Full License Details</b><br/><br/>");
			
			appendLicenseDetails(sb, license);
		}
		//Full License Details (for auto generation)
		
		
		
		sb.append("<br/><br/>");
		// The footer names the server by settings.toString() and stamps the build time in the
		// JVM's default time zone.
		sb.append("<span style=\"font-size:8pt;\">Sent by server '" + settings.toString() + "' on " + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(Calendar.getInstance(TimeZone.getDefault()).getTime()) + "</span>");		
		
		sb.append("</DIV>");
		sb.append(footer);		
		
		// Body and addressing are captured into finals so the anonymous thread can read them; they
		// are fixed at this point, so a later settings refresh does not change this message.
		final String body = sb.toString();
		final String from = settings.getSmtpFrom();
		final String fromName = settings.getSmtpFromName();
		final String to = settings.getSmtpTo();
		
		// Sending runs on its own thread, so this method returns as soon as the body is built, and
		// a send failure is only logged, never reported back to the caller.
		new Thread() {
			@Override
			public void run() {
				try {
					MimeMessage message = new MimeMessage(session);
					// A display name is used when one is configured. If it cannot be encoded, the
					// error is logged and the message goes on with no From set rather than being
					// dropped.
					if(fromName!=null && !fromName.isEmpty()) {
						try {
							message.setFrom(new InternetAddress(from, fromName));
						} catch (UnsupportedEncodingException e) {
							logger.error("Mailer111", e);
						}
					}
					else {
						message.setFrom(new InternetAddress(from));
					}
					message.setSubject(subject);									
					message.setContent(body, "text/html; charset=utf-8");
					message.setSentDate(new Date());
					
					
					// Recipients are a semicolon-separated list; StringUtils.split treats adjacent
					// separators as one, so "a@x;;b@x" yields exactly two recipients.
					if(to!=null && !to.isEmpty()) {				
						for(String toa : StringUtils.split(to, ";")) {
							message.addRecipient(Message.RecipientType.TO, new InternetAddress(toa));
						}
					}
					
					// Transport.send opens a connection from the message's session, sends the
					// message and closes the connection; any MessagingException, including a bad
					// address parsed above, ends up in the catch below.
					Transport.send(message);
					
				} catch (MessagingException mexc) {
					logger.error("Mailer101", mexc);					
				}
			}
		}.start();
		
	}
	//Sends the request result notification to the administrator
	
	
	//Sends the configured notification for the request result to the user
	public final void sendUserNotification(HttpServletRequest request, ProductBean product, LicenseBean license, ActivationBean activation, ModificationKeyBean modificationKey, LicenseGenerationSettingsBean licenseGenerationSettings, ModificationKeyGenerationSettingsBean modificationKeyGenerationSettings, final int notificationType, String resultMessage) {
		// Reloads settings, finds the user template stored for this notification type, works out
		// the user's address, fills template tags into subject, body and optional attachment name,
		// and then hands everything to an ActivationMailSender, which is started. When no template
		// matches, nothing is sent.
		try {
			this.licenseManager.getAlgasSettingsDao().refresh(settings);
		} catch (SQLException e1) {
		}		
		ALGASUserNotificationSMTPSettingsBean userMailNotification = null;		
		// Only stored types below 1000 are considered, and a stored type equals the index plus
		// one, so failed auto activation (index 5) matches stored type 6. There is no break, so if
		// several match, the last one wins; each match is refreshed through its DAO so template
		// edits are picked up.
		Iterator<ALGASUserNotificationSMTPSettingsBean> notificationIterator = settings.getUserNotificationSMTPSettings().iterator();
		while(notificationIterator.hasNext()) {
			ALGASUserNotificationSMTPSettingsBean notification = notificationIterator.next();
			if(notification.getNotificationType()<1000) {
				if(notification.getNotificationType()==notificationType+1) {
					userMailNotification = notification;
					try {
						this.licenseManager.getAlgasUserNotificationSmtpSettingsDao().refresh(userMailNotification);
					} catch (SQLException e1) {
					}	
				}
			}
		}
		
		// With no matching template the method ends silently, so a notification type without a
		// configured template never reaches the user.
		if(userMailNotification!=null) {
			String smtpSubject = userMailNotification.getSmtpSubject();
			String smtpMessage = userMailNotification.getSmtpMessage();
			String from = settings.getSmtpFrom();
			String fromName = settings.getSmtpFromName();
			String to = null;
			String userEMail = null;
			// The recipient is chosen in a fixed order: the license owner's e-mail, then the
			// modification key's e-mail, then a request parameter whose name comes from the
			// license generation settings, then one named by the modification key settings. For
			// example, a settings value of "userEmail" makes the address
			// request.getParameter("userEmail"), which may be null.
			if(license!=null && license.getUserEMail()!=null && !license.getUserEMail().isEmpty()) {
				to = license.getUserEMail();
				userEMail = to;
			}
			else if(modificationKey!=null && modificationKey.getUserEMail()!=null && !modificationKey.getUserEMail().isEmpty()) {
				to = modificationKey.getUserEMail();
				userEMail = to;
			}
			else if(licenseGenerationSettings!=null && licenseGenerationSettings.getEmail()!=null && !licenseGenerationSettings.getEmail().isEmpty()) {
				to = request.getParameter(licenseGenerationSettings.getEmail());
				userEMail = to;
			}
			else if(modificationKeyGenerationSettings!=null && modificationKeyGenerationSettings.getEmail()!=null && !modificationKeyGenerationSettings.getEmail().isEmpty()) {
				to = request.getParameter(modificationKeyGenerationSettings.getEmail());
				userEMail = to;
			}
			
			// Subject and message go through the same substitution; the resolved userEMail is
			// passed so {User-EMail} can be filled even when the license itself has no address.
			smtpSubject = replaceTemplateTags(request, smtpSubject, product, license, activation, modificationKey, resultMessage, userEMail);
			smtpMessage = replaceTemplateTags(request, smtpMessage, product, license, activation, modificationKey, resultMessage, userEMail);
			
			String smtpAttachmentName = null;
			// An attachment name is produced only when the template asks to attach the license
			// string; otherwise null goes to the sender object, together with the filled subject,
			// message, activation, license and resolved address.
			if(userMailNotification.isSmtpAttachLicenseString()) {
				smtpAttachmentName = userMailNotification.getSmtpAttachmentName();
				smtpAttachmentName = replaceTemplateTags(request, smtpAttachmentName, product, license, activation, modificationKey, resultMessage, userEMail);
							
			}
			
			(new ActivationMailSender(this, fromName, from, userMailNotification, smtpSubject, smtpAttachmentName, smtpMessage, activation, license, userEMail)).start();
		}
	}
	//Sends the configured notification for the request result to the user
	
	
	//Replaces the template tags with actual values
	private static String replaceTemplateTags(HttpServletRequest request, String source, ProductBean product, LicenseBean license, ActivationBean activation, ModificationKeyBean modificationKey, String resultMessage, String userEMail) {
		// A null template part becomes an empty string, so callers always get a usable value. Each
		// tag group below follows the same two steps: replace the tag with its value when the
		// value exists, then replace every tag of the group with an empty string, so no raw brace
		// tag ever reaches the mail.
		if(source==null)
			return "";
		
		// The result message is inserted only when non-null; the unconditional replace on the next
		// line blanks the tag in every other case.
		if(resultMessage!=null && source.contains("{Request-ResultMessage}"))
			source = StringUtils.replace(source, "{Request-ResultMessage}", resultMessage);
		source = StringUtils.replace(source, "{Request-ResultMessage}", "");
		
		String chon = null;
		String fromIP = null;
		String os = null;
		// A null request, as passed for expiration notices, leaves all three request tags to the
		// blanking pass that follows. Values are inserted as given, without HTML escaping.
		if(request!=null) {
			chon = request.getParameter("chon");
			fromIP = request.getRemoteAddr();
			os = request.getParameter("os");	
			
			if(source.contains("{Request-FromIP}") && fromIP!=null)
			source = StringUtils.replace(source, "{Request-FromIP}", fromIP);
			
			if(source.contains("{Request-FromHostName}") && chon!=null)
			source = StringUtils.replace(source, "{Request-FromHostName}", chon);
			
			if(source.contains("{Request-FromOS}") && os!=null)
			source = StringUtils.replace(source, "{Request-FromOS}", os);
		}
		source = StringUtils.replace(source, "{Request-FromIP}", "");
		source = StringUtils.replace(source, "{Request-FromHostName}", "");
		source = StringUtils.replace(source, "{Request-FromOS}", "");
		
		// Product ID comes from getProductIDString, and an empty ID or name is treated like a
		// missing one, so the tag ends up blank.
		if(product!=null) {
			if(source.contains("{Product-ID}") && product.getProductIDString()!=null && !product.getProductIDString().isEmpty())
			source = StringUtils.replace(source, "{Product-ID}", product.getProductIDString());
			
			if(source.contains("{Product-Name}") && product.getProductName()!=null && !product.getProductName().isEmpty())
			source = StringUtils.replace(source, "{Product-Name}", product.getProductName());
		}
		source = StringUtils.replace(source, "{Product-ID}", "");
		source = StringUtils.replace(source, "{Product-Name}", "");	
		
		if(license!=null) {
			// Version and edition tags take the license's valid product fields, not the product's
			// own, so they show what the license allows.
			if(source.contains("{Product-Version}") && license.getValidProductVersion()!=null && !license.getValidProductVersion().isEmpty())
			source = StringUtils.replace(source, "{Product-Version}", license.getValidProductVersion());
			
			if(source.contains("{License-ID}"))
			source = StringUtils.replace(source, "{License-ID}", String.valueOf(license.getLicenseID()));
			
			// StringUtils.replace returns the text unchanged when the replacement is null, so a
			// null license string leaves the tag in place for the blanking pass below.
			if(source.contains("{License-LicenseString}"))
			source = StringUtils.replace(source, "{License-LicenseString}", license.getLicenseString());
			
			if(source.contains("{Product-Edition}") && license.getValidProductEdition()!=null && !license.getValidProductEdition().isEmpty())
			source = StringUtils.replace(source, "{Product-Edition}", license.getValidProductEdition());
			
			if(source.contains("{Activation-AllowedCount}"))
			source = StringUtils.replace(source, "{Activation-AllowedCount}", String.valueOf(license.getAllowedActivationCount()));
			
			if(source.contains("{Deactivation-AllowedCount}"))
			source = StringUtils.replace(source, "{Deactivation-AllowedCount}", String.valueOf(license.getAllowedDeactivationCount()));
			
			// Counts activation records by their deactivated flag: for three records with one
			// deactivated, {Activation-TotalCount} becomes 2 and {Deactivation-TotalCount} becomes
			// 1. A null list leaves both tags to be blanked.
			if(source.contains("{Activation-TotalCount}") && license.getActivations()!=null) {
				int activationSum = 0;
				Iterator<ActivationBean> activationIterator = license.getActivations().iterator();
				while(activationIterator.hasNext()) {
					ActivationBean oneActivation = activationIterator.next();
					if(!oneActivation.isDeactivated())
						activationSum++;
				}
				source = StringUtils.replace(source, "{Activation-TotalCount}", String.valueOf(activationSum));
			}
			
			if(source.contains("{Deactivation-TotalCount}") && license.getActivations()!=null) {
				int deactivationSum = 0;
				Iterator<ActivationBean> activationIterator = license.getActivations().iterator();
				while(activationIterator.hasNext()) {
					ActivationBean oneActivation = activationIterator.next();
					if(oneActivation.isDeactivated())
						deactivationSum++;
				}
				source = StringUtils.replace(source, "{Deactivation-TotalCount}", String.valueOf(deactivationSum));
			}
			
						
			// This expiration is counted from the license generation date in milliseconds and is
			// filled only for a positive period, unlike the activation variants below, which count
			// from the activation time.
			if(source.contains("{License-ValidityExpiration}") && license.getValidityPeriod()>0) {
				long allowDate = license.getGenerationDate().getTime() + (long)license.getValidityPeriod() * 24*60*60*1000;
				source = StringUtils.replace(source, "{License-ValidityExpiration}", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(allowDate));
			}
			
			if(source.contains("{License-MaintenanceExpiration}") && license.getMaintenancePeriod()>0) {
				long allowDate = license.getGenerationDate().getTime() + (long)license.getMaintenancePeriod() * 24*60*60*1000;
				source = StringUtils.replace(source, "{License-MaintenanceExpiration}", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(allowDate));
			}
			
			if(source.contains("{License-Quantity}")) {
				source = StringUtils.replace(source, "{License-Quantity}", String.valueOf(license.getQuantity()));
			}
			
			if(source.contains("{License-HardwareID}") && license.getHardwareID()!=null && !license.getHardwareID().isEmpty()) {
				source = StringUtils.replace(source, "{License-HardwareID}", license.getHardwareID());
			}
		}
		// These blanking lines must stay after the license block; moving them above it would erase
		// the tags before their values could be filled in.
		source = StringUtils.replace(source, "{Product-Version}", "");
		source = StringUtils.replace(source, "{License-ID}", "");
		source = StringUtils.replace(source, "{License-LicenseString}", "");
		source = StringUtils.replace(source, "{Product-Edition}", "");
		source = StringUtils.replace(source, "{Activation-AllowedCount}", "");
		source = StringUtils.replace(source, "{Activation-TotalCount}", "");
		source = StringUtils.replace(source, "{Deactivation-AllowedCount}", "");
		source = StringUtils.replace(source, "{Deactivation-TotalCount}", "");
		source = StringUtils.replace(source, "{License-ValidityExpiration}", "");
		source = StringUtils.replace(source, "{License-MaintenanceExpiration}", "");
		source = StringUtils.replace(source, "{License-Quantity}", "");
		source = StringUtils.replace(source, "{License-HardwareID}", "");		
		
		// Activation tags are filled from the activation record itself; a null field there becomes
		// a blank tag through the null-replacement rule noted above.
		if(activation!=null) {
			if(source.contains("{Activation-ID}"))
			source = StringUtils.replace(source, "{Activation-ID}", String.valueOf(activation.getActivationID()));
			
			if(source.contains("{Activation-LicenseString}"))
			source = StringUtils.replace(source, "{Activation-LicenseString}", activation.getActivationString());
			
			if(source.contains("{Activation-HostName}"))
			source = StringUtils.replace(source, "{Activation-HostName}", activation.getHostname());
			
			if(source.contains("{Activation-FromIP}"))
			source = StringUtils.replace(source, "{Activation-FromIP}", activation.getActivationFrom());
			
			if(source.contains("{Activation-HardwareID}"))
			source = StringUtils.replace(source, "{Activation-HardwareID}", activation.getHardwareID());
			
			// Rebuilds a LicenseGenerator from the product's key pair, decodes the activation
			// string with its public key, and adds the period in days to the decoded activation
			// time. Calendar.DAY_OF_YEAR carries over month and year ends, so 10 days added late
			// in December lands in January. The condition dereferences activation.getLicense(),
			// which must not be null; any decoding failure is logged and the tag is blanked
			// afterwards.
			if(source.contains("{Activation-ValidityExpiration}") && activation.getLicense().getValidityPeriod()>0) {
				Calendar cal = Calendar.getInstance();
				try {
					LicenseGenerator generator = LicenseGenerator.fromKeyPair(activation.getLicense().getProduct().getLicenseKeyPair());
					ActivationPayload licenseObject = new ActivationPayload(activation.getActivationString(), generator.getPublicKey());
					cal.setTime(new Date(licenseObject.getActivationTime()));
					cal.add(Calendar.DAY_OF_YEAR, activation.getLicense().getValidityPeriod());
					source = StringUtils.replace(source, "{Activation-ValidityExpiration}", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(cal.getTime()));
				} catch (Exception e) {
					logger.error("Mailer103", e);
				}
			}
			
			// Same decoding as the validity case but with the maintenance period; the payload is
			// decoded again independently, so one tag can succeed while the other fails.
			if(source.contains("{Activation-MaintenanceExpiration}") && activation.getLicense().getMaintenancePeriod()>0) {
				Calendar cal = Calendar.getInstance();
				try {
					LicenseGenerator generator = LicenseGenerator.fromKeyPair(activation.getLicense().getProduct().getLicenseKeyPair());
					ActivationPayload licenseObject = new ActivationPayload(activation.getActivationString(), generator.getPublicKey());
					cal.setTime(new Date(licenseObject.getActivationTime()));
					cal.add(Calendar.DAY_OF_YEAR, activation.getLicense().getMaintenancePeriod());
					source = StringUtils.replace(source, "{Activation-MaintenanceExpiration}", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(cal.getTime()));
				} catch (Exception e) {
					logger.error("Mailer104", e);
				}
			}
		}
		source = StringUtils.replace(source, "{Activation-ID}", "");
		source = StringUtils.replace(source, "{Activation-LicenseString}", "");
		source = StringUtils.replace(source, "{Activation-HostName}", "");
		source = StringUtils.replace(source, "{Activation-FromIP}", "");
		source = StringUtils.replace(source, "{Activation-HardwareID}", "");
		source = StringUtils.replace(source, "{Activation-ValidityExpiration}", "");
		source = StringUtils.replace(source, "{Activation-MaintenanceExpiration}", "");
		
		// Modification key tags; the allowed usage count is the key's quantity, and the dedicated
		// license ID is inserted only when positive.
		if(modificationKey!=null) {
			if(source.contains("{ModificationKey-ID}"))
			source = StringUtils.replace(source, "{ModificationKey-ID}", String.valueOf(modificationKey.getModificationID()));
			
			if(source.contains("{ModificationKey-LicenseString}"))
			source = StringUtils.replace(source, "{ModificationKey-LicenseString}", modificationKey.getLicenseString());
			
			if(source.contains("{ModificationKey-DedicatedLicenseID}") && modificationKey.getDedicatedToLicenseID()>0)
			source = StringUtils.replace(source, "{ModificationKey-DedicatedLicenseID}", String.valueOf(modificationKey.getDedicatedToLicenseID()));
			
			if(source.contains("{ModificationKey-AllowedUsageCount}"))
			source = StringUtils.replace(source, "{ModificationKey-AllowedUsageCount}", String.valueOf(modificationKey.getQuantity()));
		}
		source = StringUtils.replace(source, "{ModificationKey-ID}", "");
		source = StringUtils.replace(source, "{ModificationKey-LicenseString}", "");
		source = StringUtils.replace(source, "{ModificationKey-DedicatedLicenseID}", "");
		source = StringUtils.replace(source, "{ModificationKey-AllowedUsageCount}", "");
		
		// User tags come from the license, and an empty value counts as missing, so the tag ends
		// up blank rather than showing an empty placeholder.
		if(license!=null) {
			if(source.contains("{User-FullName}") && license.getUserFullName()!=null && !license.getUserFullName().isEmpty())
			source = StringUtils.replace(source, "{User-FullName}", license.getUserFullName());
			
			if(source.contains("{User-EMail}") && license.getUserEMail()!=null && !license.getUserEMail().isEmpty())
			source = StringUtils.replace(source, "{User-EMail}", license.getUserEMail());
			
			if(source.contains("{User-RegisteredTo}") && license.getUserRegisteredTo()!=null && !license.getUserRegisteredTo().isEmpty())
			source = StringUtils.replace(source, "{User-RegisteredTo}", license.getUserRegisteredTo());
			
			if(source.contains("{User-Company}") && license.getUserCompany()!=null && !license.getUserCompany().isEmpty())
			source = StringUtils.replace(source, "{User-Company}", license.getUserCompany());
			
			if(source.contains("{User-Country}") && license.getUserCountry()!=null && !license.getUserCountry().isEmpty())
			source = StringUtils.replace(source, "{User-Country}", license.getUserCountry());
			
			if(source.contains("{User-Telephone}") && license.getUserTelephone()!=null && !license.getUserTelephone().isEmpty())
			source = StringUtils.replace(source, "{User-Telephone}", license.getUserTelephone());
			
			if(source.contains("{User-City}") && license.getUserCity()!=null && !license.getUserCity().isEmpty())
			source = StringUtils.replace(source, "{User-City}", license.getUserCity());
		}
		// The resolved recipient fills {User-EMail} only after the license pass, so the license's
		// own address wins whenever it is set.
		if(source.contains("{User-EMail}") && userEMail!=null) {
			source = StringUtils.replace(source, "{User-EMail}", userEMail);
		}
		
		// The final blanking pass for user tags must come after both fills above.
		source = StringUtils.replace(source, "{User-FullName}", "");
		source = StringUtils.replace(source, "{User-EMail}", "");
		source = StringUtils.replace(source, "{User-RegisteredTo}", "");
		source = StringUtils.replace(source, "{User-Company}", "");
		source = StringUtils.replace(source, "{User-Country}", "");
		source = StringUtils.replace(source, "{User-Telephone}", "");
		source = StringUtils.replace(source, "{User-City}", "");
		
		return source;
	}
	//Replaces the template tags with actual values
	
	
	
	//Sends the license validity/maintenance period expiration or expired notice to the administrator
	public final void sendExpirationNotice(LicenseBean license, ActivationBean activation, final boolean maintainenceExpiration, final boolean willExpire) {
		// Builds the administrator notice that a license, or one activation of it, will soon reach
		// or has passed its validity or maintenance end. The license and its product must be
		// non-null; both are dereferenced without checks. The mail goes to the configured
		// administrator list on a new thread.
		try {
			this.licenseManager.getAlgasSettingsDao().refresh(this.settings);
		} catch (SQLException e1) {
		}
		
		ProductBean product = license.getProduct();	
		// The two flags select the wording: maintenanceExpiration picks "Maintenance" or
		// "Validity", and willExpire picks future or past tense.
		String expirationPeriodText = (maintainenceExpiration ? "Maintenance" : "Validity");
		String softExpirationtext = (willExpire ? " Period Will Expire" : " Period Expired");
		String activationIDText = "";
		if(activation!=null)
			activationIDText = "Activation (" + activation.getActivationID() + ") ";
		
		// For product "Editor" with ID 7, license 42 and activation 99 on a maintenance notice,
		// the subject reads "Editor (7) License (42) Activation (99) Maintenance Expiration
		// Notice".
		final String subject = license.getProduct().getProductName() + " (" + license.getProduct().getProductID() + ") License (" + license.getLicenseID() + ") " + activationIDText + expirationPeriodText + " Expiration Notice";		
		
		String header = "<!DOCTYPE HTML><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
				"<style type=\"text/css\">\n" + 
				"BODY {font-family:Verdana;font-size:9pt;}\n" + 
				"DIV {padding:10px;font-size:9pt;}\n" +
				"TABLE {border:none;border-collapse:collapse;} \n" + 				
				"TH, TD {border:1px solid #CFCFCF;border-collapse:collapse;padding:3px;}\n" + 
				"TH {text-align:left;font-size:9pt;}\n" + 
				"TD {text-align:left;font-size:9pt;}\n" + 
				".tdbl {border:none;}\n" + 				
				"</style>" +
				"</head><body><DIV>";
		String footer = "</body></html>";
		
		StringBuilder sb = new StringBuilder();
		sb.append(header);
		
				
		// Both dates are computed whichever flag is set; the heading picks one, and the activation
		// rows reuse both.
		String validityExpiration = "";
		String maintenanceExpiration = "";
		// With an activation, the dates count from the activation time decoded from the signed
		// activation string; a decoding failure is logged and leaves that date as an empty string.
		if(activation!=null) {
			
			Calendar cal = Calendar.getInstance();
			try {
				LicenseGenerator generator = LicenseGenerator.fromKeyPair(license.getProduct().getLicenseKeyPair());
				ActivationPayload licenseObject = new ActivationPayload(activation.getActivationString(), generator.getPublicKey());
				cal.setTime(new Date(licenseObject.getActivationTime()));
				cal.add(Calendar.DAY_OF_YEAR, license.getValidityPeriod());
				validityExpiration = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(cal.getTime());
			} catch (Exception e) {
				logger.error("Mailer105", e);
			}
			
			Calendar cal2 = Calendar.getInstance();
			try {
				LicenseGenerator generator = LicenseGenerator.fromKeyPair(license.getProduct().getLicenseKeyPair());
				ActivationPayload licenseObject = new ActivationPayload(activation.getActivationString(), generator.getPublicKey());
				cal2.setTime(new Date(licenseObject.getActivationTime()));
				cal2.add(Calendar.DAY_OF_YEAR, license.getMaintenancePeriod());
				maintenanceExpiration = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(cal2.getTime());
			} catch (Exception e) {
				logger.error("Mailer106", e);
			}
		}
		else {
			// Without an activation, the dates count from the generation date in milliseconds; a
			// zero period yields the generation date itself.
			long allowDate = license.getGenerationDate().getTime() + (long)license.getValidityPeriod() * 24*60*60*1000;
			validityExpiration = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(allowDate);
			
			long allowDate2 = license.getGenerationDate().getTime() + (long)license.getMaintenancePeriod() * 24*60*60*1000;
			maintenanceExpiration = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(allowDate2);
		}
		// An upcoming end shows the date plainly, while an end already passed shows it in red, for
		// example "License Validity Period Expired on" followed by the red date.
		sb.append("<span style=\"font-weight:bold;\">");		
		if(maintainenceExpiration)
			if(willExpire)
				sb.append("License " + activationIDText + expirationPeriodText + softExpirationtext + " on " + maintenanceExpiration);
			else
				sb.append("License " + activationIDText + expirationPeriodText + softExpirationtext + " on <span style=\"color:red;\">" + maintenanceExpiration + "</span>");
		else
			if(willExpire)
				sb.append("License " + activationIDText + expirationPeriodText + softExpirationtext + " on " + validityExpiration);
			else
				sb.append("License " + activationIDText + expirationPeriodText + softExpirationtext + " on <span style=\"color:red;\">" + validityExpiration + "</span>");
		sb.append("</span><br/><br/><br/>");
		
		sb.append("<table>");
		
		
		//Product Information
		sb.append("<tr><th colspan=2>Product Information</th></tr>");
		// Product rows here are written unconditionally, unlike the request notice, because this
		// path always has a product from the license.
		sb.append("<tr><td>Product ID</td><td>" + product.getProductID() + "</td></tr>");
		sb.append("<tr><td>Product Name</td><td>" + product.getProductName() + "</td></tr>");
		if(product.getProductEdition()!=null && !product.getProductEdition().isEmpty())
		sb.append("<tr><td>Product Edition</td><td>" + product.getProductEdition() + "</td></tr>");
		if(product.getProductVersion()!=null && !product.getProductVersion().isEmpty())
		sb.append("<tr><td>Product Version</td><td>" + product.getProductVersion() + "</td></tr>");
		sb.append("<tr><td class=\"tdbl\" colspan=2>&nbsp;</td></tr>");
		//Product Information
		
		
		
		//License Information
		sb.append("<tr><th colspan=2>License Information</th></tr>");
		sb.append("<tr><td>License ID</td><td>" + license.getLicenseID() + "</td></tr>");
		sb.append("<tr><td>Generation Date Time</td><td>" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(license.getGenerationDate()) + "</td></tr>");
		// Unlike the request notice, this table also lists the license quantity.
		sb.append("<tr><td>License Quantity</td><td>" + license.getQuantity() + "</td></tr>");
		sb.append("<tr><td>License Type</td><td>" + (license.getSelectedLicenseType()==1
				? "License Text</td></tr>" : (license.getSelectedLicenseType()==2
				? "Floating License Text</td></tr>" : (license.getSelectedLicenseType()==4
				? "Basic License Key</td></tr>" : (license.getSelectedLicenseType()==5
				? "Cryptographically Secure License Key</td></tr>" : (license.getSelectedLicenseType()==6
				? "Online Basic Key Floating Over Internet</td></tr>"
						: ""))))));
		
		// The license-level expiration rows follow the same three conditions as in the request
		// notice, now for both validity and maintenance.
		if(license.getValidityPeriod()>0 && license.getSelectedActivationReturn()!=2 && !license.isGenerationTimetoActivation()) {
			long allowDate = license.getGenerationDate().getTime() + (long)license.getValidityPeriod() * 24*60*60*1000;
			sb.append("<tr><td>Validity Expiration Date Time</td><td>" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(allowDate) + "</td></tr>");
		}

		if(license.getMaintenancePeriod()>0 && license.getSelectedActivationReturn()!=2 && !license.isGenerationTimetoActivation()) {
			long allowDate = license.getGenerationDate().getTime() + (long)license.getMaintenancePeriod() * 24*60*60*1000;
			sb.append("<tr><td>Maintenance Expiration Date Time</td><td>" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(allowDate) + "</td></tr>");
		}
		
		sb.append("<tr><td class=\"tdbl\" colspan=2>&nbsp;</td></tr>");
		
		sb.append("<tr><th colspan=2>License Owner Information</th></tr>");
		sb.append("<tr><td>Full Name</td><td>" + (license.getUserFullName()!=null ? StringEscapeUtils.escapeHtml4(license.getUserFullName()) : "") + "</td></tr>");
		sb.append("<tr><td>Registered To</td><td>" + (license.getUserRegisteredTo()!=null ? StringEscapeUtils.escapeHtml4(license.getUserRegisteredTo()) : "") + "</td></tr>");
		sb.append("<tr><td>e-mail Address</td><td>" + (license.getUserEMail()!=null ? StringEscapeUtils.escapeHtml4(license.getUserEMail()) : "") + "</td></tr>");		
		sb.append("<tr><td>Company</td><td>" + (license.getUserCompany()!=null ? StringEscapeUtils.escapeHtml4(license.getUserCompany()) : "") + "</td></tr>");
		sb.append("<tr><td>City</td><td>" + (license.getUserCity()!=null ? StringEscapeUtils.escapeHtml4(license.getUserCity()) : "") + "</td></tr>");
		sb.append("<tr><td>Country</td><td>" + (license.getUserCountry()!=null ? StringEscapeUtils.escapeHtml4(license.getUserCountry()) : "") + "</td></tr>");
		sb.append("<tr><td class=\"tdbl\" colspan=2>&nbsp;</td></tr>");
		//License Information
		
		
		
		//Activation Information
		if(activation!=null) {
			sb.append("<tr><th colspan=2>Activation Information</th></tr>");
			sb.append("<tr><td>Activation ID</td><td>" + activation.getActivationID() + "</td></tr>");
			sb.append("<tr><td>Activation Date Time</td><td>" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(activation.getActivationID()) + "</td></tr>");
			sb.append("<tr><td>Hostname</td><td>" + StringEscapeUtils.escapeHtml4(activation.getHostname()) + "</td></tr>");
			sb.append("<tr><td>Hardware ID</td><td>" + StringEscapeUtils.escapeHtml4(activation.getHardwareID()) + "</td></tr>");
			sb.append("<tr><td>Operating System</td><td>" + (activation.getActivationOS()!=null ? StringEscapeUtils.escapeHtml4(activation.getActivationOS()) : "") + "</td></tr>");
			
			// Activation-based expiration rows appear only for positive periods and reuse the
			// dates computed above, so a decoding failure shows as an empty cell.
			if(license.getValidityPeriod()>0)
				sb.append("<tr><td>Validity Expiration Date Time</td><td>" + validityExpiration + "</td></tr>");
			
			if(license.getMaintenancePeriod()>0)
				sb.append("<tr><td>Maintenance Expiration Date Time</td><td>" + maintenanceExpiration + "</td></tr>");
			
			sb.append("<tr><td class=\"tdbl\" colspan=2>&nbsp;</td></tr>");
		}
		//Activation Information
		
		
		sb.append("</table>");		
		sb.append("<br/><br/>");
		// Same footer as the other administrator notices: server label from settings.toString()
		// and the build time in the default time zone.
		sb.append("<span style=\"font-size:8pt;\">Sent by server '" + settings.toString() + "' on " + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(Calendar.getInstance(TimeZone.getDefault()).getTime()) + "</span>");		
		
		sb.append("</DIV>");
		sb.append(footer);		
		
		// Values are frozen here for the sending thread, so a settings refresh after this point
		// does not affect this message.
		final String body = sb.toString();
		final String from = settings.getSmtpFrom();
		final String fromName = settings.getSmtpFromName();
		final String to = settings.getSmtpTo();
		
		new Thread() {
			@Override
			public void run() {
				try {
					MimeMessage message = new MimeMessage(session);
					if(fromName!=null && !fromName.isEmpty()) {
						try {
							message.setFrom(new InternetAddress(from, fromName));
						} catch (UnsupportedEncodingException e) {
							logger.error("Mailer110", e);
						}
					}
					else {
						message.setFrom(new InternetAddress(from));
					}
					message.setSubject(subject);					
					message.setContent(body, "text/html; charset=utf-8");
					
					if(to!=null && !to.isEmpty()) {				
						for(String toa : StringUtils.split(to, ";")) {
							message.addRecipient(Message.RecipientType.TO, new InternetAddress(toa));
						}
					}
					
					// The send is attempted whenever a recipient string exists, even an empty one;
					// a resulting MessagingException is only logged.
					if(to!=null) {
						message.setSentDate(new Date());
						Transport.send(message);
					}
					
				} catch (MessagingException mexc) {
					logger.error("Mailer108", mexc);					
				}
			}
		}.start();
		
	}
	//Sends the license validity/maintenance period expiration or expired notice to the administrator
	
	

	
	
	//Sends the configured license validity/maintenance period expiration or expired notice to the user
	public final void sendConfiguredExpirationNotice(LicenseBean license, ActivationBean activation, final boolean maintainenceExpiration, final boolean willExpire) {
		// Picks the expiration template for this license, fills its tags without any request
		// context and hands the result to a LicenseMailSender, which is started. Nothing is sent
		// when no template of the matching type is stored.
		try {
			this.licenseManager.getAlgasSettingsDao().refresh(this.settings);
		} catch (SQLException e1) {
		}
		
		ProductBean product = license.getProduct();
		final int notificationType;
		// Maps the two flags to notificationNames indexes: upcoming validity end 24, upcoming
		// maintenance end 25, past validity end 26, past maintenance end 27.
		if(willExpire) {
			if(maintainenceExpiration)
				notificationType = 25;
			else
				notificationType = 24;
		}
		else {
			if(maintainenceExpiration)
				notificationType = 27;
			else
				notificationType = 26;
		}
		
		
		// Templates are looked up as in sendUserNotification, stored type equal to index plus one,
		// so index 26 matches stored type 27; the last match wins, and the matched template is not
		// refreshed here.
		ALGASUserNotificationSMTPSettingsBean userMailNotification = null;		
		Iterator<ALGASUserNotificationSMTPSettingsBean> notificationIterator = settings.getUserNotificationSMTPSettings().iterator();
		while(notificationIterator.hasNext()) {
			ALGASUserNotificationSMTPSettingsBean notification = notificationIterator.next();
			if(notification.getNotificationType()<1000) {
				if(notification.getNotificationType()==notificationType+1) {
					userMailNotification = notification;
				}
			}
		}
		if(userMailNotification==null)
			return;
		// The recipient is always the license owner's address, which is passed to the sender
		// object separately from the filled template.
		String userEMail = license.getUserEMail();
		
		
		// Request, modification key, result message and user e-mail are all null here, so request
		// tags and {Request-ResultMessage} always come out blank and {User-EMail} can be filled
		// only from the license.
		final String body = replaceTemplateTags(null, userMailNotification.getSmtpMessage(), product, license, activation, null, null, null);		
		final String subject = replaceTemplateTags(null, userMailNotification.getSmtpSubject(), product, license, activation, null, null, null);
		
		String attachName = null;
		// The attachment name is filled only when the template asks to attach the license string;
		// otherwise null reaches LicenseMailSender.
		if(userMailNotification.isSmtpAttachLicenseString()) { 
			attachName = replaceTemplateTags(null, userMailNotification.getSmtpAttachmentName(), product, license, activation, null, null, null);
		}
		
		(new LicenseMailSender(this, subject, attachName, body, activation, license, userEMail, userMailNotification)).start();
	}
	//Sends the configured license validity/maintenance period expiration or expired notice to the user
	
	
	//Sends the unblock notice to the administrator
	public final void sendUnblockNotice(final int sourceField, String fromIP) {
		// Tells the administrator that a source IP was taken off the block list. The subject,
		// heading and one-row access table are built synchronously, and a new thread sends them.
		try {
			this.licenseManager.getAlgasSettingsDao().refresh(this.settings);
		} catch (SQLException e1) {
		}
		
		// With sourceField 0 the subject reads "Source IP <ip> Unblocked (previously blocked for
		// too many Failed Requests)".
		String subpart = "Source IP " + fromIP + " Unblocked (previously blocked for too many ";
		final String action = "<span style=\"color:green;\">Unblock</span>";
		final String subject;
		// Only 0 means failed requests; any other sourceField value is reported as successful
		// requests.
		if(sourceField==0)
			subject = subpart + "Failed Requests" + ")";
		else
			subject = subpart + "Successful Requests" + ")";
		
		String header = "<!DOCTYPE HTML><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
				"<style type=\"text/css\">\n" + 
				"BODY {font-family:Verdana;font-size:9pt;}\n" + 
				"DIV {padding:10px;font-size:9pt;}\n" +
				"TABLE {border:none;border-collapse:collapse;} \n" + 				
				"TH, TD {border:1px solid #CFCFCF;border-collapse:collapse;padding:3px;}\n" + 
				"TH {text-align:left;font-size:9pt;}\n" + 
				"TD {text-align:left;font-size:9pt;}\n" + 
				".tdbl {border:none;}\n" + 				
				"</style>" +
				"</head><body><DIV>";
		String footer = "</body></html>";
		
		StringBuilder sb = new StringBuilder();
		sb.append(header);
		
		sb.append("<span style=\"font-size:11pt;color:green;\">" + subject + "</span>");
		sb.append("<br/><br/><br/>");
		
		sb.append("<table>");
		
		sb.append("<tr><th colspan=2>Access Control Information</th></tr>");
		sb.append("<tr><td>Action</td><td>" + action + "</td></tr>");
		sb.append("<tr><td>IP Address</td><td>" + fromIP + "</td></tr>");
		sb.append("<tr><td class=\"tdbl\" colspan=2>&nbsp;</td></tr>");
		
		sb.append("</table>");
		
		sb.append("<br/><br/>");
		sb.append("<span style=\"font-size:8pt;\">Sent by server '" + settings.toString() + "' on " + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(Calendar.getInstance(TimeZone.getDefault()).getTime()) + "</span>");		
		
		sb.append("</DIV>");
		sb.append(footer);		
		
		final String body = sb.toString();
		final String from = settings.getSmtpFrom();
		final String fromName = settings.getSmtpFromName();
		final String to = settings.getSmtpTo();
		
		new Thread() {
			@Override
			public void run() {
				try {
					MimeMessage message = new MimeMessage(session);
					if(fromName!=null && !fromName.isEmpty()) {
						try {
							message.setFrom(new InternetAddress(from, fromName));
						} catch (UnsupportedEncodingException e) {
							logger.error("Mailer116", e);
						}
					}
					else {
						message.setFrom(new InternetAddress(from));
					}
					message.setSubject(subject);									
					message.setContent(body, "text/html; charset=utf-8");
					
					
					if(to!=null && !to.isEmpty()) {	
						String tos[] = StringUtils.split(to, ";");
						for(String toa : tos) {
							message.addRecipient(Message.RecipientType.TO, new InternetAddress(toa));
						}
					}
					
					// As in the expiration notice, a non-null recipient string triggers the send,
					// and any failure is only logged.
					if(to!=null) {
						message.setSentDate(new Date());
						Transport.send(message);
					}
					
				} catch (MessagingException mexc) {
					logger.error("Mailer109", mexc);					
				}
			}
		}.start();
		
	}
	//Sends the unblock notice to the administrator
	
	
	//Sends the block notice to the administrator
	public final void sendBlockNotice(final int sourceField, HttpServletRequest request, final String requestType) {
		// Tells the administrator that a source IP was blocked after too many requests of one
		// kind, adding the request type and any chon and os values the request carried. The mail
		// is built synchronously and sent on a new thread.
		try {
			this.licenseManager.getAlgasSettingsDao().refresh(this.settings);
		} catch (SQLException e1) {
		}
		
		String chon = request.getParameter("chon");
		final String fromIP = request.getRemoteAddr();
		final String os = request.getParameter("os");
		
		// This subject has no closing bracket part: with sourceField 0 it reads "Source IP <ip>
		// Blocked for too many Failed Requests".
		String subpart = "Source IP " + fromIP + " Blocked for too many ";
		final String action = "<span style=\"color:red;\">Block</span>";
		final String subject;
		if(sourceField==0)
			subject = subpart + "Failed Requests";
		else
			subject = subpart + "Successful Requests";
		
		String header = "<!DOCTYPE HTML><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
				"<style type=\"text/css\">\n" + 
				"BODY {font-family:Verdana;font-size:9pt;}\n" + 
				"DIV {padding:10px;font-size:9pt;}\n" +
				"TABLE {border:none;border-collapse:collapse;} \n" + 				
				"TH, TD {border:1px solid #CFCFCF;border-collapse:collapse;padding:3px;}\n" + 
				"TH {text-align:left;font-size:9pt;}\n" + 
				"TD {text-align:left;font-size:9pt;}\n" + 
				".tdbl {border:none;}\n" + 				
				"</style>" +
				"</head><body><DIV>";
		String footer = "</body></html>";
		
		StringBuilder sb = new StringBuilder();
		sb.append(header);
		
		sb.append("<span style=\"font-size:11pt;color:red;\">" + subject + "</span>");
		sb.append("<br/><br/><br/>");
		
		sb.append("<table>");
		
		sb.append("<tr><th colspan=2>Access Control Information</th></tr>");
		sb.append("<tr><td>Action</td><td>" + action + "</td></tr>");
		// requestType appears exactly as the caller passed it.
		sb.append("<tr><td>Request Type</td><td>" + requestType + "</td></tr>");
		sb.append("<tr><td>IP Address</td><td>" + fromIP + "</td></tr>");
		// chon and os are escaped because they come from the client, and each row is written only
		// when its parameter is present.
		if(chon!=null)
		sb.append("<tr><td>Host Name</td><td>" + (chon!=null ? StringEscapeUtils.escapeHtml4(chon) : "") + "</td></tr>");
		if(os!=null)
		sb.append("<tr><td>Operating System</td><td>" + (os!=null ? StringEscapeUtils.escapeHtml4(os) : "") + "</td></tr>");	
		sb.append("<tr><td class=\"tdbl\" colspan=2>&nbsp;</td></tr>");
		
		sb.append("</table>");
		
		sb.append("<br/><br/>");
		sb.append("<span style=\"font-size:8pt;\">Sent by server '" + settings.toString() + "' on " + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(Calendar.getInstance(TimeZone.getDefault()).getTime()) + "</span>");		
		
		sb.append("</DIV>");
		sb.append(footer);		
		
		final String body = sb.toString();
		final String from = settings.getSmtpFrom();
		final String fromName = settings.getSmtpFromName();
		final String to = settings.getSmtpTo();
		
		new Thread() {
			@Override
			public void run() {
				try {
					MimeMessage message = new MimeMessage(session);
					if(fromName!=null && !fromName.isEmpty()) {
						try {							
							message.setFrom(new InternetAddress(from, fromName));
						} catch (UnsupportedEncodingException e) {
							logger.error("Mailer115", e);
						}
					}
					else {
						message.setFrom(new InternetAddress(from));
					}
					message.setSubject(subject);									
					message.setContent(body, "text/html; charset=utf-8");
					
					
					if(to!=null && !to.isEmpty()) {	
						String tos[] = StringUtils.split(to, ";");
						for(String toa : tos) {
							message.addRecipient(Message.RecipientType.TO, new InternetAddress(toa));
						}
					}
					
					// Sending follows the same rule as the unblock notice: it is attempted
					// whenever a recipient string exists, and failures are logged under their own
					// codes.
					if(to!=null) {
						message.setSentDate(new Date());
						Transport.send(message);
					}
					
				} catch (MessagingException mexc) {
					logger.error("Mailer113", mexc);					
				}
			}
		}.start();
		
	}
	//Sends the block notice to the administrator
	
	
	//Appends the license details to the string builder by creating a table
	private static void appendLicenseDetails(StringBuilder sb, LicenseBean license) {
		// A second style block is emitted inside the body, with its own class names (ltable, td1,
		// precls), so these rules do not collide with the header's element rules.
		sb.append("<style type='text/css'>" + 
				".ltable {margin:0px;font-family:Verdana;font-size:8pt;border-collapse:separate;border-spacing:0px;}" + 
				".ltable TH {text-align:left;font-size:8pt;margin-top:10px;}" +				
				".ltable TR {border-bottom:0px solid gray;}" +
				".td1 {font-weight:normal;white-space:nowrap;padding-right:5px;}" +
				".ltable TD {background-color:#EFEFEF;padding:3px;font-size:8pt;}" +
				".precls {margin:0px 10px 0px 0px;padding:0px;font-size:8pt;}" +
				"</style>");
		
		sb.append("<table class=\"ltable\">");
		sb.append("<tr><th colspan=\"2\">License Information</th></tr>");
		sb.append("<tr><td class='td1'>ID</td>");
		if(license.getLicenseID()==9)
			sb.append("<td>&nbsp;</td></tr>"); //hide license ID for license 9
		else
			sb.append("<td>" + license.getLicenseID() + "</td></tr>");
		sb.append("<tr><td class='td1'>Generation Date Time</td><td>" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(license.getGenerationDate()) + "</td></tr>");
		// Generation source 1 is shown as Manual and 2 as Auto; any other value writes no row.
		if(license.getGenerationSource()==1)
		sb.append("<tr><td class='td1'>Generation Source</td><td>Manual</td></tr>");
		else if(license.getGenerationSource()==2)
		sb.append("<tr><td class='td1'>Generation Source</td><td>Auto</td></tr>");
		
		
		sb.append("<tr><td class='td1'>License Type</td>");
		// The type code picks which rows follow the label; types 1 and 2 share the product
		// validity rows, 4 and 5 share the hidden string and name-validation rows, and 6 has its
		// own usage rows. Only type 1 among the first pair adds a locked hardware ID row.
		if(license.getSelectedLicenseType()==1) {
		sb.append("<td>License Text</td></tr>");		
		sb.append("<td>Quantity</td><td>" + license.getQuantity() + "</td></tr>");
		sb.append("<tr><td class='td1'>Valid Product ID</td><td>" + (license.getProduct().getProductIDString()!=null ? license.getProduct().getProductIDString() : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Valid Product Edition</td><td>" + (license.getValidProductEdition()!=null ? license.getValidProductEdition() : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Valid Product Version</td><td>" + (license.getValidProductVersion()!=null ? license.getValidProductVersion() : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Validity Period</td><td>" + (license.getValidityPeriod()!=0 ? license.getValidityPeriod() : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Maintenance Period</td><td>" + (license.getMaintenancePeriod()!=0 ? license.getMaintenancePeriod() : "&nbsp;") + "</td></tr>");		
        sb.append("<tr><td class='td1'>Locked Hardware ID</td><td>" + (license.getHardwareID()!=null ? license.getHardwareID() : "&nbsp;") + "</td></tr>");		
		}
		else if(license.getSelectedLicenseType()==2) {
		sb.append("<td>Floating License Text</td></tr>");		
		sb.append("<td>Quantity</td><td>" + license.getQuantity() + "</td></tr>");
		sb.append("<tr><td class='td1'>Valid Product ID</td><td>" + (license.getProduct().getProductIDString()!=null ? license.getProduct().getProductIDString() : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Valid Product Edition</td><td>" + (license.getValidProductEdition()!=null ? license.getValidProductEdition() : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Valid Product Version</td><td>" + (license.getValidProductVersion()!=null ? license.getValidProductVersion() : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Validity Period</td><td>" + (license.getValidityPeriod()!=0 ? license.getValidityPeriod() : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Maintenance Period</td><td>" + (license.getMaintenancePeriod()!=0 ? license.getMaintenancePeriod() : "&nbsp;") + "</td></tr>");		
		}
		else if(license.getSelectedLicenseType()==4) {
		sb.append("<td>Basic License Key</td></tr>");		
		sb.append("<td>Quantity</td><td>" + license.getQuantity() + "</td></tr>");
		// When no internal hidden string is set, the product ID is shown in its place.
		if(license.getInternalHiddenString()==null) {
		sb.append("<tr><td class='td1'>Internal Hidden String</td><td>" + license.getProduct().getProductID() + "</td></tr>");
		}
		else {
		sb.append("<tr><td class='td1'>Internal Hidden String</td><td>" + license.getInternalHiddenString() + "</td></tr>");			
		}
		
		sb.append("<tr><td class='td1'>Use Customer Name in Validation</td><td>" + license.isUseCustomerNameValidation() + "</td></tr>");		
		sb.append("<tr><td class='td1'>Use Company Name in Validation</td><td>" + license.isUseCompanyNameValidation() + "</td></tr>");
		
		sb.append("<tr><td class='td1'>Locked Hardware ID</td><td>" + (license.getHardwareID()!=null ? license.getHardwareID() : "&nbsp;") + "</td></tr>");
		}
		else if(license.getSelectedLicenseType()==5) {
		sb.append("<td>Cryptographically Secure License Key</td></tr>");		
		sb.append("<td>Quantity</td><td>" + license.getQuantity() + "</td></tr>");
		if(license.getInternalHiddenString()==null) {
		sb.append("<tr><td class='td1'>Internal Hidden String</td><td>" + license.getProduct().getProductID() + "</td></tr>");
		}
		else {
		sb.append("<tr><td class='td1'>Internal Hidden String</td><td>" + license.getInternalHiddenString() + "</td></tr>");			
		}
		
		sb.append("<tr><td class='td1'>Use Customer Name in Validation</td><td>" + license.isUseCustomerNameValidation() + "</td></tr>");		
		sb.append("<tr><td class='td1'>Use Company Name in Validation</td><td>" + license.isUseCompanyNameValidation() + "</td></tr>");
		
		sb.append("<tr><td class='td1'>Locked Hardware ID</td><td>" + (license.getHardwareID()!=null ? license.getHardwareID() : "&nbsp;") + "</td></tr>");
		}
		else if(license.getSelectedLicenseType()==6) {
		sb.append("<td>Online Basic Key Floating Over Internet</td></tr>");		
		// For type 6 the quantity is labelled as a concurrent count rather than a plain quantity.
		sb.append("<td>Concurrent Quantity</td><td>" + license.getQuantity() + "</td></tr>");
		sb.append("<td>Allowed Use Count</td><td>" + license.getAllowedUseCount() + "</td></tr>");
		
		StringBuilder allowedUseTime = new StringBuilder("<td>Allowed Use Time</td><td>");
		//allowed use time limit is in minutes, shown as hh:mm:ss
		int hours = (int) (license.getAllowedUseTimeLimit()*60L) / 3600;
		int remainder = (int) (license.getAllowedUseTimeLimit()*60L) - hours * 3600;
		int mins = remainder / 60;
		remainder = remainder - mins * 60;
		int secs = remainder;
		String staticHoursString = "", staticMinsString = "", staticSecsString = "";
		// Each part below 10 gets a leading zero, so every part shows at least two digits.
		if(hours<10)
			staticHoursString = "0" + String.valueOf(hours);
		else
			staticHoursString = String.valueOf(hours);
		if(mins<10)
			staticMinsString = "0" + String.valueOf(mins);
		else
			staticMinsString = String.valueOf(mins);
		if(secs<10)
			staticSecsString = "0" + String.valueOf(secs);
		else
			staticSecsString = String.valueOf(secs);
		sb.append(allowedUseTime.append(staticHoursString  + ":" + staticMinsString + ":" + staticSecsString).append("</td></tr>").toString());		
		
		sb.append("<td>Max Inactive Period</td><td>" + license.getMaxInactivePeriod() + "</td></tr>");		
		sb.append("<td>Maximum Re-Check Count</td><td>" + license.getServerMaximumReCheck() + "</td></tr>");		
		sb.append("<td>Don't Keep Released License Usage</td><td>" + license.isDkookur() + "</td></tr>");		
		sb.append("<tr><td class='td1'>Valid Product ID</td><td>" + (license.getProduct().getProductIDString()!=null ? license.getProduct().getProductIDString() : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Valid Product Edition</td><td>" + (license.getValidProductEdition()!=null ? license.getValidProductEdition() : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Valid Product Version</td><td>" + (license.getValidProductVersion()!=null ? license.getValidProductVersion() : "&nbsp;") + "</td></tr>");		
		sb.append("<tr><td class='td1'>Validity Period</td><td>" + (license.getValidityPeriod()!=0 ? license.getValidityPeriod() : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Maintenance Period</td><td>" + (license.getMaintenancePeriod()!=0 ? license.getMaintenancePeriod() : "&nbsp;") + "</td></tr>");		
		}		
		
		// User fields are escaped, and a null value becomes &nbsp; so the cell still has content.
		sb.append("<tr><th colspan=\"2\">User Information</th></tr>");
		sb.append("<tr><td class='td1'>Full Name</td><td>" + (license.getUserFullName()!=null ? StringEscapeUtils.escapeHtml4(license.getUserFullName()) : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Registered To</td><td>" + (license.getUserRegisteredTo()!=null ? StringEscapeUtils.escapeHtml4(license.getUserRegisteredTo()) : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>e-mail Address</td><td>" + (license.getUserEMail()!=null ? StringEscapeUtils.escapeHtml4(license.getUserEMail()) : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Telephone Number</td><td>" + (license.getUserTelephone()!=null ? StringEscapeUtils.escapeHtml4(license.getUserTelephone()) : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Fax Number</td><td>" + (license.getUserFax()!=null ? StringEscapeUtils.escapeHtml4(license.getUserFax()) : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Company</td><td>" + (license.getUserCompany()!=null ? StringEscapeUtils.escapeHtml4(license.getUserCompany()) : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Street</td><td>" + (license.getUserStreet()!=null ? StringEscapeUtils.escapeHtml4(license.getUserStreet()) : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>City</td><td>" + (license.getUserCity()!=null ? StringEscapeUtils.escapeHtml4(license.getUserCity()) : "&nbsp;") + "</td></tr>");
		sb.append("<tr><td class='td1'>Zip Code</td><td>" + (license.getUserZipCode()!=null ? StringEscapeUtils.escapeHtml4(license.getUserZipCode()) : "&nbsp;") + "</td></tr>");		
		sb.append("<tr><td class='td1'>Country</td><td>" + (license.getUserCountry()!=null ? StringEscapeUtils.escapeHtml4(license.getUserCountry()) : "&nbsp;") + "</td></tr>");		
		
		// The activation section is written only for licenses with a product and of types other
		// than 2 and 6; those two types get their own sections further down.
		if(license.getProduct()!=null && license.getSelectedLicenseType()!=6 && license.getSelectedLicenseType()!=2) {
		sb.append("<tr><th colspan=\"2\">Activation Information</th></tr>");
		sb.append("<tr><td class='td1'>Activation Required</td><td>" + license.isActivationRequired() + "</td></tr>");
		
		if(license.isActivationRequired()) {
			sb.append("<tr><td class='td1'>Allowed Activation Count</td><td>" + license.getAllowedActivationCount() + "</td></tr>");
			// When deactivation records are not kept, the allowed deactivation count row is left
			// out.
			if(license.isDkdr()) {
				sb.append("<tr><td class='td1'>Don't Keep Deactivation Records</td><td>true</td></tr>");
			}
			else {
				sb.append("<tr><td class='td1'>Don't Keep Deactivation Records</td><td>false</td></tr>");
				sb.append("<tr><td class='td1'>Allowed Deactivation Count</td><td>" + license.getAllowedDeactivationCount() + "</td></tr>");
			}		
			sb.append("<tr><td class='td1'>Activation Period</td><td>" + license.getActivationPeriod() + "</td></tr>");
			
			sb.append("<tr><td class='td1'>Activation Return Type</td><td>" + license.getActivationReturn() + "</td></tr>");
									
			// Both rows shown only for activation return type 2 describe how activation rewrites
			// the license: modification key rejection and the generation-time offset.
			if(license.getSelectedActivationReturn()==2) {
			sb.append("<tr><td class='td1'>Reject Modification Key Usage</td><td>" + license.isRejectModificationKeyUsage() + "</td></tr>");
			}
			if(license.getSelectedActivationReturn()==2) {
			sb.append("<tr><td class='td1'>Set Generation Time to Activation Time</td><td>" + license.isGenerationTimetoActivation() + "</td></tr>");
				if(license.isGenerationTimetoActivation()) {
				sb.append("<tr><td class='td1'>Generation Time Offset from Activation Time</td><td>" + license.getGenerationTimetoActivationOffset() + " hours</td></tr>");
				}
			}
			
			sb.append("<tr><td class='td1'>Hardware ID Selection</td><td>");
			// Hardware ID selection is coded as a number: 99 means a custom ID, otherwise each
			// digit from 1 to 4 names one source. For example, 24 prints "Ethernet Address AND
			// Disk Serial" and -123 prints "Hostname OR Ethernet Address OR Disk Volume UUID".
			int hardwareIDSelectionTemp = license.getSelectedHardwareIDSelection();
			String selection = "";
			if(hardwareIDSelectionTemp==99) {
				selection = "Custom Hardware ID";
			}
			else {
				String sep = " AND ";
				// A negative code switches the joining word from AND to OR; the sign is dropped
				// before the digits are examined.
				if (hardwareIDSelectionTemp<0)  {
					sep = " OR ";
					hardwareIDSelectionTemp = -hardwareIDSelectionTemp;
				}
				// Only the presence of each digit matters, so the output order is fixed: 31 prints
				// "Hostname AND Disk Volume UUID", a repeated digit counts once, and digits other
				// than 1 to 4 are ignored.
				String sel = String.valueOf(hardwareIDSelectionTemp);
				if(sel.indexOf("1")!=-1) {
					selection = "Hostname";
				}					
				if(sel.indexOf("2")!=-1) {
					if(selection.length()>0)
						selection += (sep + "Ethernet Address");
					else
						selection = "Ethernet Address";
				}
				if(sel.indexOf("3")!=-1) {
					if(selection.length()>0)
						selection += (sep + "Disk Volume UUID");
					else
						selection = "Disk Volume UUID";
				}
				if(sel.indexOf("4")!=-1) {
					if(selection.length()>0)
						selection += (sep + "Disk Serial");
					else
						selection = "Disk Serial";
				}
			}
			sb.append(selection + "</td></tr>");
			
			// The stored flag disables deactivations, so the value shown is its inverse.
			if(license.isDisableAutoDeactivations())
			sb.append("<tr><td class='td1'>Deactivations Allowed</td><td>false</td></tr>");
			else
			sb.append("<tr><td class='td1'>Deactivations Allowed</td><td>true</td></tr>");
			
			
			// Within this section only types 4 and 5 can pass this check, since 2 and 6 were
			// excluded above. With activation return type 2 their product rows, custom features
			// and date-time settings are listed here; types below 3 and type 6 get the same
			// listing in the block further down.
			if(license.getSelectedLicenseType()>3 && license.getSelectedActivationReturn()==2) {
			sb.append("<tr><td class='td1'>Valid Product ID</td><td>" + (license.getProduct().getProductIDString()!=null ? license.getProduct().getProductIDString() : "&nbsp;") + "</td></tr>");
			sb.append("<tr><td class='td1'>Valid Product Edition</td><td>" + (license.getValidProductEdition()!=null ? license.getValidProductEdition() : "&nbsp;") + "</td></tr>");
			sb.append("<tr><td class='td1'>Valid Product Version</td><td>" + (license.getValidProductVersion()!=null ? license.getValidProductVersion() : "&nbsp;") + "</td></tr>");
			sb.append("<tr><td class='td1'>Validity Period</td><td>" + (license.getValidityPeriod()!=0 ? license.getValidityPeriod() : "&nbsp;") + "</td></tr>");
			sb.append("<tr><td class='td1'>Maintenance Period</td><td>" + (license.getMaintenancePeriod()!=0 ? license.getMaintenancePeriod() : "&nbsp;") + "</td></tr>");
			
			//signed custom features holding only the license-modified-by entry are not shown
			boolean customFeaturesDidntInclude = true;
			// Removing the license-modified-by entry decides whether anything is left to show:
			// "license-modified-by=x;" leaves an empty string (length 0, below 3), so the whole
			// section is hidden, while "license-modified-by=x;a=1" leaves "a=1" (length 3), so it
			// is shown.
			if(license.getSignedCustomFeatures()!=null && !license.getSignedCustomFeatures().isEmpty()) {
				if(license.getSignedCustomFeatures().indexOf("license-modified-by")!=-1) {
					// The end index is the first ';' after the entry, and the +1 in the substring
					// removes that separator together with the entry.
					int modSCLastIndex = license.getSignedCustomFeatures().indexOf(";", license.getSignedCustomFeatures().indexOf("license-modified-by"));
					if(license.getSignedCustomFeatures().replace(license.getSignedCustomFeatures().substring(license.getSignedCustomFeatures().indexOf("license-modified-by"), modSCLastIndex+1), "").length()<3) {
						customFeaturesDidntInclude = false;
					}
				}
			}
			
			if(license.getSignedCustomFeatures()!=null && !license.getSignedCustomFeatures().isEmpty() && customFeaturesDidntInclude) {
				sb.append("<tr><th colspan=\"2\">Signed Custom Features</th></tr>");
				// Entries are split on ';' and then on '='. Exactly two parts give a name and a
				// value, and a value of "null" in any case shows as empty. A single part or more
				// than two parts show the name with an empty value; for example
				// "color=red;size=NULL;x=a=b" gives rows color/red, size/empty and x/empty.
				StringTokenizer st = new StringTokenizer(license.getSignedCustomFeatures(), ";");
				while (st.hasMoreElements()) {
					String token = st.nextToken();
					String[] vals = token.split("=");
					// These usage-tracking keys are skipped in the listing, even when other
					// features are shown.
					if(vals[0].compareToIgnoreCase("license-modified-by")==0 || vals[0].compareToIgnoreCase("allowed-use-count") == 0 || vals[0].compareToIgnoreCase("use-count")==0 || vals[0].compareToIgnoreCase("allowed-use-time")==0 || vals[0].compareToIgnoreCase("use-time")==0)
						continue;
					String val = "";
					if(vals.length==2) {
						if(vals[1].compareToIgnoreCase("null")==0) {
							vals[1] = "";
						}
						else {
							val = vals[1];
						}
					}
					sb.append("<tr><td class='td1'>" + vals[0] + "</td><td>" + val + "</td></tr>");
				}
			}
			// Unsigned features follow the same parsing but skip no keys, and the section appears
			// whenever the string is non-empty.
			if(license.getUnsignedCustomFeatures()!=null && !license.getUnsignedCustomFeatures().isEmpty()) {
				sb.append("<tr><th colspan=\"2\">Unsigned Custom Features</th></tr>");
				StringTokenizer st = new StringTokenizer(license.getUnsignedCustomFeatures(), ";");
				while (st.hasMoreElements()) {
					String token = st.nextToken();
					String[] vals = token.split("=");
					String val = "";
					if(vals.length==2) {
						if(vals[1].compareToIgnoreCase("null")==0) {
							vals[1] = "";
						}
						else {
							val = vals[1];
						}
					}
					sb.append("<tr><td class='td1'>" + vals[0] + "</td><td>" + val + "</td></tr>");
				}
			}
			// NTP, web server and Active Directory rows appear only when their check is switched
			// on; the online date-time check value is always listed.
			sb.append("<tr><th colspan=\"2\">Date Time Check Settings</th></tr>");
			sb.append("<tr><td class='td1'>Online Date Time Check</td><td>" + license.getDateTimeCheck() + "</td></tr>");
			
			if(license.isNtpServerCheck()) {
			sb.append("<tr><td class='td1'>NTP Server</td><td>" + license.getNtpServer() + "</td></tr>");
			sb.append("<tr><td class='td1'>NTP Server Timeout</td><td>" + license.getNtpServerTimeout() + "</td></tr>");
			}
			if(license.isWebServerCheck()) {
			sb.append("<tr><td class='td1'>Web Server</td><td>" + license.getWebServer() + "</td></tr>");
			sb.append("<tr><td class='td1'>Web Server Timeout</td><td>" + license.getWebServerTimeout() + "</td></tr>");
			}
			if(license.isQueryLocalADServer()) {
			sb.append("<tr><td class='td1'>Query Local Active Directory Server</td><td>" + license.isQueryLocalADServer() + "</td></tr>");
			}		
			}
			}
		}
		
		// Floating settings are listed only for type 2 licenses, which is also why the activation
		// section above excludes that type.
		if(license.getSelectedLicenseType()==2) {
			sb.append("<tr><th colspan=\"2\">Floating License Features</th></tr>");
			sb.append("<tr><td class='td1'>License Check Period</td><td>" + license.getFloatingLicenseCheckPeriod() + "</td></tr>");
			sb.append("<tr><td class='td1'>License Server Connection Check Period</td><td>" + license.getFloatingLicenseServerConnectionCheckPeriod() + "</td></tr>");
			sb.append("<tr><td class='td1'>Allow Multiple Instances</td><td>" + license.isFloatingAllowMultipleInstances() + "</td></tr>");
			sb.append("<tr><td class='td1'>Superseded Licenses</td><td>" + (license.getSupersededFloatingLicenses()!=null ? license.getSupersededFloatingLicenses() : "&nbsp;") + "</td></tr>");
			String temp = "";
			// The supersede text is built only when the same-ID flag is set: with all three flags
			// true it reads "with same Product ID and Edition and Version", and the edition and
			// version flags alone produce an empty cell.
			if(license.isSupersedeSameID()) {
				temp = "with same Product ID";
				if(license.isSupersedeSameEdition()) {
					temp += " and Edition";
				}
				if(license.isSupersedeSameVersion()) {
					temp += " and Version";
				}
			}
			sb.append("<tr><td class='td1'>Supersede All Old Floating Licenses</td><td>" + temp + "</td></tr>");
			sb.append("<tr><td class='td1'>Floating License Server Hardware ID</td><td>" + license.getHardwareID() + "</td></tr>");
		}
		
		if((license.getSelectedLicenseType()<3) || (license.getSelectedLicenseType()==6)) {
			//signed custom features holding only the license-modified-by entry are not shown
			boolean customFeaturesDidntInclude = true;
			// This block covers types below 3 and type 6, with the same hiding rule for a features
			// string that holds only the license-modified-by entry as in the activation section.
			if(license.getSignedCustomFeatures()!=null && !license.getSignedCustomFeatures().isEmpty()) {
				if(license.getSignedCustomFeatures().indexOf("license-modified-by")!=-1) {
					int modSCLastIndex = license.getSignedCustomFeatures().indexOf(";", license.getSignedCustomFeatures().indexOf("license-modified-by"));
					if(license.getSignedCustomFeatures().replace(license.getSignedCustomFeatures().substring(license.getSignedCustomFeatures().indexOf("license-modified-by"), modSCLastIndex+1), "").length()<3) {
						customFeaturesDidntInclude = false;
					}
				}
			}
			// Same token parsing and skipped keys as the signed listing in the activation section.
			if(license.getSignedCustomFeatures()!=null && !license.getSignedCustomFeatures().isEmpty() && customFeaturesDidntInclude) {
				sb.append("<tr><th colspan=\"2\">Signed Custom Features</th></tr>");
				StringTokenizer st = new StringTokenizer(license.getSignedCustomFeatures(), ";");
				while (st.hasMoreElements()) {
					String token = st.nextToken();
					String[] vals = token.split("=");
					if(vals[0].compareToIgnoreCase("license-modified-by")==0 || vals[0].compareToIgnoreCase("allowed-use-count") == 0 || vals[0].compareToIgnoreCase("use-count")==0 || vals[0].compareToIgnoreCase("allowed-use-time")==0 || vals[0].compareToIgnoreCase("use-time")==0)
						continue;
					String val = "";
					if(vals.length==2) {
						if(vals[1].compareToIgnoreCase("null")==0) {
							vals[1] = "";
						}
						else {
							val = vals[1];
						}
					}
					sb.append("<tr><td class='td1'>" + vals[0] + "</td><td>" + val + "</td></tr>");
				}
			}
			if(license.getUnsignedCustomFeatures()!=null && !license.getUnsignedCustomFeatures().isEmpty()) {
				sb.append("<tr><th colspan=\"2\">Unsigned Custom Features</th></tr>");
				StringTokenizer st = new StringTokenizer(license.getUnsignedCustomFeatures(), ";");
				while (st.hasMoreElements()) {
					String token = st.nextToken();
					String[] vals = token.split("=");
					String val = "";
					if(vals.length==2) {
						if(vals[1].compareToIgnoreCase("null")==0) {
							vals[1] = "";
						}
						else {
							val = vals[1];
						}
					}
					sb.append("<tr><td class='td1'>" + vals[0] + "</td><td>" + val + "</td></tr>");
				}
			}
		// The date-time settings are repeated here for these types, with the same rows shown only
		// for enabled checks.
		sb.append("<tr><th colspan=\"2\">Date Time Check Settings</th></tr>");
		sb.append("<tr><td class='td1'>Online Date Time Check</td><td>" + license.getDateTimeCheck() + "</td></tr>");
		
		if(license.isNtpServerCheck()) {
		sb.append("<tr><td class='td1'>NTP Server</td><td>" + license.getNtpServer() + "</td></tr>");
		sb.append("<tr><td class='td1'>NTP Server Timeout</td><td>" + license.getNtpServerTimeout() + "</td></tr>");
		}
		if(license.isWebServerCheck()) {
		sb.append("<tr><td class='td1'>Web Server</td><td>" + license.getWebServer() + "</td></tr>");
		sb.append("<tr><td class='td1'>Web Server Timeout</td><td>" + license.getWebServerTimeout() + "</td></tr>");
		}
		if(license.isQueryLocalADServer()) {
		sb.append("<tr><td class='td1'>Query Local Active Directory Server</td><td>" + license.isQueryLocalADServer() + "</td></tr>");
		}		
		}
		
		
		// The license string section appears only when a string exists; pre keeps its line layout.
		if(license.getLicenseString()!=null) {
		sb.append("<tr><th colspan=\"2\">License String</th></tr>");
		sb.append("<tr><td class='td1'>License String</td><td style=\"font-family:Courier New;\"><pre class=\"precls\">" + license.getLicenseString() + "</pre></td></tr>");
		}
		
		// Only the inner table is closed here; the caller's DIV and body are closed by
		// sendRequestResultMail after it appends the footer line.
		sb.append("</table>");
	}
	//Appends the license details to the string builder by creating a table
}
