/*
 * Adds nothing beyond RedirectionSource, which it extends.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.urlredirect;

import ai.meldavex.mobile.framework.js.injections.JsInjectionContinuous;

public interface RedirectionHelper extends RedirectionSource {
}
