/*
 * Runs one cancellable coroutine timer that calls the listener after timeout milliseconds.
 * Restarting cancels the previous job, so only the latest one can fire.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.forcelogout

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class NoInteractionManager(
    private val timeout: Long = NO_INTERACTION_TIMEOUT
) {
    private var mListener: TimeoutListener? = null
    private var mJob: Job? = null

    fun resetTimer() {
        mJob?.cancel(null)
        mJob = startJob()
    }

    fun stopTimer() {
        mJob?.cancel(null)
        mJob = null
    }

    /**
     * Each start uses a new MainScope, so the delay and the listener call run on the main thread.
     */
    private fun startJob() =
        MainScope().launch(block = {
            delay(timeout)
            mListener?.onTimeOut()
        })

    fun setTimeOutListener(listener: TimeoutListener?) {
        mListener = listener
    }

    companion object {
        const val NO_INTERACTION_TIMEOUT = 270_000L // 4,5 minutes
    }
}
