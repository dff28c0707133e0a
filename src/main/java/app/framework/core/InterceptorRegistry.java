package app.framework.core;

import ai.meldavex.mobile.framework.interceptors.RequestInterceptor;

import java.util.ArrayList;
import java.util.List;

public interface InterceptorRegistry {
    void addInterceptors(List<RequestInterceptor> interceptors);

    void addInterceptor(RequestInterceptor interceptor);

    /**
     * Returns the live list of interceptors, in the order they were added.
     */
    ArrayList<RequestInterceptor> getAll();
}
