package app.random

import java.util.Random

class RandomSource : RandomBase() {
    private val implStorage: RandomStorage = RandomStorage()
    /**
     * The cast fails at runtime if the storage returns something other than a Random.
     */
    override fun getRandom(): Random = implStorage.get() as Random
}
