/*
 * Lists ModelTransactionDetails entries, one row each from transaction_details_list. A row shows
 * date, id and particulars as given, plus the amount run through CommonUtils.currencyFormat after
 * the currency prefix string. An icon marks the entry as credit or debit. The adapter keeps the
 * caller's list by reference, so getItemCount tracks its current size.
 */
package com.prilalia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.R;
import com.prilalia.app.model.ModelTransactionDetails;
import com.prilalia.app.utils.CommonUtils;

import java.util.ArrayList;

public class TransactionDetailsAdapter extends RecyclerView.Adapter<TransactionDetailsAdapter.MyViewHolder> {

    Context context;
    ArrayList<ModelTransactionDetails> list;

    public TransactionDetailsAdapter(Context context, ArrayList<ModelTransactionDetails> list) {
        this.context = context;
        this.list = list;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );

        View view = inflater.inflate(R.layout.transaction_details_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        myViewHolder.tv_transactionDate.setText(list.get(i).getTransactionDate());

        String transactionalAmount = list.get(i).getTransactionAmount();

        // Joins the R.string.rs prefix, a space and the formatted amount. The raw amount string
        // goes straight to currencyFormat, so any parsing or null handling happens there.
        myViewHolder.tv_transactionAmount.setText(context.getResources().getString(R.string.rs) + " " + CommonUtils.currencyFormat(transactionalAmount));

        myViewHolder.tv_transaction_id.setText(list.get(i).getTransactionId());
        myViewHolder.tv_transaction_particulars.setText(list.get(i).getTransactionPerticulars());


        // Only "C" in either case counts as credit, and every other value, including empty, shows
        // the debit icon. A null indicator throws, because equalsIgnoreCase is called on it.
        if (list.get(i).getDebitCreditIndicator().equalsIgnoreCase("C")){
            myViewHolder.transactionTypeIndicator.setImageResource(R.drawable.credit);
        } else {
            myViewHolder.transactionTypeIndicator.setImageResource(R.drawable.debit);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the four text views and the indicator image once per inflated row, for reuse on
     * every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_transactionDate, tv_transactionAmount, tv_transaction_id, tv_transaction_particulars;
        ImageView transactionTypeIndicator;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_transactionDate = itemView.findViewById(R.id.tv_transactionDate);
            tv_transaction_id = itemView.findViewById(R.id.tv_transaction_id);
            tv_transaction_particulars = itemView.findViewById(R.id.tv_transaction_particulars);
            tv_transactionAmount = itemView.findViewById(R.id.tv_transactionAmount);
            transactionTypeIndicator = itemView.findViewById(R.id.iv_transactionMode);


        }
    }
}
