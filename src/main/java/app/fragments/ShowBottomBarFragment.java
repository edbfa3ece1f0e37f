/*
 * Base for screens attached to the bottom bar. On each resume it asks the host, which must be a
 * LeapActivity, to show its hamburger button, and it makes the bottom bar visible. It reports
 * NESTED as its screen type.
 */
package app.fragments;

import android.view.View;

import ie.dalrano.tnfc.Activities.LeapActivity;

import app.resources.IdResources;

/**
 * Used on fragments that are attached to the navigation bar
 */
public abstract class ShowBottomBarFragment extends BaseScreenFragment
{

    @Override
    public void onResume()
    {
        super.onResume();

        ((LeapActivity) getActivity()).showHamburgerButton();
        getActivity().findViewById(IdResources.bottomBar).setVisibility(View.VISIBLE);
    }


    @Override
    public ScreenType getScreenType()
    {
        return ScreenType.NESTED;
    }
}
