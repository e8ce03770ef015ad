package unnamed

import android.animation.ValueAnimator
import android.graphics.Matrix

import com.fenverio.custom.LoadingButton

/** A listener that scales scaledPath. */
class PathScaleUpdateListener(private val scaleMatrix: Matrix, private val button: LoadingButton) :
	ValueAnimator.AnimatorUpdateListener {
	override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
		// The animator must give Float values, or this cast fails.
		val scale = valueAnimator.animatedValue as Float
		// The scale pivots on the button's centre, its width and height halved.
		scaleMatrix.setScale(scale, scale, button.width / 2.0f, button.height / 2.0f)
		// scaledPath must be set before the animation starts.
		button.scaledPath!!.transform(scaleMatrix)
		button.invalidate()
	}
}
