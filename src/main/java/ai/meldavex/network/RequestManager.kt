/*
 * Schedules and gates an SDK's network requests and keeps the server configuration they depend on
 * in SharedPreferences. Every public send or fetch first checks connectivity and a stored "allowed
 * from" time. It then asks getConfiguration for a server domain, which is reused while under four
 * hours old or else fetched again from the configuration domain on the protocol thread. The
 * finished request goes to one of two handler threads chosen by its type. processRequest sends it,
 * saves any backoff date it reports and, when one is set, drops every queued task before calling
 * back. shutdown is meant to be the last call: once it runs, both loopers stop.
 */
package ai.meldavex.network

import ai.meldavex.Configuration
import ai.meldavex.attribute.Attribute
import ai.meldavex.campaign.Campaign
import ai.meldavex.device.DeviceInfo
import ai.meldavex.event.Event
import ai.meldavex.util.BlacklistManager
import ai.meldavex.util.Logger
import ai.meldavex.util.NetworkStateMonitor
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.HandlerThread
import android.util.DisplayMetrics
import android.view.WindowManager
import java.io.File
import java.util.Date
import java.util.Locale
import org.json.JSONException

/**
 * With no SharedPreferences every stored value reads as null or default, so getConfiguration
 * always answers "no configuration domain defined" and every request method reports a
 * configuration failure.
 */
