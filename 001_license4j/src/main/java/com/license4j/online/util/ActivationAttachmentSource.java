/*
 * Serves a file as a mail attachment data source that always reports plain text as its content
 * type, whatever the file's name.
 */
package com.license4j.online.util;

import java.io.File;

import javax.activation.FileDataSource;

class ActivationAttachmentSource extends FileDataSource {
    private ActivationMailSender owner;
    ActivationAttachmentSource(ActivationMailSender owner,File file) {
        super(file);
        this.owner = owner;
    }

    @Override
    public String getContentType(){
        return "text/plain";
    }

}
