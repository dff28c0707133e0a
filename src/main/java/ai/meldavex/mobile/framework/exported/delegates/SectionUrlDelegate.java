/*
 * Given a URL, the implementer returns a boolean that decides whether to override it.
 */
package ai.meldavex.mobile.framework.exported.delegates;

public interface SectionUrlDelegate {
    boolean shouldOverrideUrl(String url);
}
