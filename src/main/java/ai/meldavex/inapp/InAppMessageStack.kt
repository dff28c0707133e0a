/*
 * Use the end of a string list as the top of a stack; peek and pop return null on an empty list
 * instead of throwing.
 */
package ai.meldavex.inapp

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
public fun <T> List<String>.peek(): String? = if (isEmpty()) null else get(lastIndex)

@RestrictTo(RestrictTo.Scope.LIBRARY)
public fun MutableList<String>.pop(): String? = if (isEmpty()) null else removeAt(lastIndex)

@RestrictTo(RestrictTo.Scope.LIBRARY)
public fun MutableList<String>.push(item: String): Boolean = add(item)
