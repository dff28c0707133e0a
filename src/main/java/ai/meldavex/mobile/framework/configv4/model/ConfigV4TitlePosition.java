package ai.meldavex.mobile.framework.configv4.model;

import serialization.ConfigValue;

public enum ConfigV4TitlePosition {
    @ConfigValue("center")
    Center,
    @ConfigValue("left")
    Left,
    @ConfigValue("right")
    Right
}
