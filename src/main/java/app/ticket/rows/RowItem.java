/*
 * Contract for one row: getType picks the holder type, and bind fills that holder.
 */
package app.ticket.rows;

import androidx.recyclerview.widget.RecyclerView;

public interface RowItem {
    void bind(RowHolder holder, RecyclerView recyclerView);

    int getType();
}
