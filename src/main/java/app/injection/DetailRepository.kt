package app.injection

import ai.meldavex.mobile.framework.js.injections.JsInjection
import app.config.Config
import app.config.ConfigCssItem
import app.config.ConfigScript
import app.config.ConfigSection
import app.config.ConfigSelectorToRemove
import app.login.session.SessionStateRepository

/**
 * Builds the JS injections of the main screen: the bundled interface scripts, the activity's and
 * plugins' script and style files, the config's CSS, scripts and hidden selectors, and the login,
 * auto-fill, biometrics and logged-in-check injections (implemented by [LoginInjectionProvider]).
 * The presenter's names are at the bottom, each one of the builders.
 */
interface DetailRepository {
    /**
     * File names of the scripts the startup injections run at page start; read by
     * getStartupInjections.
     */
    fun setStartScriptNames(startScriptNames: ArrayList<String>)
    fun setCssFileNames(cssFileNames: ArrayList<String>)
    /** The script files (run at page start) and style files (kept in the page) set above. */
    fun getStartupInjections(): ArrayList<JsInjection>
    fun getExportedApiInjection(): JsInjection
    fun getInterfaceInjection(): JsInjection
    fun getLoginStateInjection(): JsInjection
    fun createCssInjections(css: ArrayList<ConfigCssItem>): ArrayList<JsInjection>
    fun createScriptInjections(scripts: ArrayList<ConfigScript>): ArrayList<JsInjection>
    fun createHideSelectorInjections(selectors: ArrayList<ConfigSelectorToRemove>): ArrayList<JsInjection>
    fun createSessionInjection(config: Config): JsInjection
    fun createAutoFillInjections(config: Config): List<JsInjection>
    fun createLoginSubmitInjections(config: Config): ArrayList<JsInjection>
    /** The biometric login of the section [id] (-1: the login section). */
    fun createBiometricsInjection(id: Int, config: Config): JsInjection
    fun createBiometricsFormInjection(config: Config): JsInjection
    fun createSessionStateInjection(config: Config, sessionStateRepository: SessionStateRepository): JsInjection
    fun createLoginInjection(config: Config): JsInjection

    /**
     * Another name for setStartScriptNames: the JS file names are the start scripts.
     */
    fun setJsFileNames(fileNames: ArrayList<String>) = setStartScriptNames(fileNames)

    /** The page-side interface (`window.FABuild.internal`) the other scripts call. */
    fun coreInjection(): JsInjection = getInterfaceInjection()

    /** The API the pages may call. */
    fun commonInjection(): JsInjection = getExportedApiInjection()

    /**
     * The login injections of the config for every page: login state, auto-fill, submit capture,
     * biometric form login. The login section's own [createLoginInjection] is not among them.
     */
    fun configInjections(config: Config): List<JsInjection> =
        listOf(getLoginStateInjection()) + createAutoFillInjections(config) + createLoginSubmitInjections(config) +
            createBiometricsFormInjection(config)

    /**
     * The startup injections, so the file names must be set before SectionFactory.prepare reads
     * this.
     */
    fun extraInjections(): List<JsInjection> = getStartupInjections()

    /** The CSS, scripts and hidden selectors of [section]'s web contents. */
    fun injectionsFor(section: ConfigSection): List<JsInjection> = section.webContents.let {
        // Each list is copied into the ArrayList the builders take. The result holds the CSS
        // first, then the scripts, then the hidden selectors.
        createCssInjections(ArrayList(it.css)) + createScriptInjections(ArrayList(it.scripts)) +
            createHideSelectorInjections(ArrayList(it.selectorsToRemove))
    }

    /** Reports the page's login state to [sessionStateRepository]. */
    fun loginCheckInjection(config: Config, sessionStateRepository: SessionStateRepository): JsInjection =
        createSessionStateInjection(config, sessionStateRepository)
}
