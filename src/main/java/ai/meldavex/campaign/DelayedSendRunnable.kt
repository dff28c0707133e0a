/*
 * Runs one of several deferred jobs on a single Runnable, picked by an integer kind, so callers
 * can post work to a handler or executor. Each branch casts target to the type it needs and calls
 * into it. The jobs are manager delays, a toolbar collapse, activity recreation that depends on
 * the Android version, lifecycle event dispatch, a one-off background dispatch and field copies
 * under locks.
 */
package ai.meldavex.campaign

import ai.meldavex.attribute.DispatchRunnable
import ai.meldavex.device.DeviceInfoManager
import ai.meldavex.event.EventManager
import ai.meldavex.inapp.InAppController
import ai.meldavex.inapp.InAppDisplayer
import ai.meldavex.push.PushManager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler

import androidx.activity.i_2
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.i1_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.v_2

import java.lang.reflect.Method
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * kind selects the branch in run, and target must be of the type that branch casts to; a mismatch
 * throws ClassCastException when run executes, not at construction.
 */
class DelayedSendRunnable(@JvmField val kind: Int, @JvmField val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            // Kinds 0 to 5 pass the cast target to a static routine of its own class, which does
            // the work.
            0 -> LocalTriggerManager.runDelayedTriggers(target as LocalTriggerManager)
            1 -> DeviceInfoManager.runPostSendInfoDelayed(target as DeviceInfoManager)
            2 -> EventManager.sendEventsDelayed(target as EventManager)
            3 -> InAppController.runCheckCampaignDismissed(target as InAppController)
            4 -> InAppDisplayer.runClose(target as InAppDisplayer)
            5 -> PushManager.runRedisplayPersistedMessagesAsync(target as PushManager)
            6 -> i_2.a(target as i_2)
            7 -> {
                val toolbar = target as Toolbar
                // With M or b null nothing is expanded, so the branch does nothing.
                val expandedItem = toolbar.M?.b
                if (expandedItem != null) {
                    expandedItem.collapseActionView()
                }
            }
            8 -> {
                val t = target as i1_2
                t.c(false)
            }
            9 -> {
                val activity = target as Activity
                if (!activity.isFinishing) {
                    val sdkInt = Build.VERSION.SDK_INT
                    if (sdkInt >= 28) {
                        activity.recreate()
                    } else {
                        // Below API 28, recreate while tracking the activity token; fall back to a plain recreate on failure
                        val needsRelaunchCall = sdkInt == 26 || sdkInt == 27
                        val relaunchMethod: Method? = h0.e.f
                        var recreated = false
                        if ((!needsRelaunchCall || relaunchMethod != null) && (h0.e.e_3 != null || h0.e.d != null)) {
                            try {
                                val token = h0.e.c.get(activity)
                                // activityThread is read only when token is non-null; if either is
                                // null, recreated stays false and the plain recreate runs.
                                val activityThread = if (token != null) h0.e.b.get(activity) else null
                                if (token != null && activityThread != null) {
                                    val application: Application = activity.application
                                    val callbacks = h0.e.a_2(activity)
                                    application.registerActivityLifecycleCallbacks(callbacks)
                                    val mainHandler: Handler = h0.e.g
                                    mainHandler.post(h0.b_2(callbacks, token))
                                    try {
                                        if (needsRelaunchCall) {
                                            relaunchMethod!!.invoke(
                                                activityThread, token, null, null, 0, false, null, null, false, false
                                            )
                                        } else {
                                            activity.recreate()
                                        }
                                    } finally {
                                        // This runs in finally, so c_2 is queued even when invoke
                                        // or recreate throws.
                                        mainHandler.post(h0.c_2(application, callbacks))
                                    }
                                    // This is set only after the call returns normally, so any
                                    // caught Throwable leads to the fallback recreate.
                                    recreated = true
                                }
                            } catch (error: Throwable) {
                                // handled below by a plain recreate
                            }
                        }
                        if (!recreated) {
                            activity.recreate()
                        }
                    }
                }
            }
            10 -> {
                val lifecycleDispatcher = target as v_2
                // ON_PAUSE fires only when b is 0, and c records it; ON_STOP needs a at 0 and c
                // true, so with both counters at 0 one run dispatches pause before stop.
                if (lifecycleDispatcher.b == 0) {
                    lifecycleDispatcher.c = true
                    lifecycleDispatcher.f.f(Lifecycle.Event.ON_PAUSE)
                }
                if (lifecycleDispatcher.a == 0 && lifecycleDispatcher.c) {
                    lifecycleDispatcher.f.f(Lifecycle.Event.ON_STOP)
                    lifecycleDispatcher.d = true
                }
            }
            11 -> {
                val context = target as Context
                // Each run builds a new executor with core size 0, at most one thread and zero
                // keep-alive, so DispatchRunnable kind 7 runs off the calling thread and the
                // worker exits once idle.
                ThreadPoolExecutor(
                    0 /* corePoolSize */, 1 /* maximumPoolSize */,
                    0L /* keepAliveTime */, TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue()
                )
                    .execute(DispatchRunnable(7, context))
            }
            13 -> {
                val clockFaceView = target as com.google.android.material.timepicker.c_2
                clockFaceView.k()
            }
            else -> {
                // Any other kind, including 12, ends up here, so target must be an m7.d.
                val n = target as m7.d
                val ref = n.l_2
                val typedValue = n.q
                val viewImpl = ref.c
                // Each object is locked on its own, so the two updates are not atomic as a pair; q
                // true copies g and i into d and e_3, false copies h and j.
                synchronized(viewImpl) {
                    viewImpl.d =
                        if (typedValue) viewImpl.g else viewImpl.h
                    viewImpl.e_3 = if (typedValue) viewImpl.i else viewImpl.j
                }
                val windowImpl = ref.d
                synchronized(windowImpl) {
                    windowImpl.d =
                        if (typedValue) windowImpl.g else windowImpl.h
                    windowImpl.e_3 =
                        if (typedValue) windowImpl.i else windowImpl.j
                }
            }
        }
    }
}
