package app.injection

/**
 * The injection buckets by section index (-1: the bucket of every section).
 */
interface ListRepository {
    /**
     * Bucket -1 holds the injections of every section. Buckets 0 upward are config section
     * indexes.
     */
    fun getBucket(id: Int): InjectionSource

    fun clearAll()

    // The names the callers use.
    fun sourceFor(id: Int): InjectionSource = getBucket(id)

    /**
     * Also takes a section index: the same bucket as sourceFor.
     */
    fun itemAt(index: Int): InjectionSource = getBucket(index)

    fun clear() = clearAll()
}
