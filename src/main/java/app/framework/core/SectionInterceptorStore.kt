/*
 * Keeps one interceptor list per section index, creating an empty list on the first lookup; clear
 * drops every list.
 */
package app.framework.core

class SectionInterceptorStore : ItemLookup {
    private val map = LinkedHashMap<Int, InterceptorRegistry>()

    override fun getInterceptors(index: Int): InterceptorRegistry =
        map.getOrPut(index) { RequestInterceptorList() }

    override fun clear() =
        map.clear()
}
