package unnamed

import android.animation.ValueAnimator
import android.graphics.Matrix

import com.fenverio.custom.LoadingButton

/** A listener that scales firstScaledPath and secondScaledPath. */
class DualPathScaleUpdateListener(
	private val scaleMatrix: Matrix,
	private val button: LoadingButton,
) : ValueAnimator.AnimatorUpdateListener {
	override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
	    	// The animator must give Float values, or this cast fails.
	    	val scale = valueAnimator.animatedValue as Float
		// The scale pivots on the button's centre, e.g. (100, 40) for a 200x80 button.
		scaleMatrix.setScale(scale, scale, button.width / 2.0f, button.height / 2.0f)
		// Both paths must be set before the animation starts.
		button.firstScaledPath!!.transform(scaleMatrix)
		button.secondScaledPath!!.transform(scaleMatrix)
		button.invalidate()
	}
}
