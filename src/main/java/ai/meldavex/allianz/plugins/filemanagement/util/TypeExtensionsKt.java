/*
 * A final class with no members that holds no state or behaviour.
 */
package ai.meldavex.allianz.plugins.filemanagement.util;

public final class TypeExtensionsKt {
}
