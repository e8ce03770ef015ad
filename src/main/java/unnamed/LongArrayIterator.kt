package unnamed

import java.util.NoSuchElementException
import kotlin.collections.LongIterator

/**
 * An iterator over a sequence of the items from the array.
 */
class LongArrayIterator(private val array: LongArray) : LongIterator() {

    private var index = 0

    /**
     * Returns `true` if the iteration has more elements.
     */
    override fun hasNext() = index < array.size

    /**
     * Returns the next element in the iteration and proceeds forward.
     */
    override fun nextLong(): Long {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
