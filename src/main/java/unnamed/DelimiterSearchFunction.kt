package unnamed

import kotlin.text.StringsKt__StringsKt

class DelimiterSearchFunction(
    private val delimiters: List<String>,
    private val ignoreCase: Boolean,
) : (CharSequence, Int) -> Pair<Int, Int>? {
    /**
     * Turns b's result into the match index and the matched delimiter's length; a null result
     * stays null.
     */
    override fun invoke(input: CharSequence, startIndex: Int): Pair<Int, Int>? {
        return StringsKt__StringsKt.b(input, delimiters, startIndex, ignoreCase, false)?.let { it.first to it.second.length }
    }
}
