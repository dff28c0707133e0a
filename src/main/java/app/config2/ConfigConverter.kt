/*
 * Turns a parsed ConfigV4 model into the app's Config model. toAppConfig builds the top-level
 * parts and hands each section to toSection, which in turn hands header and floating buttons to
 * toButton. Colour strings go through Color.parseColor and pattern strings are compiled into Regex
 * as they are read, so a bad colour or pattern throws and stops the whole conversion instead of
 * skipping one item. Title and button-action subtypes that no branch knows also end the conversion
 * with an error.
 */
package app.config2

import ai.meldavex.mobile.framework.configv4.model.ConfigV4
import ai.meldavex.mobile.framework.configv4.model.ConfigV4ActionBack
import ai.meldavex.mobile.framework.configv4.model.ConfigV4ActionBarcodeScanner
import ai.meldavex.mobile.framework.configv4.model.ConfigV4ActionPlugin
import ai.meldavex.mobile.framework.configv4.model.ConfigV4ActionShare
import ai.meldavex.mobile.framework.configv4.model.ConfigV4ActionToggle
import ai.meldavex.mobile.framework.configv4.model.ConfigV4Button
import ai.meldavex.mobile.framework.configv4.model.ConfigV4Execution
import ai.meldavex.mobile.framework.configv4.model.ConfigV4FloatingButtonPosition
import ai.meldavex.mobile.framework.configv4.model.ConfigV4ImageTitle
import ai.meldavex.mobile.framework.configv4.model.ConfigV4PresentationMode
import ai.meldavex.mobile.framework.configv4.model.ConfigV4Section
import ai.meldavex.mobile.framework.configv4.model.ConfigV4SectionNameTitle
import ai.meldavex.mobile.framework.configv4.model.ConfigV4TitlePosition
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.EmptyUrlPattern as emptyUrlPattern
import android.graphics.Color
import app.config.Config
import app.config.ConfigActionBack
import app.config.ConfigActionBarcode
import app.config.ConfigActionPlugin
import app.config.ConfigActionShare
import app.config.ConfigActionToggle
import app.config.ConfigAuthSelectorsFirstStage
import app.config.ConfigAuthSelectorsSecondStage
import app.config.ConfigBadge
import app.config.ConfigBadgeStyle
import app.config.ConfigButton
import app.config.ConfigButtonState
import app.config.ConfigCounterCollector
import app.config.ConfigCssItem
import app.config.ConfigEnvironment
import app.config.ConfigExternalLinkPoliticsSet
import app.config.ConfigFloatingButton
import app.config.ConfigHeader
import app.config.ConfigHeaderStyle
import app.config.ConfigLoggedInCheckByScript
import app.config.ConfigLoginBase
import app.config.ConfigLoginForcePreLogin
import app.config.ConfigLoginInfo
import app.config.ConfigLoginPersistent
import app.config.ConfigScript
import app.config.ConfigSection
import app.config.ConfigSectionsLoading
import app.config.ConfigSelectorToRemove
import app.config.ConfigStyle
import app.config.ConfigTabBarStyle
import app.config.ConfigTitleImage
import app.config.ConfigTitleSectionName
import app.config.ConfigWebContents
import app.config.CustomExternalLinkPolitic
import app.config.LocalConfigImage
import app.config.TitlePosition

/**
 * Each piece is built in a local first and all of them are put together in one Config at the end.
 * The environment, login and section header are optional and become null when missing. Sections
 * are converted in their source order.
 */
