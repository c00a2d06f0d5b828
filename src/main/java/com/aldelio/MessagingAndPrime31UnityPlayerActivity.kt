/*
 * Extends a native Unity player activity to set up Firebase Cloud Messaging. onCreate discards any
 * existing player before the base class builds one, and on Android O or later registers the
 * notification channel that MessagingService also uses. It then requests the registration token
 * asynchronously, passes a non-blank token to TokenHelper.saveToken, and logs the launch intent's
 * extras. onNewIntent repackages later intents for MessageForwardingService. Failures in each
 * setup step are caught and logged so the following steps still run.
 */
package com.aldelio

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.MessageForwardingService
import com.prime31.UnityPlayerNativeActivity

class MessagingAndPrime31UnityPlayerActivity : UnityPlayerNativeActivity() {
    companion object {
        private const val TAG = "MessagingAndPrime31UnityPlayerActivity"

        private const val DEVELOPER_MODE = false
    }

    /**
     * Runs when the already-running activity receives another intent. Its extras and data are
     * copied into a RECEIVE-action intent so the forwarding service handles them like an incoming
     * message. getIntent() is not replaced, so the extras logging in onCreate only ever sees the
     * original launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        Log.i(TAG, "[onNewIntent]")
        // Hand the incoming intent over to Firebase's forwarding service
        val forwardIntent = Intent(this, MessageForwardingService::class.java)
            .setAction("com.google.android.c2dm.intent.RECEIVE")
            .putExtras(intent)
            .setData(intent.data)
        // startService can throw on Android O or later while the app is in the background, so a
        // failed hand-off is only logged.
        try {
            startService(forwardIntent)
        } catch (e: Throwable) {
            Log.e(TAG, "Failed starting service", e)
        }
    }

    override fun onPause() {
        Log.i(TAG, "[onPause]")
        // A failure in the base class's pause handling is logged and swallowed rather than
        // crashing the activity.
        try {
            super.onPause()
        } catch (e: Throwable) {
            Log.e(TAG, "UnityPlayerNativeActivity.onPause() failed", e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "[onCreate]")
        // Quit an existing Unity player before the base class creates one
        if (mUnityPlayer != null) {
            mUnityPlayer.quit()
            mUnityPlayer = null
        }

        // Must follow the quit above so the base class builds a fresh player.
        super.onCreate(savedInstanceState)

        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val notificationManager = getSystemService(NotificationManager::class.java)
                if (notificationManager != null) {
                    // Must match the channel id MessagingService posts to. Re-creating an existing
                    // id only updates its name, so whichever side runs last sets the visible name.
                    val channelId = "fcm_default_channel"
                    val channelName = "Reminder"
                    val importance = NotificationManager.IMPORTANCE_DEFAULT
                    val channel = NotificationChannel(channelId, channelName, importance)
                    Log.i(TAG, "[onCreate] Creating notification channel. channelId: ${channelId}, channelName: ${channelName}")
                    notificationManager.createNotificationChannel(channel)
                }
            } catch (e: Throwable) {
                Log.e(TAG, "createNotificationChannel() failed", e)
                val toast = Toast.makeText(baseContext, e.toString(), Toast.LENGTH_LONG)
                toast.show()
            }
        }

        try {
            // The callback runs later, after onCreate has returned. A failed task or a blank token
            // returns early and leaves the token files untouched.
            FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                val tag = "onCreate+OnCompleteListener"
                if (!task.isSuccessful) {
                    Log.w(TAG, "[$tag] getInstanceId() failed", task.exception)
                    return@OnCompleteListener
                }
                val token = task.result
                if (token.isNullOrBlank()) {
                    Log.w(TAG, "[$tag] isNullOrBlank: true")
                    return@OnCompleteListener
                }
                Log.i(TAG, "[$tag] token: $token")
                try {
                    TokenHelper.saveToken(filesDir, token)
                } catch (e: Throwable) {
                    Log.e(TAG, "[$tag] saveToken() failed", e)
                }
            })
        } catch (e: Throwable) {
            Log.e(TAG, "getInstanceId() failed", e)
            val toast = Toast.makeText(baseContext, e.toString(), Toast.LENGTH_LONG)
            toast.show()
        }

        try {
            intent.extras?.let{
                for (key in it.keySet()) {
                    Log.d(TAG, "[onCreate] key: ${key}, value: ${intent.extras?.get(key).toString()}")
                }
            }
        } catch (e: Throwable) {
            Log.e(TAG, "getExtras() failed", e)
        }
    }
}
