/*
 * Forwards Firebase Cloud Messaging events to the Grow SDK: each received push message and each
 * refreshed registration token goes straight to Grow.Device.
 */
package ai.meldavex.mobile.framework.baseapp

import ai.meldavex.Grow
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class BuildFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        Grow.Device.processFirebaseMessage(message)
    }

    override fun onNewToken(token: String) {
        Grow.Device.setFirebasePushToken(token)
    }
}
