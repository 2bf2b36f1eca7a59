/*
 * Timer task that reloads server settings: each run logs the settings bean if present and calls
 * start2(true) on the shared Settings; a null Settings does nothing.
 */
package com.license4j.online.util;

import java.util.TimerTask;

import org.apache.log4j.Logger;

class Settings2 extends TimerTask {
    private static final Logger logger = Logger.getLogger("serverlog");
    private final Settings settings;

    public Settings2(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        if (settings != null) {
            if (settings.getSettingsBean() != null) {
                logger.info("SETTINGS2: (" + settings.getSettingsBean().toString() + ") Server settings reloaded.");
            }
            settings.start2(true);
        }
    }
}
