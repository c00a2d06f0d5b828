/*
 * Receives Firebase Cloud Messaging events in a service. Incoming messages are only logged. New
 * tokens go to TokenHelper.saveToken, the same store the activity's token callback writes to.
 * sendNotification builds a tray notification on "fcm_default_channel" that reopens
 * MessagingAndPrime31UnityPlayerActivity when tapped.
 */
package com.aldelio

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MessagingService : FirebaseMessagingService() {
    companion object {
        private const val TAG = "MessagingService"
    }

    /**
     * Logs the sender, the notification title and body if present, and the data map. Nothing is
     * displayed.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.i(TAG, "[onMessageReceived] from: ${remoteMessage.from}")
        remoteMessage.notification?.let {
            Log.i(TAG, "[onMessageReceived] title: ${it.title}, body: ${it.body}")
        }
        Log.i(TAG, "[onMessageReceived] data: ${remoteMessage.data}")
    }

    /**
     * Called when a token is created or rotated. Save failures are logged, not rethrown, so the
     * service keeps running.
     */
    override fun onNewToken(token: String) {
        Log.i(TAG, "[onNewToken] token: $token")
        try {
            TokenHelper.saveToken(filesDir, token)
        } catch (e: Throwable) {
            Log.e(TAG, "[onNewToken] saveToken() failed", e)
        }
    }

    private fun sendNotification(notification: RemoteMessage.Notification) {
        Log.i(TAG, "[sendNotification] title: ${notification.title}, body: ${notification.body}")
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On API 26 or later the channel must exist before notify(). Creating it again here keeps
        // its settings but renames it "Gentle reminder".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "fcm_default_channel"
            val channelName = "Gentle reminder"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, channelName, importance)
            notificationManager.createNotificationChannel(channel)
        }
        val notificationBuilder = NotificationCompat.Builder(this, "fcm_default_channel")
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setAutoCancel(true)
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        val intent = Intent(this, MessagingAndPrime31UnityPlayerActivity::class.java)
        // CLEAR_TOP reuses an existing instance of the activity and finishes any activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_ONE_SHOT gives a pending intent that can be sent only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        notificationBuilder.setContentIntent(pendingIntent)

        Log.i(TAG, "[sendNotification] Setting notification icon...")
        // Resolves the drawable named "small_icon" at runtime. The lookup returns 0 when no such
        // resource exists.
        val icon = resources.getIdentifier("small_icon", "drawable", packageName)
        Log.i(TAG, "[sendNotification] icon: $icon")
        notificationBuilder.setSmallIcon(icon)

        Log.i(TAG, "[sendNotification] Calling notify()...")
        // A fixed id of 0 means each notification replaces the previous one.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
