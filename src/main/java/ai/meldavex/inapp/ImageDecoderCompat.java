/*
 * Static helpers that forward to single framework calls: one sets an image decoder to the default
 * memory policy, the other sets a biometric prompt's negative button.
 */
package ai.meldavex.inapp;

import android.content.DialogInterface;
import android.graphics.ImageDecoder;
import android.hardware.biometrics.BiometricPrompt;

import java.util.concurrent.Executor;

public final class ImageDecoderCompat {

	public static void setMemorySizePolicyDefault( ImageDecoder imageDecoder ) {
		imageDecoder.setMemorySizePolicy( ImageDecoder.MEMORY_POLICY_DEFAULT );
	}

	public static void setNegativeButton( BiometricPrompt.Builder builder, CharSequence charSequence, Executor executor, DialogInterface.OnClickListener onClickListener ) {
		// The platform runs the click listener on the given executor, not on the caller's thread.
		builder.setNegativeButton( charSequence, executor, onClickListener );
	}
}
