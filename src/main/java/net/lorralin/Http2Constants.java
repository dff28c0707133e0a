package net.lorralin;

import defaults.DefaultSettings;

public interface Http2Constants {
    /**
     * One shared instance, created when the interface is initialized.
     */
    DefaultSettings DEFAULT_SETTINGS = new DefaultSettings();
}
