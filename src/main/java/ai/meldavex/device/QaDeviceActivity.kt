/*
 * Registers this device as a QA device, using the name and token query parameters from the data
 * URI of the launching intent, and shows the device id so it can be copied or the app reopened.
 * onCreate reads the parameters, binds the views and wires both buttons. Each onResume disables
 * the buttons and checks SDK initialization, connectivity, configuration domain, URL protocol and
 * name. If any check fails, it shows the failure text and re-enables the buttons. Otherwise it
 * posts the request to the background handler created in init, and the result callback switches
 * back to the UI thread to show the outcome.
 */
package ai.meldavex.device

import ai.meldavex.Grow
import ai.meldavex.grow.R
import ai.meldavex.mainManager
import ai.meldavex.network.QaDeviceRegistrationRequest

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import java.net.HttpURLConnection

class QaDeviceActivity: Activity() {

  companion object {
    private const val DEVICE_REGISTERED_SUCCESSFULLY = "You have successfully registered your device!"
    private const val COULD_NOT_REGISTER_YOUR_DEVICE = "Your device could not be registered, you can copy your device id to register it manually"
    private const val FAILED_TO_REGISTER_DEVICE = "Failed to register device"
  }

  /**
   * Read from the intent's data URI in onCreate; either is null when the URI or the parameter is
   * absent, and a null name stops registration in onResume while a null token is passed on
   * unchanged.
   */
  private var name: String? = null
  private var token: String? = null
  internal var textMessage: TextView? = null
  private var textName: TextView? = null
  private var textDeviceId: TextView? = null
  private var buttonCopyToClipboard: Button? = null
  private var buttonBackToApp: Button? = null
  /**
   * Bound to the background looper started in init, so anything posted to it runs off the main
   * thread.
   */
  private val handler: Handler

  /**
   * Each instance starts its own background looper so the registration request runs off the main
   * thread; the thread is quit when the activity is destroyed.
   */
  init {
    val handlerThread = HandlerThread("GrowDeviceIdRegistration")
    handlerThread.start()
    handler = Handler(handlerThread.looper)
  }

  override fun onDestroy() {
    super.onDestroy()
    // quitSafely still delivers messages that were already due, so a registration posted just
    // before destruction can still run; later posts are not delivered.
    handler.looper.quitSafely()
  }

  /**
   * Buttons stay disabled while a registration is pending and are re-enabled on every early return
   * in onResume and at the end of the result callback.
   */
  internal fun setButtonsEnabled(enabled: Boolean) {
    buttonBackToApp?.isEnabled = enabled
    buttonCopyToClipboard?.isEnabled = enabled
  }

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    name = intent.data?.getQueryParameter("name")
    token = intent.data?.getQueryParameter("token")
    setContentView(R.layout.activity_qa_device_registration)
    textMessage = findViewById(R.id.text_message)
    textName = findViewById(R.id.text_name)
    textDeviceId = findViewById(R.id.text_device_id)
    buttonCopyToClipboard = findViewById(R.id.button_copy_to_clipboard)
    buttonBackToApp = findViewById(R.id.button_back_to_app)
    val deviceId = Grow.Device.deviceId
    textName?.text = name
    textDeviceId?.text = deviceId
    // deviceId is read once in onCreate, so the copied value is the one shown on screen.
    buttonCopyToClipboard?.setOnClickListener { v: View ->
      val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
      val clip = ClipData.newPlainText("Grow device id", deviceId)
      clipboard?.setPrimaryClip(clip)
      Toast.makeText(v.context, "Device id copied to Clipboard", Toast.LENGTH_SHORT).show()
    }
    buttonBackToApp?.setOnClickListener { v: View ->
      val packageManager = v.context.packageManager
      val launchIntent = packageManager.getLaunchIntentForPackage(v.context.packageName)
      // getLaunchIntentForPackage returns null when the package has no launcher activity, and then
      // the button does nothing.
      if (launchIntent != null) {
        // NEW_TASK together with CLEAR_TASK starts the launcher activity in a fresh task, removing
        // this activity and any others in that task.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        v.context.startActivity(launchIntent)
      }
    }
  }



  public override fun onResume() {
    super.onResume()
    // Runs on every resume, so coming back to this screen sends the registration again.
    setButtonsEnabled(false)
    textMessage?.text = "Registering device..."
    if (!Grow.isInitialized()) {
      textMessage?.text = COULD_NOT_REGISTER_YOUR_DEVICE
      setButtonsEnabled(true)
      return
    }
    // Only an explicit false blocks the request; a null manager or monitor makes the comparison
    // false and lets it through.
    val noInternetConnection = mainManager?.networkStateMonitor?.isConnected == false
    if (noInternetConnection) {
      mainManager?.logger?.e("Failed to register device, no internet connection")
      textMessage?.text = COULD_NOT_REGISTER_YOUR_DEVICE
      setButtonsEnabled(true)
      return
    }
    // Copied into a local val so the null check below smart-casts it for the posted lambda.
    val deviceName = name
    val configurationDomain = mainManager?.configuration?.configurationDomain
    val urlProtocol = mainManager?.configuration?.urlProtocol
    if (configurationDomain == null) {
      mainManager?.logger?.e("Failed to register device, configurationDomain is not defined")
      textMessage?.text = COULD_NOT_REGISTER_YOUR_DEVICE
      setButtonsEnabled(true)
      return
    }
    if (urlProtocol == null) {
      mainManager?.logger?.e("Failed to register device, urlProtocol is not defined")
      textMessage?.text = COULD_NOT_REGISTER_YOUR_DEVICE
      setButtonsEnabled(true)
      return
    }
    if (deviceName == null) {
      mainManager?.logger?.e("Failed to register device, device name is not defined")
      textMessage?.text = COULD_NOT_REGISTER_YOUR_DEVICE
      setButtonsEnabled(true)
      return
    }
    // All checks run on the main thread; only building and sending the request happen on the
    // handler thread.
    handler.post {
      val request = QaDeviceRegistrationRequest(
              domain = configurationDomain,
              protocol = urlProtocol,
              name = deviceName,
              model = android.os.Build.MODEL,
              token = token
      ) { responseCode, error ->
        runOnUiThread {
          // For example, response code 500 with error "timeout" logs "Failed to register device  -
          // Response code 500 - timeout".
          if (error != null) {
            mainManager?.logger?.e("$FAILED_TO_REGISTER_DEVICE ${if (responseCode != null) " - Response code $responseCode " else ""}- $error")
            textMessage?.text = COULD_NOT_REGISTER_YOUR_DEVICE
          } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
            mainManager?.logger?.d("Device registered successfully")
            textMessage?.text = DEVICE_REGISTERED_SUCCESSFULLY
            mainManager?.requestManager?.setQaDevice(true)
          } else {
            mainManager?.logger?.e("$FAILED_TO_REGISTER_DEVICE ${if (responseCode != null) " - Response code $responseCode " else ""}")
            textMessage?.text = COULD_NOT_REGISTER_YOUR_DEVICE
          }
          setButtonsEnabled(true)
        }
      }
      val requestSender = mainManager?.createQaDeviceRegistrationRequestSender()
      if (requestSender != null) {
        request.send(requestSender)
        request.notifyResult()
      }
    }
  }
}
