/*
 * Shows card balance details through a CardViewModel bound to the layout, and opens an info dialog
 * from a button. Each time the fragment starts, it watches the application's card data and capping
 * info and feeds both into the view model; it stops watching when the fragment stops.
 */
package app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import app.card.CardBanner
import app.card.CardViewModel
import app.card.model.CardInfo
import bindings.FragmentBalanceBinding
import app.dialogs.Leap90Dialog
import app.resources.R
import ie.dalrano.tnfc.LeapApplication

class BalanceFragment : BaseFragment() {
    private val viewModel: CardViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = DataBindingUtil.inflate<FragmentBalanceBinding>(
            inflater,
            R.layout.fragment_balance,
            container,
            false
        )
        binding.viewModel = viewModel
        // Setting the lifecycle owner lets the layout's LiveData bindings refresh while the
        // fragment is active.
        binding.lifecycleOwner = this
        binding.infoButton.setOnClickListener(this::onInfoClicked)
        return binding.root
    }

    private fun onInfoClicked(view: View) {
        showTfi90Dialog()
    }

    private fun showTfi90Dialog() {
        val dialog = Leap90Dialog()
        // The banner takes the view model's values at the moment of the click, and its fourth
        // argument is true only when the card state is active.
        dialog.setBanner(
            CardBanner(
                viewModel.tfiTitle.value.toString(),
                viewModel.messageText.value.toString(),
                getString(R.string.ok),
                viewModel.state.value == CardInfo.CardStatus.active
            ) { dialog.dismiss() }
        )
        dialog.show(childFragmentManager, "Leap90Dialog")
        reportTag(getString(R.string.select_show_tfi90_info))
        reportEvent("tfi90_event")
    }

    override fun onStart() {
        super.onStart()
        val application = requireActivity().application as LeapApplication
        // Either source changing triggers bind, and the capping value passed may still be null.
        application.cardData.observe(this) {
            viewModel.bind(it, application.cappingInfo.liveData.value)
        }
        // Capping updates are ignored until card data exists.
        application.cappingInfo.liveData.observe(this) { cappings ->
            application.cardData.value?.let { viewModel.bind(it, cappings) }
        }
    }

    override fun onStop() {
        super.onStop()
        val application = requireActivity().application as LeapApplication
        // Observers are added again on every start, so removing them here keeps them from piling
        // up and binding several times.
        application.cardData.removeObservers(this)
        application.cappingInfo.liveData.removeObservers(this)
    }
}
