/*
 * Inflates the given layout at most once and returns the same view on every later request, running
 * the current configurator over it each time, so one holder can be reused while its setup changes.
 */
package ai.meldavex.allianz.plugins.nativemenu

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.LayoutRes

internal class RecyclableViewHolder(
    @LayoutRes private val layoutId: Int,
    private var mConfigurator : RecyclableViewConfigurator? = null
) : AbstractRecyclableViewHolder() {

    private var mView : View? = null

    override fun createView(context: Context) {
        mView = LayoutInflater.from(context).inflate(layoutId, null)
    }

    override fun onViewCreated() {
        mView?.let { v ->
            mConfigurator?.configure(v)
        }
    }

    override fun requestView(context: Context): View {
        if (mView == null) {
            createView(context)
        }
        // Runs on every request, not only after inflation, so a configurator set later still
        // reaches the cached view.
        onViewCreated()
        return requireNotNull(mView)
    }

    override fun setConfigurator(configurator : RecyclableViewConfigurator?) {
        mConfigurator = configurator
    }
}
