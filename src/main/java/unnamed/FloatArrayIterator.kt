package unnamed

import java.util.NoSuchElementException
import kotlin.collections.FloatIterator

/**
 * An iterator over a sequence of the items from the array.
 */
class FloatArrayIterator(private val array: FloatArray) : FloatIterator() {

    private var index = 0

    /**
     * Returns `true` if the iteration has more elements.
     */
    override fun hasNext() = index < array.size

    /**
     * Returns the next element in the iteration and proceeds forward.
     */
    override fun nextFloat(): Float {
        try {
            // index moves forward before the read, so a read past the end has already changed it.
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoing the increment keeps index at array.size, and the exception becomes
            // NoSuchElementException as Iterator requires.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
