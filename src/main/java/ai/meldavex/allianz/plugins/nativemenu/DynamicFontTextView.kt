/*
 * Text view whose typeface follows its pressed state: defaultFont is applied while not pressed and
 * selectedFont while pressed, and a null font leaves the current typeface unchanged for that
 * state.
 */
package ai.meldavex.allianz.plugins.nativemenu

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class DynamicFontTextView : AppCompatTextView {
    var defaultFont: Typeface? = null
    var selectedFont: Typeface? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    /**
     * Runs on every drawable state change, so pressing applies selectedFont and releasing restores
     * defaultFont; with only selectedFont set, it stays after release.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        defaultFont?.let {
            val isPressed = android.R.attr.state_pressed in drawableState
            if (!isPressed) {
                typeface = defaultFont
            }
        }
        selectedFont?.let {
            val isPressed = android.R.attr.state_pressed in drawableState
            if (isPressed) {
                typeface = selectedFont
            }
        }
    }
}
