/*
 * Config callbacks: one takes no arguments and marks loading, the other delivers a Config.
 */
package app.framework.core;

import app.config.Config;

public interface ConfigObserver {
    void onLoadingConfig();

    void onNewConfig(Config config);
}
