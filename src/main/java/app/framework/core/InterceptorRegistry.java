package app.framework.core;

import ai.meldavex.mobile.framework.interceptors.RequestInterceptor;

import java.util.ArrayList;
import java.util.List;

public interface InterceptorRegistry {
    void addInterceptors(List<RequestInterceptor> interceptors);

    void addInterceptor(RequestInterceptor interceptor);

    /**
     * Returns a raw ArrayList, so the element type is not checked on read.
     */
    ArrayList getAll();
}
