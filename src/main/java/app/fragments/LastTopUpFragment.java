/*
 * Shows the card's last top-up date and amount, read from the application's current card data,
 * under a fixed type label.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ie.dalrano.tnfc.LeapApplication;

import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;

public class LastTopUpFragment extends Fragment
{

    public static LastTopUpFragment newInstance()
    {
        return new LastTopUpFragment();
    }

    public LastTopUpFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(LayoutResources.fragment_last_top_up, container, false);

        // The activity's application must be a LeapApplication for this cast to succeed.
        LeapApplication application = (LeapApplication) getActivity().getApplication();

        // cardData must already hold a value with a lastTopUp. Both are read each time the view is
        // created, so a rebuilt view shows the current data.
        String lastTopUpDate = application.cardData.getValue().lastTopUp.getDate();

        TextView lastTopUpDateText = (TextView) rootView.findViewById(IdResources.last_top_up_date);
        lastTopUpDateText.setText(lastTopUpDate);

        TextView lastTopUpTypeText = (TextView) rootView.findViewById(IdResources.last_top_up_type);
        // The type row shows a fixed resource string, not a value taken from the top-up.
        lastTopUpTypeText.setText(getString(StringResources.last_top_up_title));

        String lastTopUpAmount = application.cardData.getValue().lastTopUp.getAmountText();

        TextView lastTopUpAmountText = (TextView) rootView.findViewById(IdResources.last_top_up_amount);
        lastTopUpAmountText.setText(lastTopUpAmount);

        return rootView;
    }
}
