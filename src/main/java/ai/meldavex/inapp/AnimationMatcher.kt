package ai.meldavex.inapp

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils

/**
 * The animation an in-app message enters ("entry") or leaves ("exit") with, by effect name:
 * "fadeout" fades out, any other name fades in.
 */
object AnimationMatcher {
    /**
     * An empty name depends on the kind: fade-out for "exit", fade-in otherwise. Any unknown name
     * fades in.
     */
    @JvmStatic
    fun match(name: String, context: Context, kind: String): Animation = AnimationUtils.loadAnimation(
        context,
        if (name == "fadeout" || (name.isEmpty() && kind == "exit")) android.R.anim.fade_out else android.R.anim.fade_in
    )
}
