/*
 * Listens for download-complete broadcasts and passes each download id to the listener.
 * selfRegister attaches the receiver to the activity from the access point, and selfUnregister
 * detaches it. Both wrap the call in runCatching, so a failed registration or unregistration is
 * swallowed and not thrown.
 */
package ai.meldavex.allianz.plugins.filemanagement.download

import ai.meldavex.allianz.plugins.filemanagement.listener.OnDownloadIdListener
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import ai.meldavex.allianz.plugins.filemanagement.util.versionCodeIsOrAbove

class DownloadReceiver(private val listener: OnDownloadIdListener, private val globalPluginAccessPoint: GlobalPluginAccessPoint) : BroadcastReceiver() {
  /**
   * -1 is returned when the intent has no download id extra.
   */
  private val defaultValue: Long = -1

  override fun onReceive(context: Context?, intent: Intent?) {
    val downloadId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, defaultValue)
    // A null intent gives a null id, which passes this check, but let then skips the listener.
    if (downloadId != defaultValue) {
      downloadId?.let { listener.onDownloadId(it) }
    }
  }

  fun selfRegister() {
    runCatching {
      val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
      // From API 33 a receiver must say whether other apps reach it: DownloadManager is another app.
      if (versionCodeIsOrAbove(Build.VERSION_CODES.TIRAMISU)) {
        globalPluginAccessPoint.activity.registerReceiver(this, filter, Context.RECEIVER_EXPORTED)
      } else {
        globalPluginAccessPoint.activity.registerReceiver(this, filter)
      }
    }
  }

  fun selfUnregister() {
    runCatching {
      globalPluginAccessPoint.activity.unregisterReceiver(this)
    }
  }
}
