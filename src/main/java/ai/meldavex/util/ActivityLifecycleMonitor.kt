package ai.meldavex.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Monitors activity lifecycle changes for the [Application].
 * Propagates lifecycle changes to different listeners.
 */
class ActivityLifecycleMonitor(private val context: Context) : Application.ActivityLifecycleCallbacks {
    /**
     * Set on every resume and cleared only when no activity is started, so it can still hold the
     * last resumed activity while paused or stopped.
     */
    var currentActivity: Activity?
        @Synchronized get
        @Synchronized private set

    /**
     * Changes only in notifyForegroundListeners, so listeners hear each transition once rather
     * than on every resume or stop.
     */
    var isForeground: Boolean = false
        @Synchronized get
        @Synchronized private set

    /**
     * Number of activities between onStart and onStop; never goes below zero.
     */
    private var activityCount: Int = 0

    /**
     * Set when the last activity stopped to be recreated for a configuration change, such as a
     * rotation, until an activity starts again; the app stays in foreground meanwhile.
     */
    private var isChangingConfigurations: Boolean = false

    private var foregroundListeners: ArrayList<ForegroundListener> = arrayListOf()

    private var activityListeners: ArrayList<ActivityListener> = arrayListOf()

    private var launchListeners: ArrayList<LaunchListener> = arrayListOf()

    init {
        currentActivity = null
        isForeground = false
        activityCount = 0

        (context as Application).registerActivityLifecycleCallbacks(this)
    }

    /**
     * Starts an activity of type [T] from the current activity (if any).
     */
    inline fun <reified T : Any> launchActivity() {
        this.currentActivity?.let { it.startActivity(Intent(it, T::class.java)) }
    }

    @Synchronized
    private fun notifyActivityListeners(activity: Activity, bundle: Bundle?) {
        this.activityListeners.forEach { listener -> listener.onActivityCreated(activity, bundle) }
    }

    @Synchronized
    private fun notifyForegroundListeners() {
        // One started activity is enough to count as foreground; switching between activities
        // keeps the count at one or more, so no background event fires.
        if (this.activityCount >= 1) {
            if (!this.isForeground) {
                this.isForeground = true
                this.foregroundListeners.forEach { listener -> listener.onForegroundStateChanged(true) }
            }
        } else if (this.isForeground) {
            this.isForeground = false
            this.foregroundListeners.forEach { listener -> listener.onForegroundStateChanged(false) }
        }
    }

    @Synchronized
    private fun notifyLaunchListeners() {
        this.launchListeners.forEach { listener -> listener.onApplicationLaunched() }
    }

    @Synchronized
    fun addActivityListener(listener: ActivityListener) {
        // Duplicates are ignored, so a listener added twice is notified once and one remove
        // detaches it.
        this.activityListeners.also {
            if (!it.contains(listener)) {
                it.add(listener)
            }
        }
    }

    @Synchronized
    fun addForegroundListener(listener: ForegroundListener) {
        this.foregroundListeners.also {
            if (!it.contains(listener)) {
                it.add(listener)
            }
        }
    }

    @Synchronized
    fun addLaunchListener(listener: LaunchListener) {
        this.launchListeners.also {
            if (!it.contains(listener)) {
                it.add(listener)
            }
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        this.notifyActivityListeners(activity, bundle)

        // A created activity is not yet started, so a zero count here means no other activity is
        // visible, which is taken as an application launch unless it is a recreated one.
        if (this.activityCount == 0 && !this.isChangingConfigurations) {
            this.notifyLaunchListeners()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Keeps the reference while another started activity still exists; once the count is zero
        // the destroyed activity may be the last one referenced.
        if (this.activityCount == 0) {
            this.currentActivity = null
        }
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        // Resume follows start, so the count is already at least one and this call may switch to
        // foreground.
        this.currentActivity = activity
        this.notifyForegroundListeners()
    }

    override fun onActivitySaveInstanceState(activity: Activity, savedInstanceState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {
        this.activityCount += 1
        this.isChangingConfigurations = false
    }

    override fun onActivityStopped(activity: Activity) {
        // The floor guards against a stop arriving without a matching start, for example after
        // callbacks were registered mid-lifecycle.
        if (this.activityCount > 0) {
            this.activityCount -= 1
        }
        this.isChangingConfigurations = activity.isChangingConfigurations
        if (!this.isChangingConfigurations) this.notifyForegroundListeners()
    }

    @Synchronized
    fun removeActivityListener(listener: ActivityListener) {
        this.activityListeners.remove(listener)
    }

    @Synchronized
    fun removeForegroundListener(listener: ForegroundListener) {
        this.foregroundListeners.remove(listener)
    }

    @Synchronized
    fun removeLaunchListener(listener: LaunchListener) {
        this.launchListeners.remove(listener)
    }

    @Synchronized
    fun shutdown() {
        (this.context as Application).unregisterActivityLifecycleCallbacks (this)

        // Clears the lists only after unregistering, so no further lifecycle callback reaches an
        // empty monitor and re-adding listeners is needed after restart.
        this.foregroundListeners.clear()
        this.activityListeners.clear()
        this.launchListeners.clear()

        this.currentActivity = null
    }

    /**
     * Used by objects to be informed about the [Activity] creation.
     */
    interface ActivityListener {
        fun onActivityCreated(activity: Activity, bundle: Bundle?)
    }

    /**
     * Used by objects to be informed about the application foreground-background transitions.
     */
    interface ForegroundListener {
        fun onForegroundStateChanged(isInForeground: Boolean)
    }

    /**
     * Used by objects to be informed about the application launch.
     */
    interface LaunchListener {
        fun onApplicationLaunched()
    }
}
