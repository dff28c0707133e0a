/*
 * Video playback contract that receives Android lifecycle callbacks, starts and stops a video, and
 * lets callers set and read a completion and an error callback, each a nested single-method
 * interface.
 */
package ai.meldavex.build.plugin.splashscreen.splash;

import ai.meldavex.mobile.framework.exported.plugin.plugin.AndroidLifecycleListener;

public interface VideoViewHelper extends AndroidLifecycleListener {
    interface OnVideoCompletionListener {
        void onVideoCompletion();
    }
    interface OnVideoErrorListener {
        void onVideoError();
    }

    void setOnVideoCompletionListener(OnVideoCompletionListener listener);

    void setOnVideoErrorListener(OnVideoErrorListener listener);

    OnVideoCompletionListener getOnVideoCompletionListener();

    OnVideoErrorListener getOnVideoErrorListener();

    void startVideo();

    void stopVideo();
}
