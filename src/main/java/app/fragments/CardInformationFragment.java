/*
 * Fills the card information screen from the card held in the application's cardData. Each text
 * comes straight from that card, and the three warning lines are shown or removed by its flags.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.card.model.CardInfo;
import app.cardflow.CardLabels;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;
import ie.dalrano.tnfc.LeapApplication;

/**
 * The drawer's card information: number, balance and expiry date of the card last read, and a
 * line for each of a blocked card, a blocked purse and an expired card.
 */
public class CardInformationFragment extends BaseScreenFragment {

    public static CardInformationFragment newInstance() {
        return new CardInformationFragment();
    }

    @Override
    public ScreenType getScreenType() {
        // Marks this as a core screen type.
        return ScreenType.CORE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.fragment_view_card_information, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(StringResources.page_title_card_info));

        // The card is read once, at view creation, so the screen shows the card as it was when
        // opened. It is meant to open only after a read has filled cardData.
        CardInfo card = ((LeapApplication) getActivity().getApplication()).cardData.getValue();
        ((TextView) view.findViewById(IdResources.cardNumber)).setText(card.purseDetails.getCardNumber());
        ((TextView) view.findViewById(IdResources.balance)).setText(CardLabels.INSTANCE.formatBalance(card.purseDetails.getBalance()));
        ((TextView) view.findViewById(IdResources.dateToExpire)).setText(card.cardExpiryDisplay);
        // GONE rather than INVISIBLE, so a hidden warning takes no space and the others move up.
        view.findViewById(IdResources.blockedCard).setVisibility(card.cardBlocked ? View.VISIBLE : View.GONE);
        // Any status other than Unblocked shows the blocked-purse line, whatever the exact status
        // is.
        view.findViewById(IdResources.blockedPurse).setVisibility(
                card.purseBlockStatus != CardInfo.PurseBlockStatus.Unblocked ? View.VISIBLE : View.GONE);
        // The expired line follows only cardExpired, so it can show along with the blocked lines.
        view.findViewById(IdResources.expiredCard).setVisibility(card.cardExpired ? View.VISIBLE : View.GONE);
        return view;
    }
}
