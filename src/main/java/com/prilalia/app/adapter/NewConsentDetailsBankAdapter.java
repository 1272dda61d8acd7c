/*
 * Shows a consent's bank accounts as a flat RecyclerView list with no headers, starting with every
 * account selected. The constructor fills two static lists, the chosen accounts and one flag per
 * position, and both are replaced each time an adapter is built. onBindViewHolder reads the flag
 * to show the tick, and when isEditable is true a tap toggles both lists. The editable flag also
 * decides whether the bank name comes from the model or from a lookup by FIP id.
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
import com.prilalia.app.model.AllAccountsModel;
import com.prilalia.app.utils.CommonUtils;

import java.util.ArrayList;

public class NewConsentDetailsBankAdapter extends RecyclerView.Adapter<NewConsentDetailsBankAdapter.MyViewHolder> {
    ArrayList<AllAccountsModel> list;
    boolean isEditable;
    Context context;
    public static ArrayList<AllAccountsModel> selectedAccountsList;

    /**
     * An account type equal to this makes the label fall back to the FI type; both pass through
     * the same CommonUtils string lookup.
     */
    private static final String DEFAULT = "DEFAULT";

    /**
     * Sized to the list by the constructor; index i matches position i, so the list must keep its
     * size while this adapter is in use.
     */
    public static ArrayList<Boolean> isAccountSelected = new ArrayList<>();

    public NewConsentDetailsBankAdapter(ArrayList<AllAccountsModel> mAccountsList, Context context, boolean isEditable) {
        this.list = mAccountsList;
        this.isEditable = isEditable;
        selectedAccountsList = new ArrayList<>();
        isAccountSelected = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            isAccountSelected.add(true);
            selectedAccountsList.add(list.get(i));
        }
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own view type means a holder is only reused for the position
        // it was made for, so fields left unset in a bind keep that same row's values.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the stored context rather than the parent's.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.content_consent_bank_item, viewGroup, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder itemViewHolder, int i) {
        if (!isEditable) {
            itemViewHolder.ib_banks_checked.setVisibility(View.GONE);
        } else if (isAccountSelected.get(i))
            itemViewHolder.ib_banks_checked.setVisibility(View.VISIBLE);
        else
            itemViewHolder.ib_banks_checked.setVisibility(View.GONE);

        itemViewHolder.tv_accountNumber.setText(Onemoney.getMaskedAccountNumber(list.get(i).getMaskedAccountNumber()));
        // A null or empty account type leaves the label as it was; otherwise the value DEFAULT
        // switches the label to the FI type.
        if (list.get(i).getAccountType() != null && !list.get(i).getAccountType().isEmpty()) {
            if (list.get(i).getAccountType().equals(DEFAULT)) {
                itemViewHolder.accountTypeTextView.setText(CommonUtils.getFiAccTypeStringResource(list.get(i).getFIType()));
            } else {
                itemViewHolder.accountTypeTextView.setText(CommonUtils.getFiAccTypeStringResource(list.get(i).getAccountType()));
            }
        }
        // The logo is looked up by FIP id in both modes, with ic_empty_state shown while it loads.
        Glide.with(context).load(Onemoney.getBankLogoUrlById(list.get(i).getFipId())).placeholder(R.drawable.ic_empty_state).into(itemViewHolder.iv_bank);
        if (!isEditable) {
            itemViewHolder.tv_bank.setText(Onemoney.getBankName(list.get(i).getFipId()));
        } else {
            itemViewHolder.tv_bank.setText(list.get(i).getBankName());
            itemViewHolder.tv_accountNumber.setTextColor(context.getResources().getColor(R.color.colorBlack));
        }
        // These three colours are applied last, in both modes.
        itemViewHolder.tv_bank.setTextColor(context.getResources().getColor(R.color.color_222222));
        itemViewHolder.tv_accountNumber.setTextColor(context.getResources().getColor(R.color.color_666666));
        itemViewHolder.accountTypeTextView.setTextColor(context.getResources().getColor(R.color.color_666666));

        // Adds or removes the account by equals() and flips the flag at position i. Clicks do
        // nothing when not editable. Selecting also shows the tick, which a bind hides for a
        // deselected account.
        itemViewHolder.layout_bank_selection.setOnClickListener(v -> {
            if (isEditable) {
                if (!selectedAccountsList.contains(list.get(i))) {
                    selectedAccountsList.add(list.get(i));
                    isAccountSelected.set(i, true);
                    itemViewHolder.ib_banks_checked.setVisibility(View.VISIBLE);
                    itemViewHolder.ib_banks_checked.setImageResource(R.drawable.ic_success);
                } else {
                    selectedAccountsList.remove(list.get(i));
                    isAccountSelected.set(i, false);
                    itemViewHolder.ib_banks_checked.setImageResource(R.drawable.ic_success_disable);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Non-static inner class; it only keeps the views found in the item layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_bank, tv_accountNumber, accountTypeTextView;
        ImageView iv_bank, ib_banks_checked;
        LinearLayout layout_bank_selection;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_bank = itemView.findViewById(R.id.iv_bank);
            tv_bank = itemView.findViewById(R.id.bank);
            tv_accountNumber = itemView.findViewById(R.id.tv_accountNumber);
            accountTypeTextView = itemView.findViewById(R.id.tv_accountType);
            ib_banks_checked = itemView.findViewById(R.id.ib_banks_checked);
            layout_bank_selection = itemView.findViewById(R.id.layout_bank_selection);
        }
    }

}
