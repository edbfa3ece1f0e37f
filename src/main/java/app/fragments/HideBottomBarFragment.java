/*
 * Base for screens shown without the bottom bar. On each resume it asks the host, which must be a
 * LeapActivity, to show its back button, and it hides the bottom bar view. It reports NESTED as
 * its screen type.
 */
package app.fragments;

import android.view.View;

import ie.dalrano.tnfc.Activities.LeapActivity;

import app.resources.IdResources;

/**
 * Used on fragments that should not display the navigation bar
 */
public abstract class HideBottomBarFragment extends BaseScreenFragment
{

    @Override
    public void onResume()
    {
        super.onResume();

        ((LeapActivity) getActivity()).showBackButton();
        getActivity().findViewById(IdResources.bottomBar).setVisibility(View.GONE);
    }


    @Override
    public ScreenType getScreenType()
    {
        return ScreenType.NESTED;
    }
}
