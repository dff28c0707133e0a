package coroutines;

import intrinsics.CoroutineSingletons;
import continuations.CoroutineStackFrame;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import core.Result;

/**
 * Lets a result arrive either before or after the caller decides to suspend, and delivers it to
 * the delegate only once.
 */
public final class SafeContinuation<T> implements Continuation<T>, CoroutineStackFrame {
    /**
     * All state changes of result go through compare-and-set on this updater.
     */
    public static final AtomicReferenceFieldUpdater<SafeContinuation, Object> resultUpdater = AtomicReferenceFieldUpdater.newUpdater(SafeContinuation.class, Object.class, "result");
    public final Continuation<T> delegate;
    private volatile Object result;

    public SafeContinuation(Continuation<? super T> continuation) {
        CoroutineSingletons undecided = CoroutineSingletons.UNDECIDED;
        this.delegate = (Continuation<T>) continuation;
        // UNDECIDED means neither the caller nor resumeWith has acted yet.
        this.result = undecided;
    }

    /**
     * Throws any Throwable unchecked, so checked exceptions pass through unwrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns COROUTINE_SUSPENDED if no result has arrived yet; otherwise returns the value or
     * throws the stored failure.
     */
    public final Object getOrThrowResult() {
        try {
            Object current = this.result;
            CoroutineSingletons undecided = CoroutineSingletons.UNDECIDED;
            Object coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            if (current == undecided) {
                AtomicReferenceFieldUpdater<SafeContinuation, Object> atomicReferenceFieldUpdater = resultUpdater;
                int swapped;
                while (true) {
                    // Winning this swap means the caller suspends and a later resumeWith must
                    // forward to the delegate.
                    if (atomicReferenceFieldUpdater.compareAndSet(this, undecided, coroutine_suspended)) {
                        swapped = 1;
                        break;
                    } else if (atomicReferenceFieldUpdater.get(this) != undecided) {
                        // resumeWith stored a result first, so it is read back below.
                        swapped = 0;
                        break;
                    }
                }
                if (swapped != 0) {
                    return coroutine_suspended;
                }
                current = this.result;
            }
            // RESUMED means the result already went to the delegate, so COROUTINE_SUSPENDED is
            // returned.
            if (current != CoroutineSingletons.RESUMED) {
                if (current instanceof Result.Failure) {
                    throw ((Result.Failure) current).exception;
                }
                Object value = current;
                coroutine_suspended = value;
            }
            return coroutine_suspended;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        Continuation<T> continuation = this.delegate;
        if (continuation instanceof CoroutineStackFrame) {
            return (CoroutineStackFrame) continuation;
        }
        return null;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.delegate.getContext();
    }

    /**
     * Resuming a second time throws IllegalStateException "Already resumed".
     */
    @Override
    public final void resumeWith(Object result) {
        while (true) {
            Object current = this.result;
            CoroutineSingletons undecided = CoroutineSingletons.UNDECIDED;
            if (current == undecided) {
                AtomicReferenceFieldUpdater<SafeContinuation, Object> atomicReferenceFieldUpdater = resultUpdater;
                do {
                    // A result arriving before the caller suspends is only stored;
                    // getOrThrowResult returns it directly.
                    if (atomicReferenceFieldUpdater.compareAndSet(this, undecided, result)) {
                        return;
                    }
                } while (atomicReferenceFieldUpdater.get(this) == undecided);
                // Another thread changed the state; re-read it and take the matching branch.
                continue;
            }
            CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            if (current != coroutine_suspended) {
                throw new IllegalStateException("Already resumed");
            }
            AtomicReferenceFieldUpdater<SafeContinuation, Object> atomicReferenceFieldUpdater2 = resultUpdater;
            CoroutineSingletons resumed = CoroutineSingletons.RESUMED;
            do {
                // The state is set to RESUMED before calling the delegate, so the delegate is
                // resumed at most once.
                if (atomicReferenceFieldUpdater2.compareAndSet(this, coroutine_suspended, resumed)) {
                    this.delegate.resumeWith(result);
                    return;
                }
            } while (atomicReferenceFieldUpdater2.get(this) == coroutine_suspended);
        }
    }

    @Override
    public final String toString() {
        return "SafeContinuation for " + this.delegate;
    }
}
