/*
 * Builds a debug screen that shows SDK state: version, server authentication, request allowance
 * and network status, plus identifiers and boolean flags for the device. onCreate binds the views
 * and wires the buttons to handlers in the companion object. onResume and the update button both
 * call updateDeviceInfo, which reads every value again through nullable chains on mainManager, so
 * a missing manager leaves a field empty or unchanged instead of failing. printDeviceInfo turns
 * the same getters into a plain-text report for the share sheet. Copy buttons put single
 * identifiers on the clipboard, and the back button relaunches the host app.
 */
package ai.meldavex.device

import ai.meldavex.Grow
import ai.meldavex.grow.R
import ai.meldavex.mainManager
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * View fields start as null and are only assigned in onCreate. Every later use goes through ?. so
 * a view id missing from the layout just skips that update.
 */
class DebugActivity : Activity() {
    private var clipboardManager: ClipboardManager? = null

    private var textGrowVersion: TextView? = null

    private var textServerInfoAuthenticated: TextView? = null
    private var textServerInfoRequests: TextView? = null
    private var textServerInfoNetwork: TextView? = null

    private var iconServerInfoAuthenticated: ImageView? = null
    private var iconServerInfoRequests: ImageView? = null
    private var iconServerInfoNetwork: ImageView? = null

    private var textApiKey: TextView? = null
    private var textBundleId: TextView? = null
    private var textDeviceId: TextView? = null
    private var textPushToken: TextView? = null
    private var textAnalyticsEnabled: TextView? = null
    private var textNotificationsEnabled: TextView? = null
    private var textQaDevice: TextView? = null

    companion object {
        /**
         * Cross mark and check mark prefixes, used only in the plain-text report from
         * printServerInfo.
         */
        private const val KO = "\u274C"
        private const val OK = "\u2705"

        /**
         * 1000 * 60 * 60 * 24 = 86,400,000 ms, the cutoff getRequestsAllowed uses to decide
         * whether to print the exact unblock time.
         */
        private const val ONE_DAY_IN_MILLISECONDS = 1000L * 60 * 60 * 24

        /**
         * The handlers live in the companion object, so they take the activity as an explicit
         * argument; the click lambdas in onCreate pass it in.
         */
        @JvmStatic
        private fun onUpdateDeviceInfoClick(
            activity: DebugActivity,
            view: View
        ) {
            // The refresh runs before the toast, so the toast only appears once every field has
            // been rewritten.
            activity.updateDeviceInfo()
            Toast.makeText(view.context, "Device info updated", Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        private fun onCopyApiKeyClick(activity: DebugActivity, view: View) {
            // A null API key copies nothing and shows no toast, because copyTextToClipboard is
            // never reached.
            activity.getApiKey()?.let { apiKey ->
                activity.copyTextToClipboard(apiKey, "Grow API Key", "API Key copied to Clipboard")
            }
        }

        @JvmStatic
        private fun onCopyBundleIdClick(activity: DebugActivity, view: View) {
            // getBundleId returns the non-null package name, so this branch always copies.
            activity.getBundleId().let { bundleId ->
                activity.copyTextToClipboard(bundleId, "Grow Bundle ID", "Bundle ID copied to Clipboard")
            }
        }

        @JvmStatic
        private fun onCopyDeviceIdClick(activity: DebugActivity, view: View) {
            activity.getGrowDeviceId()?.let { deviceId ->
                activity.copyTextToClipboard(deviceId, "Grow Device ID", "Device ID copied to Clipboard")
            }
        }

        @JvmStatic
        private fun onCopyPushTokenClick(activity: DebugActivity, view: View) {
            activity.getPushToken()?.let { pushToken ->
                activity.copyTextToClipboard(pushToken, "Grow Push Token", "Push Token copied to Clipboard")
            }
        }

        @JvmStatic
        private fun onShareDeviceInfoClick(activity: DebugActivity, view: View) {
            // Shares the full report as text/plain through a system chooser with no title.
            Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, activity.printDeviceInfo())
                type = "text/plain"
            }.also {
                activity.startActivity(Intent.createChooser(it, null))
            }
        }

        // Relaunches the host app in a fresh task.
        @JvmStatic
        private fun onLaunchAppClick(view: View) {
            // getLaunchIntentForPackage returns null when the package has no launcher entry; in
            // that case the click does nothing.
            view.context.packageManager.getLaunchIntentForPackage(view.context.packageName)?.let { intentForLaunch ->
                intentForLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intentForLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intentForLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                view.context.startActivity(intentForLaunch)
            }
        }
    }

