/*
 * Holds a non-null value for a delegated property and throws IllegalStateException, naming the
 * property, if it is read before any set.
 */
package app.delegate

import kotlin.reflect.KProperty

private class ValueDelegate<T : Any>(): PropertyDelegate<Any?, T> {
    private var value: T? = null
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        value ?: throw IllegalStateException("Property ${property.name} should be initialized before get.")

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }
}
