package androidx.lifecycle;

/**
 * Lifecycle-bound coroutine scope base type.
 */
public abstract class i_2 implements ra.x_2 {
}
