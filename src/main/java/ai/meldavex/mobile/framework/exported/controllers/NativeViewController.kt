package ai.meldavex.mobile.framework.exported.controllers

import app.framework.core.setViewFactory
import app.framework.core.NativeViewRepository

/**
 * A controller to hold the latest native view provider and route calls when the framework asks.
 */

public class NativeViewController {
   //region snip sub:controllersSetup_nativeViewSection
   public constructor(repository: NativeViewRepository) {
      instance = this
      // The factory reads provider on every call, so a provider set after construction still takes
      // effect; until then it yields null.
      repository.setViewFactory { viewId, tag ->
         provider?.getView(viewId, tag)
      }
   }
   //endregion

   //region snip sub:nativeViewSection
   private var provider: NativeViewProvider? = null
   /**
    * Replaces any earlier provider; only one is active at a time.
    */
   public fun setNativeViewProvider(provider: NativeViewProvider) {
      this.provider = provider
   }
   //endregion

   //region snip
   public companion object {
      private lateinit var instance: NativeViewController
      public fun get(): NativeViewController = instance
   }
   //endregion
}
