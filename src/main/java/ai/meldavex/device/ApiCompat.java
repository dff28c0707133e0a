/*
 * Static helpers that each forward one argument to a single framework call: looking up the push
 * channel, setting a configuration's color mode, clearing a decoder's preferred color space,
 * clipping a canvas outside a rectangle, and dropping a video's audio focus request. The class
 * keeps no state, and the calls can be made in any order.
 */
package ai.meldavex.device;

import ai.meldavex.push.PushManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.AudioManager;
import android.widget.VideoView;

public final class ApiCompat {

	public static NotificationChannel findNotificationChannel(NotificationManager notificationManager) {
		// The channel is looked up by the push module's fixed channel id, so only that one channel
		// can be returned; the platform gives null when no channel with that id exists.
		return notificationManager.getNotificationChannel(PushManager.CHANNEL_ID);
	}

	public static void setColorMode(Configuration configuration, int colorMode) {
		configuration.colorMode = colorMode;
	}

	public static void clearPreferredColorSpace(BitmapFactory.Options options) {
		options.inPreferredColorSpace = null;
	}

	public static void clipOutRect(Canvas canvas,  RectF rectf) {
		canvas.clipOutRect(rectf);
	}

	public static void resetAudioFocusRequest(VideoView videoView) {
		// No audio focus request for the video.
		videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
	}
}
