/*
 * Builds and sends one HTML email on its own thread, with the activation or license string
 * optionally attached as a text file. Unlike the activation sender, it reads the From address and
 * display name from the Mailer's server settings at send time instead of taking them as arguments.
 * run assembles the MimeMessage on the shared Mailer session and adds semicolon-separated TO, CC
 * and BCC addresses, with CC and BCC taken from the SMTP settings bean. It then hands the message
 * to Transport, and the temporary attachment file is removed in finally.
 */
package com.license4j.online.util;

import com.license4j.licensemanager.beans.ALGASUserNotificationSMTPSettingsBean;
import com.license4j.licensemanager.beans.ActivationBean;
import com.license4j.licensemanager.beans.LicenseBean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Date;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

class LicenseMailSender extends Thread {
    private String subject;
    private String attachmentName;
    private String htmlBody;
    private ActivationBean activation;
    private LicenseBean license;
    private String recipients;
    private ALGASUserNotificationSMTPSettingsBean smtpSettings;
    private Mailer mailer;
    /**
     * Only stores values; nothing is checked until run, where a null smtpSettings raises a
     * NullPointerException that the MessagingException handler does not catch.
     */
    LicenseMailSender(Mailer mailer,String subject, String attachmentName, String htmlBody, ActivationBean activation, LicenseBean license, String recipients, ALGASUserNotificationSMTPSettingsBean smtpSettings) {
        super();
        this.mailer = mailer;
        this.subject = subject;
        this.attachmentName = attachmentName;
        this.htmlBody = htmlBody;
        this.activation = activation;
        this.license = license;
        this.recipients = recipients;
        this.smtpSettings = smtpSettings;
    }

    @Override
    public void run() {
        File tempFile = null;
        try {
            MimeMessage message = new MimeMessage(mailer.session);
            String fromAddress = mailer.settings.getSmtpFrom();
            String senderName = mailer.settings.getSmtpFromName();
            // A display-name encoding failure is logged, leaving From unset here while the message
            // is still built and sent.
            if (senderName != null && !senderName.isEmpty()) {
                try {
                    message.setFrom(new InternetAddress(fromAddress, senderName));
                } catch (UnsupportedEncodingException ex) {
                    Mailer.logger.error("Mailer114", ex);
                }
            } else {
                message.setFrom(new InternetAddress(fromAddress));
            }
            message.setSubject(subject);
            if (attachmentName != null) {
                // Spaces become hyphens, e.g. "Site License.lic" is attached as
                // "Site-License.lic".
                String fileName = attachmentName.replaceAll(" ", "-");
                Multipart multipart = new MimeMultipart();
                MimeBodyPart textBodyPart = new MimeBodyPart();
                textBodyPart.setContent(htmlBody, "text/html; charset=utf-8");
                multipart.addBodyPart(textBodyPart);
                MimeBodyPart attachmentPart = new MimeBodyPart();
                try {
                    // The activation string is preferred over the license string; with neither
                    // bean an empty file is attached.
                    String activationKey = "";
                    if (activation != null) {
                        activationKey = activation.getActivationString();
                    } else if (license != null) {
                        activationKey = license.getLicenseString();
                    }
                    // The temp file is read only when Transport.send writes the attachment, so its
                    // deletion has to wait for the finally block.
                    tempFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), "lic");
                    FileUtils.writeStringToFile(tempFile, activationKey, Charset.forName("UTF-8"));
                    LicenseAttachmentSource fileDataSource = new LicenseAttachmentSource(this, tempFile);
                    attachmentPart.setDisposition("attachment;filename=\"" + fileName + "\"");
                    attachmentPart.setDataHandler(new DataHandler(fileDataSource));
                    attachmentPart.setFileName(fileName);
                    multipart.addBodyPart(attachmentPart);
                    message.setContent(multipart);
                } catch (Exception ex) {
                    Mailer.logger.error("Mailer117", ex);
                }
            } else {
                message.setContent(htmlBody, "text/html; charset=utf-8");
            }
            // Empty tokens between semicolons are skipped by StringUtils.split. One malformed
            // address throws AddressException, a MessagingException, and nothing is sent.
            if (recipients != null && !recipients.isEmpty()) {
                for (String t : StringUtils.split(recipients, ";")) {
                    message.addRecipient(Message.RecipientType.TO, new InternetAddress(t));
                }
            }
            // CC and BCC come from the SMTP settings bean, not from the caller, and are added
            // after the TO addresses.
            String cc = smtpSettings.getSmtpCC();
            String bcc = smtpSettings.getSmtpBCC();
            // {Server-Admins} expands to the server's SMTP To list, or to nothing when it is unset.
            if (cc != null && !cc.isEmpty() && cc.contains("{Server-Admins}")) {
                cc = StringUtils.replace(cc, "{Server-Admins}", StringUtils.defaultString(mailer.settings.getSmtpTo()));
            }
            if (bcc != null && !bcc.isEmpty() && bcc.contains("{Server-Admins}")) {
                bcc = StringUtils.replace(bcc, "{Server-Admins}", StringUtils.defaultString(mailer.settings.getSmtpTo()));
            }
            if (cc != null && !cc.isEmpty()) {
                for (String c : StringUtils.split(cc, ";")) {
                    message.addRecipient(Message.RecipientType.CC, new InternetAddress(c));
                }
            }
            if (bcc != null && !bcc.isEmpty()) {
                for (String b : StringUtils.split(bcc, ";")) {
                    message.addRecipient(Message.RecipientType.BCC, new InternetAddress(b));
                }
            }
            // Sending happens when any one of the three lists is non-null, empty strings included,
            // so a message can go out with only CC or BCC addresses.
            if (recipients != null || cc != null || bcc != null) {
                message.setSentDate(new Date());
                Transport.send(message);
            }
        } catch (MessagingException ex) {
            Mailer.logger.error("Mailer107", ex);
        } finally {
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }
}
