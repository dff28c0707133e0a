/*
 * Static helpers that each forward to one framework call: they pick a software or hardware
 * allocator for an image decoder, set a notification action's semantic action, add a person to a
 * notification, and set a biometric prompt's title.
 */
package ai.meldavex.inapp;

import android.app.Notification;
import android.app.Person;
import android.graphics.ImageDecoder;
import android.hardware.biometrics.BiometricPrompt;

public final class NotificationCompatHelper {

	public static void useSoftwareAllocator(ImageDecoder imageDecoder ) {
		// The software allocator keeps decoded pixels in ordinary memory, where code can read and
		// change them.
		imageDecoder.setAllocator( ImageDecoder.ALLOCATOR_SOFTWARE );
	}

	public static void setSemanticAction(Notification.Action.Builder builder, int semanticAction) {
		builder.setSemanticAction( semanticAction );
	}

	public static void addPerson(Notification.Builder builder, Person person) {
		builder.addPerson( person );
	}

	public static void useHardwareAllocator( ImageDecoder imageDecoder ) {
		// Hardware bitmaps live in graphics memory, so their pixels cannot be read or changed
		// directly.
		imageDecoder.setAllocator( ImageDecoder.ALLOCATOR_HARDWARE );
	}

	public static void setTitle(BiometricPrompt.Builder builder, CharSequence charSequence) {
		builder.setTitle( charSequence );
	}
}
