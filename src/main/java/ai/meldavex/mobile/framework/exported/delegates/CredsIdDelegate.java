/*
 * Supplies the string returned by getCredsId whenever a caller asks for it.
 */
package ai.meldavex.mobile.framework.exported.delegates;

public interface CredsIdDelegate {
    String getCredsId();
}
