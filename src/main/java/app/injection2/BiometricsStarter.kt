package app.injection2

/**
 * Requests of a biometric login, by section id (-1: the login section): a request waits until the
 * [BiometricInjection] of that section takes it on its next run.
 */
interface BiometricsStarter {
    /** The section id of the request waiting, or null. */
    fun pendingRequestId(): Int?

    /** Drops the waiting request, once an injection has taken it. */
    fun consumeRequest()

    /** Asks for a biometric login in the section [sectionId]; a later request replaces it. */
    fun start(sectionId: Int)
}

/** The one queue of the app (a single request waits at a time). */
class BiometricsRequests : BiometricsStarter {
    /**
     * Volatile, so a request set on one thread is seen when another thread reads it.
     */
    @Volatile
    private var pending: Int? = null

    override fun pendingRequestId(): Int? = pending

    override fun consumeRequest() {
        pending = null
    }

    override fun start(sectionId: Int) {
        // Overwrites any waiting request; only the last section id is kept.
        pending = sectionId
    }
}
