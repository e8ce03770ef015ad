package unnamed

import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.Path

import com.fenverio.custom.LoadingButton

/** A listener that scales scaledPath. */
class PathScaleUpdateListener(private val scaleMatrix: Matrix, private val button: LoadingButton) :
	ValueAnimator.AnimatorUpdateListener {
	/** scaledPath as set before the first frame: each frame scales it, not the last frame's result. */
	private var basePath: Path? = null

	override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
		// The animator must give Float values, or this cast fails.
		val scale = valueAnimator.animatedValue as Float
		// The scale pivots on the button's centre, its width and height halved.
		scaleMatrix.setScale(scale, scale, button.width / 2.0f, button.height / 2.0f)
		// scaledPath must be set before the animation starts.
		val path = button.scaledPath!!
		(basePath ?: Path(path).also { basePath = it }).transform(scaleMatrix, path)
		button.invalidate()
	}
}
