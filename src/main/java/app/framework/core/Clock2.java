/*
 * Time source contract that returns the current time as a long.
 */
package app.framework.core;

public interface Clock2 {
    long now();
}
