/*
 * Handles broadcasts for local message triggers, pushed-message dismissal, boot completion and
 * changes to the exact-alarm permission, and builds the PendingIntents that send the message
 * broadcasts back to this receiver. Each PendingIntent carries a message id and an optional tag as
 * extras, and onReceive reads them back with the same keys. Boot and permission broadcasts
 * reschedule alarms through the local trigger manager. Every broadcast is ignored while
 * mainManager is null.
 */
package ai.meldavex

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

class Receiver : BroadcastReceiver() {
    companion object {
        private const val ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED"
        private const val ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED = "android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED"

        // Local trigger intent filter actions
        internal const val ACTION_DISPLAY_MESSAGE = "ai.meldavex.grow.receiver.displayMessage"

        // Push message intent filter actions
        internal const val ACTION_PUSH_MESSAGE_DISMISSED = "ai.meldavex.grow.receiver.pushMessageDismissed"

        /**
         * Extra keys shared by createMessagePendingIntent and onReceive, so renaming one side
         * breaks the lookup.
         */
        private const val KEY_MESSAGE_ID = "messageId"
        private const val KEY_TAG = "tag"

        /**
         * Display intents always carry a null tag; only the dismissal path uses one.
         */
        internal fun createDisplayMessagePendingIntent(context: Context?, messageId: String): PendingIntent {
            return createMessagePendingIntent(context, messageId, ACTION_DISPLAY_MESSAGE, null)
        }

        internal fun createPushMessageDismissedPendingIntent(context: Context?, messageId: String, tag: String?): PendingIntent {
            return createMessagePendingIntent(context, messageId, ACTION_PUSH_MESSAGE_DISMISSED, tag)
        }

        private fun createMessagePendingIntent(context: Context?, messageId: String, action: String, tag: String?): PendingIntent {
            val intent = Intent(context, Receiver::class.java).apply {
                this.action = action
                putExtra(KEY_MESSAGE_ID, messageId)
                putExtra(KEY_TAG, tag)
            }

            // FLAG_ONE_SHOT lets each PendingIntent fire only once; on API 31 and above
            // FLAG_IMMUTABLE is added to meet that release's rule.
            val flags = when {
                // PendingIntents in Android 12 must declare either PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_IMMUTABLE.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                else -> PendingIntent.FLAG_ONE_SHOT
            }

            // The request code comes from messageId.hashCode(). Together with the action, it
            // separates PendingIntents per message, so a display and a dismissal for the same id
            // stay distinct. Extras are not part of that match.
            return PendingIntent.getBroadcast(
                context,
                messageId.hashCode(),
                intent,
                flags
            )
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // With mainManager null, no branch runs and nothing is logged.
        mainManager?.run {
            when (intent?.action) {
                ACTION_BOOT_COMPLETED -> {
                    logger.d("Receiver.onReceive() -> $ACTION_BOOT_COMPLETED")
                    // Runs before rescheduleAlarms, so rescheduling sees the result of this
                    // update.
                    localTriggerManager.update(false)
                    // goAsync() keeps the broadcast alive past onReceive. The returned
                    // PendingResult is handed to the manager, which must finish it.
                    localTriggerManager.rescheduleAlarms(goAsync())
                }

                ACTION_DISPLAY_MESSAGE -> {
                    logger.d("Receiver.onReceive() -> $ACTION_DISPLAY_MESSAGE")
                    // If the extras or the id are missing, only an error is logged and goAsync()
                    // is never called, so the broadcast ends when onReceive returns.
                    intent.extras?.getString(KEY_MESSAGE_ID)?.let { messageId ->
                        localTriggerManager.onDelayExpired(messageId, goAsync())
                    } ?: logger.e("Unable to display message, no id found in Intent extras")
                }

                ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED -> {
                    logger.d("Receiver.onReceive() -> ${intent.action}")
                    localTriggerManager.rescheduleAlarms(goAsync())
                }

                ACTION_PUSH_MESSAGE_DISMISSED -> {
                    logger.d("Receiver.onReceive() -> $ACTION_PUSH_MESSAGE_DISMISSED")
                    intent.extras?.getString(KEY_MESSAGE_ID)?.let { messageId ->
                        val tag = intent.extras?.getString(KEY_TAG)
                        // The tag may be null here. This call gets no PendingResult, so the
                        // broadcast may end before the deletion completes.
                        pushManager.deleteNotificationAsync(messageId, tag)
                    } ?: logger.e("Unable to delete message, no id found in Intent extras")
                }
            }
        }
    }
}
