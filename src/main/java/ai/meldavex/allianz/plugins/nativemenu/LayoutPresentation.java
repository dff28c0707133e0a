/*
 * Constants named in lowercase for where the menu appears; Enum.valueOf matches these exact names.
 */
package ai.meldavex.allianz.plugins.nativemenu;

public enum LayoutPresentation {
    bottom,
    left
}
