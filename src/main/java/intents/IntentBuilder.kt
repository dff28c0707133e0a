package intents

import android.app.Activity
import com.google.zxing.integration.android.IntentIntegrator

/**
 * The settings of one scan request to the zxing capture screen (what zxing's [IntentIntegrator] holds):
 * extras for the capture screen, the wanted formats (null: any), the capture activity and the request
 * code under which [IntentIntegrator.parseActivityResult] recognises the result.
 */
class IntentBuilder(val activity: Activity) {
    /**
     * A LinkedHashMap keeps the extras in the order they were added.
     */
    val hints: MutableMap<String, Any> = LinkedHashMap()
    var formats: Collection<String>? = null
    var captureClass: Class<*>? = null
    /**
     * This defaults to zxing's request code. Any other value must match the code checked where the
     * result arrives.
     */
    var requestCode: Int = IntentIntegrator.REQUEST_CODE
}
