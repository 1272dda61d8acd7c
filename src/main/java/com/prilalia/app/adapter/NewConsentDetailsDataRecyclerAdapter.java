/*
 * Lists the sections of a consent request, each with an icon, heading, sub-heading, optional data
 * text and optional date range taken from ActiveConsentDetailsModel entries. Each bind first hides
 * the nested accounts list and the add-account link, then shows them only for the section whose
 * heading matches the R.string.is_requesting_data_access_from text. That section hosts a
 * NewConsentDetailsBankAdapter over the account list, built once and kept in a field. When the
 * adapter is editable, its link calls back into NewConsentDetailsActivity.addAccount().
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.R;
import com.prilalia.app.activity.NewConsentDetailsActivity;
import com.prilalia.app.model.ActiveConsentDetailsModel;
import com.prilalia.app.model.AllAccountsModel;
import com.prilalia.app.model.Consent;

import java.util.ArrayList;
import java.util.List;

public class NewConsentDetailsDataRecyclerAdapter
        extends RecyclerView.Adapter<NewConsentDetailsDataRecyclerAdapter.MyViewHolder> {

    private List<ActiveConsentDetailsModel> list;
    private Context context;
    Consent consent;
    /**
     * Accounts shown in the nested list; its size decides whether that list is shown at all.
     */
    ArrayList<AllAccountsModel> allAccountsModelArrayList;
    /**
     * Null until the accounts section is first bound with at least one account, then kept so that
     * rebinding does not reset the static selection.
     */
    NewConsentDetailsBankAdapter newConsentDetailsBankAdapter;
    NewConsentDetailsActivity newConsentDetailsActivity;
    /**
     * Boxed, so it must not be null: the bind unboxes it in the if test and when passing it to the
     * bank adapter.
     */
    Boolean isEditable;

    public NewConsentDetailsDataRecyclerAdapter(Context context,
                                                List<ActiveConsentDetailsModel> list,
                                                Consent consent,
                                                ArrayList<AllAccountsModel> allAccountsModelArrayList,
                                                NewConsentDetailsActivity newConsentDetailsActivity,
                                                Boolean isEditable) {
        this.list = list;
        this.context = context;
        this.consent = consent;
        this.allAccountsModelArrayList = allAccountsModelArrayList;
        this.newConsentDetailsActivity = newConsentDetailsActivity;
        this.isEditable = isEditable;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_new_consent_details_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ActiveConsentDetailsModel dataModel = list.get(position);

        // Holders are recycled, so both views start hidden on every bind and only the accounts
        // section turns them back on.
        holder.banksRecyclerView.setVisibility(View.GONE);
        holder.addAccountText.setVisibility(View.GONE);
        holder.dataHeading.setText(dataModel.getHeading());
        holder.dataSubheading.setText(dataModel.getSubHeading());
        // getIcon() is used as a drawable resource id.
        holder.dataIcon.setImageResource(dataModel.getIcon());
        // A non-null, non-empty text makes the label visible and sets it; otherwise it is hidden.
        if (dataModel.getDataText() != null && !dataModel.getDataText().isEmpty()) {
            holder.dataText.setVisibility(View.VISIBLE);
            holder.dataText.setText(dataModel.getDataText());
        } else {
            holder.dataText.setVisibility(View.GONE);
        }
        // The date row needs both dates; if either is null the whole row is hidden.
        if (dataModel.getStartDate() != null && dataModel.getEndDate() != null) {
            holder.dataDateLayout.setVisibility(View.VISIBLE);
            holder.startDateText.setText(dataModel.getStartDate());
            holder.endDateText.setText(dataModel.getEndDate());
        } else {
            holder.dataDateLayout.setVisibility(View.GONE);
        }
        // The accounts section shows the linked bank accounts and, when editable, an "add account" action
        if (dataModel.getHeading().equalsIgnoreCase(context.getResources().getString(R.string.is_requesting_data_access_from))) {
            // The heading check above calls equalsIgnoreCase on getHeading(), so every model needs
            // a non-null heading; the match ignores case.
            if (this.isEditable) {
                holder.addAccountText.setVisibility(View.VISIBLE);
                holder.addAccountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adding an account is handed to the activity; this adapter does not
                        // refresh the nested list itself.
                        newConsentDetailsActivity.addAccount();
                    }
                });
            }else{
                holder.addAccountText.setVisibility(View.GONE);
            }
            // With an empty account list the nested list stays hidden. Otherwise the first bind
            // builds the NewConsentDetailsBankAdapter, which resets its static selection to all
            // accounts; later binds reuse it, so the user's selection stays.
            if (allAccountsModelArrayList.size() > 0) {
                // A new vertical LinearLayoutManager is made on each bind of this section.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                holder.banksRecyclerView.setLayoutManager(layoutManager);
                holder.banksRecyclerView.setVisibility(View.VISIBLE);

                if (newConsentDetailsBankAdapter == null)
                    newConsentDetailsBankAdapter = new NewConsentDetailsBankAdapter(allAccountsModelArrayList, context, this.isEditable);
                holder.banksRecyclerView.setAdapter(newConsentDetailsBankAdapter);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per section model.
        return list.size();
    }

    /**
     * Holds the section's views, including the nested accounts RecyclerView.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView dataIcon;
        TextView dataHeading, dataSubheading, dataText, startDateText, endDateText, addAccountText;
        LinearLayout dataDateLayout;
        RecyclerView banksRecyclerView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            this.dataIcon = itemView.findViewById(R.id.data_icon);
            this.dataHeading = itemView.findViewById(R.id.data_heading);
            this.dataSubheading = itemView.findViewById(R.id.data_sub_heading);
            this.dataText = itemView.findViewById(R.id.data_requested);
            this.startDateText = itemView.findViewById(R.id.start_date_text);
            this.endDateText = itemView.findViewById(R.id.end_date_text);
            this.dataDateLayout = itemView.findViewById(R.id.new_consent_date_date);
            this.banksRecyclerView = itemView.findViewById(R.id.new_consent_details_account_recycler_view);
            this.addAccountText = itemView.findViewById(R.id.add_account_button);
        }
    }
}
