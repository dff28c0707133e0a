/*
 * Adds no members; it is a UserAgentSource under a delegate-specific type name.
 */
package ai.meldavex.mobile.framework.exported.plugin.plugin;

import java.util.List;

public interface UserAgentDelegate extends UserAgentSource {
}
