package unnamed

import android.content.DialogInterface

/** One shared listener that dismisses the dialog whose button was pressed. */
class DismissClickListener : DialogInterface.OnClickListener {
	override fun onClick(dialogInterface: DialogInterface, i: Int) {
		dialogInterface.dismiss()
	}

	companion object {
		@JvmField
		val INSTANCE = DismissClickListener()
	}
}
