package util.time;

public final class ThreadLocalCache {
    public static final int INITIAL_INDEX;

    static {
        INITIAL_INDEX = 0;
        ThreadLocal[] threadLocals = new ThreadLocal[4];
        for (int i = 0; i < 4; i++) {
            threadLocals[i] = new ThreadLocal();
        }
    }
}
