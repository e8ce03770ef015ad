/*
 * Live, read-only view whose reads go through reverseElementIndex; it never copies elements.
 */
package unnamed

import kotlin.collections.AbstractList

class ReversedList<T>(private val delegate: List<T>) : AbstractList<T>() {
	override val size get() = delegate.size
	override fun get(index: Int) = delegate[reverseElementIndex(index)]
}
