package unnamed

import java.nio.file.Path
import java.nio.file.Paths

/**
 * Contains empty and 'parent' paths.
 */
object RelativePaths {
    /**
     * Empty path.
     */
    @JvmField
    val EMPTY_PATH: Path = Paths.get("")

    /**
     * Parent path.
     */
    @JvmField
    val PARENT_PATH: Path = Paths.get("..")

    /**
     * Returns a relative path for [path] which points to the same place relative to
     * the given [base] path.
     *
     * @throws IllegalArgumentException if no such relative path exists, e.g. for
     *   different path roots.
     */
    fun relativize(path: Path, base: Path): Path {
        // Both paths are normalized so that "a/./b" and "a/b" compare equal.
        val baseNormal = base.normalize()
        var thisNormal = path.normalize()
        val rel = baseNormal.relativize(thisNormal)
        // Leading ".." parts of the base must also lead the path
        for (i in 0 until minOf(baseNormal.nameCount, thisNormal.nameCount)) {
            // Example: base "../a" with path "b" throws, because the name above base is unknown.
            if (baseNormal.getName(i) != PARENT_PATH)
                break
            if (thisNormal.getName(i) != PARENT_PATH)
                throw IllegalArgumentException("Unable to compute relative path")
        }
        // Against an empty base, any other path is returned as its normalized self.
        if (thisNormal == baseNormal || baseNormal != EMPTY_PATH) {
            val relString = rel.toString()

            // Strip a trailing separator from the relative path
            thisNormal = if (relString.endsWith(rel.fileSystem.separator)) {
                // The separator may be longer than one char, so its full length is dropped: "x/"
                // becomes "x".
                val dropped = relString.dropLast(rel.fileSystem.separator.length)
                rel.fileSystem.getPath(dropped)
            } else {
                rel
            }
        }
        return thisNormal
    }
}
