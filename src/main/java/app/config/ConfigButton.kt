package app.config

data class ConfigButton(
    public val states: List<ConfigButtonState>,
    public val stateScript: String
) {
    // Hashed and printed with stateScript first, ahead of states
    override fun hashCode(): Int = stateScript.hashCode() * 31 + states.hashCode()

    /**
     * Field order here matches hashCode, with stateScript ahead of states.
     */
    override fun toString(): String = "ConfigButton(stateScript=" + stateScript + ", states=" + states + ")"
}
