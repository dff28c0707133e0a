package ai.meldavex.allianz.plugins.filemanagement.download

import ai.meldavex.allianz.plugins.filemanagement.listener.OnDownloadIdListener
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class DownloadReceiver(private val listener: OnDownloadIdListener, private val globalPluginAccessPoint: GlobalPluginAccessPoint) : BroadcastReceiver() {
  private val defaultValue: Long = -1

  override fun onReceive(context: Context?, intent: Intent?) {
    val downloadId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, defaultValue)
    if (downloadId != defaultValue) {
      downloadId?.let { listener.onDownloadId(it) }
    }
  }

  fun selfRegister() {
    runCatching {
      globalPluginAccessPoint.activity.registerReceiver(
        this,
        IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
      )
    }
  }

  fun selfUnregister() {
    runCatching {
      globalPluginAccessPoint.activity.unregisterReceiver(this)
    }
  }
}
