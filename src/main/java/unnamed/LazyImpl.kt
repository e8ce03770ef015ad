/*
 * Computes a value on first access with double-checked locking: a volatile read skips the lock
 * once the value is set, and the initializer runs under the lock. If it throws, nothing is stored
 * and a later read tries again; after success the initializer is dropped. Serializing writes an
 * already initialized lazy that holds the value, so it forces initialization.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.io.Serializable

import kotlin.InitializedLazyImpl
import kotlin.Lazy
import kotlin.UNINITIALIZED_VALUE

/** A lazy value whose initializer runs at most once, guarded by a lock. */
class LazyImpl<T>(initializer: () -> T, lock: Any?) : Lazy<T>, Serializable {
    /**
     * Set to null after the first successful run, so this object stops referencing the lambda and
     * whatever it captures.
     */
    private var initializer: (() -> T)? = initializer

    @kotlin.jvm.Volatile
    private var _value: Any? = UNINITIALIZED_VALUE

    // Locks on this instance unless another lock is given
    private val lock: Any = lock ?: this

    constructor(initializer: () -> T) : this(initializer, null)

    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                // Read again under the lock, because another thread may have finished initializing
                // between the first check and taking the lock.
                val _v2 = _value
                if (_v2 !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer!!()
                    _value = typedValue
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    private fun writeReplace(): Any = InitializedLazyImpl(value)
}
