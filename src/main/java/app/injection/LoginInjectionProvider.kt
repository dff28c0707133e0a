/*
 * Builds the JavaScript injections a page needs for login help, added CSS, hidden elements and
 * session tracking, from bundled asset files and from Config. The two setters store asset file
 * names that getStartupInjections reads later, so they must be called before it. The other factory
 * methods use only their arguments and the constructor's collaborators. The login factories share
 * the two companion script builders, which choose between finding login elements from configured
 * selectors and finding them automatically. When the config lacks the login data a factory needs,
 * it returns JsInjectionNever rather than null.
 */
package app.injection

import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjectionNever
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import ai.meldavex.mobile.framework.js.injections.JsInjectionTyped
import ai.meldavex.mobile.framework.js.injections.ScriptSourceDelegate
import ai.meldavex.mobile.framework.js.injections.EmptyUrlPattern
import app.config.Config
import app.config.ConfigCssItem
import app.config.ConfigLoggedInCheckByScript
import app.config.ConfigLoggedInCheckByUrl
import app.config.ConfigLoginInfo
import app.config.ConfigScript
import app.config.ConfigSelectorToRemove
import app.injection2.BiometricInjection
import app.injection2.BiometricsStarter
import app.injection2.LoginInfoInjection
import app.injection2.LoginInjection
import app.injection2.OnceInjection
import app.injection2.ScriptInjection
import app.login.session.LoginInfoRepository
import app.login.session.SessionStateRepository
import assets.AssetLoader
import biometrics.BiometricsManager
import common.isSimpleLogin
import singleshot.createSingleShot
import strings.escapeForJsAlert

