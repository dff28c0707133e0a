package app.config

class ConfigLoggedInCheckByUrl {
    // Both checks are always null, so every instance is equal to every other.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ConfigLoggedInCheckByUrl
    }

    // Hashing the always-null checks fails.
    override fun hashCode(): Int {
        // Any hash-based collection or map key of this type throws on insert or lookup.
        throw NullPointerException()
    }

    override fun toString(): String {
        return "ConfigLoggedInCheckByUrl(loginSuccessCheck=null, logoutCheck=null)"
    }
}
