package ai.meldavex.mobile.framework.configv4.model;

import serialization.ConfigValue;

/**
 * Only one position exists; "bottom_right" is the only value that maps.
 */
public enum ConfigV4FloatingButtonPosition {
    @ConfigValue("bottom_right")
    BottomRight
}
