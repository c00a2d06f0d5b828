// Stand-in for Google Play services' answer to FCM token requests, which no registry serves. The
// SDK binds com.google.android.c2dm.intent.REGISTER and sends a Message; behind that binding's
// Messenger this Handler answers with a token made from the request's installation id and sender.
package com.google.android.gms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

public class RegistrationHandler extends Handler {
    public RegistrationHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message request) {
        Bundle fields = request.getData().getBundle("data");
        Bundle answer = new Bundle();
        // Play services gets tokens from Google's servers rather than composing them on the device
        // as this does.
        answer.putString("registration_id", fields.getString("appid") + ":" + fields.getString("sender"));
        Message reply = Message.obtain(null, request.what, request.arg1, 0);
        reply.getData().putBundle("data", answer);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
