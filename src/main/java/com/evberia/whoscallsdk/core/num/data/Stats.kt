/*
 * Holds six integer counters, each starting at zero.
 */
package com.evberia.whoscallsdk.core.num.data

data class Stats(
    var favor: Int = 0,
    var tag: Int = 0,
    var spam: Int = 0,
    var contact: Int = 0,
    var callin: Int = 0,
    var offhook: Int = 0
) {
}
