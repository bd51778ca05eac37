/*
 * Immutable country and dial-code pair, empty only when both are empty.
 */
package verify

data class Region(val country: String = "",
                  val countryCode: String = "") {

    fun isEmpty(): Boolean = country.isEmpty() and countryCode.isEmpty()

}
