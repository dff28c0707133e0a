/*
 * Single-method callback accepted by WebSectionController.setTitleClickListener.
 */
package ai.meldavex.mobile.framework.section.listeners;

public interface OnSectionTitleClickListener {
    void onTitleClick();
}
