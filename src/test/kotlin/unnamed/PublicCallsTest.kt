/*
 * Plain JVM tests of helpers in the unnamed package: array iterators, reversed list and comparator
 * views, LazyImpl, Path text helpers with RelativePaths, and a few small functions. Iterators go
 * through check, which also requires that an exhausted iterator stays exhausted. Each test builds
 * its own inputs, and only paths uses the temporary folder.
 */
package unnamed

import java.nio.file.NoSuchFileException
import java.nio.file.Paths
import java.nio.file.StandardOpenOption.APPEND
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import unnamed.forEach
import unnamed.withIndex

class PublicCallsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * After draining, next must throw and hasNext stay false, twice over, so running off the end
     * changes nothing.
     */
    private fun <T> check(i: Iterator<T>, vararg e: T) {
        assertEquals(e.toList(), i.asSequence().toList())
        repeat(2) {
            assertThrows(NoSuchElementException::class.java) { i.next() }
            assertFalse(i.hasNext())
        }
    }

    @Test
    fun arrayIterators() {
        check(ArrayIterator(arrayOf("a", "b")), "a", "b")
        check(ArrayIterator(arrayOf<String>()))
        check(IntArrayIterator(intArrayOf(1, 2)), 1, 2)
        check(LongArrayIterator(longArrayOf(3)), 3L)
        check(FloatArrayIterator(floatArrayOf(.5f, 1f)), .5f, 1f)
        val s = ShortArrayIterator(shortArrayOf(4, 5))
        check(s, 4.toShort(), 5.toShort())
        // index ends at the size and stays there through the failed next calls.
        assertEquals(2, s.index)
    }

    @Test
    fun reversedViews() {
        val d = mutableListOf(1, 2, 3)
        val r = ReversedList(d)
        assertEquals(listOf(3, 2, 1), r)
        // The view reads through to d, so an element added later shows first.
        d += 4
        assertEquals(4, r[0])
        // With four elements, indices outside 0..3 fail through reverseElementIndex.
        for (i in listOf(-1, 4)) assertThrows(IndexOutOfBoundsException::class.java) { r[i] }
        val m = ReversedMutableList(d)
        // Writes map back to d: m[0] sets d's last element; add(0, 5) maps to position 4 - 0 = 4
        // and appends; add(5, 0) maps to 5 - 5 = 0 and prepends.
        m[0] = 9
        m.add(0, 5)
        m.add(5, 0)
        assertEquals(listOf(0, 1, 2, 3, 9, 5), d)
        assertEquals(listOf(5, 9, 3, 2, 1, 0), m)
        // removeAt(5) maps to index 5 - 5 = 0 of d.
        assertEquals(0, m.removeAt(5))
        assertEquals(listOf(1, 2, 3, 9, 5), d)
        // With size 5, position 6 and element indices -1 and 5 are out of range.
        assertThrows(IndexOutOfBoundsException::class.java) { m.add(6, 7) }
        assertThrows(IndexOutOfBoundsException::class.java) { m[-1] = 7 }
        assertThrows(IndexOutOfBoundsException::class.java) { m.removeAt(5) }
        m.clear()
        assertTrue(d.isEmpty())
        val c = naturalOrder<Int>()
        assertEquals(listOf(3, 2, 1), listOf(1, 3, 2).sortedWith(ReversedComparator(c)))
        // Reversing a ReversedComparator hands back the very comparator it wraps.
        assertSame(c, ReversedComparator(c).reversed())
    }

    @Test
    fun lazyImpl() {
        var n = 0
        // The initializer fails on its first run only.
        val l = LazyImpl({ if (++n == 1) error("x") else "v$n" })
        assertFalse(l.isInitialized())
        assertEquals("Lazy value not initialized yet.", l.toString())
        // A throwing initializer leaves the value unset, so the next read runs it again; once it
        // succeeds the value is cached and n stays 2.
        assertThrows(IllegalStateException::class.java) { l.value }
        assertFalse(l.isInitialized())
        assertEquals("v2", l.value)
        assertEquals("v2", l.value)
        assertEquals(2, n)
        assertTrue(l.isInitialized())
        assertEquals("v2", l.toString())
        val lock = Any()
        // Given a lock, the initializer runs while that lock is held.
        assertTrue(LazyImpl({ Thread.holdsLock(lock) }, lock).value)
    }

    @Test
    fun paths() {
        val f = tmp.root.toPath().resolve("f")
        // Appending does not create a missing file.
        assertThrows(NoSuchFileException::class.java) { f.appendText("x") }
        f.writeText("long")
        // The second write truncates: é is two bytes in UTF-8, so the file holds 2 bytes, not 4.
        f.writeText("é")
        assertEquals(2, f.toFile().length())
        f.appendText("a")
        // appendText and writeText with APPEND both add to the end.
        f.writeText("b", Charsets.UTF_8, APPEND)
        assertEquals("éab", f.readText())
        val p = { s: String -> Paths.get(s) }
        val rel = { a: String, b: String -> RelativePaths.relativize(p(a), p(b)) }
        // relativize gives the first path as seen from the second, after normalizing . and ..; a
        // base that starts with .. the other path cannot match throws.
        assertEquals(p("b"), rel("a/b", "a"))
        assertEquals(p(".."), rel("a", "a/b"))
        assertEquals(p("../a"), rel("a", "b"))
        assertEquals(p("../b"), rel("../b", "../a"))
        assertEquals(p("a/c"), rel("a/./b/../c", ""))
        assertEquals(p(""), rel("a/b", "a/./b"))
        assertThrows(IllegalArgumentException::class.java) { rel("b", "../a") }
    }

    @Test
    fun functions() {
        val x = Any()
        assertSame(x, IdentityFunction(x))
        assertNull(IdentityFunction(null))
        val f = DelimiterSearchFunction(listOf("ab", "C"), true)
        // With the flag true, matching ignores case: from 0 "AB" is found at 2, from 3 "c" at 4;
        // in both pairs the second number equals the found delimiter's length.
        assertEquals(2 to 2, f("zzABcc", 0))
        assertEquals(4 to 1, f("zzABcc", 3))
        // With false, "ab" does not match "AB".
        assertNull(DelimiterSearchFunction(listOf("ab"), false)("AB", 0))
        val i = listOf(1, 2, 3).iterator()
        i.next()
        val seen = mutableListOf<Int>()
        // The explicit imports make forEach and withIndex resolve to the unnamed package's
        // versions, not the standard library's; both start at the iterator's current position, and
        // withIndex counts from 0 there.
        i.forEach { seen += it }
        assertEquals(listOf(2, 3), seen)
        assertFalse(i.hasNext())
        val s = listOf("a", "b", "c").iterator()
        s.next()
        assertEquals(listOf(IndexedValue(0, "b"), IndexedValue(1, "c")), s.withIndex().asSequence().toList())
    }
}
