package ai.meldavex.build.plugin.splashscreen.splash

/**
 * Abstraction for managing the state of the splash screen.
 *
 * This class declares the methods for updating the visibility
 * state of the splash screen.
 *
 * @see SplashScreenRepositoryImpl for the actual implementation details.
 */
abstract class AbstractSplashScreenRepository {
    /**
     * Updates the internal state of the splash screen.
     *
     * @param mShouldBeHidden Indicates whether the splash screen should be hidden.
     * @param mCanBeHidden Indicates whether the splash screen can be hidden.
     * @param from String indicating the source caller for logging purposes.
     */
    abstract fun updateState(mShouldBeHidden: Boolean, mCanBeHidden: Boolean, from: String)

    /**
     * Updates the internal state of the splash screen.
     *
     * Values left as null keep their current state.
     *
     * @param shouldBeHidden Indicates whether the splash screen should be hidden.
     * @param canBeHidden Indicates whether the splash screen can be hidden.
     * @param from Optional string indicating the source caller for logging purposes.
     */
    abstract fun updateState(shouldBeHidden: Boolean? = null, canBeHidden: Boolean? = null, from: String? = null)
}
