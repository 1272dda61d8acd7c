/*
 * Lists consent banks with a tick on each selected one, and all of them start selected. The
 * constructor fills two static lists, selectedAccountsList and one Boolean flag per position,
 * replacing any earlier ones. A tap on a row toggles both lists and shows or hides the tick at
 * once; there is no editable mode. Logos are found by bank name through a linear search of
 * Onemoney.banksList.
 */
package com.prilalia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.model.ConsentBanks;

import java.util.ArrayList;

public class NewRequestAdapter extends RecyclerView.Adapter<NewRequestAdapter.MyViewHolder> {

    ArrayList<ConsentBanks> list;
    Context context;
    public static ArrayList<ConsentBanks> selectedAccountsList;

    /**
     * Index i is the flag for position i, so the list must not change size while this adapter is
     * shown.
     */
    public static ArrayList<Boolean> isAccountSelected = new ArrayList<>();

    public NewRequestAdapter(Context context, ArrayList<ConsentBanks> list) {
        setHasStableIds(true);
        this.context = context;
        this.list = list;
        NewRequestAdapter.selectedAccountsList = new ArrayList<>();
        NewRequestAdapter.isAccountSelected = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            isAccountSelected.add(true);
            selectedAccountsList.add(list.get(i));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is only reused for the row it was created for.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Uses the same content_consent_list item layout as the account rows of
        // NewConsentDetailsAdapter.
        View view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.content_consent_list, viewGroup, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        // The tick follows the flag saved for this position.
        if (!isAccountSelected.get(i).booleanValue()) {
            holder.ib_banks_checked.setVisibility(View.GONE);
        } else {
            holder.ib_banks_checked.setVisibility(View.VISIBLE);
        }
        Glide.with(context).load(getBankLogoUrl(list.get(i).getBankName())).placeholder(R.drawable.ic_empty_state).into(holder.iv_bank);
        holder.tv_bank.setText(list.get(i).getBankName());
        holder.tv_accountType.setText(list.get(i).getAccType());
        holder.tv_accountNumber.setText(Onemoney.getMaskedAccountNumber(list.get(i).getMaskedAccNumber()));
        holder.layout_bank_selection.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Matches by ConsentBanks.equals(). A tap on an unselected row adds it and returns
                // early; otherwise the row is removed and its tick hidden.
                if (!NewRequestAdapter.selectedAccountsList.contains(list.get(i))) {
                    NewRequestAdapter.selectedAccountsList.add(list.get(i));
                    NewRequestAdapter.isAccountSelected.set(i, true);
                    holder.ib_banks_checked.setVisibility(View.VISIBLE);
                    return;
                }
                NewRequestAdapter.selectedAccountsList.remove(list.get(i));
                NewRequestAdapter.isAccountSelected.set(i, false);
                holder.ib_banks_checked.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Keeps the views of the content_consent_list layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_bank, tv_accountNumber, tv_accountType;
        ImageView iv_bank, ib_banks_checked;
        LinearLayout layout_bank_selection;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.iv_bank = itemView.findViewById(R.id.iv_bank);
            this.tv_bank = itemView.findViewById(R.id.bank);
            this.tv_accountNumber = itemView.findViewById(R.id.tv_accountNumber);
            this.tv_accountType = itemView.findViewById(R.id.tv_accountType);
            this.ib_banks_checked = itemView.findViewById(R.id.ib_banks_checked);
            this.layout_bank_selection = itemView.findViewById(R.id.layout_bank_selection);
        }
    }

    // Looks up the logo URL of the bank with the given name, or "" if it is not known
    private String getBankLogoUrl(String bankName) {
        // Scans in order and returns the logo of the first entry whose name equals bankName
        // exactly, case included; a null bankName never matches, so it yields "".
        for (int i = 0; i < Onemoney.banksList.size(); i++) {
            if (Onemoney.banksList.get(i).getBankName().equals(bankName)) {
                return Onemoney.banksList.get(i).getBankLogoUrl();
            }
        }
        return "";
    }
}
