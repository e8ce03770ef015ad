/*
 * Turns incoming Firebase Cloud Messaging notification messages into a local notification that
 * opens MainActivity. A notification is shown only for messages that carry a notification payload
 * with a non-empty body; all others, including data-only messages, are ignored. On Android O and
 * later the channel is registered before the notification is posted.
 */
package com.fenverio.circumvesuviana.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fenverio.circumvesuviana.MainActivity
import com.fenverio.circumvesuviana.R

class MessagingService : FirebaseMessagingService() {

    companion object {
        private const val CHANNEL_ID = "strike_notify"
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // FCM calls this for notification messages only while the app is in the foreground; in the
        // background the system displays them itself.
        if (remoteMessage.notification != null) {
            if (!TextUtils.isEmpty(remoteMessage.notification?.body)) {
                // Open the main screen, marked as launched from a notification
                val intent = Intent(this, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Fixed extra value that marks this launch as coming from the notification.
                intent.putExtra("google.message_id", "autoNotify")
                // Every notification shares request code 0, and FLAG_ONE_SHOT lets the intent be
                // sent only once.
                val pendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT
                )

                // Notification channels are needed from Android O on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not add a second one, so
                    // repeating this for every message still leaves a single channel.
                    val channel = NotificationChannel(
                        CHANNEL_ID,
                        getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    channel.description = getString(R.string.app_name)
                    val mNotificationManager =
                        getSystemService(NotificationManager::class.java)
                    mNotificationManager?.createNotificationChannel(channel)
                }
                val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_ic_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(remoteMessage.notification?.body)
                    .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)

                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                // setSound only takes effect below Android O; from O on, the channel's settings
                // decide the sound.
                if (defaultSoundUri != null) notificationBuilder.setSound(defaultSoundUri)

                // A fixed id, so a new notification replaces the previous one
                val mNotifyMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
                mNotifyMgr?.notify(0, notificationBuilder.build())
            }
        }

    }
}
