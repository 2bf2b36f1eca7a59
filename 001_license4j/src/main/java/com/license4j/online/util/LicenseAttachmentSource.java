/*
 * Serves a file as a mail attachment data source, always reporting plain text as its content type.
 */
package com.license4j.online.util;

import java.io.File;

import javax.activation.FileDataSource;

class LicenseAttachmentSource extends FileDataSource {
    private LicenseMailSender owner;
    LicenseAttachmentSource(LicenseMailSender owner,File file) {
        super(file);
        this.owner = owner;
    }

    @Override
    public String getContentType(){
        return "text/plain";
    }

}
