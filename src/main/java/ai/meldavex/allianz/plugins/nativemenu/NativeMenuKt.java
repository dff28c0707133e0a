/*
 * Holds a package-private constant of 200 that is named as an animation duration.
 */
package ai.meldavex.allianz.plugins.nativemenu;

public final class NativeMenuKt {
    static final long ANIMATION_DURATION = 200L;
}
