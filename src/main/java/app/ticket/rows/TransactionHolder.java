/*
 * Holds the six text views of a transaction-history row, looked up once from the root that
 * RowFactory inflates for the TRANSACTION view type.
 */
package app.ticket.rows;

import android.view.View;
import android.widget.TextView;

import app.resources.IdResources;

public class TransactionHolder extends RowHolder {
    /**
     * The same view as the inherited view field.
     */
    public final View root;

    public final TextView date;
    public final TextView type;
    public final TextView amount;
    public final TextView transxType;
    public final TextView productType;
    public final TextView balance;

    public TransactionHolder(View root) {
        super(root);
        this.root = root;

        this.date = (TextView) root.findViewById(IdResources.date);
        this.type = (TextView) root.findViewById(IdResources.type);
        this.amount = (TextView) root.findViewById(IdResources.amount);
        this.transxType = (TextView) root.findViewById(IdResources.transxType);
        this.productType = (TextView) root.findViewById(IdResources.productType);
        this.balance = (TextView) root.findViewById(IdResources.bal);
    }

    @Override
    public String toString() {
        // Appends the type text to the default description, so the string shows which transaction
        // type the holder displays.
        return super.toString() + " '" + type.getText() + "'";
    }
}
