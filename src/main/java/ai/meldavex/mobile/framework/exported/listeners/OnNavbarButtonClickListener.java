/*
 * Receives the string id of the clicked navigation bar button.
 */
package ai.meldavex.mobile.framework.exported.listeners;

public interface OnNavbarButtonClickListener {
    void onClicked(String id);
}
