/*
 * Solid colour splash configuration: an optional logo and the background colour as an Int.
 */
package ai.meldavex.build.plugin.splashscreen.data

data class SplashScreenConfigColor (
   override val logo: Logo?,
   val backgroundColorInt: Int
) : SplashScreenConfig()
