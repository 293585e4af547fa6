/*
 * Routes contains and remove for entry elements to abstract checks that subclasses supply, with
 * remove accepting entries of any key and value types.
 */
package kotlin.collections.builders

internal abstract class a<E : Map.Entry<K, V>, K, V>: kotlin.collections.g<E>() {
    internal abstract fun c(entry: Map.Entry<K, V>): Boolean
    internal abstract fun d(entry: Map.Entry<*, *>): Boolean

    public final override fun contains(element: E): Boolean {
        return c(element)
    }

    public final override fun remove(element: E): Boolean {
        return d(element)
    }
}
