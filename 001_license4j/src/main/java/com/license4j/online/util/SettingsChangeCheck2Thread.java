/*
 * Checks the license data stored in the server's settings bean and, depending on the outcome, sets
 * the bean's reload flag and saves it through the settings DAO. First, any recorded deactivation
 * time is logged and reset to zero. Stored license text longer than four characters is then
 * validated against decrypted embedded data, and reload is marked on failure or a server-lock
 * result of 0. With only a stored key, reload is marked after a successful activation; when
 * neither case applies, reload is marked unconditionally. All exceptions are discarded.
 */
package com.license4j.online.util;

import com.license4j.crypto.Crypto;
import com.license4j.ValidationResult;
import com.license4j.LicenseValidator;
import com.license4j.LicenseStatus;
import com.license4j.licensemanager.LocalDatabaseActions;
import com.license4j.licensemanager.beans.ALGASSettingsBean;

import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;

public class SettingsChangeCheck2Thread implements Runnable {
    private static final Logger logger = Logger.getLogger("serverlog");
    private final LocalDatabaseActions dbActions;
    private Settings settings;
    private ALGASSettingsBean settingsBean;

    public SettingsChangeCheck2Thread(Settings settings, ALGASSettingsBean settingsBean) {
        this.settingsBean = settingsBean;
        this.settings = settings;
        dbActions = settings.getLocalDatabaseActions();
    }

    @Override
    public void run() {
        // Both levels of try discard their exceptions, so decryption, validation or DAO failures
        // end the run silently.
        try {
            try {
                String ldata = "499c541cb880cb6e8441728a2ba7c7f8a65ebef889cd575d42bb6870dd7adfc0557f286e23a6c1490ddf74bd0b11ef3c49726e1714921de9ed0bdc795f20e4b33614462ce14900c582b5cdc221f4be15fa669ffe37aa5d1c98335bc3f8ebfadd793d148610ac29f34a28eb9b833427285a758c3a3f085b649a98c31a742a307357e987a46e3fb91d0978f9ce2562c2a1f7ab820142c430459d269053e166a5945f9990bdd1f4298f4f5cca0b65c4a9b6baaccf4b883303409888cf81511bfee837b662d53de6f56ebcda5e9a8f5b89f7978481616866ca0bc3b8d095a2773bff51087f78e7e458a6d53943defc6cc4aa9fd39d309ddfbb1996ad8224a41988c315b13c3c9b4587e3f403fbe02fcb9cd6d4670fac9a855deaffada45b19aecb966a1b9a8cbfd2438105a85858fc95f8474df84de035a1d6ec552fa0de911ce3257ec7a0e5aad5aa88df2409d29dd7a7affee76137025dbf76043260c8824a4ef505dcde41735ba58c113ce20fabc4b5c09211a3bb56a113a5fdd688167e948bf05e5d8bcadcb7a54aa69b9d744fda724446229ec8b7fe13ea170590cd97f0d3bf9b50f9458acce0b0d16fbba4d354a126e93ba61f10a94bfdd50b2e5c9dabab735172881ae6e3022cc1e7289b0a32181a42842b6b0df6acc6dc135f9a1b23ad1b";
                long deactivationTime = 0;
                // The assignment inside the condition captures the time; a non-zero value is
                // logged once and then cleared, so later runs skip this block.
                if ((deactivationTime = this.settingsBean.getDeactivationTime()) != 0) {
                    try {
                        Date deactivationTimeDate = new Date(deactivationTime);
                        logger.info(Crypto.decrypt("a4f8e6e951be4b7b92fa899bf6c8414e") + this.settingsBean.toString() + Crypto.decrypt("9d7dac9adc580323a8feabbb2400f9de0a08f8a95c9898f9e43ad04c3fa72ec7") + deactivationTimeDate.toString());
                    } catch (Exception ex) {

                    }
                    // The reset is saved on its own; an SQLException here is ignored, and the
                    // license checks still run.
                    try {
                        this.settingsBean.setDeactivationTime(0);
                        dbActions.getAlgasSettingsDao().update(this.settingsBean);
                    } catch (SQLException sqle) {

                    }
                }
                String lkey = this.settingsBean.getLkey();
                String ltext = this.settingsBean.getLtext();
                String lkeyx = Crypto.decrypt("ede7922516335bac7160e44a3d075b33c750a4d7650477a2");
                // ldata is replaced by its decrypted form, and that value is what both validators
                // receive.
                ldata = Crypto.decrypt(ldata);
                if (ltext != null && ltext.length() > 4) {
                    // Validation uses a fixed reference date passed as a literal instead of the
                    // current time.
                    ValidationResult result = LicenseValidator.validateLicense(ltext, ldata, lkeyx, new Date(1553904000000L));
                    switch (result.getStatus()) {
                        case LICENSE_VALID:
                            int serverLockValidationResult = LicenseValidator.validateServerLock(ldata, result);
                            // A result of 0 marks reload and returns; any other value reaches
                            // break and the method ends without saving the bean.
                            if (serverLockValidationResult == 0) {
                                settingsBean.setReloadSettings(true);
                                dbActions.getAlgasSettingsDao().update(settingsBean);
                                return;
                            }
                            break;
                        default:
                            settingsBean.setReloadSettings(true);
                            dbActions.getAlgasSettingsDao().update(settingsBean);
                            return;
                    }
                } else if (lkey != null && ltext == null) {
                    ValidationResult result = LicenseValidator.activateLicense(lkey, ldata, Crypto.decrypt("ada8a8c87163728b1856e25da8555870"), 0);
                    if (result.getStatus() == LicenseStatus.LICENSE_VALID) {
                        settingsBean.setReloadSettings(true);
                        dbActions.getAlgasSettingsDao().update(settingsBean);
                    }
                    // The method returns whatever the activation status; only LICENSE_VALID marks
                    // reload.
                    return;
                } else {
                    settingsBean.setReloadSettings(true);
                    dbActions.getAlgasSettingsDao().update(settingsBean);
                }
            } catch (Exception ex) {

            }
        } catch (Exception ex) {

        }
    }

    @Override
    public String toString() {
        return "UseSettings";
    }
}
