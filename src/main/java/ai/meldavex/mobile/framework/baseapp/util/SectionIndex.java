/*
 * Integer indexes zero to three for four named sections; the private constructor leaves INSTANCE
 * as the only object.
 */
package ai.meldavex.mobile.framework.baseapp.util;

public final class SectionIndex {
    public static final SectionIndex INSTANCE = new SectionIndex();
    public static final int ASSURANCES = 0;
    public static final int DOCUMENT = 1;
    public static final int CONTACTS = 2;
    public static final int MENU = 3;

    private SectionIndex() {
    }
}
