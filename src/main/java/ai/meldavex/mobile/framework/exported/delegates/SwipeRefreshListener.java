/*
 * Single onRefresh callback, taking no arguments and returning nothing to the caller.
 */
package ai.meldavex.mobile.framework.exported.delegates;

public interface SwipeRefreshListener {
    void onRefresh();
}
