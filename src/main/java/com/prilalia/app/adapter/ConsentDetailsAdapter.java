/*
 * Shows the linked accounts of one Consent, read from consent.getLinkedAccounts() in the
 * constructor, as rows with account type and masked number. Every row shows its tick. Item ids and
 * view types are both the position, so each row has its own view type. The bank label is shown
 * only when the FIP id is present, not empty and not the text "null".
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

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.model.Consent;
import com.prilalia.app.model.LinkedAccountsModel;

import java.util.ArrayList;

public class ConsentDetailsAdapter extends RecyclerView.Adapter<ConsentDetailsAdapter.MyViewHolder> {

    Context context;
    ArrayList<LinkedAccountsModel> list;
    Consent consent;


    public ConsentDetailsAdapter(Context context, Consent consent) {
        this.context = context;
        this.consent = consent;
        list = consent.getLinkedAccounts();
        // Stable ids rely on getItemId, which returns the position.
        setHasStableIds(true);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_accountNumber, tv_accountType;
        ImageView iv_bank, ib_banks_checked;
        TextView bank;

        public MyViewHolder(View view) {
            super(view);
            iv_bank = view.findViewById(R.id.iv_bank);
            ib_banks_checked = view.findViewById(R.id.ib_banks_checked);
            bank = view.findViewById(R.id.bank);
            tv_accountNumber = view.findViewById(R.id.tv_accountNumber);
            tv_accountType = view.findViewById(R.id.tv_accountType);

        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.content_consent_list, viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct type per position means a holder is only ever reused for the same position.
        return position;
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        LinkedAccountsModel currentAccount = list.get(position);

        holder.tv_accountNumber.setText(currentAccount.getAccountNumber());
        holder.tv_accountType.setText(currentAccount.getAccountType());

        String selectedAccMask;
        // A masked number from the model is preferred. Otherwise the full number is masked
        // locally, and either result replaces the text set just above.
        if (currentAccount.getMaskedAccNumber() != null) {
            selectedAccMask = currentAccount.getMaskedAccNumber();
        } else {
            selectedAccMask = Onemoney.getMaskedAccountNumber(currentAccount.getAccountNumber());
        }
        holder.tv_accountNumber.setText(selectedAccMask);

        holder.ib_banks_checked.setVisibility(View.VISIBLE);
        String bankEntityName = currentAccount.getFipID();
        // The literal text "null" is treated the same as a missing id.
        if (bankEntityName != null && !"null".equals(bankEntityName) && !bankEntityName.isEmpty()) {
            holder.bank.setVisibility(View.VISIBLE);
        } else {
            holder.bank.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
