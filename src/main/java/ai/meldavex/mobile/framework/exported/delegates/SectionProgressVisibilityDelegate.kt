/*
 * Default toggling of a section's progress view, which a subclass may replace for either step.
 */
package ai.meldavex.mobile.framework.exported.delegates

import android.view.View
import android.view.ViewGroup

open class SectionProgressVisibilityDelegate {
    open fun onProgressShouldBeShown(progressView: ViewGroup) {
        progressView.visibility = View.VISIBLE
    }
    
    open fun onProgressShouldBeHidden(progressView: ViewGroup) {
        // GONE rather than INVISIBLE, so the view also gives up its layout space.
        progressView.visibility = View.GONE
    }
}
