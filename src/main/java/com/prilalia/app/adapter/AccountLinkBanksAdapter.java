/*
 * Shows the accounts of one parent group, given by pIndex, as rows the user can select or
 * deselect, and reports each toggle to a SelectLinkAccount callback. The adapter keeps the
 * caller's list rather than a copy and writes the selection flag and parent index straight into
 * those model objects, so the caller sees every change. Each bind stamps the model with pIndex,
 * and the click listener later passes that index to the callback. Rows for activated accounts show
 * a success text and ignore taps.
 */
package com.prilalia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.interfaces.SelectLinkAccount;
import com.prilalia.app.model.LinkedAccountsModel;
import com.prilalia.app.utils.CommonUtils;

import java.util.ArrayList;

public class AccountLinkBanksAdapter extends RecyclerView.Adapter<AccountLinkBanksAdapter.MyViewHolder> {

    /**
     * Account type value that makes the row label come from the FI type instead of the account
     * type.
     */
    public static final String DEFAULT = "DEFAULT";
    ArrayList<LinkedAccountsModel> linkedAccountsModels = new ArrayList<>();
    Context mContext;
    /**
     * Index of the parent group this list belongs to; copied into every bound model so callbacks
     * can tell groups apart.
     */
    int pIndex =0;
    SelectLinkAccount selectLinkAccount;

    public AccountLinkBanksAdapter(Context mContext, ArrayList<LinkedAccountsModel> linkedAccountsModels, int pIndex, SelectLinkAccount selectLinkAccount) {
        this.mContext = mContext;
        // Stored by reference, so selection changes made here are visible in the caller's list.
        this.linkedAccountsModels = linkedAccountsModels;
        this.pIndex = pIndex;
        this.selectLinkAccount = selectLinkAccount;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_link_bank_account_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        LinkedAccountsModel linkedAccountsModel = linkedAccountsModels.get(position);
        // Stamped on every bind, so any model that has been shown carries the group index when its
        // row is tapped.
        linkedAccountsModel.setParentIndex(pIndex);
        // getAccountType() must not be null, because equals is called on it; a null type throws a
        // NullPointerException during binding.
        if (linkedAccountsModel.getAccountType().equals(DEFAULT))
            holder.accountType.setText(CommonUtils.getFiAccTypeStringResource(linkedAccountsModel.getFIType()));
        else
            holder.accountType.setText(CommonUtils.getFiAccTypeStringResource(linkedAccountsModel.getAccountType()));

        holder.accountNumber.setText(Onemoney.getMaskedAccountNumber(linkedAccountsModel.getMaskedAccNumber()));

        // Reset first because holders are recycled; only an activated row turns the success text
        // back on below.
        holder.successText.setVisibility(View.GONE);

        // A null selection flag counts as unselected, so the row shows the disabled tick.
        if (linkedAccountsModel.getSelected() != null && linkedAccountsModel.getSelected()) {
            holder.statusImage.setImageResource(R.drawable.ic_success);
        } else holder.statusImage.setImageResource(R.drawable.ic_success_disable);

        // INVISIBLE rather than GONE keeps the status image's space, so the success text appears
        // without shifting the row layout.
        if (linkedAccountsModel.isActivated() != null && linkedAccountsModel.isActivated()) {
            holder.statusImage.setVisibility(View.INVISIBLE);
            holder.successText.setVisibility(View.VISIBLE);
        } else holder.statusImage.setVisibility(View.VISIBLE);

        holder.accountCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Activated accounts keep their state, and the callback is not called for them.
                if (linkedAccountsModel.isActivated() != null &&
                        linkedAccountsModel.isActivated()) {
                   //if fip already activated then don't give clicks else it is allowed to select or
                   // deselect fip
                } else {
                    // Flips the flag on the shared model and updates the image in place, with no
                    // notify call, so the row changes without rebinding.
                    if (linkedAccountsModel.getSelected() != null
                            && linkedAccountsModel.getSelected()) {
                        linkedAccountsModel.setSelected(false);
                        holder.statusImage.setImageResource(R.drawable.ic_success_disable);
                    } else {
                        linkedAccountsModel.setSelected(true);
                        holder.statusImage.setImageResource(R.drawable.ic_success);
                    }

                    // The callback may be null; when present it gets the toggled model and the
                    // parent index stamped during binding.
                    if (selectLinkAccount != null) {
                        selectLinkAccount.onSelectAccount(linkedAccountsModel,
                                linkedAccountsModel.getParentIndex());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return linkedAccountsModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView accountType, accountNumber;
        ImageView statusImage;
        View viewLine;
        RelativeLayout accountCard;
        TextView successText;

        public MyViewHolder(View view) {
            super(view);

            accountType = view.findViewById(R.id.account_type);
            accountNumber = view.findViewById(R.id.account_number);
            statusImage = view.findViewById(R.id.status_image);
            viewLine = view.findViewById(R.id.view_line);
            accountCard = view.findViewById(R.id.account_card);
            successText = view.findViewById(R.id.success_text);
        }
    }
}
