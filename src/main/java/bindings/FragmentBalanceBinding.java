/*
 * Data binding for the balance fragment. The constructor finds the views, setViewModel stores the
 * view model, and executeBindings reads each of its LiveData into a text, colour, background, icon
 * or visibility. Every read goes through value, which registers the LiveData under a field id, so
 * a later change to it schedules executeBindings again.
 */
package bindings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.card.CardViewModel;
import app.resources.IdResources;

/**
 * Binding of fragment_balance: the balance card's views show the view model's LiveData and are
 * written again when one of them changes.
 */
public class FragmentBalanceBinding extends ViewDataBinding {
    public final TextView balance;
    public final TextView cardNumber;
    public final TextView dateToExpire;
    public final TextView blockedCard;
    public final TextView blockedPurse;
    public final TextView expiredCard;
    public final Button leap90;
    public final ImageButton infoButton;
    private CardViewModel viewModel;

    public FragmentBalanceBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.balance = (TextView) root.findViewById(IdResources.balance);
        this.cardNumber = (TextView) root.findViewById(IdResources.cardNumber);
        this.dateToExpire = (TextView) root.findViewById(IdResources.dateToExpire);
        this.blockedCard = (TextView) root.findViewById(IdResources.blockedCard);
        this.blockedPurse = (TextView) root.findViewById(IdResources.blockedPurse);
        this.expiredCard = (TextView) root.findViewById(IdResources.expiredCard);
        this.leap90 = (Button) root.findViewById(IdResources.leap90);
        this.infoButton = (ImageButton) root.findViewById(ie.dalrano.tnfc.R.id.info_button);
    }

    /**
     * Only stores the view model. Nothing is observed until executeBindings runs and registers
     * each LiveData.
     */
    public void setViewModel(CardViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public CardViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Registers data under fieldId before reading it, so a change to it re-runs the bindings. Each
     * LiveData needs its own id, because registering another LiveData under the same id replaces
     * the first. getValue is null until the LiveData is first set.
     */
    private <T> T value(int fieldId, LiveData<T> data) {
        updateLiveDataRegistration(fieldId, data);
        return data.getValue();
    }

    @Override
    protected void executeBindings() {
        // With no view model the views keep their layout defaults and nothing is registered.
        if (viewModel == null) {
            return;
        }
        balance.setText(value(0, viewModel.getTitle()));
        balance.setContentDescription(value(1, viewModel.getBalanceLabel()));
        cardNumber.setText(value(2, viewModel.getCardLabel()));
        cardNumber.setContentDescription(value(3, viewModel.getAccessibilityLabel()));
        dateToExpire.setText(value(4, viewModel.getExpiryText()));
        // The colour LiveData holds a colour resource id that ContextCompat resolves. It must hold
        // a value, since it is unboxed to an int.
        dateToExpire.setTextColor(ContextCompat.getColor(getRoot().getContext(), value(5, viewModel.getExpiryColor())));
        blockedCard.setText(value(6, viewModel.getBlockedMessage()));
        blockedPurse.setText(value(7, viewModel.getPurseStatus()));
        expiredCard.setText(value(8, viewModel.getExpiredMessage()));
        leap90.setText(value(9, viewModel.getButtonTitle()));
        // Holds a drawable resource id that is unboxed to an int, so it too must be set before
        // binding.
        leap90.setBackgroundResource(value(10, viewModel.getButtonColor()));
        // Boolean.TRUE.equals treats null as false, so the button stays GONE until the LiveData
        // holds true.
        leap90.setVisibility(Boolean.TRUE.equals(value(11, viewModel.getButtonVisible())) ? View.VISIBLE : View.GONE);
        infoButton.setImageResource(value(12, viewModel.getIconColor()));
    }
}
