@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.io.InputStreamReader
import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.OpenOption
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import kotlin.io.path.ExperimentalPathApi

@SinceKotlin("1.5")
@WasExperimental(ExperimentalPathApi::class)
/**
 * Appends the specified [text] at the end of the file pointed by this path
 * by using the specified [charset].
 *
 * @param text char sequence to append at the end of the file.
 * @param charset character set to use for converting text to bytes, UTF-8 by default.
 */
public fun Path.appendText(text: CharSequence, charset: Charset = Charsets.UTF_8) {
    // APPEND alone does not create the file, so a missing file throws.
    Files.newOutputStream(this, StandardOpenOption.APPEND).writer(charset).use { it.append(text) }
}

/**
 * Reads the whole file into memory. The stream is closed even on failure.
 */
@SinceKotlin("1.5")
@WasExperimental(ExperimentalPathApi::class)
/**
 * Reads file pointed by this path.
 *
 * @param charset character set to use.
 * @return the entire content of the file as a String.
 *
 * @throws IOException on I/O errors.
 */
public fun Path.readText(charset: Charset = Charsets.UTF_8): String =
    InputStreamReader(Files.newInputStream(this), charset).use { it.readText() }

@SinceKotlin("1.5")
@WasExperimental(ExperimentalPathApi::class)

public fun Path.writeText(text: CharSequence, charset: Charset = Charsets.UTF_8, vararg options: OpenOption) {
    // With no options, newOutputStream creates the file or truncates it. The use block flushes and
    // closes the writer.
    Files.newOutputStream(this, *options).writer(charset).use { it.append(text) }
}
