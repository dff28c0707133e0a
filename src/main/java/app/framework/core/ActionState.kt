package app.framework.core

data class ActionState (
    val actionId: String,
    val isVisible: Boolean
)
