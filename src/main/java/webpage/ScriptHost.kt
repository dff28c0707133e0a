package webpage

/**
 * Where a ScriptInjector evaluates its scripts: the page controller of one web view.
 */
class ScriptHost(val webView: WebPageController)
