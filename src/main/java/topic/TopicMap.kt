/*
 * The root object that Gson writes and reads, holding the topic list.
 */
package topic

data class TopicMap(var topics: List<TopicObject> = ArrayList())
