/*
 * Turns a mode number and a target object into one Runnable, so several unrelated deferred actions
 * share a class: run casts target to the type its mode expects and calls into it. Modes 0 to 2
 * hand off to static entry points on AttributeManager, NoNetworkViewController and
 * LocalTriggerManager, and the middle modes reach into UI and library objects. The default mode
 * fills in a manager's context, config, log source and application info, then releases its queued
 * work. Each mode must be paired with a target of the matching type, or the cast throws
 * ClassCastException.
 */
package ai.meldavex.attribute;

import ai.meldavex.build.plugin.nativescreennonetwork.NoNetworkViewController;
import ai.meldavex.campaign.LocalTriggerManager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.i1_2;
import androidx.emoji2.text.f;
import androidx.emoji2.text.k_2;
import androidx.emoji2.text.l;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.protobuf.r_2;

import j3.g;

import java.lang.ref.WeakReference;
import java.nio.MappedByteBuffer;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import l0.e;

import m7.d;

import n7.b_2;

import p0.i_2;

import q0.m_2;

/**
 * Runs one of several deferred actions on {@link #target}, selected by {@link #mode}.
 */
public final class DispatchRunnable implements Runnable {

    public final int mode;
    public final Object target;

    /**
     * Nothing here ties mode to the target's type, so a mismatch only shows up when run casts
     * target.
     */
    public DispatchRunnable(int mode,Object target) {
        this.mode = mode;
        this.target = target;

    }

