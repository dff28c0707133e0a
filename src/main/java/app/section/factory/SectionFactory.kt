package app.section.factory

import ai.meldavex.mobile.framework.js.injections.JsInjection
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AppCompatActivity
import app.config.Config
import app.config.ConfigImage
import app.config.ConfigLoginForcePreLogin
import app.config.ConfigLoginPersistent
import app.config.ConfigSection
import app.config.FeatureType
import app.config.LocalConfigImage
import app.icons.Icon
import app.injection.DetailRepository
import app.injection.InjectionSource
import app.injection.ListRepository
import app.injection.counterInjections
import app.login.session.SessionStateRepository
import app.navbar.ConfigNavbarManager
import app.navbar.NavbarManager
import app.section.WebPageConfig
import app.section.WebPageSection
import app.section.api.SectionHost
import app.tabbar.TabBarItem
import app.useragent.UserAgentProvider
import loginsection.BlankSection
import loginsection.HiddenMultiStepLoginConfig
import loginsection.MultiStepLoginConfig
import loginsection.MultiStepLoginWebSection
import loginsection.PersistentLoginWebSection
import navbutton.NavButtonPresenter
import navbutton.NavButtons
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Builds the sections of the main screen from the config: the login section (by the config's login
 * kind) and one [ContentWebSection] per config section. It also fills the injection buckets the
 * sections' web views read ([listRepository]): the config's CSS, scripts and hidden selectors of each
 * section in its own bucket, the bundled and login injections of all sections in bucket -1. The login
 * section reads that bucket and adds its own injections there; content sections read only those of all
 * sections ([allSections]).
 */
class SectionFactory(
    private val eventBus: AppCompatActivity,
    private val listRepository: ListRepository,
    private val detailRepository: DetailRepository,
) : KoinComponent {
    /**
     * Empty until setUserAgentSuffix. It is read when each page config is made, so set it before
     * creating sections.
     */
    private var userAgentSuffix: String = ""
    /**
     * Empty before prepare, so sections built before then get no shared injections.
     */
    private var allSections: List<JsInjection> = emptyList()

    /** Fills the injection buckets for [config]; called once per applied config, before any section is built. */
    fun prepare(config: Config) {
        // Order matters: the page-side interface comes first because the other scripts call it.
        val common = listRepository.sourceFor(-1)
        common.add(detailRepository.coreInjection())
        common.add(detailRepository.commonInjection())
        common.addAll(detailRepository.extraInjections())
        common.addAll(detailRepository.configInjections(config))
        common.add(detailRepository.loginCheckInjection(config, get<SessionStateRepository>()))
        // Copied before the login section's injections are added to bucket -1 below, so content
        // sections never run those.
        allSections = common.all.toList()
        // The bucket index equals the section index, the same id that createSections gives each
        // section.
        config.sections.forEachIndexed { index, section ->
            listRepository.sourceFor(index).addAll(detailRepository.injectionsFor(section))
        }
        // The counter sources collected in a section run there and set their counters in the cart.
        config.sections.forEachIndexed { index, section -> listRepository.sourceFor(index).addAll(section.counterInjections(get())) }
        // Added after the snapshot, so only the login section, which reads bucket -1 itself, gets
        // the login section's CSS and scripts.
        config.login?.section()?.let { listRepository.sourceFor(-1).addAll(detailRepository.injectionsFor(it)) }
    }

    /** The SDK's and plugins' part of the user agent, added to every section's. */
    fun setUserAgentSuffix(suffix: String) {
        // Trimmed so the suffix adds no stray blanks to the user agent.
        userAgentSuffix = suffix.trim()
        // Sections already built keep the old suffix in their page config.
        get<UserAgentProvider>().suffix = userAgentSuffix
    }

    /**
     * The login section: a persistent login runs its script in a hidden web section, a forced
     * pre-login shows the multi-step login section; without a login section, a blank one.
     */
    fun createLoginSection(config: Config): SectionHost {
        val login = config.login
        // Every configured login kind gets the login script, but only the persistent and forced
        // pre-login sections receive it.
        val loginScript: List<JsInjection> = if (login != null) listOf(detailRepository.createLoginInjection(config)) else emptyList()
        return when (login) {
            is ConfigLoginPersistent -> PersistentLoginWebSection(
                eventBus,
                HiddenMultiStepLoginConfig(login.loginData.targetLoggedInUrl),
                login.preLoginData.url,
                loginScript,
                config.style,
            )
            is ConfigLoginForcePreLogin -> MultiStepLoginWebSection(
                eventBus,
                ConfigNavbarManager(eventBus, login.preLoginData.header, login.preLoginData.title, -1),
                MultiStepLoginConfig(ArrayList(login.urlToHidePatterns), login.loginData.targetLoggedInUrl),
                webPageConfig(config, login.preLoginData),
                loginScript,
            )
            else -> BlankSection(eventBus)
        }
    }

    /** One web section per config section, in the config's order (the index is the section id). */
    fun createSections(config: Config): List<WebPageSection> = config.sections.mapIndexed { index, section ->
        ContentWebSection(
            eventBus,
            index,
            ConfigNavbarManager(eventBus, section.header, section.title, index),
            NavButtons.floatingButtons(eventBus, section, index),
            webPageConfig(config, section),
            section,
        ).also { it.webView.setInjectionSource(SectionInjections(listRepository.sourceFor(index), allSections)) }
    }

    /**
     * The suffix is copied now, so it must be set before the section is created.
     */
    private fun webPageConfig(config: Config, section: ConfigSection) = WebPageConfig(
        shouldPreventZooming = section.shouldPreventZooming,
        allowPullToRefresh = section.allowPullToRefresh,
        userAgentSuffix = userAgentSuffix,
        shouldShowTransitionLoader = section.shouldShowTransitionLoader,
        maxPercentageTransitionLoaderShown = section.percentageBeforeShown,
        shouldPreventScrollingWhileLoading = !section.isScrollableWhileLoading,
        handlesUrlPatterns = section.handlesUrlPatterns,
        externalLinkPolitic = config.externalLinksPolitics,
        configStyle = config.style,
    )
}

