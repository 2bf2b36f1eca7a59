/*
 * Validates the settings ID as a license key against license text and a key decrypted from
 * embedded constants. It disables the server settings when the result is anything but
 * LICENSE_VALID. On failure it calls setSettingsID(false) on the shared Settings object and sets
 * the servlet context's "settings" attribute to null, which removes it. Keys of four characters or
 * fewer, and any exception, leave everything unchanged.
 */
package com.license4j.online.util;

import com.license4j.crypto.Crypto;
import com.license4j.ValidationResult;
import com.license4j.LicenseValidator;
import com.license4j.licensemanager.beans.ALGASSettingsBean;

import javax.servlet.ServletContextEvent;

public class OnlineKeyUsageCheck2Thread implements Runnable {
    private ALGASSettingsBean settingsBean;
    private Settings settings;
    private ServletContextEvent contextEvent;

    public OnlineKeyUsageCheck2Thread(ServletContextEvent contextEvent,Settings settings,ALGASSettingsBean settingsBean){
        this.settingsBean = settingsBean;
        this.settings = settings;
        this.contextEvent = contextEvent;
    }

    @Override
    public void run() {
        // The single catch below discards every exception, so a decryption or validation failure
        // is neither logged nor acted on.
        try {
            // Five characters at each end of this constant are dropped before decryption.
            String ldata = "56789499c541cb880cb6e8441728a2ba7c7f8a65ebef889cd575d42bb6870dd7adfc0557f286e23a6c1490ddf74bd0b11ef3c49726e1714921de9ed0bdc795f20e4b33614462ce14900c582b5cdc221f4be15fa669ffe37aa5d1c98335bc3f8ebfadd793d148610ac29f34a28eb9b833427285a758c3a3f085b649a98c31a742a307357e987a46e3fb91d0978f9ce2562c2a1f7ab820142c430459d269053e166a5945f9990bdd1f4298f4f5cca0b65c4a9b6baaccf4b883303409888cf81511bfee837b662d53de6f56ebcda5e9a8f5b89f7978481616866ca0bc3b8d095a2773bff51087f78e7e458a6d53943defc6cc4aa9fd39d309ddfbb1996ad8224a41988c315b13c3c9b4587e3f403fbe02fcb9cd6d4670fac9a855deaffada45b19aecb966a1b9a8cbfd2438105a85858fc95f8474df84de035a1d6ec552fa0de911ce3257ec7a0e5aad5aa88df2409d29dd7a7affee76137025dbf76043260c8824a4ef505dcde41735ba58c113ce20fabc4b5c09211a3bb56a113a5fdd688167e948bf05e5d8bcadcb7a54aa69b9d744fda724446229ec8b7fe13ea170590cd97f0d3bf9b50f9458acce0b0d16fbba4d354a126e93ba61f10a94bfdd50b2e5c9dabab735172881ae6e3022cc1e7289b0a32181a42842b6b0df6acc6dc135f9a1b23ad1b56789";
            String key = settingsBean.getSettingsID();
            int xxlen = ldata.length();
            // Characters 3 through 50 of this constant are decrypted and used as the validation
            // key.
            String lkey = Crypto.decrypt("111ede7922516335bac7160e44a3d075b33c750a4d7650477a2111".substring(3,51));
            String ltext = Crypto.decrypt(ldata.substring(5,xxlen-5));
            // A null ID or one of length 4 or less skips validation entirely, keeping the settings
            // in place.
            if(key != null && key.length() > 4) {
                ValidationResult result = LicenseValidator.validateLicense(key, ltext, lkey, null);
                switch (result.getStatus()) {
                    case LICENSE_VALID:
                        break;
                    default:
                        // Both changes are made, so code that reads the Settings flag and code
                        // that reads the context attribute each see the settings disabled.
                        settings.setSettingsID(false);
                        contextEvent.getServletContext().setAttribute("settings", null);
                        break;
                }
            }
        }catch(Exception ex){

        }
    }
    @Override
    public String toString(){
        return "OnlineKeyUsageCheck2Thread";
    }
}
