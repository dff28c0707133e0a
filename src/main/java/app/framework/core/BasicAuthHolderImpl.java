/*
 * Holds one ConfigEnvironment reference. set stores it, clear drops it back to null, and has
 * reports whether one is present. get returns it, or throws IllegalArgumentException when nothing
 * is stored, so callers should test has before calling get.
 */
package app.framework.core;

import app.config.ConfigEnvironment;

public final class BasicAuthHolderImpl implements BasicAuthHolder {
    /**
     * This field is public, so code can write it directly without going through set or clear.
     */
    public ConfigEnvironment environment;

    @Override // app.framework.core.BasicAuthHolder
    public final void clear() {
        this.environment = null;
    }

    @Override // app.framework.core.BasicAuthHolder
    public final ConfigEnvironment get() {
        ConfigEnvironment configEnvironment = this.environment;
        if (configEnvironment != null) {
            return configEnvironment;
        }
        // We get here both when nothing was ever set and when clear ran after a set.
        throw new IllegalArgumentException("Required value was null.".toString());
    }

    @Override // app.framework.core.BasicAuthHolder
    public final boolean has() {
        return this.environment != null;
    }

    @Override // app.framework.core.BasicAuthHolder
    public final void set(ConfigEnvironment configEnvironment) {
        this.environment = configEnvironment;
    }
}
