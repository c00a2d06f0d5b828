/*
 * These tests check MessagingService as the SDK drives it. A token produced during activity launch
 * must reach onNewToken and match the saved file. RECEIVE broadcasts to the app must become
 * onMessageReceived calls, with sender, data and notification fields logged. logged() matches
 * whole log lines under the service's tag.
 */
package com.aldelio

import android.content.Intent
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    private fun logged(line: String) = ShadowLog.getLogsForTag("MessagingService").any { it.msg == line }

    @Test
    fun newTokenFromTheSdkIsSaved() {
        Host.start()
        val activity = Robolectric.buildActivity(MessagingAndPrime31UnityPlayerActivity::class.java).setup().get()
        val token = File(activity.filesDir, "token.txt")
        // Both are polled together because the file and the log line come from the SDK's threads,
        // and the logged token must equal the file's text.
        assertTrue(Host.await { token.exists() && logged("[onNewToken] token: ${token.readText()}") })
    }

    @Test
    fun deliveredMessagesAreLogged() {
        Host.start()
        val app = RuntimeEnvironment.getApplication()
        // Each pair becomes a string extra. The broadcast is limited to the app's package, where
        // the SDK's receiver hands it to MessagingService.
        fun deliver(vararg extras: Pair<String, String>) = app.sendBroadcast(
            Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName).apply {
                extras.forEach { putExtra(it.first, it.second) }
            })
        deliver("from" to "123456789012", "level" to "3", "gift" to "coins")
        // "from" is kept out of the data map, so only level and gift appear.
        assertTrue(Host.await { logged("[onMessageReceived] data: {gift=coins, level=3}") })
        assertTrue(logged("[onMessageReceived] from: 123456789012"))
        // gcm.n.e=1 marks a notification message. Its gcm.n.* keys give the title and body and are
        // left out of data, which is therefore empty.
        deliver("from" to "other", "gcm.n.e" to "1", "gcm.n.title" to "Hi", "gcm.n.body" to "Come back")
        assertTrue(Host.await { logged("[onMessageReceived] data: {}") })
        assertTrue(logged("[onMessageReceived] from: other"))
        assertTrue(logged("[onMessageReceived] title: Hi, body: Come back"))
    }
}
