package ai.meldavex.mobile.framework.configv4.model;

import serialization.ConfigValue;

public enum ConfigV4Execution {
    @ConfigValue("continuous")
    Continuous,
    @ConfigValue("document_end")
    DocumentEnd,
    @ConfigValue("document_start")
    DocumentStart
}
