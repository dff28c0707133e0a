/*
 * Supplies Clock2 with the wall-clock time, in milliseconds since the Unix epoch.
 */
package app.framework.core;

public final class Clock implements Clock2 {
    @Override // app.framework.core.Clock2
    public final long now() {
        return System.currentTimeMillis();
    }
}
