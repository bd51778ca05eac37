/*
 * Subscribes this app instance to a Firebase Cloud Messaging topic, or unsubscribes it, and
 * attaches the caller's listener to the resulting task. Both methods lock this object, and the
 * result arrives later through the listener.
 */
package topic

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging

object FirebaseTopics {
    @JvmStatic
    @Synchronized
    fun subscribeTopic(topic: String, onCompleteListener: OnCompleteListener<Void>) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
            .addOnCompleteListener(onCompleteListener)
    }

    @JvmStatic
    @Synchronized
    fun unsubscribeTopic(topic: String, onCompleteListener: OnCompleteListener<Void>) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
            .addOnCompleteListener(onCompleteListener)
    }
}
