/*
 * Holds a title, description and URL, each defaulting to empty.
 */
package com.evberia.whoscallsdk.core.num.data

data class PublicSearch(
    var title: String = "",

    var descr: String = "",

    var url: String = ""
) {
}
