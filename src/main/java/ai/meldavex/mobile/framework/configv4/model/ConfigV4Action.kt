package ai.meldavex.mobile.framework.configv4.model

/**
 * Base of the button actions; ActionAdapter picks the subtype. Back and Share are singletons (INSTANCE).
 */
abstract class ConfigV4Action(marker: Any? = null) {

}
