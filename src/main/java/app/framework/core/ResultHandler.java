/*
 * Single-method callback that receives a ConfigCredsProvider.
 */
package app.framework.core;

import app.bridge.ConfigCredsProvider;

public interface ResultHandler {
    void dispatch(ConfigCredsProvider configCredsProvider);
}
