// Stand-in for a device: Robolectric hosts the app. Not a test (surefire's default includes skip it);
// README: `mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false` starts the application with the
// bundled config, launches MainActivity, lets it run for a few seconds and saves what the screen shows as
// target/screen.png.
package ai.meldavex.host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppHost {
    @Test
    fun run() {
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName("ai.meldavex.mobile.framework.baseapp.MainActivity") as Class<out Activity>
        val activity = Robolectric.buildActivity(activityClass).setup().get()
        repeat(10) { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS) }
        val root: View = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("screenshot", "target/screen.png"))
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("AppHost: ${activityClass.simpleName} shown; screen saved to ${out.absolutePath}")
    }
}
