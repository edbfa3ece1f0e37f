/*
 * Shows a CardBanner through data binding in a dialog. The caller sets the banner and then shows
 * the dialog, and the inflated layout takes its texts and button action from the banner.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.card.CardBanner
import app.resources.R
import bindings.DialogBasicKotlinBinding

/**
 * The TFI 90 information dialog: shows the banner it is given, whose button does what the
 * banner's click listener says.
 */
class Leap90Dialog : DialogFragment() {
    /**
     * Kept only in this field and not in the fragment's arguments, so setBanner must run before
     * the view is created.
     */
    private var banner: CardBanner? = null

    fun setBanner(banner: CardBanner) {
        this.banner = banner
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = DataBindingUtil.inflate<DialogBasicKotlinBinding>(
            inflater,
            R.layout.dialog_basic_kotlin,
            container,
            false
        )
        // A null banner is handed to the binding as null, and the layout's expressions see null.
        binding.banner = banner
        // Applies the banner to the views now, before the view is returned, rather than on the
        // next frame.
        binding.executePendingBindings()
        return binding.root
    }
}
