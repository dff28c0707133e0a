package ai.meldavex.allianz.plugins.filemanagement.util

import android.os.Build

/** True when the device runs the given API level or a later one. */
fun versionCodeIsOrAbove(code: Int): Boolean = Build.VERSION.SDK_INT >= code
