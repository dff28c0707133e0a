/*
 * Empty interface; it declares no methods for implementers to provide.
 */
package ai.meldavex.mobile.framework.configv4.model;

public interface ConfigV4Title {
}
