package y9;

import java.util.Collections;
import java.util.List;

/** The name under which SdkWebContentProvider reads Kotlin's empty list. */
public final class q_2 {
    @SuppressWarnings("rawtypes")
    public static final List a_5 = Collections.emptyList();

    private q_2() {}
}
