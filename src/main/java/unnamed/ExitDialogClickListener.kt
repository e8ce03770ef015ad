/*
 * Dialog button handler that cancels the dialog, then goes back only when the activity's
 * autoSearch flag is set.
 */
package unnamed

import android.content.DialogInterface

import com.fenverio.circumvesuviana.MainActivity

class ExitDialogClickListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
	override fun onClick(dialogInterface: DialogInterface, i: Int) {
		dialogInterface.cancel()
		if (activity.autoSearch) {
			activity.onBackPressed()
		}
	}
}
