/*
 * Deferred task carrying three objects and a type. Type 0 passes a string and a
 * BroadcastReceiver.PendingResult to LocalTriggerManager.handleBroadcast, 1 posts an error log, 2
 * starts EmojiCompat metadata loading on a given executor, and any other type builds an i_2
 * message and hands it to an m7.d manager. The second constructor fixes type 1 and fills the
 * fields in the order postErrorLog expects.
 */
package ai.meldavex.campaign;

import ai.meldavex.util.Logger;

import android.content.BroadcastReceiver;

import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.emoji2.text.k_2;

import java.util.concurrent.ThreadPoolExecutor;

import o7.i_2;
import o7.m_2;

public final class MultiTaskRunnable implements Runnable {
    // Selects which task run() performs.
    public final int type;
    public final Object target;
    public final Object argument;
    public final Object extra;

    public MultiTaskRunnable(Object obj, Object obj2, Object obj3, int i) {
        this.type = i;
        this.target = obj;
        this.argument = obj2;
        this.extra = obj3;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                LocalTriggerManager.handleBroadcast((LocalTriggerManager) target, (String) argument,
                        (BroadcastReceiver.PendingResult) extra);
                return;
            case 1:
                // For type 1, argument is the message, target the Throwable and extra the Logger.
                Logger.postErrorLog((String) argument, (Throwable) target, (Logger) extra);
                return;
            case 2:
              EmojiCompatInitializer.b_2 loader = ((EmojiCompatInitializer.b_2) target);
              androidx.emoji2.text.f.h_2 callback = (androidx.emoji2.text.f.h_2) argument;
              ThreadPoolExecutor threadPoolExecutor =
                  ((ThreadPoolExecutor) extra);
              loader.getClass();
              // Any failure, including the exception thrown below when the config is missing, goes
              // to callback.a and shuts the executor down, so the executor is not left running
              // after an error.
              try {
                androidx.emoji2.text.f.c_2 config = androidx.emoji2.text.c_2.a(loader.a);
                if (config == null) {
                  throw new RuntimeException(
                      "EmojiCompat font provider not available on this device.");
                }
                k_2.b_2 metadataLoader = (k_2.b_2) config.a_5;
                // The executor is stored into metadataLoader.f under its lock d before loading
                // starts.
                synchronized (metadataLoader.d) {
                  metadataLoader.f = threadPoolExecutor;
                }
                config.a_5.a(new androidx.emoji2.text.g(callback, threadPoolExecutor));
              } catch (Throwable th) {
                callback.a(th);
                threadPoolExecutor.shutdown();
              }
                return;
            default:
                m7.d manager = (m7.d) target;
                m_2 message = (m_2) argument;
                o7.d info = (o7.d) extra;
                g7.a_2 shared = m7.d.r;
                // The builder is created and r() is called on it, then message is set into
                // builder3.b before manager.d receives the builder together with info.
                i_2.a_2 builder3 = i_2.E();
                builder3.r();
                i_2.A(builder3.b, message);
                manager.d(builder3, info);
        }
    }

	public MultiTaskRunnable(String str, Throwable th, Logger logger) {
        this.type = 1;
        this.argument = str;
        this.target = th;
        this.extra = logger;
    }
}
