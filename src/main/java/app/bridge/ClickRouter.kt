package app.bridge

// Dispatches a click to the handler selected by kind.
class ClickRouter(val kind: Int, val target: Any) : android.view.View.OnClickListener {
    /**
     * Any kind other than 0, 1 or 2 goes to the copy-device-id handler, and target must be of the
     * class cast for that kind or the cast throws.
     */
    override fun onClick(v: android.view.View) {
        when (kind) {
            0 -> (target as InternalBrowserDialog).closeDialog()
            // not app code (merged from the native menu, screen templates, debug screen): 1 -> ai.meldavex.allianz.plugins.nativemenu.NativeMenu.forceLogoutClickHandler(target as ai.meldavex.allianz.plugins.nativemenu.NativeMenu, v)
            // 2 -> ai.meldavex.build.screentemplates.ScreenTemplates.onTemplateClick(target as templates.TemplateItem, v)
            // else -> ai.meldavex.device.DebugActivity.onCopyDeviceIdClick(target as ai.meldavex.device.DebugActivity, v)
        }
    }
}
