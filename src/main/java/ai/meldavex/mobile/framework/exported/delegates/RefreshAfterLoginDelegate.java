/*
 * Single callback named refresh, taking no arguments and returning nothing.
 */
package ai.meldavex.mobile.framework.exported.delegates;

public interface RefreshAfterLoginDelegate {
    void refresh();
}