internal fun ConfigV4.toAppConfig(): Config {
    // When no environment is configured, none is passed on. When one is, the basic-auth username
    // and password are passed by position, username first.
    val environment = environment?.let {
        ConfigEnvironment(
            it.basicAuthUsername,
            it.basicAuthPassword
        )
    }

    // The same four-way presentation-mode mapping is written out three times. Each when is an
    // expression with no else, so the compiler requires every ConfigV4PresentationMode value to be
    // handled in each copy, and a new value must be added to all three.
    val externalLinkPolitics = ConfigExternalLinkPoliticsSet(
        sameDomain = when (externalLinks.sameDomain) {
            ConfigV4PresentationMode.CurrentWebview -> ConfigWebContents.PresentationMode.CURRENT_WEBVIEW
            ConfigV4PresentationMode.ModalWebview -> ConfigWebContents.PresentationMode.MODAL_WEBVIEW
            ConfigV4PresentationMode.InappBrowser -> ConfigWebContents.PresentationMode.INAPPBROWSER
            ConfigV4PresentationMode.OutsideOfApp -> ConfigWebContents.PresentationMode.OUTSIDE_OF_APP
        },
        differentDomain = when (externalLinks.differentDomain) {
            ConfigV4PresentationMode.CurrentWebview -> ConfigWebContents.PresentationMode.CURRENT_WEBVIEW
            ConfigV4PresentationMode.ModalWebview -> ConfigWebContents.PresentationMode.MODAL_WEBVIEW
            ConfigV4PresentationMode.InappBrowser -> ConfigWebContents.PresentationMode.INAPPBROWSER
            ConfigV4PresentationMode.OutsideOfApp -> ConfigWebContents.PresentationMode.OUTSIDE_OF_APP
        },
        custom = externalLinks.custom.map {
            // Custom rules keep their source order. Each urlRegexp is compiled here, and an
            // invalid pattern throws at load time.
            CustomExternalLinkPolitic(
                urlPattern = Regex(it.urlRegexp),
                politic = when (it.presentationMode) {
                    ConfigV4PresentationMode.CurrentWebview -> ConfigWebContents.PresentationMode.CURRENT_WEBVIEW
                    ConfigV4PresentationMode.ModalWebview -> ConfigWebContents.PresentationMode.MODAL_WEBVIEW
                    ConfigV4PresentationMode.InappBrowser -> ConfigWebContents.PresentationMode.INAPPBROWSER
                    ConfigV4PresentationMode.OutsideOfApp -> ConfigWebContents.PresentationMode.OUTSIDE_OF_APP
                }
            )
        }
    )

    // startLoadingOrder is carried over unchanged as sectionTiers. defaultSection is copied as is.
    val sectionsLoading = ConfigSectionsLoading(
        defaultSection = sectionsLoading.defaultSection,
        sectionTiers = sectionsLoading.startLoadingOrder
    )

    val sections = arrayListOf<ConfigSection>()

    // Counter sources are matched to sections by position in the list. A source whose
    // sectionsToCollectFrom holds 0 and 2 adds a collector to the first and third sections. An
    // index beyond the last section matches nothing and is dropped. A section that no source lists
    // gets an empty list.
    sections.addAll(this.sections.mapIndexed { index, it -> it.toSection(counterSources
        .filter { source -> index in source.sectionsToCollectFrom }
        .map { source -> ConfigCounterCollector(
                counterId = source.sourceId,
                script =  source.script
            )
        }) })

    // When form detection is off, login stays null, whatever forceLogin, autoLogin or the
    // selectors say.
    val authConfig = this.login.enableFormDetection.let { enabled ->
        if(!enabled) {
            null
        } else {
            // changeAlertTexts carries the preFillUsername value into shouldPreFillUserName.
            val changeAlertTexts = this.login.preFillUsername
            // This is true only when a biometrics block exists and automaticallyDisplayBiometrics
            // is exactly true. A missing block or a null flag gives false.
            val showFaceId = this.login.biometrics?.let { biometrics ->
                biometrics.automaticallyDisplayBiometrics == true
            } ?: false

            // Element 0 of authSelectors is the first stage. Form, login and submit must be
            // non-null and non-blank, but password may be null. For example, form "#f", login ""
            // and submit "#s" gives null because login is blank. A missing or empty list also
            // gives null.
            val authSelectorsFirstStage = this.login.authSelectors?.getOrNull(0)?.let { authSelector ->
                val form = authSelector.form
                val login = authSelector.login
                val password = authSelector.password
                val submit = authSelector.submit

                if(form == null || form.isBlank() || login == null || login.isBlank() || submit == null || submit.isBlank()) {
                    null
                } else {
                    ConfigAuthSelectorsFirstStage(
                        formSelector = form,
                        usernameFieldSelector = login,
                        passwordFieldSelector = password,
                        submitButtonSelector = submit
                    )
                }
            }

            // Element 1 is the second stage. It needs form, password and submit and has no
            // username field. With fewer than two elements, getOrNull returns null and there is no
            // second stage.
            val authSelectorsSecondStage = this.login.authSelectors?.getOrNull(1)?.let { authSelector ->
                val form = authSelector.form
                val password = authSelector.password
                val submit = authSelector.submit
                if(form == null || form.isBlank() || password == null || password.isBlank() || submit == null || submit.isBlank()) {
                    null
                } else {
                    ConfigAuthSelectorsSecondStage(
                        formSelector = form,
                        passwordFieldSelector = password,
                        submitButtonSelector = submit
                    )
                }
            }

            // The logged-in target URL is the URL of the login section itself.
            val loginInfo = ConfigLoginInfo(
                shouldPreFillUserName = changeAlertTexts,
                isBiometricsEnabled = showFaceId,
                authSelectorsFirstStage = authSelectorsFirstStage,
                authSelectorsSecondStage = authSelectorsSecondStage,
                targetLoggedInUrl = this.login.section.url
            )

            // The same script check object is shared by whichever of the three login variants is
            // chosen below.
            val loggedInCheck = ConfigLoggedInCheckByScript(script = this.login.loginStateScript)

            // Forced pre-login first, then persistent auto login, otherwise plain form detection
            this.login.forceLogin?.let { forceLogin ->
                val webContents = this.login.section.toSection(emptyList())
                // Each URL to hide while login is forced is compiled here, so one bad pattern
                // throws for the whole config.
                val urlsToHideWhileForcingLogin = forceLogin.urlsToHide.map { Regex(it) }
                // forceLogin wins over autoLogin, but the presence of autoLogin is still recorded
                // here as the persistent-login flag.
                val showLogoutAfterSuccessfulLogin = this.login.autoLogin != null
                // Only this variant gets the hidden-URL patterns and the persistent flag.
                ConfigLoginForcePreLogin(
                    loginData = loginInfo,
                    preLoginData = webContents,
                    urlToHidePatterns = urlsToHideWhileForcingLogin,
                    loggedInStateCheck = loggedInCheck,
                    isPersistentLoginEnabled = showLogoutAfterSuccessfulLogin
                )
            } ?: run {
                // This branch is reached only when forceLogin is null. The login section is
                // converted with no counter collectors, like the forced case.
                this.login.autoLogin?.let {
                    ConfigLoginPersistent(
                        loginData = loginInfo,
                        preLoginData = this.login.section.toSection(emptyList()),
                        loggedInStateCheck = loggedInCheck
                    )
                } ?: run {
                    // This variant is used when form detection is on but neither forceLogin nor
                    // autoLogin is set. It has no pre-login section.
                    ConfigLoginBase(
                        loginData = loginInfo,
                        loggedInStateCheck = loggedInCheck
                    )
                }
            }
        }
    }

    // Each plugin's data is stored as its string form. toMap keeps the last pair for a key, so if
    // two plugins share a pluginId the later one wins.
    val pluginsData = plugins.plugins.map {
        Pair(it.pluginId, it.data.toString())
    }.toMap()

    // The style is built from its defaults, and no ConfigV4 value feeds it.
    val style = ConfigStyle()

    // Every colour field goes through Color.parseColor, which takes forms like "#RRGGBB",
    // "#AARRGGBB" or a colour name and throws IllegalArgumentException for anything else. Sizes
    // and flags are copied unchanged.
    val tabBarStyle = ConfigTabBarStyle(
        backgroundColor = Color.parseColor(this.tabBarStyle.backgroundColor),
        iconDefaultTintColor = Color.parseColor(this.tabBarStyle.iconDefaultTintColor),
        iconSelectedTintColor = Color.parseColor(this.tabBarStyle.iconSelectedTintColor),
        iconSize = this.tabBarStyle.iconSize,
        labelDefaultFontColor = Color.parseColor(this.tabBarStyle.labelDefaultFontColor),
        labelDefaultFontName = this.tabBarStyle.labelDefaultFontName,
        labelFontSize = this.tabBarStyle.labelFontSize,
        labelSelectedFontColor = Color.parseColor(this.tabBarStyle.labelSelectedFontColor),
        labelSelectedFontName = this.tabBarStyle.labelSelectedFontName,
        showLabelText = this.tabBarStyle.showLabelText,
        translucent = this.tabBarStyle.translucent
    )

    // A null confFileURL is stored as an empty string, so configFileUrl itself is never null.
    return Config(
        schemaVersion = this.schemaVersion,
        configVersion = this.configVersion,
        configFileUrl = this.confFileURL ?: "",
        shouldAutoPullConfig = this.autoConfPolling,
        environment = environment,
        externalLinksPolitics = externalLinkPolitics,
        sectionsLoading = sectionsLoading,
        sections = sections,
        login = authConfig,
        plugins = pluginsData,
        style = style,
        tabBarStyle = tabBarStyle
    )
}