    // Left untrimmed on purpose: printDeviceInfo trims the indentation of the whole text.
    private fun printServerInfo(): String {
        // Each line pairs a status marker with its sentence, so a reader can scan the report
        // without parsing the wording.
        return if (Grow.isInitialized()) {
            """
            ${getAuthenticationStatusText()} ${getAuthentication()}
            ${getRequestsAuthorizationStatusText()} ${getRequestsAllowed()}
            ${getNetworkStatusText()} ${getNetworkConnection()}
            """
        } else {
            """
            $KO Not initialized
            """
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateBooleanState(view: TextView, condition: Boolean) {
        // The background shows whether the value is true, using the valid or invalid drawable.
        val backgroundResId = when (condition) {
            true -> R.drawable.rounded_background_valid
            else -> R.drawable.rounded_background_invalid
        }

        view.background = ResourcesCompat.getDrawable(resources, backgroundResId, null)
        // Capitalises the first letter of the Boolean's text, so true shows as "True" and false as
        // "False".
        view.text = "${condition.toString().substring(0, 1).uppercase(Locale.ROOT)}${condition.toString().substring(1)}"
    }

    private fun copyTextToClipboard(text: String, label: String, toastMessage: String) {
        // If the clipboard service was not obtained in onCreate, both the copy and the toast are
        // skipped.
        clipboardManager?.let {
            it.setPrimaryClip(ClipData.newPlainText(label, text))
            Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show()
        }
    }

    private fun getAnalyticsEnabled(): Boolean? {
        // Null when mainManager or its deviceInfoManager is absent; updateDeviceInfo then leaves
        // the view untouched.
        return mainManager?.deviceInfoManager?.analyticsEnabled
    }

    private fun getApiKey(): String? {
        return mainManager?.configuration?.apiKey
    }

    private fun getAuthentication(): String {
        // The last configuration update time stands in for authentication; no date means not
        // authenticated.
        return getAuthenticationDate()?.let { date ->
            "Authenticated with server on ${printDate(date)}"
        } ?: "Not authenticated with server"
    }

    private fun getAuthenticationDate(): Date? {
        return mainManager?.requestManager?.getConfigurationLastUpdatedAt()
    }

    private fun getAuthenticationStatusIcon(): Int {
        // Uses the same null check as getAuthentication, so the icon, the marker and the sentence
        // always agree.
        return if (getAuthenticationDate() != null) R.drawable.ic_circle_check else R.drawable.ic_circle_error
    }

    private fun getAuthenticationStatusText(): String {
        return if (getAuthenticationDate() != null) OK else KO
    }

    private fun getBundleId(): String {
        return packageName
    }

    private fun getGrowDeviceId(): String? {
        // Null until mainManager exists, which shows as an empty field on screen and as "null" in
        // the report.
        return mainManager?.deviceId
    }

    private fun getGrowVersion(): String {
        return "Grow SDK v1.3.1"
    }

    private fun getNetworkConnection(): String {
        // Wraps isNetworkConnected, so an absent monitor reads as "Not connected to network".
        return if (isNetworkConnected()) "Connected to network" else "Not connected to network"
    }

    private fun getNetworkStatusIcon(): Int {
        return if (isNetworkConnected()) R.drawable.ic_circle_check else R.drawable.ic_circle_error
    }

    private fun getNetworkStatusText(): String {
        return if (isNetworkConnected()) OK else KO
    }

    private fun getNotificationsEnabled(): Boolean? {
        return mainManager?.deviceInfoManager?.notificationsAllowed
    }

    private fun getPushToken(): String? {
        // Reaches the push token through three nullable managers; any missing link yields null and
        // disables the copy action.
        return mainManager?.deviceInfoManager?.defaultsManager?.pushToken
    }

    private fun getRequestsAllowed(): String {
        fun checkRequestsAuthorization() : String {
            // A null date or one already past means requests are allowed. If the block ends 2
            // hours from now, the timed message is shown; if it ends 3 days from now, only "Cannot
            // send requests" is shown.
            return getRequestsAuthorizationDate()?.let {
                val now = Date()
                if (now.before(it)) {
                    // The exact date is only shown when the block ends within a day.
                    if (it.time - now.time < ONE_DAY_IN_MILLISECONDS) {
                        // This return exits only the local function, with the same value the let
                        // would have produced.
                        return "Cannot send requests until ${printDate(it)}"
                    } else {
                        "Cannot send requests"
                    }
                } else {
                    "Can send requests"
                }
            } ?: "Can send requests"
        }

        // Date() is read when this runs, so each refresh re-evaluates the block against the
        // current time.
        return checkRequestsAuthorization()
    }

    private fun getRequestsAuthorizationDate(): Date? {
        return mainManager?.requestManager?.getRequestAllowedFrom()
    }

    private fun getRequestsAuthorizationStatusIcon(): Int {
        // Shows an error only when an allowed-from date exists and lies in the future; a null date
        // counts as allowed.
        return if (getRequestsAuthorizationDate()?.let { Date().before(it) } == true) R.drawable.ic_circle_error else R.drawable.ic_circle_check
    }

    private fun getRequestsAuthorizationStatusText(): String {
        // Follows the same rule as the icon above, so the report marker matches the on-screen
        // icon.
        return if (getRequestsAuthorizationDate()?.let { Date().before(it) } == true) KO else OK
    }

    private fun isNetworkConnected(): Boolean {
        // A missing manager or monitor counts as disconnected.
        return mainManager?.networkStateMonitor?.isConnected ?: false
    }

    private fun isQaDevice(): Boolean? {
        // Null when the request manager is absent; the QA view then keeps its previous state.
        return mainManager?.requestManager?.isQaDevice()
    }

    private fun printDate(date: Date): String {
        // Uses a short date with a medium-length time and a fixed US locale, so the output does
        // not depend on the device language.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.US).format(date)
    }

    private fun printDeviceInfo(): String {
        // Null values are interpolated as the text "null". trimIndent removes the common
        // indentation and the blank first and last lines, so the nested server block lines up with
        // the rest.
        return """
            ${getGrowVersion()}
            
            ---------------${printServerInfo()}---------------
            
            API Key:
            ${getApiKey()}
            
            Bundle ID:
            ${getBundleId()}
            
            Device ID:
            ${getGrowDeviceId()}
            
            Push Token:
            ${getPushToken()}
            
            Analytics Enabled:
            ${getAnalyticsEnabled()}
            
            Notifications Enabled:
            ${getNotificationsEnabled()}
            
            QA Device:
            ${isQaDevice()}
            """.trimIndent()
    }

    private fun updateDeviceInfo() {
        // Fills the fields in screen order. Plain text fields are set to null directly, which
        // shows them empty.
        textGrowVersion?.text = getGrowVersion()

        updateServerInfo()

        textApiKey?.text = getApiKey()
        textBundleId?.text = getBundleId()
        textDeviceId?.text = getGrowDeviceId()
        textPushToken?.text = getPushToken()

        // A null flag leaves the view as the layout or the previous refresh left it, rather than
        // marking it false.
        textAnalyticsEnabled?.let { view -> getAnalyticsEnabled()?.let { updateBooleanState(view, it) } }
        textNotificationsEnabled?.let { view -> getNotificationsEnabled()?.let { updateBooleanState(view, it) } }
        textQaDevice?.let { view -> isQaDevice()?.let { updateBooleanState(view, it) } }
    }

    private fun updateServerInfo() {
        // The requests and network rows only make sense once Grow is initialised, so they are
        // hidden otherwise and only the authentication row reports the state.
        if (Grow.isInitialized()) {
            textServerInfoAuthenticated?.text = getAuthentication()
            iconServerInfoAuthenticated?.setImageResource(getAuthenticationStatusIcon())
            textServerInfoRequests?.text = getRequestsAllowed()
            // Visibility is restored explicitly because an earlier refresh may have hidden these
            // rows while Grow was not yet initialised.
            textServerInfoRequests?.visibility = View.VISIBLE
            iconServerInfoRequests?.setImageResource(getRequestsAuthorizationStatusIcon())
            iconServerInfoRequests?.visibility = View.VISIBLE
            textServerInfoNetwork?.text = getNetworkConnection()
            textServerInfoNetwork?.visibility = View.VISIBLE
            iconServerInfoNetwork?.setImageResource(getNetworkStatusIcon())
            iconServerInfoNetwork?.visibility = View.VISIBLE
        } else {
            textServerInfoAuthenticated?.text = "Not initialized"
            iconServerInfoAuthenticated?.setImageResource(R.drawable.ic_circle_error)
            textServerInfoRequests?.visibility = View.GONE
            iconServerInfoRequests?.visibility = View.GONE
            textServerInfoNetwork?.visibility = View.GONE
            iconServerInfoNetwork?.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)

        // The cast is nullable, so a missing clipboard service leaves the field null and the copy
        // buttons do nothing.
        clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

        textGrowVersion = findViewById(R.id.text_grow_version)

        textServerInfoAuthenticated = findViewById(R.id.text_server_info_authenticated)
        textServerInfoRequests = findViewById(R.id.text_server_info_requests)
        textServerInfoNetwork = findViewById(R.id.text_server_info_network)

        iconServerInfoAuthenticated = findViewById(R.id.icon_authenticated)
        iconServerInfoRequests = findViewById(R.id.icon_requests)
        iconServerInfoNetwork = findViewById(R.id.icon_network)

        textApiKey = findViewById(R.id.text_api_key_value)
        textBundleId = findViewById(R.id.text_bundle_id_value)
        textDeviceId = findViewById(R.id.text_device_id_value)
        textPushToken = findViewById(R.id.text_push_token_value)

        textAnalyticsEnabled = findViewById(R.id.text_analytics_enabled_value)
        textNotificationsEnabled = findViewById(R.id.text_notifications_enabled_value)
        textQaDevice = findViewById(R.id.text_qa_device_value)

        val buttonUpdateDeviceInformation = findViewById<RelativeLayout>(R.id.button_update_device_info)
        val buttonShareDeviceInformation = findViewById<RelativeLayout>(R.id.button_share_device_info)
        val buttonBackToApp = findViewById<TextView>(R.id.button_back_to_app)

        // The application name is interpolated as is, so a null name shows as "Back to null".
        buttonBackToApp?.text = "Back to ${mainManager?.deviceInfoManager?.applicationName}"
        // Each lambda captures this activity and hands it to the matching companion handler.
        buttonUpdateDeviceInformation?.setOnClickListener { onUpdateDeviceInfoClick(this, it) }
        buttonShareDeviceInformation?.setOnClickListener { onShareDeviceInfoClick(this, it) }
        buttonBackToApp?.setOnClickListener { onLaunchAppClick(it) }

        val buttonCopyApiKey = findViewById<ImageButton>(R.id.button_copy_api_key_to_clipboard)
        val buttonCopyBundleId = findViewById<ImageButton>(R.id.button_copy_bundle_id_to_clipboard)
        val buttonCopyDeviceId = findViewById<ImageButton>(R.id.button_copy_device_id_to_clipboard)
        val buttonCopyPushToken = findViewById<ImageButton>(R.id.button_copy_push_token_to_clipboard)

        buttonCopyApiKey?.setOnClickListener { onCopyApiKeyClick(this, it) }
        buttonCopyBundleId?.setOnClickListener { onCopyBundleIdClick(this, it) }
        buttonCopyDeviceId?.setOnClickListener { onCopyDeviceIdClick(this, it) }
        buttonCopyPushToken?.setOnClickListener { onCopyPushTokenClick(this, it) }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume keeps the screen current after returning from the share sheet
        // or another app.
        updateDeviceInfo()
    }

}
