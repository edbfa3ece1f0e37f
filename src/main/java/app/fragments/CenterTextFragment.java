/*
 * Shows one text in the middle of the screen, sets it as content under the given action-bar title,
 * and announces the title for accessibility. text and title are held only in fields set by
 * newInstance, and no arguments bundle is created.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ie.dalrano.tnfc.Activities.LeapActivity;
import app.resources.IdResources;
import app.resources.LayoutResources;

public class CenterTextFragment extends ShowBottomBarFragment {
    private TextView centerTextView;

    public String text;
    public String title;

    public static CenterTextFragment newInstance(String text, String title) {
        CenterTextFragment fragment = new CenterTextFragment();
        fragment.text = text;
        fragment.title = title;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.fragment_center_text, container, false);

        ((LeapActivity)getActivity()).getSupportActionBar().setTitle(title);

        centerTextView = (TextView) view.findViewById(IdResources.center_text);
        // The text is applied each time the view is created, from the field newInstance set.
        centerTextView.setText(text);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Announces the same title that onCreateView put on the action bar.
        view.announceForAccessibility(title);
    }
}
