/*
 * An unchecked exception with no fields or constructors of its own, marked with @Keep so that
 * shrinking does not remove or rename it.
 */
package ai.meldavex.allianz.plugins.filemanagement.error;

import androidx.annotation.Keep;

@Keep
public final class PreviewError extends RuntimeException {
}
