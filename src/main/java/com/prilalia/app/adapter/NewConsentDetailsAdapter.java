/*
 * Binds a flat list of account rows, some flagged as headers, into a RecyclerView that draws
 * headers and accounts with two layouts. getItemViewType maps each row's isHeader() to
 * SECTION_VIEW or CONTENT_VIEW, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it with styling chosen by isEditable. In editable mode a tap on an
 * account toggles it in the two static selection lists, and the flag list is indexed by the same
 * positions as the row list. The Context is held weakly, and binding stops once it has been
 * collected.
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Lists a consent's accounts grouped under section headers. Every account starts selected, and the
 * selection lives in the static lists below so other classes can read it.
 */
public class NewConsentDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType for header rows; onCreateViewHolder uses it to pick
     * SectionHeaderViewHolder, and any other type gets an ItemViewHolder.
     */
    public static final int SECTION_VIEW = 0;
    public static final int CONTENT_VIEW = 1;
    /**
     * Holds the rows currently chosen. Each constructor call replaces it with every account row of
     * the new list, so the most recently built adapter owns it.
     */
    public static ArrayList<AllAccountsModel> selectedAccountsList;
    /**
     * Holds one selection flag per position of the adapter list, so its size matches the list.
     * Header rows get a flag too (false), which keeps the indexes lined up with positions.
     */
    public static ArrayList<Boolean> isAccountSelected = new ArrayList<>();
    /**
     * The caller's list, kept by reference. Its positions are the same indexes used in
     * isAccountSelected, which is sized only in the constructor, so the list must not change size
     * while this adapter is in use.
     */
    ArrayList<AllAccountsModel> list;
    /**
     * Picks the header and row styling at bind time and decides whether taps change the selection
     * at all.
     */
    boolean isEditable;

    /**
     * Weak so the adapter does not keep the Context alive; each get() may return null once it has
     * been collected.
     */
    WeakReference<Context> mContextWeakReference;

    public NewConsentDetailsAdapter(ArrayList<AllAccountsModel> mAccountsList, Context context, boolean isEditable) {
        this.list = mAccountsList;
        this.isEditable = isEditable;
        this.mContextWeakReference = new WeakReference<>(context);
        // Replacing rather than clearing the static lists drops any selection held by an earlier
        // adapter, while code still holding the old list objects keeps their old contents.
        NewConsentDetailsAdapter.selectedAccountsList = new ArrayList<>();
        NewConsentDetailsAdapter.isAccountSelected = new ArrayList<>();
        // Header rows get a false flag and stay out of selectedAccountsList, so both hold only
        // accounts as chosen.
        for (int i = 0; i < this.list.size(); i++) {
            NewConsentDetailsAdapter.isAccountSelected.add(Boolean.valueOf(!this.list.get(i).isHeader()));
            if (!this.list.get(i).isHeader())
                NewConsentDetailsAdapter.selectedAccountsList.add(this.list.get(i));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // May be null here; it is only handed to ItemViewHolder, whose constructor does not keep
        // it, while inflation uses the parent's context.
        Context context = mContextWeakReference.get();
        if (viewType == SECTION_VIEW) {
            return new SectionHeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_recycler_header, parent, false));
        } else {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_consent_list, parent, false), context);
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (list.get(position).isHeader()) {
            return SECTION_VIEW;
        } else {
            return CONTENT_VIEW;
        }
    }

    /**
     * Returns before touching the holder when the Context is gone. Header and account rows are
     * told apart by getItemViewType, which matches the holder type created for the same position.
     */
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        ItemViewHolder itemViewHolder;
        Context context = mContextWeakReference.get();
        if (context == null) {
            return;
        }

        if (getItemViewType(i) == SECTION_VIEW) {
            SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
            AllAccountsModel sectionItem = list.get(i);
            sectionHeaderViewHolder.headerTitleTextview.setText(sectionItem.getHeaderText());
            if (isEditable) {
                // setPadding takes pixels, so the top gap is 50 px whatever the screen density,
                // while setTextSize(12) is in scaled pixels.
                sectionHeaderViewHolder.accountTypeHeader.setPadding(0, 50, 0, 0);
                sectionHeaderViewHolder.headerTitleTextview.setTextSize(12);
                sectionHeaderViewHolder.headerTitleTextview
                        .setTextColor(context.getResources().getColor(R.color.black));
            }else{
                // Non-editable headers drop the padding and get fresh full-width, wrap-height
                // layout params with zero margins, replacing the params from the layout file.
                sectionHeaderViewHolder.accountTypeHeader.setPadding(0, 0, 0, 0);
                sectionHeaderViewHolder.headerTitleTextview.setTextColor(context.getResources().getColor(R.color.color_4c78b8));
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT );
                layoutParams.setMargins(0,0,0,0);
                sectionHeaderViewHolder.accountTypeHeader.setLayoutParams(layoutParams);
            }

            // The separator view is hidden in both modes.
            sectionHeaderViewHolder.headerViewLayout.setVisibility(View.GONE);
        } else {
            itemViewHolder = (ItemViewHolder) holder;

            // The tick is visible, and ticked, only when the screen is editable and the flag at
            // this position is still true.
            if (!isEditable) {
                itemViewHolder.ib_banks_checked.setVisibility(View.GONE);
            } else if (NewConsentDetailsAdapter.isAccountSelected.get(i).booleanValue()) {
                itemViewHolder.ib_banks_checked.setVisibility(View.VISIBLE);
                itemViewHolder.ib_banks_checked.setImageResource(R.drawable.ic_success);
            } else {
                itemViewHolder.ib_banks_checked.setVisibility(View.GONE);
            }

            // Both modes show the number passed through Onemoney.getMaskedAccountNumber.
            itemViewHolder.tv_accountNumber.setText(Onemoney.getMaskedAccountNumber(list.get(i).getMaskedAccountNumber()));
            if (!isEditable) {
                // Non-editable rows derive the bank name from the FIP id and reuse that derived
                // name for the logo lookup; editable rows use the name stored on the model.
                itemViewHolder.tv_bank.setText(Onemoney.getBankName(list.get(i).getFipId()));
                itemViewHolder.tv_bank.setTextColor(context.getResources().getColor(R.color.color_4c78b8));
                itemViewHolder.tv_accountNumber.setTextColor(context.getResources().getColor(R.color.color_4c78b8));
                itemViewHolder.tv_accountType.setVisibility(View.GONE);
                Glide.with(context).load(Onemoney.getBankLogoUrl(Onemoney.getBankName(list.get(i).getFipId()))).placeholder(R.drawable.ic_empty_state).into(itemViewHolder.iv_bank);
            } else {
                itemViewHolder.tv_bank.setText(list.get(i).getBankName());
                itemViewHolder.tv_accountType.setText(list.get(i).getAccType());
                itemViewHolder.tv_accountNumber.setTextColor(context.getResources().getColor(R.color.colorBlack));
                Glide.with(context).load(Onemoney.getBankLogoUrl(list.get(i).getBankName())).placeholder(R.drawable.ic_empty_state).into(itemViewHolder.iv_bank);

            }

            // Toggles the account by equals() in selectedAccountsList and flips the flag at the
            // bound position i. Clicks do nothing when not editable. Selecting also shows the tick,
            // which a bind hides for a deselected row.
            itemViewHolder.layout_bank_selection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isEditable) {
                        // The listener keeps the position i from this bind, so the list must not
                        // shift without a rebind, or the tap would toggle another row and flag.
                        if (!NewConsentDetailsAdapter.selectedAccountsList.contains(list.get(i))) {
                            NewConsentDetailsAdapter.selectedAccountsList.add(list.get(i));
                            NewConsentDetailsAdapter.isAccountSelected.set(i, true);
                            itemViewHolder.ib_banks_checked.setVisibility(View.VISIBLE);
                            itemViewHolder.ib_banks_checked.setImageResource(R.drawable.ic_success);
                        } else {
                            NewConsentDetailsAdapter.selectedAccountsList.remove(list.get(i));
                            NewConsentDetailsAdapter.isAccountSelected.set(i, false);
                            itemViewHolder.ib_banks_checked.setImageResource(R.drawable.ic_success_disable);
                        }
                    }
                }
            });
        }

    }

    /**
     * Counts header rows too, since they occupy positions.
     */
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Holds the title, the padded container and the hidden separator of a header row.
     */
    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerTitleTextview;
        LinearLayout accountTypeHeader;
        View headerViewLayout;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            this.headerTitleTextview = itemView.findViewById(R.id.tv_id_header);
            this.accountTypeHeader = itemView.findViewById(R.id.account_type_header_layout);
            this.headerViewLayout = itemView.findViewById(R.id.header_view_layout);
        }
    }

    /**
     * The Context argument is accepted but not stored; only the views found in the item layout are
     * kept.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_bank, tv_accountNumber, tv_accountType;
        ImageView iv_bank, ib_banks_checked;
        LinearLayout layout_bank_selection;

        public ItemViewHolder(View itemView, Context context) {
            super(itemView);
            this.iv_bank = itemView.findViewById(R.id.iv_bank);
            this.tv_bank = itemView.findViewById(R.id.bank);
            this.tv_accountNumber = itemView.findViewById(R.id.tv_accountNumber);
            this.tv_accountType = itemView.findViewById(R.id.tv_accountType);
            this.ib_banks_checked = itemView.findViewById(R.id.ib_banks_checked);
            this.layout_bank_selection = itemView.findViewById(R.id.layout_bank_selection);
        }
    }


}