/**
 * Counter collectors are worked out by the caller, and the login section is passed an empty list.
 * Optional parts such as badge and header stay null when absent, while list parts map empty to
 * empty.
 */
private fun ConfigV4Section.toSection(counterCollectors: List<ConfigCounterCollector>): ConfigSection {
    // A missing title becomes an empty string, not null.
    val title = this.title ?: ""
    val iconImage = this.iconName?.let { LocalConfigImage(it) }

    // Each floating button's icon colours come from its own floatingButtonStyle, not from the
    // header. Those colours are applied to every state of the inner button.
    val floatingButtons = this.floatingButtons.map {
        val button = it.button.toButton(
            iconDefaultColor = Color.parseColor(it.floatingButtonStyle.iconColorDefault),
            iconPressedColor = Color.parseColor(it.floatingButtonStyle.iconColorPressed)
        )
        // The position only picks the branch and is not passed into ConfigFloatingButton. Because
        // when is used as a value with no else, a new position value would have to be added here
        // before this compiles.
        when(it.position) {
            ConfigV4FloatingButtonPosition.BottomRight -> ConfigFloatingButton(
                button = button,
                defaultColor = Color.parseColor(it.floatingButtonStyle.buttonColorDefault),
                selectedColor = Color.parseColor(it.floatingButtonStyle.buttonColorSelected)
            )
        }
    }

    // show0 becomes showZero, and the integer font size is widened to Float.
    val badge = this.badge?.let {
        ConfigBadge(
            counterId = it.sourceIdentifier,
            showZero = it.show0,
            style = ConfigBadgeStyle(
                backgroundColor = Color.parseColor(it.badgeStyle.badgeColor),
                fontName = it.badgeStyle.badgeFontName,
                fontColor = Color.parseColor(it.badgeStyle.badgeFontColor),
                fontSize = it.badgeStyle.badgeFontSize.toFloat()
            )
        )
    }

    // The header style is built first because its tint colours are reused for every left and right
    // header button.
    val header = this.header?.let { header ->
        val headerStyle = ConfigHeaderStyle(
            backgroundColor = Color.parseColor(header.headerStyle.backgroundColor),
            iconDefaultTintColor = Color.parseColor(header.headerStyle.iconDefaultTintColor),
            iconSelectedTintColor = Color.parseColor(header.headerStyle.iconSelectedTintColor),
            navBarButtonSize = header.headerStyle.navBarButtonSize.toFloat(),
            navBarButtonMargins = header.headerStyle.navBarButtonMargins,
            navBarButtonSpacing = header.headerStyle.navBarButtonSpacing.toFloat(),
            navBarSideMargin = header.headerStyle.navBarSideMargin.toFloat(),
            navBarTranslucent = header.headerStyle.navBarTranslucent
        )
        // Title subtypes other than the two handled here throw IllegalStateException through
        // error, which stops the conversion.
        val title = header.title.let {  title ->
            when(title) {
                is ConfigV4SectionNameTitle -> ConfigTitleSectionName(
                    color = Color.parseColor(title.titleLabelColor),
                    fontName = title.titleLabelFontName,
                    fontSize = title.titleLabelFontSize.toFloat(),
                    position = title.titlePosition.let {
                        // This is the same left, center and right mapping as the image-title
                        // branch below.
                        when(it) {
                            ConfigV4TitlePosition.Left -> TitlePosition.LEFT
                            ConfigV4TitlePosition.Center -> TitlePosition.CENTER
                            ConfigV4TitlePosition.Right -> TitlePosition.RIGHT
                        }
                    }
                )
                is ConfigV4ImageTitle -> ConfigTitleImage(
                    image = LocalConfigImage(title.logoName),
                    position = title.titlePosition.let {
                        // This is a copy of the mapping above, kept exhaustive by the compiler.
                        when(it) {
                            ConfigV4TitlePosition.Left -> TitlePosition.LEFT
                            ConfigV4TitlePosition.Center -> TitlePosition.CENTER
                            ConfigV4TitlePosition.Right -> TitlePosition.RIGHT
                        }
                    }
                )
                else -> error("Unknown header title $title")
            }
        }

        // Header buttons take the header's default tint as their default colour and its selected
        // tint as their pressed colour.
        val leftNavbarItems = header.leftButtons.map {
            it.toButton(headerStyle.iconDefaultTintColor, headerStyle.iconSelectedTintColor)
        }
        val rightNavbarItems = header.rightButtons.map {
            it.toButton(headerStyle.iconDefaultTintColor, headerStyle.iconSelectedTintColor)
        }

        ConfigHeader(
            title = title,
            leftButtons = leftNavbarItems,
            rightButtons = rightNavbarItems,
            style = headerStyle
        )
    }

    // A null sub-selector or innerHTML check becomes "". A missing urlRegexp falls back to
    // emptyUrlPattern from the injections library, and so does every other web-content item below.
    val selectorsToRemove = this.webContent.selectorsToRemove.map {
        ConfigSelectorToRemove(
            selectorToRemove = it.selectorToRemove,
            subSelectorToCheck = it.subSelectorToCheck ?: "",
            innerHtmlToCheck = it.innerHTMLToCheck ?: "",
            urlPattern = it.urlRegexp?.let { Regex(it) } ?: emptyUrlPattern
        )
    }
    // CSS rules keep their source order, and properties are passed through unchanged.
    val css = this.webContent.css.map {
        ConfigCssItem(
            selector = it.selector,
            properties = it.properties,
            urlPattern = it.urlRegexp?.let { Regex(it) } ?: emptyUrlPattern
        )
    }
    // DocumentStart maps to RunType.Start and DocumentEnd maps to RunType.End. Continuous keeps
    // its name.
    val scripts = this.webContent.scripts.map {
        ConfigScript(
            script = it.script,
            execution = when (it.execution) {
                ConfigV4Execution.Continuous -> JsInjection.RunType.Continuous
                ConfigV4Execution.DocumentStart -> JsInjection.RunType.Start
                ConfigV4Execution.DocumentEnd -> JsInjection.RunType.End
            },
            urlPattern = it.urlRegexp?.let { Regex(it) } ?: emptyUrlPattern
        )
    }

    val configWebContents = ConfigWebContents(
        selectorsToRemove = selectorsToRemove,
        css = css,
        scripts = scripts
    )

    // Each handleUrls pattern is compiled here, and an invalid one throws.
    val handleUrls = this.handleUrls.map {
        Regex(it.urlRegexp)
    }

    // loadingPercentageBeforeShow is stored as percentageBeforeShown, and the other loading and
    // scroll flags are copied unchanged.
    return ConfigSection(
        title = title,
        image = iconImage,
        url = this.url,
        percentageBeforeShown = this.loadingPercentageBeforeShow,
        isScrollableWhileLoading = this.allowScrollWhileLoading,
        shouldPreventZooming = this.preventZooming,
        allowPullToRefresh = this.pullToRefresh,
        header = header,
        webContents = configWebContents,
        counterCollectors = counterCollectors,
        floatingButtons = floatingButtons,
        badge = badge,
        handlesUrlPatterns = handleUrls
    )
}

