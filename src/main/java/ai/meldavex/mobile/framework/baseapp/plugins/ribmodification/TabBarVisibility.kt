package ai.meldavex.mobile.framework.baseapp.plugins.ribmodification

import ai.meldavex.mobile.framework.exported.controllers.GeneralViewsController
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows or hides the main screen's tab bar through the exported views ([GeneralViewsController]),
 * for a host activity seen as a plain AppCompatActivity.
 */
internal fun AppCompatActivity.setTabBarVisibility(visible: Boolean) {
    GeneralViewsController.instance.tabBar?.tabBar?.visibility = if (visible) View.VISIBLE else View.GONE
}
