/*
 * Host sets up, inside Robolectric, what the Firebase Messaging SDK looks for on a device. It
 * resets Firebase's static state and can install a Play services package whose REGISTER binding
 * leads to RegistrationHandler. It binds the app's MESSAGING_EVENT intent to a real
 * MessagingService and can run FirebaseInitProvider. Tests call start() before creating anything,
 * then poll with await() for work the SDK finishes on other threads.
 */
package com.aldelio

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Messenger
import com.google.android.gms.RegistrationHandler
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What Android and Google Play services do for the app on a device, and Robolectric does not.
 */
object Host {
    /**
     * Must run first in every test, since it clears what the last test left and registers the
     * bindings the SDK looks up. playServices = false leaves token requests unanswered, and
     * initProvider = false leaves Firebase uninitialised.
     */
    fun start(playServices: Boolean = true, initProvider: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        // Firebase keeps its apps, token store and service connection in statics, which outlive a test
        FirebaseApp.clearInstancesForTest()
        FcmBroadcastProcessor.reset()
        // clearStoreForTest is not accessible, so it is reached by reflection, and invoke(null)
        // calls it as a static.
        FirebaseMessaging::class.java.getDeclaredMethod("clearStoreForTest").apply { isAccessible = true }.invoke(null)
        if (playServices) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = "com.google.android.gms"
                longVersionCode = 12_000_000
            })
            // Binding REGISTER returns a Messenger around RegistrationHandler, whose replies run
            // on the main looper.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms"),
                ComponentName("com.google.android.gms", "RegistrationHandler"),
                Messenger(RegistrationHandler()).binder)
        }
        val events = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // Robolectric creates and starts the service, so delivered messages and new tokens reach
        // the app's own MessagingService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(events,
            ComponentName(app, MessagingService::class.java),
            Robolectric.setupService(MessagingService::class.java).onBind(events))
        if (initProvider) {
            // Running the provider creates the default FirebaseApp, as app start does on a device.
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.aldelio.firebaseinitprovider")
        }
    }

    /** Idles the main looper until [done] holds, while the SDK works on its own threads. */
    fun await(done: () -> Boolean): Boolean {
        // 500 rounds of 20 ms sleeps give the SDK about 10 s. After that await returns false, so
        // the caller's assert fails instead of hanging.
        repeat(500) {
            // Idling first runs replies the SDK's threads posted to the main looper before done is
            // checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }
}
