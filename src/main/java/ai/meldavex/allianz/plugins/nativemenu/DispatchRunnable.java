/*
 * Lets one Runnable class carry many different deferred calls by storing a call target, an
 * argument and an integer selector. When run() executes, it casts both objects to the types that
 * selector expects and forwards them. Kinds 0 to 5 pass the pair to static methods on the menu,
 * trigger, device, in-app and request classes. Kind 6 runs a task and then calls a() on the first
 * argument, kind 7 hands a value to a map entry's key, and kind 8 fills in shared preferences
 * once. Kind 9 and the default branch convert an event and queue any non-null result. Callers must
 * pair each kind with matching argument types, or run() throws ClassCastException.
 */
package ai.meldavex.allianz.plugins.nativemenu;

import ai.meldavex.attribute.Attribute;
import ai.meldavex.campaign.LocalTriggerManager;
import ai.meldavex.device.DeviceInfoManager;
import ai.meldavex.inapp.InAppController;
import ai.meldavex.mobile.framework.section.WebSectionController;
import ai.meldavex.network.Request;
import ai.meldavex.network.RequestManager;

import android.content.BroadcastReceiver;
import android.content.Context;

import e7.t_2;

import java.util.Map;

import m.r_2;

import s6.b_2;

/**
 * Runs one of several deferred calls on the two stored arguments, selected by kind.
 */
public final class DispatchRunnable implements Runnable {
   /**
    * Picks the branch in run(). Values 0 to 9 have their own cases, and any other value falls to
    * the default branch.
    */
   public final int kind;
   public final Object first;
   public final Object second;

   /**
    * Stores the arguments as given, with no casting or checking; a type mismatch only surfaces
    * later, when run() executes.
    */
   public DispatchRunnable(Object first, int kind, Object second) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   @Override
   public void run() {
      switch (this.kind) {
         case 0:
            NativeMenu.runScriptOnController((WebSectionController)this.first, (String)this.second);
            break;
         case 1:
            LocalTriggerManager.processAttribute((LocalTriggerManager)this.first, (Attribute)this.second);
            break;
         case 2:
            LocalTriggerManager.processPendingResult((LocalTriggerManager)this.first, (BroadcastReceiver.PendingResult)this.second);
            break;
         case 3:
            DeviceInfoManager.runSetFirebasePushToken((DeviceInfoManager)this.first, (String)this.second);
            break;
         case 4:
            InAppController.runForceDisplayMessage((InAppController)this.first, (String)this.second);
            break;
         case 5:
            RequestManager.executeRequest((RequestManager)this.first, (Request)this.second);
            break;
         case 6: {
            r_2.a_2 lock = (r_2.a_2)this.first;
            Runnable task = (Runnable)this.second;
            // Calling getClass() throws NullPointerException when the first argument is null, and
            // it does so before the task starts.
            lock.getClass();

            // The finally block makes a() run whether the task returns normally or throws, and any
            // exception still propagates afterwards.
            try {
               task.run();
            } finally {
               lock.a();
            }
            break;
         }
         case 7: {
            Map.Entry entry = (Map.Entry)this.first;
            s6.a_2 value = (s6.a_2)this.second;
            ((b_2)entry.getKey()).a(value);
            break;
         }
         case 8: {
            t_2 enabledTraceAppStateMonitor = (t_2)this.first;
            Context foregroundContext = (Context)this.second;
            // Only the first non-null context fills the field, and later runs leave an existing
            // value alone. For example, a null context on the first run leaves the field null, so
            // a later run with a real context still sets it.
            if (enabledTraceAppStateMonitor.a == null && foregroundContext != null) {
               // Mode 0 is Context.MODE_PRIVATE.
               enabledTraceAppStateMonitor.a = foregroundContext.getSharedPreferences("FirebasePerfSharedPrefs", 0);
            }
            break;
         }
         case 9: {
            l7.a_2 annotation = (l7.a_2)this.first;
            n7.d event = (n7.d)this.second;
            g7.a_2 ignored = l7.a_2.g;
            o7.e trimmedEvent = annotation.b(event);
            // b() may return null, and in that case nothing is added to the list.
            if (trimmedEvent != null) {
               annotation.a.add(trimmedEvent);
            }
            break;
         }
         // Reached by any kind outside 0 to 9, so a stray value such as 42 still casts its
         // arguments to these types and throws if they differ.
         default: {
            l7.d annotation = (l7.d)this.first;
            n7.d event = (n7.d)this.second;
            g7.a_2 ignored = l7.d.f;
            o7.b_2 trimmedEvent = annotation.b(event);
            if (trimmedEvent != null) {
               annotation.b.add(trimmedEvent);
            }
         }
      }

   }
}
