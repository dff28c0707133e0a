/*
 * Abstract contract for a view holder that takes an optional configurator, builds its view from a
 * Context and returns a possibly-null view.
 */
package ai.meldavex.allianz.plugins.nativemenu

import android.content.Context
import android.view.View

abstract class AbstractRecyclableViewHolder {

    abstract fun onViewCreated()

    abstract fun setConfigurator(configurator: RecyclableViewConfigurator?)

    abstract fun createView(context: Context)

    abstract fun requestView(context: Context): View?
}
