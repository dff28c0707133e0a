/*
 * Collects request interceptors in the order they are added, allows duplicates, and exposes them
 * as a single list.
 */
package app.framework.core

import app.framework.core.InterceptorRegistry as RequestInterceptorRegistry
import ai.meldavex.mobile.framework.interceptors.RequestInterceptor

class RequestInterceptorList : RequestInterceptorRegistry {
    private val interceptors: ArrayList<RequestInterceptor> = arrayListOf()

    override fun addInterceptors(interceptors: List<RequestInterceptor>) {
        this.interceptors.addAll(interceptors)
    }

    override fun addInterceptor(interceptor: RequestInterceptor) {
        this.interceptors.add(interceptor)
    }

    /**
     * Returns the live backing list, so a caller's changes to it alter the registry itself.
     */
    override fun getAll(): ArrayList<RequestInterceptor> {
        return this.interceptors
    }

}
