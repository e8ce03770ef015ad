package unnamed

/** Maps an element index of a reversed view to the delegate's: i becomes lastIndex - i. */
internal fun List<*>.reverseElementIndex(index: Int) =
	if (index in 0..lastIndex) lastIndex - index
	else throw IndexOutOfBoundsException("Element index $index must be in range [${0..lastIndex}].")

/** Maps an insert position of a reversed view to the delegate's: p becomes size - p. */
internal fun List<*>.reversePositionIndex(index: Int) =
	if (index in 0..size) size - index
	else throw IndexOutOfBoundsException("Position index $index must be in range [${0..size}].")
