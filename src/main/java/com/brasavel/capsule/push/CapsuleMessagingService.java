package com.brasavel.capsule.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the pushes of the push service and hands each payload to CapsuleNotifications.
 */
public class CapsuleMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        new CapsuleNotifications(this).showNotification(remoteMessage.getData());
    }
}
