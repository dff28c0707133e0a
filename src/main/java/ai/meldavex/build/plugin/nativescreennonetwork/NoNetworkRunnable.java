/*
 * Packs a mode number and a target into one Runnable for deferred work: run casts target to the
 * type its mode expects and performs that action. The actions range from showing the no-network
 * screen and running request and network-state tasks to UI steps such as showing the soft
 * keyboard. Modes 0 to 8 each have their own case, and every other value casts target to c_2 and
 * calls b(false).
 */
package ai.meldavex.build.plugin.nativescreennonetwork;

import ai.meldavex.network.RequestManager;
import ai.meldavex.util.NetworkStateMonitor;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.emoji2.text.k_2;

import s3.m_2;

import x6.c_2;

/**
 * Runs one of several deferred actions on {@link #target}, selected by {@link #mode}.
 */
public final class NoNetworkRunnable implements Runnable {

    public final int mode;
    public final Object target;

    public NoNetworkRunnable(int mode,Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                NoNetworkViewController.runDisplayScreen((NoNetworkViewController)target);
                break;
            case 1:
                RequestManager.runTask((RequestManager) target);
                break;
            case 2:
                NetworkStateMonitor.runTask((NetworkStateMonitor) target);
                break;
            case 3: {
                // After the stored runnable runs, b is cleared, so running this task again does
                // nothing.
                ComponentActivity.f activityTask = (ComponentActivity.f) target;
                Runnable runnable = activityTask.b;
                if (runnable != null) {
                    runnable.run();
                    activityTask.b = null;
                }
                break;
            }
            case 4:
                ((Toolbar)target).l();
                break;
            case 5: {
                View view = (View)target;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                break;
            }
            case 6:
                ((k_2.b_2)target).c();
                break;
            case 7: {
                m_2 source = (m_2)target;
                // The source is wrapped as SplashRunnable mode 5 and handed to source.d.a instead
                // of being run here.
                ai.meldavex.build.plugin.splashscreen.splash.controllers.SplashRunnable task =
                        new ai.meldavex.build.plugin.splashscreen.splash.controllers.SplashRunnable(5, source);

                source.d.a(task);
                break;
            }
            case 8: {
                c6.m_2 delegate = (c6.m_2) target;
                // The popup's visibility is read once, then passed to t and stored in m, so both
                // see the same value.
                boolean isPopupShowing = delegate.h.isPopupShowing();
                delegate.t(isPopupShowing);
                delegate.m = isPopupShowing;
                break;
            }
            default: {
                c_2 controller = (c_2)target;
                controller.b(false);
                break;
            }
        }
    }
}
