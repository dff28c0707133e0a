package util

import android.content.Context

/**
 * The credentials the config loader is given with the package name: the app bundles none, so this
 * is empty.
 */
fun getCredentials(context: Context): String = ""
