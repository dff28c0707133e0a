/*
 * Pairs an action identifier with whether that action should be visible.
 */
package app.framework.core

data class ActionState (
    val actionId: String,
    val visible: Boolean
)
