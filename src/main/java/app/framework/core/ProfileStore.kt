package app.framework.core

class ProfileStore : ItemLookup {
    private val map = LinkedHashMap<Int, InterceptorRegistry>()

    /**
     * The first lookup of an index creates and keeps an empty list, and later lookups return that
     * same list until clear.
     */
    override fun getInterceptors(i: Int): InterceptorRegistry =
        map.getOrPut(i) { RequestInterceptorList() }

    override fun clear() =
        map.clear()
}
