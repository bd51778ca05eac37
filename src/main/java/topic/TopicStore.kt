/*
 * Stores the app's topic subscriptions as Gson JSON in preferences, syncs them with Firebase, and
 * turns incoming push data into a notification object. subscribe, unsubscribe and
 * markAllSubscribed load the list, change entry states, write it back, and then call
 * resubscribePending. That call sends one Firebase request for each entry whose state is not 0.
 * When a request succeeds, TopicCompletionListener reloads the list and settles the matching
 * entry. parsePush drops repeated pushes by comparing against a stored last-push id.
 */
package topic

import android.text.TextUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import app.compat.DeviceIdUtils
import java.util.regex.Pattern
import org.json.JSONObject
import x4.DeviceHelper

/**
 * Keeps the topic subscriptions in the preferences.
 * Topic states: 1 = subscribe pending, -1 = unsubscribe pending, 0 = done.
 */
object TopicStore {

    @JvmStatic
    @Synchronized
    fun updateSubscription(
        topic: String,
        state: Int,
        onCompleteListener: OnCompleteListener<Void>,
    ) {
        // Any other state, such as 0, sends no request.
        when (state) {
            1 -> FirebaseTopics.subscribeTopic(topic, onCompleteListener)
            -1 -> FirebaseTopics.unsubscribeTopic(topic, onCompleteListener)
        }
    }

    @JvmStatic
    @Synchronized
    fun unsubscribe(key: String, topic: String) {
        val topicMap = loadTopics()
        val toRemove: MutableList<TopicObject> = mutableListOf()
        // A copy of the list, so entries can be removed while the original is still being
        // iterated.
        val toUnsub: MutableList<TopicObject> = topicMap.topics.toMutableList()
        topicMap.topics.forEach {
            if (it.key == key && it.topic == topic) {
                toRemove.add(it)
            }
        }
        toRemove.forEach {
            when (it.state) {
                // A subscription still pending is simply dropped, so no Firebase request is made
                // for it.
                1 -> toUnsub.remove(it)
                // The entries are shared with toUnsub, so setting -1 here also changes the stored
                // copy, and resubscribePending then unsubscribes it; an entry already at -1 is
                // left as it is.
                0 -> it.state = -1
            }
        }
        topicMap.topics = toUnsub
        writeTopics(topicMap)
        resubscribePending(topicMap)
    }

    @JvmStatic
    fun markAllSubscribed() {
        val topicMap = loadTopics()
        val toUpdate: MutableList<TopicObject> = mutableListOf()
        topicMap.topics.forEach {
            // Only entries at 0 or 1 are kept and set to 1, so pending unsubscriptions are removed
            // from storage and every kept topic is requested again.
            if (it.state == 0 || it.state == 1) {
                toUpdate.add(it)
            }
        }
        toUpdate.forEach {
            it.state = 1
        }
        topicMap.topics = toUpdate.toList()
        writeTopics(topicMap)
        resubscribePending(topicMap)
    }

