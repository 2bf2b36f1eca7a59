/*
 * Builds and sends one HTML notification email on its own thread, with the activation or license
 * string optionally attached as a file. The constructor only stores values. run builds a
 * MimeMessage on the shared Mailer session and sets the sender and subject. It replaces a
 * {Server-Admins} placeholder in the CC and BCC lists with the Mailer settings' To list, adds
 * semicolon-separated recipients and sends through Transport. The temporary attachment file is
 * deleted in the finally block, whether sending succeeded or failed.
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

/**
 * Each instance carries one complete message; calling start sends it off the caller's thread.
 */
class ActivationMailSender extends Thread {
    private String senderName;
    private String fromAddress;
    /**
     * Source of the CC and BCC lists; it must not be null, since run reads it without a check and
     * a NullPointerException is not caught there.
     */
    private ALGASUserNotificationSMTPSettingsBean smtpSettings;
    private String subject;
    private String attachmentName;
    private String htmlBody;
    private ActivationBean activation;
    private LicenseBean license;
    private String recipients;
    /**
     * Supplies the mail session and the server settings whose To list fills the {Server-Admins}
     * placeholder.
     */
    private Mailer mailer;
    ActivationMailSender(Mailer mailer,String senderName, String fromAddress, ALGASUserNotificationSMTPSettingsBean smtpSettings, String subject, String attachmentName, String htmlBody,ActivationBean activation,LicenseBean license,String recipients) {
        super();
        this.mailer = mailer;
        this.senderName = senderName;
        this.fromAddress = fromAddress;
        this.smtpSettings = smtpSettings;
        this.subject = subject;
        this.attachmentName = attachmentName;
        this.htmlBody = htmlBody;
        this.activation = activation;
        this.license = license;
        this.recipients = recipients;
    }

    @Override
    public void run() {
        File tempFile = null;
        try {
            MimeMessage message = new MimeMessage(mailer.session);
            // The two-argument InternetAddress can throw UnsupportedEncodingException; that is
            // logged, no From is set here, and building the message carries on.
            if (senderName != null && !senderName.isEmpty()) {
                try {
                    message.setFrom(new InternetAddress(fromAddress, senderName));
                } catch (UnsupportedEncodingException ex) {
                    Mailer.logger.error("Mailer112", ex);
                }
            } else {
                message.setFrom(new InternetAddress(fromAddress));
            }
            String cc = smtpSettings.getSmtpCC();
            String bcc = smtpSettings.getSmtpBCC();
            // The placeholder becomes the settings' To list, or nothing when that is null; e.g.
            // "a@x;{Server-Admins}" with To "b@y" becomes "a@x;b@y".
            if (cc != null && !cc.isEmpty() && cc.contains("{Server-Admins}")) {
                cc = StringUtils.replace(cc, "{Server-Admins}", StringUtils.defaultString(mailer.settings.getSmtpTo()));
            }
            if (bcc != null && !bcc.isEmpty() && bcc.contains("{Server-Admins}")) {
                bcc = StringUtils.replace(bcc, "{Server-Admins}", StringUtils.defaultString(mailer.settings.getSmtpTo()));
            }
            message.setSubject(subject);
            if (attachmentName != null) {
                // Spaces become hyphens, so "My License.lic" is attached as "My-License.lic".
                String fileName = attachmentName.replaceAll(" ", "-");
                Multipart multipart = new MimeMultipart();
                MimeBodyPart textBodyPart = new MimeBodyPart();
                textBodyPart.setContent(htmlBody, "text/html; charset=utf-8");
                multipart.addBodyPart(textBodyPart);
                MimeBodyPart attachmentPart = new MimeBodyPart();
                try {
                    // The activation string takes precedence over the license string; with neither
                    // bean the attachment is an empty file.
                    String activationKey = "";
                    if (activation != null) {
                        activationKey = activation.getActivationString();
                    } else if (license != null) {
                        activationKey = license.getLicenseString();
                    }
                    // The file is read through the data source only when Transport.send writes the
                    // message, which is why it is deleted in finally and not earlier.
                    tempFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), "lic");
                    FileUtils.writeStringToFile(tempFile, activationKey, Charset.forName("UTF-8"));
                    ActivationAttachmentSource fileDataSource = new ActivationAttachmentSource(this, tempFile);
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
            // StringUtils.split drops empty tokens, so "a@x;;b@y" gives two addresses. A malformed
            // address throws AddressException, a MessagingException, which abandons the whole
            // send.
            if (recipients != null && !recipients.isEmpty()) {
                for (String t : StringUtils.split(recipients, ";")) {
                    message.addRecipient(Message.RecipientType.TO, new InternetAddress(t));
                }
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
            // Only a non-null recipients value triggers sending; an empty string still sends to
            // any CC or BCC addresses added above.
            if (recipients != null) {
                message.setSentDate(new Date());
                Transport.send(message);
            }
        } catch (MessagingException ex) {
            Mailer.logger.error("Mailer102", ex);
        } finally {
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }
}