/**
 * The colours given by the caller apply to every state of the button. States keep their source
 * order, and statesScript is passed on as the button's stateScript.
 */
private fun ConfigV4Button.toButton(iconDefaultColor: Int, iconPressedColor: Int): ConfigButton {
    val states = this.states.map {
        ConfigButtonState(
            id = it.identifier,
            icon = LocalConfigImage(it.iconName),
            badge = it.badge?.let {
                // This badge is built the same way as a section badge, including widening the font
                // size to Float.
                ConfigBadge(
                    counterId = it.sourceIdentifier,
                    showZero = it.show0,
                    style = ConfigBadgeStyle(
                        backgroundColor = Color.parseColor(it.badgeStyle.badgeColor),
                        fontName = it.badgeStyle.badgeFontName,
                        fontColor = Color.parseColor(it.badgeStyle.badgeFontColor),
                        fontSize = it.badgeStyle.badgeFontSize.toFloat()
                    )
                )
            },
            action = when (it.action) {
                // Back and Share are matched by equality with their INSTANCE, and the other
                // actions are matched by type. Any other action throws through the else branch.
                ConfigV4ActionBack.INSTANCE -> ConfigActionBack
                ConfigV4ActionShare.INSTANCE -> ConfigActionShare
                is ConfigV4ActionToggle -> ConfigActionToggle(
                    script = it.action.script
                )
                is ConfigV4ActionBarcodeScanner -> ConfigActionBarcode(
                    urlPattern = it.action.urlPattern
                )
                is ConfigV4ActionPlugin -> ConfigActionPlugin(
                    pluginId = it.action.pluginID,
                    data = it.action.data.toString()
                )
                else -> error("Unknown button action ${it.action}")
            },
            defaultColor = iconDefaultColor,
            pressedColor = iconPressedColor
        )
    }

    // The states list keeps the order of the source states, so a state's position in the list
    // matches its place in the config.
    return ConfigButton(
        states = states,
        stateScript = statesScript
    )
}