    @JvmStatic
    @Synchronized
    fun subscribe(key: String, topic: String) {
        // Firebase Topic format
        val pattern = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}")
        val matcher = pattern.matcher(topic)
        // A topic that fails the format, for example one with a space or longer than 900
        // characters, is ignored and nothing is written.
        if (!matcher.matches()) return
        val topicMap = loadTopics()
        val manageTopics: MutableList<TopicObject> = topicMap.topics.toMutableList()
        // find all the topics of our key
        val topics: MutableList<TopicObject> = mutableListOf()
        manageTopics.forEach {
            if (it.key == key) {
                topics.add(it)
            }
        }
        var add = true
        // For example, if key a has x at 0 and y at 1, subscribe(a, z) sets x to -1, removes y and
        // adds z at 1. If z already exists, no entry is added, and a pending unsubscribe of z
        // becomes 1 again.
        topics.forEach {
            when {
                it.topic == topic -> {
                    add = false
                    if (it.state == -1) it.state = 1
                }
                it.state == 0 -> {
                    it.state = -1
                }
                it.state == 1 -> {
                    manageTopics.remove(it)
                }
            }
        }
        // The list is stored with or without a new entry, so the state changes above are kept.
        if (add) {
            val t = TopicObject()
            t.key = key
            t.topic = topic
            // A new entry starts as a pending subscription, which resubscribePending below sends.
            t.state = 1
            manageTopics.add(t)
        }
        topicMap.topics = manageTopics
        writeTopics(topicMap)
        resubscribePending(topicMap)
    }

    @Synchronized
    fun writeTopics(topicMap: TopicMap?) {
        // A null map is ignored, and serialization or preference errors are swallowed, so the
        // previously stored JSON stays.
        if (topicMap != null) {
            try {
                val json = Gson().toJson(topicMap)
                DeviceHelper.getPreferences().setString("pref_topics", json)
            } catch (_: Exception) {}
        }
    }

    @Synchronized
    fun resubscribePending(topicMap: TopicMap?) {
        if (topicMap != null) {
            // Entries at 0 need no request; each request gets its own listener that carries its
            // entry.
            val pending = topicMap.topics.filter {
                it.state != 0
            }
            pending.forEach {
                updateSubscription(
                    it.topic!!,
                    it.state,
                    TopicCompletionListener(it),
                )
            }
        }
    }

    /**
     * Reloads the stored list when a task succeeds, because the state may have changed while the
     * request was running. The first entry with the same topic name decides the outcome,
     * regardless of key: it goes from 1 to 0 when target was also 1, it is removed when both are
     * -1, and otherwise nothing is saved.
     */
    class TopicCompletionListener(private val target: TopicObject) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            // A failed task changes nothing, so the entry stays pending and the next
            // resubscribePending sends it again.
            if (!task.isSuccessful) return
            val topicMap = loadTopics()
            val topics: MutableList<TopicObject> = topicMap.topics.toMutableList()
            var save = false
            for (item in topics) {
                if (item.topic == target.topic) {
                    if (target.state == 1 && item.state == 1) {
                        item.state = 0
                        save = true
                        break
                    }
                    if (target.state == -1 && item.state == -1) {
                        topics.remove(target)
                        save = true
                        break
                    }
                    break
                }
            }
            if (save) {
                topicMap.topics = topics
                writeTopics(topicMap)
            }
        }
    }

    @JvmStatic
    fun parsePush(remoteMessage: RemoteMessage): JSONObject? {
        val jsonObject = JSONObject(remoteMessage.data)

        // This branch handles pushes without glpush_id that carry an m.title or n.title; absent
        // keys count as null.
        if (jsonObject.isNull("glpush_id") && (!jsonObject.isNull("m.title") || !jsonObject.isNull("n.title"))) {
            val messageTitle = jsonObject.optString("m.title")
            val notificationTitle = jsonObject.optString("n.title")
            val hash = buildTopicHash(messageTitle, notificationTitle)
            val last = DeviceHelper.getPreferences().getString("pref_last_push_id", "")
            // The same title hash as the last push means a repeat, which is dropped.
            if (!TextUtils.isEmpty(last) && last == hash) return null
            try {
                var message: JSONObject? = null
                if (!TextUtils.isEmpty(messageTitle)) {
                    message = JSONObject()
                    message.put("type", "NEWSFEED")
                }
                var notification: JSONObject? = null
                if (!TextUtils.isEmpty(notificationTitle)) {
                    notification = JSONObject()
                    notification.put("type", "NAVIGATION")
                }
                // Keys starting with m. go into message and n. into notification, with the
                // two-character prefix cut off (m.title becomes title); each object exists only
                // when its title is non-empty.
                val iterator: Iterator<*> = jsonObject.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next() as String
                    if (message != null && key.startsWith("m.")) {
                        val newKey = key.substring(2)
                        message.put(newKey, jsonObject.getString(key))
                    } else if (notification != null && key.startsWith("n.")) {
                        val newKey = key.substring(2)
                        notification.put(newKey, jsonObject.getString(key))
                    }
                }
                val notifyObject = JSONObject()
                // The nested objects are stored as JSON strings, not as nested objects.
                message?.let { msg -> notifyObject.put("message", msg.toString()) }
                notification?.let { notif -> notifyObject.put("notification", notif.toString()) }
                if (!TextUtils.isEmpty(jsonObject.optString("custom"))) {
                    notifyObject.put("custom", jsonObject.optString("custom"))
                }
                // The hash is stored before returning so the next identical push is dropped; an
                // exception before this line returns null and leaves the stored id unchanged.
                DeviceHelper.getPreferences().setString("pref_last_push_id", hash)
                notifyObject.put("id", hash)
                return notifyObject
            } catch (ex: Exception) {
                return null
            }
        } else if (!jsonObject.isNull("glpush_id")) {
            val last = DeviceHelper.getPreferences().getString("pref_last_push_id", "")
            if (!TextUtils.isEmpty(last) && last == jsonObject.optString("glpush_id")) {
                return null
            }
            DeviceHelper.getPreferences().setString("pref_last_push_id", jsonObject.optString("glpush_id"))
            jsonObject.put("id", jsonObject.optString("glpush_id"))
            return jsonObject
        }
        // A push with neither glpush_id nor a title returns null.
        return null
    }

    fun buildTopicHash(messageTitle: String?, notificationTitle: String?): String {
        // MD5 of the two titles joined together, with null counting as empty.
        val hash = DeviceIdUtils.md5(
            (if (messageTitle == null) "" else messageTitle) +
                (if (notificationTitle == null) "" else notificationTitle),
        )
        if (!TextUtils.isEmpty(hash)) {
            // The range 0..5 is inclusive, so the first six characters are kept.
            return hash.substring(0..5)
        }
        return ""
    }

    @Synchronized
    fun loadTopics(): TopicMap {
        val topicMap: TopicMap
        // A parse or preference failure falls back to an empty TopicMap, which is then seeded
        // below.
        topicMap = try {
            val prefs = DeviceHelper.getPreferences()
            Gson().fromJson(prefs.getString("pref_topics", ""), TopicMap::class.java)
        } catch (e: Exception) {
            TopicMap()
        }

        // keep only stored topics that match the topic name format
        if (topicMap.topics.isNotEmpty()) {
            // Stored entries whose topic fails the name format are dropped on every load, so
            // callers see only valid names.
            val pattern = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}")
            val temp: MutableList<TopicObject> = ArrayList()
            topicMap.topics.forEach {
                val matcher = pattern.matcher(it.topic)
                if (matcher.matches()) {
                    temp.add(it)
                }
            }
            topicMap.topics = temp
        } else {
            // An empty list is replaced by one topic_all entry pending subscription; it is stored
            // only when a caller writes the map.
            val topic = TopicObject()
            topic.topic = "topic_all"
            topic.key = "topic_all"
            topic.state = 1
            topicMap.topics = listOf(topic)
        }
        return topicMap
    }
}
