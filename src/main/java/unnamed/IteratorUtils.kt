@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.collections.IndexedValue
import kotlin.collections.IndexingIterator

/** Executes the [operation] on each element of this iterator. */
inline fun <T> Iterator<T>.forEach(operation: (T) -> Unit) {
    // Consumes the iterator, so a second call sees no elements.
    for (element in this) operation(element)
}

/** Returns an iterator that keeps track of all returned elements by their indices. */
fun <T> Iterator<T>.withIndex(): Iterator<IndexedValue<T>> {
    // Indices count from 0 at the current position. The wrapper shares the underlying iterator.
    return IndexingIterator(this)
}
