/*
 * Loading screen that keeps the bottom bar visible. It puts its message in the action bar title
 * and announces the same message to accessibility services once the view exists.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ie.dalrano.tnfc.Activities.LeapActivity;

import app.resources.LayoutResources;

public class LoadingFragment extends ShowBottomBarFragment
{
    /**
     * Set only through newInstance. The empty constructor leaves it null, and null is then passed
     * to both the title and the announcement.
     */
    public String loadingMessage;

    public static LoadingFragment newInstance(String loadingMessage)
    {
        LoadingFragment fragment = new LoadingFragment();
        fragment.loadingMessage = loadingMessage;

        return fragment;
    }

    public LoadingFragment()
    {
        // Required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(LayoutResources.fragment_loading, container, false);

        ((LeapActivity) getActivity()).getSupportActionBar().setTitle(this.loadingMessage);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The announcement is made in onViewCreated, after the view has been built.
        view.announceForAccessibility(loadingMessage);
    }
}
