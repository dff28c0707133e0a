/*
 * Execution modes that Gson maps from the lowercase snake_case strings named in each
 * SerializedName.
 */
package ai.meldavex.mobile.framework.configv4.model;

import com.google.gson.annotations.SerializedName;

public enum ConfigV4Execution {
    @SerializedName("continuous")
    Continuous,
    @SerializedName("document_end")
    DocumentEnd,
    @SerializedName("document_start")
    DocumentStart
}
