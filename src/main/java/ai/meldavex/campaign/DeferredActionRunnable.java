/*
 * Deferred task that holds a target and a boolean and, when run, dispatches on type: 0 hands both
 * to LocalTriggerManager.onFlagChanged, 1 to DeviceInfoManager.runSetTrackingAllowed, and any
 * other value treats the target as a View to show the soft keyboard for. The caller must pair each
 * type with a target of the matching class, or run fails with ClassCastException.
 */
package ai.meldavex.campaign;

import ai.meldavex.device.DeviceInfoManager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.util.WeakHashMap;

import app.ui.views.a0_2;
import app.ui.views.j0_2;
import app.ui.views.q0_2;

public final class DeferredActionRunnable implements Runnable {
    // Selects which task run() performs.
    public final int type;
    public final Object target;
    public final boolean flag;

    public DeferredActionRunnable(Object obj, boolean z, int i) {
        this.type = i;
        this.target = obj;
        this.flag = z;
    }

    @Override
    public final void run() {
        int i = this.type;
        boolean z = this.flag;
        Object obj = this.target;
        switch (i) {
            case 0:
                LocalTriggerManager.onFlagChanged((LocalTriggerManager) obj, z);
                return;
            case 1:
                DeviceInfoManager.runSetTrackingAllowed((DeviceInfoManager) obj, z);
                return;
            default:
                View view = (View) obj;
                // The q0_2 path is tried only when flag is set; with flag clear the method goes
                // straight to InputMethodManager.
                if (z) {
                    WeakHashMap<View, j0_2> weakHashMap = a0_2.a;
                    q0_2 requestInterceptorRegistry = null;
                    // From API 30 the q0_2 comes from a0_2.o_2.b(view); below that it is built
                    // from the window of the activity found by unwrapping the view's context.
                    if (Build.VERSION.SDK_INT >= 30) {
                        requestInterceptorRegistry = a0_2.o_2.b(view);
                    } else {
                        // Unwrap the context until the hosting activity is reached.
                        Context context = view.getContext();
                        while (true) {
                            // Ends with a null result when the chain runs out without an Activity,
                            // and also when the Activity has no window.
                            if (!(context instanceof ContextWrapper)) {
                                break;
                            } else if (context instanceof Activity) {
                                Window window = ((Activity) context).getWindow();
                                if (window != null) {
                                    requestInterceptorRegistry = new q0_2(window, view);
                                }
                                break;
                            } else {
                                context = ((ContextWrapper) context).getBaseContext();
                            }
                        }
                    }
                    // When a q0_2 was obtained, calling its a.d() takes the place of the
                    // InputMethodManager call.
                    if (requestInterceptorRegistry != null) {
                        requestInterceptorRegistry.a.d();
                        return;
                    }
                }
                Context context2 = view.getContext();
                Object locator = i0.a_2.a_5;
                InputMethodManager imm = i0.a_2.d.b(context2, InputMethodManager.class);
                // Flag value 1 is InputMethodManager.SHOW_IMPLICIT.
                imm.showSoftInput(view, 1);
        }
    }
}
