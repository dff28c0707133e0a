/*
 * Routes four kinds of callback through one class that holds an untyped owner and payload, and
 * each interface method casts both to the pair it needs. execute loads a batch from an uploader's
 * event store. apply reports whether any event row exists for the payload's context. then stores
 * the outcome of a remote config fetch. onActionRequest moves the active web section back one
 * page.
 */
package ai.meldavex.allianz.plugins.filemanagement.dialog

import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.ActionDelegate
import ai.meldavex.mobile.framework.section.WebSectionController
import android.database.sqlite.SQLiteDatabase
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient
import delegates.DownloadDelegateAdapterA
import java.util.Date
import persistence.CursorHandler
import persistence.EventStore
import remoteconfig.ThrottledFetchException
import scheduling.EventUploader
import synchronization.SynchronizationGuard
import tasks.Continuation
import tasks.Task
import transport.ConfigBadge

/**
 * An instance works only through the method whose casts match the pair it was built with; any
 * other method throws ClassCastException on its first cast.
 */
class CapturingCallback(val owner: Any, val payload: Any) :
  SynchronizationGuard.CriticalSection,
  EventStore.DatabaseFunction,
  Continuation,
  ActionDelegate {

  override fun execute(): Any {
    val owner = owner as EventUploader
    val payload = payload as ConfigBadge
    return owner.eventStore.loadBatch(payload)
  }

  override fun apply(db: Any?): Any {
    val owner = owner as EventStore
    val payload = payload as ConfigBadge
    val db = db as SQLiteDatabase

    // A null context id means there is nothing to look up, so the answer is false and the events
    // table is never queried.
    val contextId = EventStore.findContextId(db, payload)
    return if (contextId == null) {
      false
    } else {
      // LIMIT 1 makes this a test for whether any row exists, and the cursor handler's result is
      // read as that Boolean.
      EventStore.useCursor(
        owner.getDatabase().rawQuery(
          "SELECT 1 FROM events WHERE context_id = ? LIMIT 1",
          arrayOf(contextId.toString())
        ),
        CursorHandler(2)
      ) as Boolean
    }
  }

  override fun then(it: Task): Any {
    val owner = owner as com.google.firebase.remoteconfig.internal.ConfigFetchHandler
    val payload = payload as Date
    // Status -1 marks a successful fetch, 2 a throttled one and 1 any other failure
    if (it.isSuccessful()) {
      val metadataClient: ConfigMetadataClient = owner.g
      synchronized(metadataClient.b) {
        metadataClient.a
          .edit()
          .putInt("last_fetch_status", -1)
          .putLong(
            "last_fetch_time_in_millis",
            payload.getTime()
          )
          .apply()
      }
    } else {
      val e: Exception? = it.getException()
      // A failed task that carries no exception leaves the stored status unchanged.
      if (e != null) {
        if (e is ThrottledFetchException) {
          val metadataClient: ConfigMetadataClient = owner.g
          synchronized(metadataClient.b) { metadataClient.a.edit().putInt("last_fetch_status", 2).apply() }
        } else {
          val metadataClient: ConfigMetadataClient = owner.g
          synchronized(metadataClient.b) { metadataClient.a.edit().putInt("last_fetch_status", 1).apply() }
        }
      }
    }
    // The original task is returned, so later steps in the chain see the same outcome.
    return it
  }

  override fun onActionRequest(command: String) {
    val owner = owner as DownloadDelegateAdapterA
    val payload = payload as PluginAccessPoint


    // With no section controllers the login section is used; otherwise the navigation controller's
    // active index picks the controller.
    val selectedSection: WebSectionController? = if (payload.sectionControllers.isEmpty()) {
      payload.loginSectionController
    } else {
      val currentSection = payload.sectionNavigationController.getActiveSectionIndex()
      payload.sectionControllers[currentSection]
    }
    selectedSection?.let { section ->


      if (section.canGoBack()) {
        section.goBack()
      }
    }

  }
}
