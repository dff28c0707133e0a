package extensions

import android.animation.ObjectAnimator
import android.view.View

/** Scrolls the view back to its top, animated when [smooth]. */
fun View.scrollToTop(smooth: Boolean) {
    if (smooth) {
        // This animates scrollY to 0 over 300 ms and leaves scrollX as it is.
        ObjectAnimator.ofInt(this, "scrollY", scrollY, 0).setDuration(300L).start()
    } else {
        // This jumps at once and keeps the horizontal offset.
        scrollTo(scrollX, 0)
    }
}
