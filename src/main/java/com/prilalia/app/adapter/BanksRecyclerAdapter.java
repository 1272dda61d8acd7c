/*
 * Shows a list of banks to pick from and tracks ticked rows in the static isItemSelected list,
 * which stays index-aligned with bankArrayList. The constructor clears that list and adds one
 * false per bank, so each new adapter resets every selection for all readers of the static list.
 * Binding loads the logo, dims and disables banks that are not selectable, and builds a "requires"
 * line from the first identifier plus a comma-joined list of the bank's FI types. A tap toggles
 * the tick and then reports the position to the BankSelection callback. The callback runs even
 * when selection was refused for lack of connectivity.
 */
package com.prilalia.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.activity.BanksListActivity;
import com.prilalia.app.interfaces.BankSelection;
import com.prilalia.app.model.Bank;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.utils.InternetStatus;

import java.util.ArrayList;
import java.util.List;

public class BanksRecyclerAdapter extends RecyclerView.Adapter<BanksRecyclerAdapter.MyViewHolder> {

    ArrayList<Bank> bankArrayList;
    Activity mActivity;
    /**
     * Keeps only the holder created most recently.
     */
    MyViewHolder viewHolder;
    BankSelection bankSelection;
    /**
     * Static and shared by every instance. Entry i is the tick state of bankArrayList entry i.
     */
    public static ArrayList<Boolean> isItemSelected = new ArrayList<>();
    BanksListActivity banksListActivity;


    public BanksRecyclerAdapter(ArrayList<Bank> bankArrayList, Activity mActivity, BankSelection bankSelection) {
        this.bankArrayList = bankArrayList;
        this.mActivity = mActivity;
        this.bankSelection = bankSelection;
        isItemSelected.clear();
        for (int i = 0; i < bankArrayList.size(); i++) {
            isItemSelected.add(false);
        }
        // The activity passed in must be a BanksListActivity, or this cast throws.
        banksListActivity = (BanksListActivity) mActivity;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView bank_name, type, identifier;
        ImageView iv_banks, ib_banks_checked;
        RelativeLayout layout_bank_selection;
        View view;


        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            bank_name = view.findViewById(R.id.bank);
            iv_banks = view.findViewById(R.id.iv_bank);
            ib_banks_checked = view.findViewById(R.id.ib_banks_checked);
            layout_bank_selection = view.findViewById(R.id.layout_bank_selection);
            type = view.findViewById(R.id.type);
            identifier = view.findViewById(R.id.identifier);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_banks, parent, false);
        viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final Bank bank = bankArrayList.get(position);
        Glide.with(mActivity).load(bank.getBankLogoUrl()).placeholder(R.drawable.ic_empty_state).into(holder.iv_banks);
        // A recycled holder may show another bank's tick, so binding sets it from the selection.
        holder.ib_banks_checked.setVisibility(isItemSelected.get(position) ? View.VISIBLE : View.GONE);
        // Only the root view is disabled here, while the click listener sits on
        // layout_bank_selection. For that reason the tap handler checks getSelectable again before
        // ticking.
        if (!bank.getSelectable()) {
            holder.layout_bank_selection.setAlpha(0.5f);
            holder.view.setFocusable(false);
            holder.view.setEnabled(false);
            holder.view.setClickable(false);
        } else {
            holder.layout_bank_selection.setAlpha(1f);
            holder.view.setClickable(true);
            holder.view.setFocusable(true);
            holder.view.setEnabled(true);
        }
        holder.bank_name.setText(CommonUtils.getCapsFirstLetterOfWord(bank.getBankName()));
        // A bank with a null or empty FI list shows a blank type line.
        if (bank.getFIs() != null && bank.getFIs().size() > 0)
            holder.type.setText(getFisData(bank));
        else
            holder.type.setText("");
        holder.identifier.setText(getIdentifierName(bank));
        holder.layout_bank_selection.setOnClickListener(v -> {
            // Unticking needs no connectivity. Ticking requires a connection and a selectable
            // bank.
            if (isItemSelected.get(position)) {
                holder.ib_banks_checked.setVisibility(View.GONE);
                isItemSelected.set(position, false);
            } else {
                if (InternetStatus.isInternetOn(mActivity)) {
                    final Bank bankObject = bankArrayList.get(position);
                    if (bankObject.getSelectable()) {
                        holder.ib_banks_checked.setVisibility(View.VISIBLE);
                        isItemSelected.set(position, true);
                    } else {
                        holder.ib_banks_checked.setVisibility(View.GONE);
                        isItemSelected.set(position, false);
                    }
                } else {
                    InternetStatus.offlineAlert(mActivity);
                }
            }
            // The callback runs after the flag is updated, so a listener reading isItemSelected
            // sees the new state.
            bankSelection.onBankSelected(position);

        });
    }

    /**
     * Only the first identifier is used. With no identifiers the empty string flows on, and
     * formatIdentifier turns it into "".
     */
    private String getIdentifierName(Bank bank) {
        String identifier = "";
        if (bank.getIdentifiers() != null && bank.getIdentifiers().size() > 0)
            identifier = bank.getIdentifiers().get(0).getName();
        identifier = formatIdentifier(identifier);
        return identifier;
    }

    /**
     * A null or empty identifier yields "" instead of a formatted "requires" line.
     */
    private String formatIdentifier(String identifier) {

        if (identifier == null || identifier.length() == 0)
            return "";
        else
            return String.format(mActivity.getString(R.string.requires), Onemoney.getFormattedIdentifier(identifier));
    }

    @Override
    public int getItemCount() {
        return bankArrayList.size();
    }

    /**
     * Each FI code becomes its localized label, and the labels are joined with ", ", so two FIs
     * give "label1, label2".
     */
    private String getFisData(Bank bank) {
        List<String> requestedData = new ArrayList<>();
        ArrayList<String> fis = bank.getFIs();
        for (int i = 0; i < fis.size(); i++) {
            requestedData.add(mActivity.getString(CommonUtils.getFiAccTypeStringResource(fis.get(i))));
        }
        return TextUtils.join(", ", requestedData);
    }
}