class LoginInjectionProvider(
    private val assetsLoader: AssetLoader,
    private val sessionStateRepository: SessionStateRepository,
    private val loginInfoRepository: LoginInfoRepository,
    private val biometricsManager: BiometricsManager,
    private val biometricsStarterClient: BiometricsStarter
) : DetailRepository {

    /**
     * Both lists are replaced wholesale by their setters, which copy the elements, so later
     * changes to the caller's list do not reach them.
     */
    private val startScriptNames = ArrayList<String>()
    private val cssFileNames = ArrayList<String>()

    override fun setStartScriptNames(startScriptNames: ArrayList<String>) {
        this.startScriptNames.clear()
        this.startScriptNames.addAll(startScriptNames)
    }

    override fun setCssFileNames(cssFileNames: ArrayList<String>) {
        this.cssFileNames.clear()
        this.cssFileNames.addAll(cssFileNames)
    }

    /**
     * Start scripts come first, each loaded from assets as a Start injection. After them comes one
     * Continuous CSS injection per CSS file, and those apply on every URL.
     */
    override fun getStartupInjections(): ArrayList<JsInjection> {
        val result = ArrayList<JsInjection>()

        startScriptNames.forEach { fileName ->
            val injection = JsInjectionTyped(
                script = assetsLoader.load(fileName),
                type = JsInjection.RunType.Start
            )
            result.add(injection)
        }

        cssFileNames.forEach { fileName ->
            val injection = createCssInjection(
                key = fileName.lowercase().split(Regex("/")).last().split(Regex("\\.")).first(),
                value = assetsLoader.load(fileName),
                regex = EmptyUrlPattern
            )
            result.add(injection)
        }

        return result
    }

    /**
     * This one is marked Continuous, unlike the interface and login-state scripts below, which are
     * marked Start.
     */
    override fun getExportedApiInjection() = JsInjectionTyped(
        script = assetsLoader.load("interface_exported_api.js"),
        type = JsInjection.RunType.Continuous
    )

    override fun getInterfaceInjection() = JsInjectionTyped(
        script = assetsLoader.load("interface.js"),
        type = JsInjection.RunType.Start
    )

    override fun getLoginStateInjection() = JsInjectionTyped(
        script = assetsLoader.load("interface_login_state.js"),
        type = JsInjection.RunType.Start
    )

    /**
     * Each item becomes one rule keyed by its index. For example, item 0 with selector "a" and
     * properties "color:red" gives key css0 and the text "a {color:red}".
     */
    override fun createCssInjections(css: ArrayList<ConfigCssItem>): ArrayList<JsInjection> {
        val result = ArrayList<JsInjection>()
        css.forEachIndexed { i, configCss ->
            val injection = createCssInjection(
                key = "css${i}",
                value = StringBuilder()
                    .append(configCss.selector)
                    .append(" {")
                    .append(configCss.properties)
                    .append('}')
                    .toString(),
                regex = configCss.urlPattern
            )
            result.add(injection)
        }
        return result
    }

    /**
     * Config scripts are passed through unchanged, and each keeps its own run type and URL
     * pattern.
     */
    override fun createScriptInjections(scripts: ArrayList<ConfigScript>): ArrayList<JsInjection> {
        val injections = ArrayList<JsInjection>(scripts.size)
        scripts.forEach { script ->
            injections.add(
                JsInjectionTyped(
                    script = script.script,
                    type = script.execution,
                    urlPattern = script.urlPattern
                )
            )
        }
        return injections
    }

    /**
     * Uses the session repository given to the constructor.
     */
    override fun createSessionInjection(config: Config) =
        createSessionStateInjection(config, sessionStateRepository)

    private fun createCssInjection(
        key: String,
        value: String,
        regex: Regex?
    ): JsInjectionTyped {
        // An empty key gives the bare id, and a key such as css0 adds "-css0". The script returns
        // early when an element with this id already exists, so repeated Continuous runs do not
        // add the style twice.
        val id = "FollowAnalytics-added-CSS${if (key.isNotEmpty()) "-$key" else ""}"
        // The CSS is escaped before it goes into a JS template literal. The style element is
        // appended to the document's first element, and nothing is added when there is none. A
        // null regex means the injection applies on every URL.
        return JsInjectionTyped(
            type = JsInjection.RunType.Continuous,
            script = """
            if (!document.querySelector('#$id')) {
                var style = document.createElement('style');
                style.type = 'text/css';
                style.setAttribute('id', '$id');
                style.innerHTML = `${value.escapeForJsAlert()}`;
                var firstElementChild = document.firstElementChild;
                if(firstElementChild){
                    firstElementChild.appendChild(style);
                }
            }
        """,
            urlPattern = regex ?: EmptyUrlPattern
        )
    }

    /**
     * Each selector yields a Continuous script that hides every matching element with display none
     * and important priority. A sub-element check, a text check or both can narrow which matches
     * are hidden.
     */
    override fun createHideSelectorInjections(selectors: ArrayList<ConfigSelectorToRemove>): ArrayList<JsInjection> {
        val result = ArrayList<JsInjection>(selectors.size)
        selectors.forEach { selector ->
            val script = StringBuilder()
            script.append(
                """var elems = document.querySelectorAll('${selector.selectorToRemove.escapeForJsAlert()}');"""
            )
            script.append("elems.forEach(function(elem) {")
            val subSelectorToCheck = selector.subSelectorToCheck
            val innerHtmlToCheck = selector.innerHtmlToCheck
            // There are four cases. With no checks, every match is hidden. With only text,
            // elem.innerHTML is tested. With only a sub-selector, sub must exist. With both, sub
            // must exist and its innerHTML must match. The text test is a case-insensitive
            // whole-word regex: "Ad" matches "an Ad here" but not "Adverb".
            val condition = when {
                subSelectorToCheck.isEmpty() -> when {
                    innerHtmlToCheck.isEmpty() -> "if (true) {"
                    else -> """if (/\b${innerHtmlToCheck}\b/i.test(elem.innerHTML)) {"""
                }
                else -> {
                    // sub is declared here, before the condition is appended, so that the if
                    // statement can read it.
                    script.append(
                        """var sub = elem.querySelector('${subSelectorToCheck.escapeForJsAlert()}');"""
                    )
                    when {
                        innerHtmlToCheck.isEmpty() -> "if (!!sub) {"
                        else -> """if (!!sub && /\b$innerHtmlToCheck\b/i.test(sub.innerHTML)) {"""
                    }
                }
            }
            script.append(condition)
            // The closing text shuts the if block, the forEach callback and the forEach call, in
            // that order.
            script.append("""elem.style.setProperty('display', 'none', 'important'); }})""")
            result.add(
                JsInjectionTyped(
                    script = script.toString(),
                    type = JsInjection.RunType.Continuous,
                    urlPattern = selector.urlPattern
                )
            )
        }
        return result
    }

    override fun createAutoFillInjections(config: Config): List<JsInjection> {
        // Only simple logins are autofilled. Any other login type, or no login at all, gives an
        // empty list.
        val loginFromConfig = config.login?.takeIf { it.isSimpleLogin }

        if (loginFromConfig != null) {
            val result = mutableListOf<JsInjection>()

            result.add(
                LoginInfoInjection(
                    script = buildFirstStageLoginScript(loginFromConfig.loginInfo()!!),
                    shot = loginInfoRepository.createSingleShot(),
                    loginInfoRepository = loginInfoRepository
                )
            )

            // A second LoginInfoInjection, with its own single shot, is added only when
            // second-stage selectors exist, so the list holds one or two entries.
            loginFromConfig.loginInfo()?.authSelectorsSecondStage?.let {
                result.add(
                    LoginInfoInjection(
                        script = buildSecondStageLoginScript(loginFromConfig.loginInfo()!!)!!,
                        shot = loginInfoRepository.createSingleShot(),
                        loginInfoRepository = loginInfoRepository
                    )
                )
            }
            return result
        }

        return emptyList()
    }

    /**
     * Always returns two entries, first stage then second stage. A stage that does not apply is
     * filled with JsInjectionNever.
     */
    override fun createLoginSubmitInjections(config: Config): ArrayList<JsInjection> {
        val result = ArrayList<JsInjection>()
        val loginInfo = config.login?.loginInfo()

        // The first stage needs form detection enabled. Its single shot registers the page-side
        // login submit listener.
        val firstStage = if (loginInfo?.isFormDetectionEnabled == true) {
            buildFirstStageLoginScript(loginInfo).let {
                ScriptInjection(
                    script = it,
                    shot = JsInjectionSingleShot(script = "window.FABuild.internal.addLoginSubmitListener()"),
                )
            }
        } else {
            JsInjectionNever
        }
        result.add(firstStage)

        // The second stage needs second-stage selectors, and with them present
        // buildSecondStageLoginScript returns a script, not null. This stage does not check the
        // form detection flag.
        val secondStage = loginInfo?.authSelectorsSecondStage?.let {
            buildSecondStageLoginScript(loginInfo)?.let {
                ScriptInjection(
                    script = it,
                    shot = JsInjectionSingleShot(script = "window.FABuild.internal.addLoginSubmitListener()"),
                )
            }
        } ?: JsInjectionNever
        result.add(secondStage)

        return result
    }

    /**
     * Needs both a login and its loginInfo, otherwise it returns JsInjectionNever. Biometrics are
     * required only for logins that are not simple. The fallback script and fallback shot exist
     * only when second-stage selectors are configured.
     */
    override fun createBiometricsInjection(id: Int, config: Config): JsInjection =
        config.login?.let { login ->
            login.loginInfo()?.let { loginInfo ->
                BiometricInjection(
                    biometricId = id,
                    biometricsStarter = biometricsStarterClient,
                    defaultScript = buildFirstStageLoginScript(loginInfo),
                    fallbackScript = buildSecondStageLoginScript(loginInfo),
                    shot = loginInfoRepository.createSingleShot(),
                    fallbackShot = loginInfo.authSelectorsSecondStage?.let {
                        loginInfoRepository.createSingleShot()
                    },
                    loginInfoRpository = loginInfoRepository,
                    biometricsManager = biometricsManager,
                    biometricsRequired = !login.isSimpleLogin
                )
            }
        } ?: JsInjectionNever

    /**
     * Requires biometrics to be enabled in loginInfo. createBiometricsInjection, by contrast, only
     * needs loginInfo to exist.
     */
    override fun createBiometricsFormInjection(config: Config): JsInjection {
        val loginFromConfig = config.login
        val loginInfo = loginFromConfig?.loginInfo()
        if (loginFromConfig != null && loginInfo?.isBiometricsEnabled == true) {
            return LoginInjection(
                defaultScript = buildFirstStageLoginScript(loginInfo),
                fallbackScript = buildSecondStageLoginScript(loginInfo),
                shot = loginInfoRepository.createSingleShot(),
                fallbackShot = loginInfo.authSelectorsSecondStage?.let {
                    loginInfoRepository.createSingleShot()
                },
                loginInfoRepository = loginInfoRepository,
                biometricsManager = biometricsManager,
                biometricsRequired = !loginFromConfig.isSimpleLogin
            )
        }
        return JsInjectionNever
    }

    override fun createSessionStateInjection(
        config: Config,
        sessionStateRepository: SessionStateRepository
    ): JsInjection {
        // A script check with an empty script falls back to the generic page-side login-state
        // call. A URL check uses LoggedInUrlInjection. No login, or no check, yields
        // JsInjectionNever.
        return config.login?.loggedInCheck()?.let { loggedInCheck ->
            when (loggedInCheck) {
                is ConfigLoggedInCheckByScript -> IsLoggedInInjection(
                    script = loggedInCheck.script.takeIf { it.isNotEmpty() }
                        ?: "FABuild.internal.login.genericLoginState();",
                    sessionStateRepository = sessionStateRepository
                )
                is ConfigLoggedInCheckByUrl -> LoggedInUrlInjection(
                    loggedInCheck.loggedInUrl,
                    sessionStateRepository
                )
            }
        } ?: JsInjectionNever
    }

    /**
     * Applies only when loginInfo asks for the user name to be prefilled. The first-stage script
     * is wrapped in OnceInjection.
     */
    override fun createLoginInjection(config: Config): JsInjection {
        val loginWithUsername =
            config.login?.loginInfo()?.takeIf { it.shouldPreFillUserName == true }
        return loginWithUsername?.let {
            val script = buildFirstStageLoginScript(it)
            val singleShot =
                if (config.login?.loginInfo()?.shouldPreFillUserName == true) {
                    // The single shot's script is fetched from loginInfoRepository each time it is
                    // read, and its callback calls biometricsStarterClient.start(-1).
                    JsInjectionSingleShot(object : ScriptSourceDelegate { override val script get() = loginInfoRepository.prefillUsernameScript() }) { _, _ -> biometricsStarterClient.start(-1) }
                } else {
                    JsInjectionSingleShot(script = "")
                }
            OnceInjection(script, shot = singleShot)
        } ?: JsInjectionNever
    }

    companion object {

        /**
         * Throws IllegalArgumentException when first-stage selectors are present but incomplete.
         * Form and submit must be non-empty, plus a username or a password selector. Without
         * first-stage selectors, the script falls back to automatic element detection.
         */
        private fun buildFirstStageLoginScript(loginInfo: ConfigLoginInfo): String {
            loginInfo.authSelectorsFirstStage?.let { selector ->
                if (selector.formSelector.isNotEmpty() &&
                    (selector.usernameFieldSelector.isNotEmpty() || !selector.passwordFieldSelector.isNullOrEmpty()) &&
                    selector.submitButtonSelector.isNotEmpty()
                ) {
                    // All or nothing
                    return """
            window.FABuild.internal.findLoginElementsFromSelectors("${selector.formSelector}", "${selector.usernameFieldSelector}", "${selector.passwordFieldSelector}", "${selector.submitButtonSelector}")
        """.trimIndent()
                } else {
                    throw IllegalArgumentException(
                        "Config has partial selectors for the first stage login. Form, submit button, login/password/both are required."
                    )
                }
            }
            return """
            window.FABuild.internal.findLoginElements();
        """.trimIndent()
        }

        /**
         * Returns null when no second-stage selectors are configured. Otherwise it passes null in
         * the slot where the first stage passes the username selector, so only form, password and
         * submit selectors are sent.
         */
        private fun buildSecondStageLoginScript(loginInfo: ConfigLoginInfo): String? {
            loginInfo.authSelectorsSecondStage?.let { selector ->
                return """
                 window.FABuild.internal.findLoginElementsFromSelectors("${selector.formSelector}", null, "${selector.passwordFieldSelector}", "${selector.submitButtonSelector}")
         """.trimIndent()
            }
            return null
        }
    }
}
