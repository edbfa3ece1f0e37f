/*
 * Hosts the Top-up tab's three child screens in its child fragment manager. onCreateView places
 * them on first creation, and onViewCreated then registers the top-up screen's result receiver.
 * This registration order is needed because the receiver can be registered only once the top-up
 * screen exists.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources.IdResources;
import app.resources.LayoutResources;

/**
 * The Top-up tab: the balance card, the last top-up and the top-up screen, each a child screen in
 * its own container of fragment_top_up_tab.
 */
public class AddCreditFragment extends ShowBottomBarFragment
{

    public static AddCreditFragment newInstance()
    {
        return new AddCreditFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutResources.fragment_top_up_tab, container, false);

        // After a recreation the child fragment manager restores the three screens itself.
        if (savedInstanceState == null) {
            // All three replaces form one transaction, so the screens appear together. commit is
            // asynchronous, so they are not attached yet when onCreateView returns.
            getChildFragmentManager().beginTransaction()
                .replace(IdResources.balance_fragment_top_up, new BalanceFragment())
                .replace(IdResources.fragment_last_top_up, LastTopUpFragment.newInstance())
                .replace(IdResources.top_up, TopUpFragment.newInstance(getActivity()))
                .commit();
        }

        return view;
    }

    /**
     * The top-up screen hears the results of its payments and card deletions only once it is
     * registered; it unregisters itself when destroyed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Every time the view is created, the top-up screen found here is registered again.
        super.onViewCreated(view, savedInstanceState);
        // Forces the queued commit to run, so findFragmentById finds the top-up screen on first
        // creation; without it the lookup would see no fragment yet. After a recreation it finds
        // the restored one.
        getChildFragmentManager().executePendingTransactions();
        ((TopUpFragment) getChildFragmentManager().findFragmentById(IdResources.top_up)).registerResultReceiver();
    }
}
