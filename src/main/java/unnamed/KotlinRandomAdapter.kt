/*
 * Adapts a Kotlin Random to the java.util.Random API so that every draw is delegated to impl
 * rather than to the superclass's own seeded generator.
 */
package unnamed

import java.util.Random as JavaRandom
import kotlin.random.Random as KotlinRandom

class KotlinRandomAdapter(@JvmField val impl: KotlinRandom) : JavaRandom() {
    private companion object {
        const val serialVersionUID = 0L
    }

    /**
     * Only the first call is accepted; later calls throw.
     */
    override fun setSeed(seed: Long) {
        // The seed value is never passed to impl; this call only flips seeded, so draws are
        // unaffected.
        if (seeded) throw UnsupportedOperationException("Setting seed is not supported.")
        else seeded = true
    }

    /**
     * Routing next through nextBits makes inherited methods that build on next also draw from
     * impl.
     */
    public override fun next(bits: Int) = impl.nextBits(bits)

    override fun nextInt() = impl.nextInt()

    override fun nextInt(bound: Int) = impl.nextInt(bound)

    override fun nextBoolean() = impl.nextBoolean()

    override fun nextBytes(bytes: ByteArray) {
        impl.nextBytes(bytes)
    }

    override fun nextDouble() = impl.nextDouble()

    override fun nextFloat() = impl.nextFloat()

    override fun nextLong() = impl.nextLong()

    @JvmField
    var seeded = false
}
