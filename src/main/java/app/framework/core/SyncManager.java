package app.framework.core;

import app.config.ConfigEnvironment;

/**
 * Holds at most one ConfigEnvironment; set replaces it and clear drops it.
 */
public final class SyncManager implements ListenerHolder {
    public ConfigEnvironment listener;

    @Override // app.framework.core.ListenerHolder
    public final void clear() {
        this.listener = null;
    }

    @Override // app.framework.core.ListenerHolder
    public final ConfigEnvironment get() {
        ConfigEnvironment configEnvironment = this.listener;
        if (configEnvironment != null) {
            return configEnvironment;
        }
        // Throws instead of returning null, so callers must check has() first.
        throw new IllegalArgumentException("Required value was null.".toString());
    }

    @Override // app.framework.core.ListenerHolder
    public final boolean has() {
        return this.listener != null;
    }

    @Override // app.framework.core.ListenerHolder
    public final void set(ConfigEnvironment configEnvironment) {
        this.listener = configEnvironment;
    }
}
