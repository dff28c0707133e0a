package app.ui.views

import android.view.View
import android.view.ViewGroup

/**
 * Exposes a view group's children as a lazy sequence, with a new iterator on every pass.
 */
class ViewGroupSequence internal constructor(private val group: ViewGroup) : Sequence<View> {

    override fun iterator(): Iterator<View> = ViewGroupIterator(this.group)

}
