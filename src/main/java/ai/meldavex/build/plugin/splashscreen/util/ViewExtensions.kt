/*
 * Extensions that show splash media from a URI and defer work until a view has a real size.
 */
package ai.meldavex.build.plugin.splashscreen.util

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import com.bumptech.glide.Glide

fun View.configure(uri: Uri) {
    visibility = View.VISIBLE
    when (val view = this) {
        is ImageView -> runCatching {
            with(Glide.with(view.context).load(uri)) {
                into(view)
            }
        }
        is VideoView -> {
            view.setVideoURI(uri)
        }
    }
}

fun View.triggerOnceOnLayoutChange(block: () -> Unit) {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            v?.let {
                // Layout passes that leave either dimension at zero are ignored. The listener is
                // removed before block runs, so block runs at most once.
                if (it.height != 0 &&
                    it.width != 0
                ) {
                    removeOnLayoutChangeListener(this)
                    block()
                }
            }
        }
    })
}
