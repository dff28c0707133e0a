package androidx.lifecycle;

public final class g0 {

    /**
     * Single shared instance.
     */
    public static final g0 a = new g0();
}
