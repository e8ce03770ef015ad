package unnamed

import java.util.NoSuchElementException

/**
 * An iterator over a sequence of the items from the array.
 */
class ArrayIterator<T>(private val array: Array<T>) : Iterator<T> {
	private var index = 0

	/**
	 * Returns `true` if the iteration has more elements.
	 */
	override fun hasNext() = index < array.size
	
	/**
	 * Returns the next element in the iteration and proceeds forward.
	 */
	override fun next(): T {
		try {
			return array[index++]
		} catch (e: ArrayIndexOutOfBoundsException) {
			index--
			throw NoSuchElementException(e.message)
		}
	}
}
