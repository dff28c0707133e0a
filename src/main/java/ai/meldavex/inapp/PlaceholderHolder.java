/*
 * Declares an empty final class with no fields or methods, so it holds no state and does nothing.
 */
package ai.meldavex.inapp;

public final class PlaceholderHolder {}
