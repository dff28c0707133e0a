package app.section

/** Loads [url] in the section's WebView (the navigator has already decided that it may load there). */
internal fun WebPageSection.load(url: String) {
    webView.loadUrl(url)
}
