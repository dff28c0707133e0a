/*
 * Image view that always measures itself as a square, passing one EXACTLY spec as both width and
 * height.
 */
package ai.meldavex.mobile.framework.section.elements.ui.navbar.buttons

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min

class SquareImageView : AppCompatImageView {

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // A positive EXACTLY side wins, and when both sides qualify the smaller is used. For
        // example, width EXACTLY 100 with height AT_MOST 300 gives 100, and EXACTLY 100 by EXACTLY
        // 80 gives 80.
        val size = if(widthMode == MeasureSpec.EXACTLY && widthSize > 0) {
            if(heightMode == MeasureSpec.EXACTLY && heightSize > 0)
                min(widthSize, heightSize)
            else
                widthSize
        }else{
            // If neither side is a positive EXACTLY, the smaller bound is used, so AT_MOST 200 by
            // AT_MOST 150 gives 150.
            if(heightMode == MeasureSpec.EXACTLY && heightSize > 0)
                heightSize
            else
                min(widthSize, heightSize)
        }
        val newSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        super.onMeasure(newSpec, newSpec)
    }
}
