// Stand-in for the Firebase Unity SDK's MessageForwardingService, which no registry serves: a plain
// service that takes the intents the activity forwards.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Ignores every intent it gets, unlike the Firebase Unity SDK's service, which hands messages on
 * to the game.
 */
public class MessageForwardingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
