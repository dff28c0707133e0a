/*
 * Deferred task that dispatches on type to one of nine actions, casting target and argument to the
 * classes that action expects. Types 0 and 1 feed LocalTriggerManager and Logger, 5 and 6 the
 * Firebase messaging classes, and 3 schedules profile installation on the main looper. Types 4 and
 * 7 add an item to a collection, and any type above 7 falls to the default branch. Callers must
 * pair each type with objects of the matching classes.
 */
package ai.meldavex.campaign;

import ai.meldavex.event.Event;
import ai.meldavex.util.Logger;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.ImageDownload;

import java.util.Random;
import java.util.Set;

import m6.n_2;

import x4.j_2;

public final class GenericRunnable implements Runnable {
    // Selects which task run() performs.
    public final int type;
    public final Object target;
    public final Object argument;

    public GenericRunnable(Object obj, int i, Object obj2) {
        this.type = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                LocalTriggerManager.handleEvent((LocalTriggerManager) this.target, (Event) this.argument);
                return;
            case 1:
                // Here target is the message and argument the Logger.
                Logger.postInfoLog((String) this.target, (Logger) this.argument);
                return;
            case 2:
                ((k0.f.e) this.target).d((Typeface) this.argument);
                return;
            case 3:
                ProfileInstallerInitializer profileInstallerInitializer = (ProfileInstallerInitializer) this.target;
                Context context = (Context) this.argument;
                profileInstallerInitializer.getClass();
                // From API 28 the main-looper Handler comes from
                // ProfileInstallerInitializer.b_2.a; older releases use a plain Handler.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? ProfileInstallerInitializer.b_2.a(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                Random random = new Random();
                // Math.max(1000, 1) is 1000, so nextInt gives 0 to 999 and the TaskRunnable runs
                // 5000 to 5999 ms later, for example 5437 ms when it returns 437.
                int max = Math.max(1000, 1);
                int nextInt = random.nextInt(max);
                handler.postDelayed(new TaskRunnable(11, context), nextInt + 5000);
                return;
            case 4:
                n_2 holder = (n_2) this.target;
                w6.a_2 provider = (w6.a_2) this.argument;
                // Under the holder's lock: while holder.b is null the provider itself goes into
                // holder.a, but once b is set provider.get() is called and its result goes into b
                // instead.
                synchronized (holder) {
                    Set set = holder.a;
                    Object obj = provider;
                    if (holder.b != null) {
                        obj = provider.get();
                        set = holder.b;
                    }
                    set.add(obj);
                }
                return;
            case 5:
                FirebaseMessaging.j((FirebaseMessaging) this.target, (j_2) this.argument);
                return;
            case 6:
                ImageDownload.a((ImageDownload) this.target, (j_2) this.argument);
                return;
            case 7:
                l7.a_2 recorder = (l7.a_2) this.target;
                n7.d event = (n7.d) this.argument;
                g7.a_2 recorderShared = l7.a_2.g;
                o7.e entry = recorder.b(event);
                // A null result from recorder.b is dropped rather than added to recorder.a.
                if (entry != null) {
                    recorder.a.add(entry);
                }
                return;
            default:
                m7.d manager = (m7.d) this.target;
                m7.b_2 pending = (m7.b_2) this.argument;
                g7.a_2 managerShared = m7.d.r;
                manager.d(pending.a, pending.b);
        }
    }
}
