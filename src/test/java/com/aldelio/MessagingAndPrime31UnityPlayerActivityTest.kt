/*
 * These tests run MessagingAndPrime31UnityPlayerActivity under Robolectric after Host.start and
 * check what launching does. It logs the launch extras, creates the default notification channel
 * and saves the FCM token to token.txt in filesDir. A failed token request or an uninitialised
 * Firebase is reported without crashing. New intents are forwarded to MessageForwardingService,
 * and pause and resume pass through. Host.start flags remove Play services or the init provider to
 * reach the failure cases.
 */
package com.aldelio

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.firebase.messaging.MessageForwardingService
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MessagingAndPrime31UnityPlayerActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so every test begins with a
     * resumed activity.
     */
    private fun launch(intent: Intent? = null) =
        Robolectric.buildActivity(MessagingAndPrime31UnityPlayerActivity::class.java, intent).setup()

    /**
     * Reads the stage the lifecycle monitor recorded for this activity instance.
     */
    private fun stage(controller: ActivityController<*>) =
        ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(controller.get())

    @Test
    fun launchCreatesTheChannelAndSavesTheToken() {
        Host.start()
        val activity = launch(Intent().putExtra("level", "3")).get()
        assertTrue(ShadowLog.getLogsForTag("MessagingAndPrime31UnityPlayerActivity")
            .any { it.type == Log.DEBUG && it.msg == "[onCreate] key: level, value: 3" })
        // getNotificationChannel gives null if no channel was created, and .name would then throw.
        val channel = activity.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("fcm_default_channel")
        assertEquals("Reminder", channel.name)
        val token = File(activity.filesDir, "token.txt")
        // The token is written from an SDK callback on another thread, so the test polls instead
        // of checking right after launch.
        assertTrue(Host.await { token.exists() })
        // RegistrationHandler answers with appid:sender, so the ending shows the token came from
        // it with sender 123456789012.
        assertTrue(token.readText().endsWith(":123456789012"))
    }

    @Test
    fun failedTokenRequestWritesNoToken() {
        // Without a Play services package the token request fails. The activity must log the
        // failure, write no file and stay resumed.
        Host.start(playServices = false)
        val controller = launch()
        assertTrue(Host.await {
            ShadowLog.getLogsForTag("MessagingAndPrime31UnityPlayerActivity").any { it.msg.endsWith("getInstanceId() failed") }
        })
        assertFalse(File(controller.get().filesDir, "token.txt").exists())
        assertEquals(Stage.RESUMED, stage(controller))
    }

    @Test
    fun uninitialisedFirebaseShowsItsErrorInALongToast() {
        // With no default FirebaseApp, Firebase throws IllegalStateException during launch, and
        // the activity shows the exception's text in a long toast instead of crashing.
        Host.start(initProvider = false)
        launch()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.IllegalStateException"))
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }

    @Test
    fun newIntentIsForwardedToFirebase() {
        Host.start()
        val controller = launch()
        val uri = Uri.parse("aldelio://reminder")
        // Delivered to the resumed activity as onNewIntent. The extras and data must arrive
        // unchanged on the forwarded intent.
        controller.newIntent(Intent().putExtra("level", "3").putExtra("gift", "coins").setData(uri))
        val app = controller.get().application
        // nextStartedService pops started intents in order and returns null when none are left,
        // which ends the sequence. first throws NoSuchElementException if none targets
        // MessageForwardingService.
        val forwarded = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == MessageForwardingService::class.java.name }
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.action)
        assertEquals("3", forwarded.getStringExtra("level"))
        assertEquals("coins", forwarded.getStringExtra("gift"))
        assertEquals(uri, forwarded.data)
    }

    @Test
    fun pauseGoesThroughTheBase() {
        Host.start()
        // The recorded stages show that each lifecycle call reached the framework's Activity.
        val controller = launch().pause()
        assertEquals(Stage.PAUSED, stage(controller))
        controller.resume()
        assertEquals(Stage.RESUMED, stage(controller))
    }
}
