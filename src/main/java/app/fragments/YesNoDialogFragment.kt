/*
 * Asks a yes-or-no question in an AlertDialog. The companion show fills the fields of a new
 * instance and shows it, and onCreateDialog then builds the dialog from those fields.
 */
package app.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.resources.StringResources

/**
 * A question with two answers; each answer's listener runs after the dialog closes.
 */
class YesNoDialogFragment : DialogFragment() {

    /**
     * The labels of the two buttons.
     */
    enum class DialogType(val yesText: Int, val noText: Int) {
        YesNo(StringResources.dialog_box_yes, StringResources.dialog_box_no)
    }

    /**
     * YesNo is the only type, so the default and a passed type give the same buttons.
     */
    private var type = DialogType.YesNo
    private var title: String? = null
    private var message: String? = null
    /**
     * The listeners are kept only in fields, not in arguments. The companion show is the only
     * shown code that sets them, before the dialog is shown.
     */
    private var yes: DialogInterface.OnClickListener? = null
    private var no: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null title or message leaves that part of the dialog out.
        return AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(type.yesText, yes)
            .setNegativeButton(type.noText, no)
            .create()
    }

    companion object {
        fun show(
            activity: FragmentActivity,
            type: DialogType,
            title: String,
            message: String,
            yes: DialogInterface.OnClickListener,
            no: DialogInterface.OnClickListener,
        ) {
            // Every field is set before show, so it is ready by the time onCreateDialog reads it.
            val dialog = YesNoDialogFragment()
            dialog.type = type
            dialog.title = title
            dialog.message = message
            dialog.yes = yes
            dialog.no = no
            // The fixed tag lets the manager find this dialog by name. Calling show twice adds two
            // dialogs under the same tag.
            dialog.show(activity.supportFragmentManager, "YesNoDialogFragment")
        }
    }
}
