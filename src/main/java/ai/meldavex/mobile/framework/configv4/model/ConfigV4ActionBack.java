/*
 * Singleton back action; its private constructor passes null to the ConfigV4Action constructor.
 */
package ai.meldavex.mobile.framework.configv4.model;

public final class ConfigV4ActionBack extends ConfigV4Action {
    public static final ConfigV4ActionBack INSTANCE = new ConfigV4ActionBack();

    private ConfigV4ActionBack() {
        super(null);
    }
}
