/*
 * Starts a barcode capture activity for a result, configured from the current BarcodeDelegate. The
 * delegate's prompt becomes a PROMPT_MESSAGE hint, and its expected formats become a comma-joined
 * formats extra. Every hint is then copied into the launch intent. Each scan first stores its
 * pattern in lastPattern, which urlPattern reads and writes, so the pattern stays available after
 * the activity starts.
 */
package barcode

import ai.meldavex.mobile.framework.section.elements.features.BarcodeDelegate
import android.content.Intent
import android.os.Bundle
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import androidx.appcompat.app.AppCompatActivity
import intents.IntentBuilder
import java.io.Serializable

class BarcodeScanner(val context: AppCompatActivity) {
    var delegate: BarcodeDelegate = DefaultBarcodeDelegate
    var lastPattern: String = ""

    /** The URL pattern of the pending scan (`%@` stands for the value); empty when no scan is pending. */
    var urlPattern: String
        get() = lastPattern
        set(value) { lastPattern = value }

    fun scan(pattern: String) {
        lastPattern = pattern

        val intent = IntentBuilder(context)

        val prompt = delegate.prompt

        if (prompt != null) {
            intent.hints["PROMPT_MESSAGE"] = prompt
        }

        val formats = delegate.shouldExpectFormats()
        if (formats.isNotEmpty()) {
            intent.formats = formats.map { it.zxingName }
        }

        // Falls back to the library's CaptureActivity when the builder has no capture class, which
        // keeps the non-null assertion below from throwing.
        if (intent.captureClass == null) {
            intent.captureClass = CaptureActivity::class.java
        }

        val downloaderIntent = Intent(intent.activity, intent.captureClass!!)
        downloaderIntent.action = Intents.Scan.ACTION

        if (intent.formats != null) {
            // Joins the format names with commas and no trailing separator, so names A and B give
            // "A,B".
            val joinedByComma = StringBuilder()
            for (format in intent.formats!!) {
                if (joinedByComma.isNotEmpty()) {
                    joinedByComma.append(',')
                }
                joinedByComma.append(format)
            }
            downloaderIntent.putExtra(Intents.Scan.FORMATS, joinedByComma.toString())
        }

        downloaderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        downloaderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)

        for ((key, value) in intent.hints) {
            // Numbers and booleans go in as Serializable extras and bundles go in as bundles. Any
            // other value goes in as its string form.
            when (value) {
                is Int, is Long, is Boolean, is Double, is Float -> downloaderIntent.putExtra(key, value as Serializable)
                is Bundle -> downloaderIntent.putExtra(key, value)
                else -> downloaderIntent.putExtra(key, "$value")
            }
        }
        // The result is delivered to the builder's activity, tagged with the builder's request
        // code.
        intent.activity.startActivityForResult(downloaderIntent, intent.requestCode)
    }
}
