/*
 * Shared function object that returns its argument unchanged, null included.
 */
package unnamed

object IdentityFunction : (Any?) -> Any? {
	override fun invoke(x: Any?) = x
}
