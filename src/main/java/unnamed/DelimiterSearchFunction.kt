package unnamed

class DelimiterSearchFunction(
    private val delimiters: List<String>,
    private val ignoreCase: Boolean,
) : (CharSequence, Int) -> Pair<Int, Int>? {
    /**
     * Turns findAnyOf's result into the match index and the matched delimiter's length; a null result
     * stays null.
     */
    override fun invoke(input: CharSequence, startIndex: Int): Pair<Int, Int>? {
        return input.findAnyOf(delimiters, startIndex, ignoreCase)?.let { it.first to it.second.length }
    }
}
