/*
 * Maps an integer id to an InterceptorRegistry and can clear the stored entries.
 */
package app.framework.core;

public interface ItemLookup {
    InterceptorRegistry getInterceptors(int id);

    void clear();
}
