/*
 * Iterates a ShortArray from index 0 upward, one element per call.
 */
package unnamed

import java.util.NoSuchElementException
import kotlin.collections.ShortIterator

class ShortArrayIterator(@JvmField val array: ShortArray) : ShortIterator() {
    @JvmField
    var index = 0
    override fun hasNext() = index < array.size
    override fun nextShort() = try {
        array[index++]
    } catch (e: ArrayIndexOutOfBoundsException) {
        // Undoing the increment keeps index at array.size, so hasNext stays false.
        index--
        throw NoSuchElementException(e.message)
    }
}
