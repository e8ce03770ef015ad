package unnamed

import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.Path

import com.fenverio.custom.LoadingButton

/** A listener that scales firstScaledPath and secondScaledPath. */
class DualPathScaleUpdateListener(
	private val scaleMatrix: Matrix,
	private val button: LoadingButton,
) : ValueAnimator.AnimatorUpdateListener {
	/** Both paths as set before the first frame: each frame scales them, not the last frame's result. */
	private var firstBasePath: Path? = null
	private var secondBasePath: Path? = null

	override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
	    	// The animator must give Float values, or this cast fails.
	    	val scale = valueAnimator.animatedValue as Float
		// The scale pivots on the button's centre, e.g. (100, 40) for a 200x80 button.
		scaleMatrix.setScale(scale, scale, button.width / 2.0f, button.height / 2.0f)
		// Both paths must be set before the animation starts.
		val first = button.firstScaledPath!!
		val second = button.secondScaledPath!!
		(firstBasePath ?: Path(first).also { firstBasePath = it }).transform(scaleMatrix, first)
		(secondBasePath ?: Path(second).also { secondBasePath = it }).transform(scaleMatrix, second)
		button.invalidate()
	}
}
