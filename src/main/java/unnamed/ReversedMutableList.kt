/*
 * Mutable view in which every read and write maps its index through reverseElementIndex, or
 * through reversePositionIndex for insertion, and changes the wrapped list itself.
 */
package unnamed

import kotlin.collections.AbstractMutableList

class ReversedMutableList<T>(private val delegate: MutableList<T>) : AbstractMutableList<T>() {
	override val size get() = delegate.size
	override fun add(index: Int, element: T) = delegate.add(reversePositionIndex(index), element)
	override fun clear() = delegate.clear()
	override operator fun get(index: Int) = delegate[reverseElementIndex(index)]
	override fun removeAt(index: Int) = delegate.removeAt(reverseElementIndex(index))
	override operator fun set(index: Int, element: T) = delegate.set(reverseElementIndex(index), element)
}
