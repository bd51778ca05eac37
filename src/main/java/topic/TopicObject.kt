/*
 * Mutable data holder pairing a topic string with a key and an integer state, each defaulted.
 */
package topic

// ############################################################
// #####################    Model Class    ####################
// ############################################################
data class TopicObject(var topic: String = "",
                       var key: String = "",
                       var state: Int = 0) {

    companion object

}
