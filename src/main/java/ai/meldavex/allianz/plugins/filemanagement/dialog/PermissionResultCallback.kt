/*
 * Serves six callback interfaces from one class that keeps a single untyped target, and each
 * method casts that target to the type its callback needs. The largest path takes content
 * committed by an input method, asks for read permission if a flag requests it, and passes the
 * content to the view's receive-content handling. The other methods build a script that fills the
 * stored username into the login form. They also wrap a fetch response in a finished task, forward
 * boolean results, or return the target unchanged.
 */
package ai.meldavex.allianz.plugins.filemanagement.dialog

import ai.meldavex.device.RequestNotificationAuthorizationActivity
import ai.meldavex.mobile.framework.js.injections.ScriptSourceDelegate
import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputContentInfo
import app.injection.LoginInjectionProvider
import app.login.session.LoginInfoRepository
import app.ui.views.AppHolder
import app.ui.views.ViewContentSupport
import androidx.activity.result.ActivityResultCallback
import com.google.firebase.perf.config.RemoteConfigManager
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import components.ComponentContainer
import components.ComponentFactory
import inputmethod.InputContentInfoWrapper
import inputmethod.OnCommitContentListener
import strings.escapeForJsAlert
import tasks.OnSuccessListener
import tasks.SuccessContinuation
import tasks.Task
import tasks.Tasks

class PermissionResultCallback(val target: Any) : ActivityResultCallback<Any?>, OnCommitContentListener,
  OnSuccessListener, SuccessContinuation, ScriptSourceDelegate, ComponentFactory {

  override fun onCommitContent(info: InputContentInfoWrapper, flags: Int, options: Bundle?): Boolean {
    // This is a local copy so the bundle can be replaced without changing the caller's argument.
    var options = options
    val view = target as View

    // Flag bit 1 asks for read permission on the committed content first
    if (Build.VERSION.SDK_INT >= 25 && (flags and 1) != 0) {
      try {
        info.impl.requestPermission()
      } catch (e: Exception) {
        Log.w(
          "InputConnectionCompat",
          "Can't insert content from IME; requestPermission() failed",
          e
        )
        // When the permission request throws, nothing is inserted and false reports the commit as
        // not handled.
        return false
      }
      val contentInfo: Any = info.impl.getInputContentInfo()
      if (options == null) {
        options = Bundle()
      } else {
        // The bundle is copied before the extra is added, so the caller's bundle is never
        // modified.
        options = Bundle(options)
      }
      options.putParcelable(
        "androidx.core.view.extra.INPUT_CONTENT_INFO",
        contentInfo as InputContentInfo?
      )
    }


    val content = info.impl
    val clip =
      ClipData(info.impl.getDescription(), ClipData.Item(content.getContentUri()))

    // API 31 and above use the platform builder, and older versions use the compat builder.
    val builder: AppHolder.Builder =
      if (Build.VERSION.SDK_INT >= 31) AppHolder.PlatformBuilder(clip, 2) else AppHolder.CompatBuilder(clip, 2)
    builder.setLinkUri(info.impl.getLinkUri())
    builder.setExtras(options)
    val result = builder.build()
    // The commit counts as handled only when performReceiveContent returns null.
    return ViewContentSupport.performReceiveContent(view, result) == null
  }

  override fun getScript(): String {
    var result = ""
    val provider = target as LoginInjectionProvider
    val loginInfoRepository: LoginInfoRepository = provider.loginInfoRepository
    // An empty username gives an empty script, so nothing is injected.
    if (loginInfoRepository.username.length > 0) {
      // The username is escaped because it is placed inside a single-quoted JavaScript string.
      result += "window.FABuild.internal.fillUsernameInLoginForm('" + loginInfoRepository.username.escapeForJsAlert() + "');\n"
    }
    return result
  }

  override fun then(p: Any?): Task {
    val response = target as ConfigFetchHandler.FetchResponse
    // The input is ignored, and the target response is returned in a task that has already
    // completed.
    return Tasks.forResult(response)
  }

  override fun onActivityResult(p0: Any?) {
    val activity = target as RequestNotificationAuthorizationActivity
    val z = p0 as Boolean

    RequestNotificationAuthorizationActivity.onPermissionResult(activity, z)
  }

  override fun onSuccess(p0: Any?) {
    val manager = target as RemoteConfigManager
    val z = p0 as Boolean
    RemoteConfigManager.a(manager, z)
  }

  override fun create(k: ComponentContainer): Any {
    // No new object is built, so every call returns the same target.
    val instance = target
    return instance
  }
}
