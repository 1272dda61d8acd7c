/*
 * Lists the user's accounts with balance, type and masked number, and lets each row open
 * transaction details or start a delink. The constructor casts the context to AllAccounts, so the
 * adapter must be created from that activity. A delink tap calls the activity's consentConfirm
 * with the account id. A row tap stores that account's response in the static response field, then
 * starts TransactionDetails with the masked and full number, account type and bank name as extras.
 * Both taps first check connectivity and show an offline alert when there is none.
 */
package com.prilalia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.activity.AllAccounts;
import com.prilalia.app.activity.TransactionDetails;
import com.prilalia.app.model.AllAccountsModel;
import com.prilalia.app.utils.InternetStatus;

import java.util.ArrayList;

public class AllAccountsAdapter extends RecyclerView.Adapter<AllAccountsAdapter.MyViewHolder> {

    Context context;
    ArrayList<AllAccountsModel> list;
    AllAccounts mAllAccounts;

    /**
     * Written on each row tap just before TransactionDetails starts, so it holds the response of
     * the account tapped last.
     */
    public static String response;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView bankLogo;
        TextView accountBalance;
        TextView bankType;
        TextView accountNumber;
        LinearLayout layout;
        TextView delinkTextView;

        public MyViewHolder(View itemView) {
            super(itemView);
            bankLogo = itemView.findViewById(R.id.iv_bank_logo);
            accountBalance = itemView.findViewById(R.id.tv_account_blc);
            bankType = itemView.findViewById(R.id.tv_bank_type);
            accountNumber = itemView.findViewById(R.id.tv_account_number);
            layout = itemView.findViewById(R.id.layout);
            delinkTextView = itemView.findViewById(R.id.tv_delink);
        }
    }

    public AllAccountsAdapter(Context context, ArrayList<AllAccountsModel> list) {
        this.context = context;
        this.list = list;
        // A context that is not an AllAccounts activity makes this cast throw a
        // ClassCastException.
        mAllAccounts = (AllAccounts) context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.content_all_accounts_list, viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        // The logo is chosen by exact bank-name match. Any other name leaves the image view as the
        // recycled holder had it.
        if (list.get(position).getBankName().equals("ICICI Bank")) {
            myViewHolder.bankLogo.setImageResource(R.drawable.icici_logo);
        } else if (list.get(position).getBankName().equals("Kotak Bank")) {
            myViewHolder.bankLogo.setImageResource(R.drawable.kotak_logo);
        }
        myViewHolder.accountBalance.setText(list.get(position).getBalance());
        myViewHolder.bankType.setText(list.get(position).getAccount());
        // The masked number is computed once per bind and reused both for display and for the
        // MASKED_ACCOUNT_NUMBER extra.
        String selectedAccMask = Onemoney.getMaskedAccountNumber(list.get(position).getAccountNumber());
        myViewHolder.accountNumber.setText(selectedAccMask);
        myViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetStatus.isInternetOn(context)) {
                    // The response is stored before startActivity, so the static field already
                    // holds this account's data when TransactionDetails opens.
                    response = list.get(position).getResponse();
                    Intent i = new Intent(context, TransactionDetails.class);
                    i.putExtra("MASKED_ACCOUNT_NUMBER", selectedAccMask);
                    i.putExtra("ACCOUNT_NUMBER", list.get(position).getAccountNumber());
                    i.putExtra("ACCOUNT_TYPE", list.get(position).getAccount());
                    i.putExtra("BANK_NAME", list.get(position).getBankName());
                    context.startActivity(i);
                } else {
                    InternetStatus.offlineAlert(context);
                }
            }
        });
        myViewHolder.delinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetStatus.isInternetOn(context)) {
                    // The delink itself is handed to the activity, which receives only the account
                    // id.
                    mAllAccounts.consentConfirm(list.get(position).getAccountId());
                } else {
                    InternetStatus.offlineAlert(context);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
