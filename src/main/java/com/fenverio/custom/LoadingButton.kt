package com.fenverio.custom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatButton
import unnamed.DeferredActionRunnable
import unnamed.DualPathScaleUpdateListener
import unnamed.IntAnimationUpdateListener
import unnamed.LoadingButtonFloatUpdater
import unnamed.LoadingButtonIntAltUpdater
import unnamed.LoadingButtonIntUpdater
import unnamed.PathScaleUpdateListener

/**
 * The search button. Idle it is a plain button; loading hides the text and spins an arc; success
 * shows a check mark; failure shows a cross and goes back to idle about a second later.
 */
class LoadingButton @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
) : AppCompatButton(context, attrs) {

	/** Start angle of the spinning arc, in degrees. */
	var currentNumber: Int = 0

	/** Alpha of the spinning arc, 0 to 255. */
	var animatedIntValue: Int = 0

	/** Alpha of the check mark or cross, 0 to 255. */
	var altAnimatedIntValue: Int = 0

	/** Sweep of the spinning arc, in degrees. */
	var animatedFloatValue: Float = 0f

	/** The check mark drawn on success. */
	var scaledPath: Path? = null

	/** The two strokes of the cross drawn on failure. */
	var firstScaledPath: Path? = null
	var secondScaledPath: Path? = null

	/** True while the check mark is shown. */
	val isCurrentStateSuccess: Boolean
		get() = state == SUCCESS

	private var state = IDLE
	private val animators = ArrayList<ValueAnimator>()
	private val deferredAction = DeferredActionRunnable(this, 1)
	private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
	private val arcBounds = RectF()
	private val checkPath = Path()
	private val crossFirst = Path()
	private val crossSecond = Path()

	init {
		paint.style = Paint.Style.STROKE
		paint.strokeCap = Paint.Cap.ROUND
		paint.strokeJoin = Paint.Join.ROUND
		paint.strokeWidth = 3 * resources.displayMetrics.density
	}

	/** Hides the text and spins an arc until another state is set. */
	fun startLoading() {
		stop()
		state = LOADING
		currentNumber = 0
		animatedIntValue = 0
		animatedFloatValue = 40f
		play(ValueAnimator.ofInt(0, 360), 1000, ValueAnimator.RESTART, IntAnimationUpdateListener(this))
		play(ValueAnimator.ofFloat(40f, 280f), 700, ValueAnimator.REVERSE, LoadingButtonFloatUpdater(this))
		play(ValueAnimator.ofInt(0, 255), 200, 0, LoadingButtonIntUpdater(this))
		invalidate()
	}

	/** Stops the spinner and grows a check mark. */
	fun loadingSuccessful() {
		stop()
		state = SUCCESS
		val cx = width / 2f
		val cy = height / 2f
		val s = minOf(width, height) / 2f
		checkPath.reset()
		checkPath.moveTo(cx - s * 0.45f, cy)
		checkPath.lineTo(cx - s * 0.1f, cy + s * 0.35f)
		checkPath.lineTo(cx + s * 0.5f, cy - s * 0.35f)
		scaledPath = Path(checkPath)
		fadeInMark()
		play(ValueAnimator.ofFloat(0f, 1f), 300, 0, PathScaleUpdateListener(Matrix(), this))
	}

	/** Stops the spinner, grows a cross and goes back to idle after a delay. */
	fun loadingFailed() {
		stop()
		state = FAILED
		val cx = width / 2f
		val cy = height / 2f
		val d = minOf(width, height) * 0.18f
		crossFirst.reset()
		crossFirst.moveTo(cx - d, cy - d)
		crossFirst.lineTo(cx + d, cy + d)
		crossSecond.reset()
		crossSecond.moveTo(cx + d, cy - d)
		crossSecond.lineTo(cx - d, cy + d)
		firstScaledPath = Path(crossFirst)
		secondScaledPath = Path(crossSecond)
		fadeInMark()
		play(ValueAnimator.ofFloat(0f, 1f), 300, 0, DualPathScaleUpdateListener(Matrix(), this))
		postDelayed(deferredAction, 1200)
	}

	/** Brings back the plain button. */
	fun cancelLoading() {
		reset()
	}

	/** Brings back the plain button. */
	fun reset() {
		stop()
		state = IDLE
		invalidate()
	}

	/** Called by [DeferredActionRunnable] after a failure; goes back to idle. */
	fun runDeferredAction() {
		if (state == FAILED) {
			reset()
		}
	}

	override fun onDraw(canvas: Canvas) {
		if (state == IDLE) {
			super.onDraw(canvas)
			return
		}
		paint.color = currentTextColor
		val baseAlpha = paint.alpha
		if (state == LOADING) {
			paint.alpha = baseAlpha * animatedIntValue / 255
			val r = minOf(width, height) * 0.3f
			val cx = width / 2f
			val cy = height / 2f
			arcBounds.set(cx - r, cy - r, cx + r, cy + r)
			canvas.drawArc(arcBounds, currentNumber.toFloat(), animatedFloatValue, false, paint)
		} else {
			paint.alpha = baseAlpha * altAnimatedIntValue / 255
			if (state == SUCCESS) {
				scaledPath?.let { canvas.drawPath(it, paint) }
			} else {
				firstScaledPath?.let { canvas.drawPath(it, paint) }
				secondScaledPath?.let { canvas.drawPath(it, paint) }
			}
		}
	}

	override fun onDetachedFromWindow() {
		// A repeating animator would otherwise keep running, and keep this view, after detach.
		cancelAnimators()
		super.onDetachedFromWindow()
	}

	private fun fadeInMark() {
		altAnimatedIntValue = 0
		play(ValueAnimator.ofInt(0, 255), 300, 0, LoadingButtonIntAltUpdater(this))
	}

	/** Starts [animator]; a [repeatMode] of 0 runs it once, otherwise it repeats forever. */
	private fun play(
		animator: ValueAnimator,
		duration: Long,
		repeatMode: Int,
		vararg listeners: ValueAnimator.AnimatorUpdateListener,
	) {
		animator.duration = duration
		animator.interpolator = LinearInterpolator()
		if (repeatMode != 0) {
			animator.repeatCount = ValueAnimator.INFINITE
			animator.repeatMode = repeatMode
		}
		for (listener in listeners) {
			animator.addUpdateListener(listener)
		}
		animators.add(animator)
		animator.start()
	}

	private fun cancelAnimators() {
		for (animator in animators) {
			animator.cancel()
		}
		animators.clear()
	}

	private fun stop() {
		removeCallbacks(deferredAction)
		cancelAnimators()
	}

	private companion object {
		const val IDLE = 0
		const val LOADING = 1
		const val SUCCESS = 2
		const val FAILED = 3
	}
}
