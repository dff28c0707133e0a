package ai.meldavex.mobile.framework.section.elements.ui.navbar.buttons

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

class DoubleWidthLinearLayout:LinearLayout {

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        // Only positive widths are doubled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass
        // through unchanged. A width of 40 becomes 80. Null params throw.
        if(params!!.width > 0)
            params.width = params.width * 2
        super.setLayoutParams(params)
    }
}
