/*
 * Declares the view controllers exposed to callers, reached through a companion property that
 * reads a lateinit field, so reading instance before it is assigned throws.
 */
package ai.meldavex.mobile.framework.exported.controllers

public interface GeneralViewsController {
   public companion object {
      //region snip
      internal lateinit var _instance: GeneralViewsController
      //endregion
      public val instance: GeneralViewsController
         get() = _instance
   }

   //region snip
   public val tabBar: TabBarViewsController
   public val sections: List<SectionViewsController>
   public val loginSection: SectionViewsController
   //endregion
}
