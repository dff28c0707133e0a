/*
 * Floating button positions read by Gson; only bottom_right is recognized.
 */
package ai.meldavex.mobile.framework.configv4.model;

import com.google.gson.annotations.SerializedName;

public enum ConfigV4FloatingButtonPosition {
    @SerializedName("bottom_right")
    BottomRight
}