open class RequestManager(
    configuration: Configuration,
    private val sharedPreferences: SharedPreferences? = null,
    var blacklistManager: BlacklistManager? = null,
    private val requestSender: RequestSender,
    logger: Logger? = null,
    private val context: Context? = null,
) {

    companion object {

        /**
         * 4 × 60 × 60 × 1000 = 14,400,000 ms. A configuration saved at 10:00 keeps the stored
         * server domain usable until just before 14:00.
         */
        const val DELAY_CONFIGURATION_LIFETIME = 4 * 60 * 60 * 1000L // 4 hours in ms

        /**
         * Stored by init when the configuration domain or protocol changes, and shown with an "s"
         * suffix in the configuration log whenever the response carries no usable timeout.
         */
        const val DEFAULT_APP_LAUNCH_TIME_OUT = 120

        /**
         * SharedPreferences keys; KEY_DOMAIN, KEY_IS_QA_DEVICE and KEY_APP_LAUNCH_TIME_OUT are
         * also the field names read from the configuration JSON response.
         */
        const val KEY_CONFIGURATION_DOMAIN = "configurationDomain"
        const val KEY_CONFIGURATION_LAST_UPDATED_AT = "configurationLastUpdatedAt"
        const val KEY_DOMAIN = "domain"
        const val KEY_URL_PROTOCOL = "urlProtocol"
        const val KEY_REQUEST_ALLOWED_FROM = "requestAllowedFrom"
        const val KEY_IS_QA_DEVICE = "isQaDevice"
        const val KEY_APP_LAUNCH_TIME_OUT = "appLaunchTimeOut"
        const val KEY_DEVICE_ID = "deviceId"

        /**
         * Error texts passed as the second callback argument; configuration failures take
         * ERROR_FAILED_TO_RETRIEVE_CONFIGURATION, plus ", " and the underlying error when there is
         * one.
         */
        const val ERROR_NO_INTERNET_CONNECTION = "no internet connection"
        const val ERROR_REQUEST_NOT_ALLOWED = "request not allowed"
        const val ERROR_NO_SERVER_RESPONSE = "no server response"
        const val ERROR_INTERNAL_SERVER_ERROR = "internal server error"
        const val ERROR_FAILED_TO_RETRIEVE_CONFIGURATION = "failed to retrieve configuration"
    }

    /**
     * Mirrored into requestSender so both share one monitor; while it is null,
     * checkRequestAuthorizationError skips the connectivity check.
     */
    var networkStateMonitor: NetworkStateMonitor? = null
        set(value) {
            field = value
            requestSender.networkStateMonitor = value
        }

    /**
     * The constructor value is assigned without running this setter, so requestSender only
     * receives a logger when this property is assigned later.
     */
    var logger: Logger? = logger
        set(value) {
            field = value
            requestSender.logger = value
        }

    /**
     * Each handler starts and owns its own HandlerThread. Protocol requests and configuration
     * fetches run one at a time in post order, while downloads have a separate queue and never
     * wait behind them.
     */
    private val handlerProtocol = Handler(HandlerThread("GrowRequestProtocolThread").run {
        start()
        looper
    })

    private val handlerDownload = Handler(HandlerThread("GrowRequestDownloadThread").run {
        start()
        looper
    })

    /**
     * A null flag counts as false; it is passed to each request as withoutPrefix.
     */
    private val isTestModeEnabled: Boolean = configuration.isTestModeEnabled ?: false

    /**
     * If the stored configuration domain or protocol differs from the new configuration,
     * everything derived from the old one is reset. This keeps a server domain or backoff fetched
     * for another configuration from being reused. The stored QA flag is then pushed to the sender
     * either way.
     */
    init {
        if(getConfigurationDomain() != configuration.configurationDomain ||
            getUrlProtocol() != configuration.urlProtocol) {

            setConfigurationDomain(configuration.configurationDomain)
            setUrlProtocol(configuration.urlProtocol)
            setServerDomain(null)
            setConfigurationLastUpdatedAt(null)
            setRequestAllowedFrom(null)
            setAppLaunchTimeOut(DEFAULT_APP_LAUNCH_TIME_OUT)
        }

        requestSender.setIsQaDevice(isQaDevice())
    }

    /**
     * Returns the configuration domain only while the last configuration is fresh. Example: saved
     * at time T, it is returned before T + 14,400,000 ms and null from then on, or null if either
     * value was never stored.
     */
    private fun checkConfigurationDomain(): String? {
        val configurationDomain = getConfigurationDomain()
        val configurationLastUpdatedAt = getConfigurationLastUpdatedAt()

        return if(configurationDomain == null || configurationLastUpdatedAt == null) {
            null
        } else {
            val now = Date()
            val configurationDomainExpireAt = Date(configurationLastUpdatedAt.time + DELAY_CONFIGURATION_LIFETIME)

            if(now.before(configurationDomainExpireAt)) configurationDomain else null
        }
    }

    /**
     * Connectivity is checked before the server backoff. A stored date in the past is left in
     * place but ignored; only a future one rejects the call.
     */
    private fun checkRequestAuthorizationError(): String? {
        val networkStateMonitor = networkStateMonitor
        if(networkStateMonitor != null && !networkStateMonitor.isConnected)
            return ERROR_NO_INTERNET_CONNECTION

        val now = Date()
        val requestAllowedFrom = getRequestAllowedFrom()
        if(requestAllowedFrom != null && now.before(requestAllowedFrom))
            return ERROR_REQUEST_NOT_ALLOWED

        return null
    }

    /**
     * The stored server domain counts only while the configuration is still fresh;
     * checkConfigurationDomain's value serves here only as that freshness test.
     */
    private fun checkServerDomain(): String? {
        val serverDomain = getServerDomain()

        return if(serverDomain == null) {
            null
        } else {
            val configurationDomain = checkConfigurationDomain()
            if(configurationDomain != null) serverDomain else null
        }
    }

    /**
     * Removes every pending runnable from both queues, including queued configuration fetches, so
     * the callbacks of dropped work never run.
     */
    private fun clearRequestQueues() {
        handlerProtocol.removeCallbacksAndMessages(null)
        handlerDownload.removeCallbacksAndMessages(null)
    }

    private fun enqueueSendRequest(request: Request) {
        // enqueue request on the right thread considering its type
        val handler = when (request.type) {
            Request.Type.PROTOCOL -> handlerProtocol
            Request.Type.DOWNLOAD -> handlerDownload
        }

        // processRequest therefore runs on the thread that matches the request type, in the order
        // the requests were posted.
        handler.post { processRequest(request, requestSender) }
    }

    @Synchronized
    private fun getConfigurationDomain(): String? {
        return sharedPreferences?.getString(KEY_CONFIGURATION_DOMAIN, null)
    }

    @Synchronized
    fun getConfigurationLastUpdatedAt(): Date? {
        sharedPreferences?.let { sharedPreferences ->
            if(sharedPreferences.contains(KEY_CONFIGURATION_LAST_UPDATED_AT)) {
                return Date(sharedPreferences.getLong(KEY_CONFIGURATION_LAST_UPDATED_AT, 0))
            }
        }

        return null
    }

    /**
     * Three-letter ISO 639-2 code of the default locale, for example "fra" for French.
     */
    private fun getLanguage() : String {
        return Locale.getDefault().isO3Language
    }

    @Synchronized
    fun getRequestAllowedFrom(): Date? {
        sharedPreferences?.let { sharedPreferences ->
            if(sharedPreferences.contains(KEY_REQUEST_ALLOWED_FROM)) {
                return Date(sharedPreferences.getLong(KEY_REQUEST_ALLOWED_FROM, 0))
            }
        }

        return null
    }

    /**
     * Maps the display density to a bucket code. Low, medium and high give 2; xhigh to xxxhigh
     * give 1. Any other dpi (such as 420), a null context or no window manager gives 3.
     */
    private fun getScreenDensity(): Int {
        // get screen characteristics
        val displayMetrics = DisplayMetrics()
        val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        if(windowManager == null) {
            // default value if the window manager is not available
            return 3
        }

        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return when (displayMetrics.densityDpi) {
            DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH -> 2
            DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XXXHIGH -> 1
            else -> 3
        }
    }

    @Synchronized
    private fun getServerDomain(): String? {
        return sharedPreferences?.getString(KEY_DOMAIN, null)
    }

    @Synchronized
    private fun getUrlProtocol(): String? {
        return sharedPreferences?.getString(KEY_URL_PROTOCOL, null)
    }

    @Synchronized
    fun getAppLaunchTimeOut(): Int {
        // Falls back to the default both when the key is absent and when there are no preferences.
        return sharedPreferences?.getInt(KEY_APP_LAUNCH_TIME_OUT, DEFAULT_APP_LAUNCH_TIME_OUT) ?: DEFAULT_APP_LAUNCH_TIME_OUT
    }

    /**
     * The callback runs at once on the caller's thread for an authorization error. A configuration
     * failure calls back on the caller's thread or on the protocol thread, depending on whether a
     * fetch was needed. On success, the queued request delivers the result later from the download
     * or protocol thread.
     */
    open fun getCampaignAssets(messageId: String, result: (File?, String?) -> Unit) {
        // check request authorization error
        val requestAuthorizationError = checkRequestAuthorizationError()
        if(requestAuthorizationError != null) {
            result(null, requestAuthorizationError)
            return
        }

        // get configuration
        getConfiguration { serverDomain, error ->
            val urlProtocol = getUrlProtocol()
            if(error != null || serverDomain == null || urlProtocol == null) {
                result(null, when {
                    error != null -> "$ERROR_FAILED_TO_RETRIEVE_CONFIGURATION, $error"
                    else -> ERROR_FAILED_TO_RETRIEVE_CONFIGURATION
                })
                return@getConfiguration
            }

            logger?.d("Getting campaign assets for $messageId")

            // enqueue send request
            enqueueSendRequest(
                CampaignAssetsRequest(
                    messageId = messageId,
                    domain = serverDomain,
                    protocol = urlProtocol,
                    screenDensity = getScreenDensity(),
                    language = getLanguage(),
                    withoutPrefix = isTestModeEnabled,
                    callback = result
                )
            )
        }
    }

    /**
     * Same flow as getCampaignAssets, but the request also receives the current logger.
     */
    open fun getCampaigns(result: (List<Campaign>?, String?) -> Unit) {
        // check request authorization error
        val requestAuthorizationError = checkRequestAuthorizationError()
        if(requestAuthorizationError != null) {
            result(null, requestAuthorizationError)
            return
        }

        // get configuration
        getConfiguration { serverDomain, error ->
            val urlProtocol = getUrlProtocol()
            if(error != null || serverDomain == null || urlProtocol == null) {
                result(null, when {
                    error != null -> "$ERROR_FAILED_TO_RETRIEVE_CONFIGURATION, $error"
                    else -> ERROR_FAILED_TO_RETRIEVE_CONFIGURATION
                })
                return@getConfiguration
            }

            logger?.d("Getting campaigns")

            // enqueue send request
            enqueueSendRequest(
                CampaignsRequest(
                    domain = serverDomain,
                    protocol = urlProtocol,
                    screenDensity = getScreenDensity(),
                    language = getLanguage(),
                    withoutPrefix = isTestModeEnabled,
                    callback = result,
                    logger = logger,
                )
            )
        }
    }

    /**
     * The callback receives a fresh stored server domain synchronously when one exists. A missing
     * configuration domain or protocol is also reported synchronously. Otherwise the fetch is
     * posted to the protocol thread, so the callback runs there.
     */
    fun getConfiguration(result: (String?, String?) -> Unit) {
        // check server domain
        val serverDomain = checkServerDomain()
        if(serverDomain != null) {
            result(serverDomain, null)
            return
        }

        // check configuration domain
        val configurationDomain = getConfigurationDomain()
        if(configurationDomain == null) {
            result(null, "no configuration domain defined")
            return
        }

        // check url protocol
        val urlProtocol = getUrlProtocol()
        if(urlProtocol == null) {
            result(null, "no url protocol defined")
            return
        }

        // get configuration
        handlerProtocol.post {
            // check server domain
            val currentServerDomain = checkServerDomain()
            if(currentServerDomain != null) {
                result(currentServerDomain, null)
                return@post
            }

            // perform request
            val configurationRequest = ConfigurationRequest(
                domain = configurationDomain,
                protocol = urlProtocol,
                callback = { response, error ->
                    // check result
                    if (error != null) {
                        result(null, error)
                        return@ConfigurationRequest
                    }

                    // check response
                    if (response == null) {
                        result(null, "no configuration response")
                        return@ConfigurationRequest
                    }

                    try {
                        // get infos from response
                        val newServerDomain = response.getString(KEY_DOMAIN)
                        // The QA flag is 1 or true; 0, false or no key mean not a QA device.
                        val newIsQaDevice = response.optInt(KEY_IS_QA_DEVICE, 0) == 1 || response.optBoolean(KEY_IS_QA_DEVICE)

                        // save updated server domain
                        setServerDomain(newServerDomain)
                        setQaDevice(newIsQaDevice)
                        // Written after the domain so the four-hour window starts when this
                        // response is applied; apply() updates the in-memory preferences at once,
                        // so later reads see it.
                        setConfigurationLastUpdatedAt(Date())

                        // update blacklist
                        blacklistManager?.updateAndSave(response)

                        // Stays null when the key is absent or not an integer; the stored timeout
                        // is then left unchanged.
                        var appLaunchTimeOut: Int? = null
                        if (response.has(KEY_APP_LAUNCH_TIME_OUT)) {
                            try {
                                appLaunchTimeOut = response.getInt(KEY_APP_LAUNCH_TIME_OUT)
                                setAppLaunchTimeOut(appLaunchTimeOut)
                            } catch (e: JSONException) {
                                logger?.e("appLaunchTimeOut should be an integer")
                            }
                        }

                        result(newServerDomain, null)

                        logger?.d("""
                            -----------------------------------------------------
                            [Server Configuration]
                            Domain: $newServerDomain
                            Is QA device: $newIsQaDevice
                            App launch time out: ${appLaunchTimeOut ?: DEFAULT_APP_LAUNCH_TIME_OUT}s
                            -----------------------------------------------------
                        """.trimIndent())
                    } catch (e: Throwable) {
                        // Catching Throwable turns any failure into this message; values already
                        // saved before the failure stay stored.
                        result(null, "unable to parse configuration response")
                    }
                }
            )

            // Run inline because this code already runs on the protocol thread; processRequest
            // still applies any backoff the configuration response sets.
            processRequest(configurationRequest, requestSender)
        }
    }

    /**
     * Only checks authorization and obtains a configuration; the callback gets null on success or
     * an error text.
     */
    fun initialize(result: (String?) -> Unit) {
        // check request authorization error
        val requestAuthorizationError = checkRequestAuthorizationError()
        if(requestAuthorizationError != null) {
            result(requestAuthorizationError)
            return
        }

        // initialize to get configuration
        getConfiguration { serverDomain, error ->
            result(
                when {
                    error != null -> "$ERROR_FAILED_TO_RETRIEVE_CONFIGURATION, $error"
                    serverDomain != null -> null
                    else ->  ERROR_FAILED_TO_RETRIEVE_CONFIGURATION
                }
            )
        }
    }

    @Synchronized
    internal fun isQaDevice(): Boolean {
        sharedPreferences?.let { sharedPreferences ->
            if(sharedPreferences.contains(KEY_IS_QA_DEVICE)) {
                return sharedPreferences.getBoolean(KEY_IS_QA_DEVICE, false)
            }
        }

        return false
    }

    /**
     * The request's backoff date is always saved, so a null clears an earlier backoff. A non-null
     * date empties both queues before notifyResult. The current request's callback still runs, and
     * anything that callback posts is not wiped.
     */
    private fun processRequest(request: Request, sender: RequestSender) {
        // send request
        request.send(sender)

        // get request allowed from
        val requestAllowedFrom = request.requestAllowedFrom
        setRequestAllowedFrom(requestAllowedFrom)

        // if request allowed from is different from null
        if(requestAllowedFrom != null) {
            // clear request queues in order to cancel every planed request
            clearRequestQueues()
        }

        // notify result
        request.notifyResult()
    }

    /**
     * On any failure the callback gets an empty list rather than null. Attributes are added until
     * the first one add rejects; that attribute and all later ones are left out of this request.
     */
    open fun sendAttributesAsync(attributes: List<Attribute>, result: (List<Attribute>?, String?) -> Unit) {
        // check request authorization error
        val requestAuthorizationError = checkRequestAuthorizationError()
        if(requestAuthorizationError != null) {
            result(emptyList(), requestAuthorizationError)
            return
        }

        // get configuration
        getConfiguration { serverDomain, error ->
            val urlProtocol = getUrlProtocol()
            // Any one of these three gaps fails the call; only a non-null error adds its detail to
            // the message.
            if(error != null || serverDomain == null || urlProtocol == null) {
                result(
                    emptyList(),
                    when {
                        error != null -> "$ERROR_FAILED_TO_RETRIEVE_CONFIGURATION, $error"
                        else -> ERROR_FAILED_TO_RETRIEVE_CONFIGURATION
                    }
                )
                return@getConfiguration
            }

            // build attribute request
            val attributeRequest = AttributeRequest(
                domain = serverDomain,
                protocol = urlProtocol,
                withoutPrefix = isTestModeEnabled,
                callback = result
            )

            // try to add attributes in the request
            for (attribute in attributes) {
                // if attribute is added with success
                if (attributeRequest.add(attribute)) {
                    continue
                } else {
                    break
                }
            }

            // enqueue send request
            enqueueSendRequest(attributeRequest)
        }
    }

    /**
     * Same flow as sendEventsAsync, but it builds a CampaignEventRequest; events after the first
     * rejected add are left out.
     */
    open fun sendCampaignEventsAsync(events: List<Event>, result: (List<Event>?, String?) -> Unit) {
        // check request authorization error
        val requestAuthorizationError = checkRequestAuthorizationError()
        if(requestAuthorizationError != null) {
            result(emptyList(), requestAuthorizationError)
            return
        }

        // get configuration
        getConfiguration { serverDomain, error ->
            val urlProtocol = getUrlProtocol()
            if(error != null || serverDomain == null || urlProtocol == null) {
                result(
                    emptyList(),
                    when {
                        error != null -> "$ERROR_FAILED_TO_RETRIEVE_CONFIGURATION, $error"
                        else -> ERROR_FAILED_TO_RETRIEVE_CONFIGURATION
                    }
                )
                return@getConfiguration
            }

            // build event request
            val request: EventRequest = CampaignEventRequest(
                domain = serverDomain,
                protocol = urlProtocol,
                withoutPrefix = isTestModeEnabled,
                callback = result
            )

            // try to add events in the request
            for (event in events) {
                // if event is added with success
                if (request.add(event)) {
                    continue
                } else {
                    break
                }
            }

            // enqueue request
            enqueueSendRequest(request)
        }
    }

    /**
     * Reports false plus a message on any failure; otherwise the request's own callback reports
     * the outcome.
     */
    open fun sendDeviceInfoAsync(deviceInfo: DeviceInfo, result: (Boolean, String?) -> Unit) {
        // check request authorization error
        val requestAuthorizationError = checkRequestAuthorizationError()
        if(requestAuthorizationError != null) {
            result(false, requestAuthorizationError)
            return
        }

        // get configuration
        getConfiguration { serverDomain, error ->
            val urlProtocol = getUrlProtocol()

            if(error != null) {
                result(false, "$ERROR_FAILED_TO_RETRIEVE_CONFIGURATION, $error")
            } else if(serverDomain == null || urlProtocol == null) {
                result(false, ERROR_FAILED_TO_RETRIEVE_CONFIGURATION)
            } else {
                // build device info request
                val deviceInfoRequest = DeviceInfoRequest(
                    domain = serverDomain,
                    protocol = urlProtocol,
                    deviceInfo = deviceInfo,
                    withoutPrefix = isTestModeEnabled,
                    callback = result
                )

                // enqueue send request
                enqueueSendRequest(deviceInfoRequest)
            }
        }
    }

    /**
     * Events are added in list order until add returns false; the rest are not sent by this call.
     */
    open fun sendEventsAsync(events: List<Event>, result: (List<Event>?, String?) -> Unit) {
        // check request authorization error
        val requestAuthorizationError = checkRequestAuthorizationError()
        if(requestAuthorizationError != null) {
            result(emptyList(), requestAuthorizationError)
            return
        }

        // get configuration
        getConfiguration { serverDomain, error ->
            val urlProtocol = getUrlProtocol()
            if(error != null || serverDomain == null || urlProtocol == null) {
                result(
                    emptyList(),
                    when {
                        error != null -> "$ERROR_FAILED_TO_RETRIEVE_CONFIGURATION, $error"
                        else -> ERROR_FAILED_TO_RETRIEVE_CONFIGURATION
                    }
                )
                return@getConfiguration
            }

            // build event request
            val request = EventRequest(
                domain = serverDomain,
                protocol = urlProtocol,
                withoutPrefix = isTestModeEnabled,
                callback = result
            )

            // try to add events in the request
            for (event in events) {
                // if event is added with success
                if (request.add(event)) {
                    continue
                } else {
                    break
                }
            }

            // enqueue request
            enqueueSendRequest(request)
        }
    }

    @Synchronized
    private fun setConfigurationDomain(configurationDomain: String?) {
        // Passing null to putString removes the key, so a later getConfigurationDomain returns
        // null.
        sharedPreferences?.edit()?.putString(KEY_CONFIGURATION_DOMAIN, configurationDomain)?.apply()
    }

    @Synchronized
    private fun setConfigurationLastUpdatedAt(configurationLastUpdatedAt: Date?) {
        // Date values are stored as epoch milliseconds; null removes the key because putLong
        // cannot hold null.
        val editor = when(configurationLastUpdatedAt) {
            null -> sharedPreferences?.edit()?.remove(KEY_CONFIGURATION_LAST_UPDATED_AT)
            else -> sharedPreferences?.edit()?.putLong(KEY_CONFIGURATION_LAST_UPDATED_AT, configurationLastUpdatedAt.time)
        }

        editor?.apply()
    }

    @Synchronized
    private fun setServerDomain(serverDomain: String?) {
        // init's setServerDomain(null) removes this key, so checkServerDomain then returns null
        // and the next request fetches a configuration.
        sharedPreferences?.edit()?.putString(KEY_DOMAIN, serverDomain)?.apply()
    }

    @Synchronized
    private fun setUrlProtocol(urlProtocol: String?) {
        sharedPreferences?.edit()?.putString(KEY_URL_PROTOCOL, urlProtocol)?.apply()
    }

    @Synchronized
    private fun setRequestAllowedFrom(requestAllowedFrom: Date?) {
        // A null date removes the key, which ends any backoff; a stored value is epoch
        // milliseconds read back by getRequestAllowedFrom.
        val editor = when(requestAllowedFrom) {
            null -> sharedPreferences?.edit()?.remove(KEY_REQUEST_ALLOWED_FROM)
            else -> sharedPreferences?.edit()?.putLong(KEY_REQUEST_ALLOWED_FROM, requestAllowedFrom.time)
        }

        editor?.apply()
    }

    @Synchronized
    internal fun setQaDevice(isQaDevice: Boolean) {
        // The sender is updated first so requests sent from now on use the new flag, then the flag
        // is saved for the next init.
        requestSender.setIsQaDevice(isQaDevice)
        sharedPreferences?.edit()?.putBoolean(KEY_IS_QA_DEVICE, isQaDevice)?.apply()
    }

    @Synchronized
    fun setAppLaunchTimeOut(appLaunchTimeOut: Int) {
        // No range check: any integer from the configuration response, negative ones included, is
        // stored as is.
        sharedPreferences?.edit()?.putInt(KEY_APP_LAUNCH_TIME_OUT, appLaunchTimeOut)?.apply()
    }

    fun shutdown() {
        // perform actions at front of the queue
        handlerProtocol.postAtFrontOfQueue {
            networkStateMonitor = null
            logger = null
            blacklistManager = null
            clearRequestQueues()

            // stops looping
            handlerProtocol.looper.quit()
            handlerDownload.looper.quit()
        }
    }
}
