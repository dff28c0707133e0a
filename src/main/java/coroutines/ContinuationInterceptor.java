package coroutines;

/**
 * A context element that can wrap continuations; it is looked up under Key.INSTANCE.
 */
public interface ContinuationInterceptor extends CoroutineContext.CoroutineContextElement {

    /**
     * Holds zero, the value beginUnset returns.
     */
    int UNSET = beginUnset();

    static int beginUnset() {
        return 0;
    }

    kotlinx.coroutines.internal.d interceptContinuation(Continuation continuation);

    void releaseInterceptedContinuation(Continuation<?> continuation) ;

    /**
     * Single shared key instance; compare keys by identity.
     */
    public static final class Key implements CoroutineContext.CoroutineContextKey<ContinuationInterceptor> {
        public static final Key INSTANCE = new Key();
    }
}
