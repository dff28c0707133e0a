package app.framework.core;

public interface PermissionHandler {
    boolean isGranted();

    /**
     * The result arrives through the callback, not as a return value.
     */
    void request(kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> result);
}
