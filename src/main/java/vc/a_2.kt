package vc

import android.util.Log

/** The Timber-style logger some classes call as `a_2.a.a(message)` (debug) and `a_2.a.e(message)` (error). */
object a_2 {
    val a = Tree

    object Tree {
        fun a(message: String) { Log.d("Bryj", message) }
        fun e(message: String) { Log.e("Bryj", message) }
    }
}
