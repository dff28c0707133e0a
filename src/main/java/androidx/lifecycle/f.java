package androidx.lifecycle;

public interface f {

    /**
     * Factory used when a view model is created without one given.
     */
    h0_2.b_2 getDefaultViewModelProviderFactory();

    /**
     * Unless overridden, this returns the shared default extras.
     */
    default j1.a_2 getDefaultViewModelCreationExtras() {
        return j1.a_2.a_3.b;
    }
}
