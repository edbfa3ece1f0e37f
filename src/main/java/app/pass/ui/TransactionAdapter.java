/*
 * Adapts a list of Transaction objects to RecyclerView rows. Every row is created as a TRANSACTION
 * holder and filled from the transaction at its position. The list is held, not copied, so a
 * change to it shows only after the adapter is notified.
 */
package app.pass.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.card.model.Pass;
import app.card.model.Transaction;
import app.cardflow.CardLabels;
import app.ticket.rows.RowFactory;
import app.ticket.rows.RowHolder;
import app.ticket.rows.TransactionHolder;

import java.util.ArrayList;

/**
 * Shows the card's last transactions, one TRANSACTION row each; amounts and balances are cents
 * shown as euros, dates as the card's date text. No list (no card data) shows no rows.
 */
public class TransactionAdapter extends RecyclerView.Adapter<RowHolder> {
    private final ArrayList<Transaction> transactions;
    private final RecyclerView recyclerView;

    public TransactionAdapter(ArrayList<Transaction> transactions, RecyclerView recyclerView) {
        this.transactions = transactions;
        this.recyclerView = recyclerView;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored and every row gets the TRANSACTION type, which is why
        // onBindViewHolder can cast to TransactionHolder.
        return RowFactory.createHolder(parent, RowFactory.RowType.TRANSACTION.ordinal());
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        TransactionHolder row = (TransactionHolder) holder;
        Transaction transaction = transactions.get(position);
        // The date goes through Pass.extractDateText and both money fields go through
        // formatAmount. type, transxType and productType are shown as stored.
        row.date.setText(Pass.extractDateText(transaction.date));
        row.type.setText(transaction.type);
        row.amount.setText(CardLabels.INSTANCE.formatAmount(transaction.amount));
        row.transxType.setText(transaction.transxType);
        row.productType.setText(transaction.productType);
        row.balance.setText(CardLabels.INSTANCE.formatAmount(transaction.balance));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding never runs for it.
        return transactions == null ? 0 : transactions.size();
    }
}
