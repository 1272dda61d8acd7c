/*
 * Renders one flat list in which header entries and account entries are mixed, and chooses per
 * position either a section header layout or an account row layout from the entry's isHeader flag.
 * Account rows show bank name, masked account number and a logo loaded through Glide. Delink and
 * more-options taps are passed back to the owning LinkedAccountsFragment with the row's account
 * id. The context is kept both weakly, for inflation and binding, and strongly, for building the
 * account number label.
 */
package com.prilalia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.fragments.LinkedAccountsFragment;
import com.prilalia.app.model.AllAccountsModel;
import com.prilalia.app.utils.CommonUtils;
import com.poovam.pinedittextfield.LinePinField;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AccountsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int SECTION_VIEW = 0;
    public static final int CONTENT_VIEW = 1;
    LinkedAccountsFragment fragment;
    ArrayList<AllAccountsModel> mAccountsList;
    WeakReference<Context> mContextWeakReference;
    Context context;

    public AccountsRecyclerAdapter(ArrayList<AllAccountsModel> accountsList, Context context, Fragment fragment) {
        mAccountsList = accountsList;
        mContextWeakReference = new WeakReference<>(context);
        // The fragment must be a LinkedAccountsFragment; any other fragment makes this cast throw
        // ClassCastException when the adapter is built.
        this.fragment = (LinkedAccountsFragment) fragment;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // May be null if the context has been collected; the item holder is still created, since
        // inflation uses the parent's context.
        Context mContext = mContextWeakReference.get();
        if (viewType == SECTION_VIEW) {
            viewHolder = new SectionHeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_recycler_header, parent, false));
        } else {
            viewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_accounts_row, parent, false), mContext);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the entry itself, so a list of header, account, account yields types
        // 0, 1, 1 and header rows can appear anywhere.
        if (mAccountsList.get(position).isHeader())
            return SECTION_VIEW;
        else
            return CONTENT_VIEW;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Context mContext = mContextWeakReference.get();

        // If the weakly held context is gone, binding is skipped and the holder keeps whatever it
        // showed last.
        if (mContext == null) {
            return;
        }
        if (getItemViewType(position) == SECTION_VIEW) {
            SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
            AllAccountsModel sectionItem = mAccountsList.get(position);
            // Header text is resolved through the same FI account type lookup used for account
            // labels.
            sectionHeaderViewHolder.headerTitleTextview.setText(CommonUtils.getFiAccTypeStringResource(sectionItem.getHeaderText()));
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            AllAccountsModel currentItem = mAccountsList.get(position);
            itemViewHolder.fipNameTextView.setText(currentItem.getBankName());
            // Uses the strongly held context here, unlike the rest of the binding, which uses the
            // weak one.
            itemViewHolder.accountNumberTextView.setText(context.getResources()
                    .getString(R.string.acc_no)
                    + " "
                    + Onemoney.getMaskedAccountNumber(currentItem.getMaskedAccountNumber()));

            // The placeholder shows until the logo loads; Glide is tied to mContext, which the
            // early return guarantees is not null.
            Glide.with(mContext)
                    .load(currentItem.getImageUrl())
                    .placeholder(R.drawable.ic_empty_state)
                    .into(itemViewHolder.identifierBankLogo);

            // The more icon is hidden on every account row, so the delink text is the visible
            // action.
            itemViewHolder.moreIcon.setVisibility(View.GONE);

            itemViewHolder.delinkTextView.setText(mContext.getResources().getString(R.string.delink_account));

            // The lambda captures this row's item, and rebinding replaces the listener, so a tap
            // always sends the id of the account currently shown.
            itemViewHolder.delinkTextView.setOnClickListener(view -> fragment.
                    confirmDelinkAccount(currentItem.getAccountId()));

            // When the pin field is fully entered, the row only reveals its verifying text.
            itemViewHolder.lineField.setOnTextCompleteListener(enteredText -> {
                itemViewHolder.verifyingTxt.setVisibility(View.VISIBLE);
                return true;
            });

            itemViewHolder.moreIcon.setOnClickListener(view -> fragment.
                    onMoreOptionsClick(view, currentItem.getAccountId()));
        }
    }


    @Override
    public int getItemCount() {
        return mAccountsList.size();
    }

    /**
     * Static holder that looks up each row's views once, when the row is inflated, so binding does
     * not repeat findViewById.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView fipNameTextView;
        TextView accountNumberTextView;
        ImageView identifierBankLogo;
        RelativeLayout otpWrapper;
        LinePinField lineField;
        TextView verifyingTxt;
        RelativeLayout arrowView;
        LinearLayout balanceDetailsLayout;
        TextView delinkTextView;
        ImageView moreIcon;
        TextView failedMsg;

        public ItemViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            fipNameTextView = itemView.findViewById(R.id.tv_id_fip_name);
            accountNumberTextView = itemView.findViewById(R.id.tv_id_account_number);
            identifierBankLogo = itemView.findViewById(R.id.iv_identifier_bankLogo);
            otpWrapper = itemView.findViewById(R.id.otp_wrapper);
            lineField = itemView.findViewById(R.id.lineField);
            verifyingTxt = itemView.findViewById(R.id.verifying);
            arrowView = itemView.findViewById(R.id.arrow_layout);
            balanceDetailsLayout = itemView.findViewById(R.id.balance_details_layout);
            delinkTextView = itemView.findViewById(R.id.tv_delink);
            moreIcon = itemView.findViewById(R.id.accounts_more_icon);
            failedMsg = itemView.findViewById(R.id.failure_msg);
        }
    }

    /**
     * Holder for header rows, which carry only the section title.
     */
    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerTitleTextview;

        public SectionHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            headerTitleTextview = itemView.findViewById(R.id.tv_id_header);
        }
    }
}
