package app.bridge

/**
 * The navigator's delegate that may take a URL over before it loads (e.g. to route it to the section
 * that handles it); the same contract as the section's exported URL delegate.
 */
typealias UrlOverrideDelegate = ai.meldavex.mobile.framework.exported.delegates.SectionUrlDelegate
