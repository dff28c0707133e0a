/*
 * Exposes the current online state and takes a Boolean result callback.
 */
package app.framework.core;

public interface NetworkStatusSource {
    boolean isOnline();

    void observe(kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> result);
}
