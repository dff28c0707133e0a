package app.framework.core;

import app.config.ConfigEnvironment;

public interface BasicAuthHolder {
    void clear();

    /**
     * BasicAuthHolderImpl's get throws when nothing is set, so check has first.
     */
    ConfigEnvironment get();

    boolean has();

    /**
     * Replaces any earlier value; in BasicAuthHolderImpl a null makes has() false again.
     */
    void set(ConfigEnvironment configEnvironment);
}
