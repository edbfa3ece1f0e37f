/*
 * Backs a RecyclerView with a list of row items that may be of different kinds. The adapter asks
 * each item for its view type, hands that type to RowFactory to build a matching holder, then lets
 * the item fill the holder. It keeps no state of its own beyond the list and the RecyclerView it
 * was built with.
 */
package adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ticket.rows.RowFactory;
import app.ticket.rows.RowHolder;
import app.ticket.rows.RowItem;

import java.util.ArrayList;

/**
 * Shows a list of RowItems: RowFactory builds each row for its item's type, and the item binds it.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RowHolder> {
    /**
     * Every element must be a RowItem, because each callback casts the element at the position it
     * is given.
     */
    private final ArrayList rows;
    /**
     * Handed to every bind call, so a row can reach the list that shows it.
     */
    private final RecyclerView recyclerView;

    public RecyclerViewAdapter(ArrayList rows, RecyclerView recyclerView) {
        this.rows = rows;
        this.recyclerView = recyclerView;
    }

    /**
     * RecyclerView passes this type to onCreateViewHolder and reuses a holder only for rows of the
     * same type. A row therefore never gets a holder that RowFactory built for another kind of
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        return ((RowItem) rows.get(position)).getType();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType here is the value getType returned for some row, so the factory must know
        // every type the items can report.
        return RowFactory.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        ((RowItem) rows.get(position)).bind(holder, recyclerView);
    }

    @Override
    public int getItemCount() {
        // The list is read live on each call. Adding or removing elements changes the count only
        // after the adapter is notified.
        return rows.size();
    }
}
