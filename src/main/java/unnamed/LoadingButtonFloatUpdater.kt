/*
 * On each animation frame, copies the animator's Float value into the button and invalidates it so
 * it redraws.
 */
package unnamed

import android.animation.ValueAnimator
import com.fenverio.custom.LoadingButton

class LoadingButtonFloatUpdater(@JvmField val button: LoadingButton) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        // The cast throws ClassCastException if the animator produces anything other than a Float.
        button.animatedFloatValue = valueAnimator.animatedValue as Float
        button.invalidate()
    }
}
