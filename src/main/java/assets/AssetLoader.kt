package assets

import android.content.Context

/** Reads text files bundled in the app's assets. */
interface AssetLoader {
    /** The text of the asset at [path] (a config file). */
    fun read(path: String): String

    /** The text of the asset named [name] (a script or style sheet). */
    fun load(name: String): String = read(name)
}

/** The assets of [context]'s app. */
class ContextAssetLoader(private val context: Context) : AssetLoader {
    /**
     * A missing asset throws IOException. `use` closes the stream even when reading fails, and the
     * text is decoded as UTF-8.
     */
    override fun read(path: String): String = context.assets.open(path).bufferedReader().use { it.readText() }
}
