package app.config

/**
 * What a navbar or floating button state does when tapped.
 */
sealed class ConfigAction

/**
 * These carry no data, so one shared object per action; match them with `is` or ==.
 */
object ConfigActionBack : ConfigAction()

object ConfigActionShare : ConfigAction()
