package coroutines;

/**
 * Something that can be resumed once with a result, within a context.
 */
public interface Continuation<T> {
    CoroutineContext getContext();

    /**
     * The result is either a plain value or a Result.Failure wrapping an exception.
     */
    void resumeWith(Object result);
}
