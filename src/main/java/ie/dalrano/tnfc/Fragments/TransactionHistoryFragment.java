/*
 * Shows up to five of the card's transaction records in a list. onCreate reads the card data held
 * by the application object and picks the records through selectTransactions. onCreateView, which
 * runs after it, hands that list to a TransactionAdapter on the inflated RecyclerView. Failures
 * while reading are reported to Crashlytics and leave the list null.
 */
package ie.dalrano.tnfc.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.card.model.CardInfo;
import app.card.model.Transaction;
import app.pass.ui.TransactionAdapter;
import app.resources.LayoutResources;
import app.resources.StringResources;

import ie.dalrano.tnfc.LeapApplication;

import java.util.ArrayList;

public class TransactionHistoryFragment extends Fragment {

    /**
     * Raw list of Transaction objects, filled in onCreate. It stays null when no card data is
     * present or reading fails.
     */
    private ArrayList transactions;

    public static TransactionHistoryFragment newInstance() {
        return new TransactionHistoryFragment();
    }

    /**
     * Places each record in a seven-slot table at the position given by its transactionCount, so a
     * later record with the same count replaces an earlier one. It then walks five consecutive
     * slots from startIndex, wrapping past the end, and skips empty slots, so the result holds at
     * most five records. Example: startIndex 5 reads slots 5, 6, 0, 1, 2.
     */
    private ArrayList selectTransactions(ArrayList allTransactions, int startIndex) {
        int TX_COUNT = 5;
        Transaction[] sevenUniqueTransactionsIndexedByTransactionCount = new Transaction[TX_COUNT + 2];

        // Collect transactions
        for (Object transaction : allTransactions) {
            Transaction trans = (Transaction) transaction;
            int index = trans.transactionCount;
            sevenUniqueTransactionsIndexedByTransactionCount[index] = trans;
        }

        ArrayList<Transaction> result = new ArrayList<>();
        for (int i = 0; i < TX_COUNT; i++) {
            // Taking the index modulo seven wraps the walk, so startIndex may exceed the table
            // size; a start of 9 begins at slot 2.
            int index = (startIndex) % (sevenUniqueTransactionsIndexedByTransactionCount.length);
            Transaction transaction = sevenUniqueTransactionsIndexedByTransactionCount[index];
            if (transaction != null) {
                result.add(transaction);
            }
            startIndex++;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            LeapApplication app = (LeapApplication) getActivity().getApplicationContext();
            CardInfo cardData = app.cardData.getValue();

            if (cardData != null) {
                // productEventLogMapCyclic decides which slot the five-record window starts at.
                transactions = selectTransactions(cardData.transactionRecords, cardData.productEventLogMapCyclic);
            }
        } catch (Exception e) {
            // The fragment is still shown, and the adapter receives a null list.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutResources.fragment_transactionhistory_list, container, false);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The host activity must be an AppCompatActivity with a support action bar.
        activity.getSupportActionBar().setTitle(StringResources.transactions_title);

        // The list is wired up only when the layout's root is itself a RecyclerView.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new TransactionAdapter(transactions, recyclerView));
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