    @Override
    public final void run() {
        // Modes 4, 8 and 9, and every value outside 0 to 11, fall through to default and are
        // handled as the manager initialization.
        switch (mode) {
            case 0:
                AttributeManager.runShutdown((AttributeManager)target);
                break;
            case 1:
                NoNetworkViewController.runDismissScreen((NoNetworkViewController)target);
                break;
            case 2:
                LocalTriggerManager.runTask((LocalTriggerManager) target);
                break;
            case 3:
                ((ComponentActivity)target).invalidateMenu();
                break;
            case 5:
                ((i1_2)target).a();
                break;
            case 6:
                buildEmojiTypeface();
                break;
            case 7:
                androidx.profileinstaller.c_2.b((Context)target,
                        new l1.c_2(1),
                        androidx.profileinstaller.c_2.a,
                        false
                );
                break;
            case 10: {
                // Flag b is cleared before either branch runs. When the helper is missing or g()
                // is false, j is applied only if t equals 2, and otherwise nothing happens.
                SideSheetBehavior.d sideSheetTask = (SideSheetBehavior.d) target;
                sideSheetTask.b = false;
                SideSheetBehavior<?> sideSheetBehavior = sideSheetTask.this$0;
                a1.c_2 helper = sideSheetBehavior.u;
                if (helper != null && helper.g()) {
                    sideSheetTask.a(sideSheetTask.a);
                } else if (sideSheetBehavior.t == 2) {
                    sideSheetBehavior.j(sideSheetTask.a);
                }
                break;
            }
            case 11:
                ((c6.f) target).t(true);
                break;
            default: {
                // Order matters here: app.a() is called before app.a is read, as it is again
                // before currentApp.c is read. Field j must be set before the package name, rate
                // limiter and version lookup use it.
                d manager = (d) target;

                g6.d app = manager.d_3;
                app.a();
                manager.j = app.a;
                manager.o = manager.j.getPackageName();
                manager.k = e7.a_2.e();
                Context context = manager.j;
                n7.c_2 rate = new n7.c_2(100L, 1L, TimeUnit.MINUTES);
                m7.c_2 rateLimiter = new m7.c_2(context, rate);

                manager.l_2 = rateLimiter;
                manager.m = d7.a_2.a();
                w6.a_2<g> provider = manager.g_3;
                e7.a_2 config = manager.k;
                e7.d logSourceFlag;
                // Creates e7.d.b on first use while holding the class lock, so concurrent first
                // callers get the same instance.
                synchronized (e7.d.class) {
                    if (e7.d.b == null) {
                        e7.d.b = new e7.d();
                    }
                    logSourceFlag = e7.d.b;
                }
                // When c7.a_2.a is true, the remote and stored values are skipped and the default
                // name is used directly.
                boolean useDefaultSource = c7.a_2.a;
                // Resolve the log source name: remote config first, then the stored value, else the default.
                String logSource;
                if (!useDefaultSource) {
                    // The id is -1 when remote config has no value, and an id yields a name only
                    // if the map holds it with a non-null value. That name is then also written to
                    // config.c under the LogSourceName key.
                    long logSourceId = config.a.getRemoteConfigValueOrDefault("fpr_log_source", -1L).longValue();
                    Map<Long, String> logSourceNames = e7.d.c;
                    if (logSourceNames.containsKey(logSourceId) && (logSource = logSourceNames.get(logSourceId)) != null) {
                        config.c.e("com.google.firebase.perf.LogSourceName", logSource);
                    } else {
                        b_2<String> stored = config.d(logSourceFlag);
                        if (stored.b()) {
                            logSource = stored.a();
                        } else {
                            logSource = "FIREPERF";
                        }
                    }
                } else {
                    logSource = "FIREPERF";
                }
                manager.h = new m7.a_2(provider, logSource);
                d7.a_2 monitor = manager.m;

                // Only a weak reference to d.s is added, so this list does not keep that object
                // reachable, and the addition is guarded by the list's own lock.
                WeakReference reference = new WeakReference<>(d.s);
                synchronized (monitor.d_3) {
                    monitor.d_3.add(reference);
                }

                // Builds the application info from the app id in currentApp.c.b, the package name
                // and the version name. Every write to a builder's b is preceded by that builder's
                // r() call, and new fields should keep that pairing.
                o7.c_2.a_2 builder = o7.c_2.J();
                manager.n = builder;
                g6.d currentApp = manager.d_3;
                currentApp.a();
                String appId = currentApp.c.b;
                builder.r();
                o7.c_2.y(builder.b, appId);
                r_2.a_2 infoBuilder = o7.a_2.E();
                String packageName = manager.o;
                infoBuilder.r();
                o7.a_2.y((o7.a_2) infoBuilder.b, packageName);
                infoBuilder.r();
                o7.a_2.z((o7.a_2) infoBuilder.b);
                Context appContext = manager.j;
                String appVersion = "";
                // A missing package entry or a null versionName leaves appVersion as an empty
                // string instead of failing the initialization.
                try {
                    String versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
                    if (versionName != null) {
                        appVersion = versionName;
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                infoBuilder.r();
                o7.a_2.A((o7.a_2) infoBuilder.b, appVersion);
                builder.r();
                o7.c_2.C(builder.b, (o7.a_2) infoBuilder.p());
                // manager.c is set to true before the queue drains. Each queued item goes to
                // executor i wrapped as GenericRunnable mode 8, and a null from poll is skipped.
                manager.c.set(true);

                while (!manager.b.isEmpty()) {
                    m7.b_2 pending = manager.b.poll();
                    if (pending != null) {
                        manager.i.execute(new ai.meldavex.campaign.GenericRunnable(manager, 8, pending));
                    }
                }
                break;
            }
        }
    }

    /**
     * Fetches the emoji font, builds a typeface and metadata from it, and passes either the
     * metadata or the failure to callback loader.h, calling loader.b() after either outcome. It
     * returns at once, without calling b(), when no callback is set.
     */
    private void buildEmojiTypeface() {
        final k_2.b_2 loader = (k_2.b_2)this.target;
        synchronized (loader.d) {
            if (loader.h == null) {
                return;
            }
        }

        try {
            final m_2 fontInfo = loader.d();
            final int status = fontInfo.e;
            if (status == 2) {
                synchronized (loader.d) {

                }
            }

            // Any status other than 0 becomes an exception that the outer catch passes to
            // callback.a. For example, status 1 gives the message "fetchFonts result is not OK.
            // (1)".
            if (status != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + status + ")");
            }

            final androidx.emoji2.text.m_2 metadata;
            // Each tracing section opened with i_2.a_2.a is closed by i_2.a_2.b in a finally
            // block, inner before outer, so the sections stay balanced even when creation throws.
            try {
                i_2.a_2.a("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                final Context context = loader.a_5;
                final m_2[] fonts = {fontInfo};
                final Typeface typeface = e.a.b(context, fonts, 0);

                final MappedByteBuffer buffer = l0.m_2.e(loader.a_5, fontInfo.a);
                // The metadata needs both the typeface and the mapped font file, so either one
                // being null counts as a failure.
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    i_2.a_2.a("EmojiCompat.MetadataRepo.create");
                    metadata = new androidx.emoji2.text.m_2(typeface, l.a(buffer));
                } finally {
                    i_2.a_2.b();
                }
            } finally {
                i_2.a_2.b();
            }

            // The callback is read again under the lock instead of reusing the early check, and if
            // it is now null the metadata is dropped.
            synchronized (loader.d) {
                final f.h_2 callback = loader.h;
                if (callback != null) {
                    callback.b(metadata);
                }
            }
            loader.b();
        }
        catch (Throwable error) {
            synchronized (loader.d) {
                f.h_2 callback = loader.h;
                if (callback != null) {
                    callback.a(error);
                }
            }

            loader.b();
        }
    }
}
