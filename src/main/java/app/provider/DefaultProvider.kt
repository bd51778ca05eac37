/*
 * Subclasses ud.a_2 and overrides b() to return the result of ce.a_2() as c_2.
 */
package app.provider

import be.c_2

open class DefaultProvider: ud.a_2() {
    override fun b(): c_2 = ce.a_2()
}
