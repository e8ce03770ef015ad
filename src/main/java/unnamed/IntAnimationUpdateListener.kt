/*
 * Copies each animation frame's integer value into the button's currentNumber and requests a
 * redraw, so the animator must produce Int values.
 */
package unnamed

import android.animation.ValueAnimator

import com.fenverio.custom.LoadingButton

/** A listener that sets currentNumber. */
class IntAnimationUpdateListener(private val button: LoadingButton) : ValueAnimator.AnimatorUpdateListener {
	override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
		button.currentNumber = valueAnimator.animatedValue as Int
		button.invalidate()
	}
}
