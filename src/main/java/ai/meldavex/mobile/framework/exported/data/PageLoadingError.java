/*
 * Two categories of page-load failure: no network, or any other cause.
 */
package ai.meldavex.mobile.framework.exported.data;

public enum PageLoadingError {
    NO_NETWORK,
    OTHER,
}
