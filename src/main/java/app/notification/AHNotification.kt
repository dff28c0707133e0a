package app.notification

import android.graphics.Typeface

/** A tab's badge: its text and look. */
class AHNotification {
    /**
     * A colour of 0 is fully transparent, so the badge shows no colour until textColor and
     * backgroundColor are set.
     */
    var text: String = ""
    var textColor: Int = 0
    var textSize: Float = 0f
    var typeface: Typeface? = null
    var backgroundColor: Int = 0
}
