/*
 * Resolves a native view for an index and URL by asking the registered sources in registration
 * order. The first non-null view wins; if none returns one, including when there are no sources,
 * it throws UnsupportedOperationException.
 */
package app.framework.core

import android.view.View

class NativeViewResolver : NativeViewRepository {
    private val sources = arrayListOf<NativeViewRepository.NativeViewListener>()
    override fun getView(index: Int, url: String): View {
        var view : View? = null
        for (source in sources) {
            view = source.getView(index, url)
            if (view != null) break
        }
        if (view == null) {
            throw UnsupportedOperationException("Native URL $url was not found")
        }
        return view
    }

    override fun removeListener(source: NativeViewRepository.NativeViewListener) {
        sources.remove(source)
    }

    override fun addListener(source: NativeViewRepository.NativeViewListener) {
        sources.add(source)
    }
}
