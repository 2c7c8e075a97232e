// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging: keeps the topics this
// app instance is subscribed to.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new HashSet<String>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
        Log.i("FirebaseMessaging", "Subscribed to topic " + topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.i("FirebaseMessaging", "Unsubscribed from topic " + topic);
    }

    /** For the host: the topics subscribed now. */
    public synchronized Set<String> getTopics() {
        return new HashSet<String>(topics);
    }
}
