package ai.meldavex.allianz.plugins.nativemenu;

import android.view.View;

import java.util.Map;
import java.util.Set;

import s3.k_2;

import u3.b_2;

/**
 * Holds two values and either configures a menu item view with them or reports each map entry as a dropped payload.
 */
public final class ItemConfigurator implements RecyclableViewConfigurator, b_2.a_2 {
   public final Object owner;
   public final Object data;

   /**
    * The two values are cast later according to which interface method is called.
    */
   public ItemConfigurator(Object provider, Object bindingProvider) {
      this.owner = provider;
      this.data = bindingProvider;
   }

   @Override
   public void configure(View v) {
      // Expects owner to be a NativeMenu and data a String.
      NativeMenu.createViewHolderLambda((NativeMenu)this.owner, (String)this.data, v);
   }

   @Override
   public Object a() {
      k_2 target = (k_2)this.owner;
      Map resources = (Map)this.data;
      // Throws NullPointerException early if the target is null.
      target.getClass();

      // Every entry value must be an Integer, or the cast throws ClassCastException.
      for (Map.Entry entry : (Set<Map.Entry>) resources.entrySet()) {
         long count = ((Integer)entry.getValue()).intValue();
         // Each entry is reported with the same invalid-payload phase and its key.
         q3.c_2.a_2 phase = q3.c_2.a_2.INVALID_PAYLOD;
         String key = (String)entry.getKey();
         target.i.i(count, phase, key);
      }

      // Always returns null.
      return null;
   }
}