/**
 * A content section's injections ([all]: its own bucket). Its pages run those of all sections first
 * (the page-side interface the others call), then its own, read from its bucket as it is at each
 * run; one in both runs once.
 */
private class SectionInjections(private val own: InjectionSource, private val common: List<JsInjection>) : InjectionSource {
    /**
     * Reads and additions go to the section's own bucket only; the shared list stays as prepare
     * left it.
     */
    override val all: List<JsInjection> get() = own.all
    override fun addInjection(injection: JsInjection) = own.addInjection(injection)
    override fun addInjections(injections: List<JsInjection>) = own.addInjections(injections)
    /**
     * Shared injections come first, then the bucket as it is at this call. distinct keeps the
     * first occurrence, so an injection found in both runs once, at its shared place.
     */
    override fun filterInjections(url: String, runType: JsInjection.RunType) =
        (common + own.all).distinct().filter { it.shouldBeCalled(url, runType) }
}

/** A content section of the config: a web section with a tab (title, icon, badge). */
class ContentWebSection(
    context: AppCompatActivity,
    sectionId: Int,
    navbarManager: NavbarManager,
    nativeSections: List<Pair<NavButtonPresenter, FeatureType>>,
    config: WebPageConfig,
    val configSection: ConfigSection,
) : WebPageSection(context, sectionId, navbarManager, nativeSections, config, configSection.url) {
    /**
     * Starts as the config title; tabItem uses the current value.
     */
    var title: String = configSection.title

    fun tabItem(): TabBarItem = TabBarItem(configSection.badge, iconOf(configSection.image), null, title)

    /** The icon of a local image: a drawable of that name, else the asset file of that name. */
    private fun iconOf(image: ConfigImage?): Icon = Icon {
        // Only local images give an icon; any other image, or none, gives null.
        val name = (image as? LocalConfigImage)?.name ?: return@Icon null
        // The drawable lookup drops the extension, so "home.png" looks up the drawable home, while
        // the asset lookup uses the full name.
        val id = context.resources.getIdentifier(name.substringBeforeLast('.'), "drawable", context.packageName)
        // An id of 0 means there is no drawable of that name.
        if (id != 0) context.getDrawable(id)
        else runCatching { context.assets.open(name).use { Drawable.createFromStream(it, name) } }.getOrNull()
    }
}
