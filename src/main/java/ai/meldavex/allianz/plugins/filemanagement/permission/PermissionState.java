/*
 * Three outcomes for a permission check: granted, rationale needed, denied.
 */
package ai.meldavex.allianz.plugins.filemanagement.permission;

public enum PermissionState {
    GRANTED, SHOULD_RATIONALE, DENIED
}
