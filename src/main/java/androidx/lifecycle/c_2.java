package androidx.lifecycle;

public interface c_2 extends m_2 {

    /**
     * All three callbacks default to no-ops, so implementers override only what they need.
     */
    default void a(n_2 owner) {
    }

    default void b(n_2 owner) {
    }

    default void c(n_2 owner) {
    }
}
