/*
 * On each animation frame, stores the animator's Int value in animatedIntValue and invalidates the
 * button so it redraws.
 */
package unnamed

import android.animation.ValueAnimator
import com.fenverio.custom.LoadingButton

class LoadingButtonIntUpdater(@JvmField val button: LoadingButton) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        button.animatedIntValue = valueAnimator.animatedValue as Int
        button.invalidate()
    }
}
