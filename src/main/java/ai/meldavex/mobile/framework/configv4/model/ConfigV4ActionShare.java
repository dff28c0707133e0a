/*
 * Singleton share action; its private constructor passes null to the ConfigV4Action constructor.
 */
package ai.meldavex.mobile.framework.configv4.model;

public final class ConfigV4ActionShare extends ConfigV4Action {
    public static final ConfigV4ActionShare INSTANCE = new ConfigV4ActionShare();

    private ConfigV4ActionShare() {
        super(null);
    }
}
