/*
 * Hosts the Transactions tab's three child screens: balance card, pass capsules and last
 * transactions. They are placed in the tab's own containers through the child fragment manager on
 * first creation only. The manager restores them itself after a recreation.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ie.dalrano.tnfc.Fragments.TransactionHistoryFragment;

import app.resources.IdResources;
import app.resources.LayoutResources;

/**
 * The Transactions tab: the balance card, the pass capsules and the last transactions, each a
 * child screen in its own container of fragment_transactions_tab.
 */
public class TransactionsFragment extends ShowBottomBarFragment
{

    public static TransactionsFragment newInstance()
    {
        return new TransactionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutResources.fragment_transactions_tab, container, false);

        // After a recreation the child fragment manager restores the three screens itself.
        if (savedInstanceState == null) {
            // One asynchronous transaction places all three screens. Unlike the Top-up tab,
            // nothing here looks a child up afterwards, so the commit is not forced to run.
            getChildFragmentManager().beginTransaction()
                .replace(IdResources.balance_fragment_tran_hist, new BalanceFragment())
                .replace(IdResources.passes_fragment_tran_hist, PassesFragment.newInstance())
                .replace(IdResources.transaction_history_tran_hist, TransactionHistoryFragment.newInstance())
                .commit();
        }

        return view;
    }
}
