/*
 * Displays a consent's details as a list of sections, each with a heading, subheading and icon
 * plus either a text line or a start and end date range. The section whose heading equals the
 * financial institutions string gets a nested vertical list of the supplied accounts, built with a
 * NewConsentDetailsAdapter, but only when the consent has linked accounts. The consent and the
 * account list are set once at construction and shared by every row.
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
import com.prilalia.app.model.ActiveConsentDetailsModel;
import com.prilalia.app.model.AllAccountsModel;
import com.prilalia.app.model.Consent;
import com.prilalia.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ActiveConsentDetailsDataAdapter extends RecyclerView.Adapter<ActiveConsentDetailsDataAdapter.MyViewHolder> {

    private List<ActiveConsentDetailsModel> list;
    private Context context;
    /**
     * Holds only the most recently created nested adapter; each matching bind overwrites it.
     */
    NewConsentDetailsAdapter newConsentDetailsAdapter;
    Consent consent;
    /**
     * The same account list feeds the nested list in every matching section.
     */
    ArrayList<AllAccountsModel> allAccountsModelArrayList;

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView dataHeading,dataSubheading,dataRequested;
        ImageView dataIcon;
        TextView dataStartDate,dataEndDate;
        LinearLayout dateLayout;
        RecyclerView banksRecyclerView;

        public MyViewHolder(View view) {
            super(view);

            dataHeading = view.findViewById(R.id.data_heading);
            dataSubheading = view.findViewById(R.id.data_sub_heading);
            dataRequested = view.findViewById(R.id.data_requested);
            dataIcon = view.findViewById(R.id.data_icon);
            dataStartDate = view.findViewById(R.id.start_date_text);
            dataEndDate = view.findViewById(R.id.end_date_text);
            dateLayout = view.findViewById(R.id.active_consent_date_date);
            banksRecyclerView =
                    view.findViewById(R.id.active_consent_details_account_recycler_view);
        }
    }

    public ActiveConsentDetailsDataAdapter(Context mContext, List<ActiveConsentDetailsModel> activeConsentDetailsModelList, Consent consent,
                                           ArrayList<AllAccountsModel> allAccountsModelArrayList){
        this.list = activeConsentDetailsModelList;
        this.context = mContext;
        this.consent = consent;
        this.allAccountsModelArrayList = allAccountsModelArrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_active_consent_details_view, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ActiveConsentDetailsModel dataModel = list.get(position);

        holder.dataHeading.setText(dataModel.getHeading());
        holder.dataSubheading.setText(dataModel.getSubHeading());
        // getIcon() supplies a drawable resource id, not a bitmap.
        holder.dataIcon.setImageResource(dataModel.getIcon());

        // Both are hidden first, as holders are recycled. A row with text shows the text and hides
        // the date range.
        holder.dataRequested.setVisibility(View.GONE);
        holder.dateLayout.setVisibility(View.GONE);
        // Null means no text line; any non-null value, including an empty one, makes the line
        // visible.
        if(dataModel.getDataText() != null) {
            holder.dataRequested.setVisibility(View.VISIBLE);
            holder.dateLayout.setVisibility(View.GONE);
            holder.dataRequested.setText(dataModel.getDataText());
        }

        // When both dates are present, the date range wins over text, since it runs after the text
        // branch. If neither condition holds, both stay hidden.
        if(dataModel.getStartDate() != null && dataModel.getEndDate() != null) {
            holder.dataRequested.setVisibility(View.GONE);
            holder.dateLayout.setVisibility(View.VISIBLE);
            // Both dates go through CommonUtils.convertDate with the same pattern, so start and
            // end are shown in one format.
            holder.dataStartDate.setText(CommonUtils.convertDate(dataModel.getStartDate(), "dd MMM yyyy"));
            holder.dataEndDate.setText(CommonUtils.convertDate(dataModel.getEndDate(), "dd MMM yyyy"));
        }

        // The section is matched by comparing its heading to the localized string, so the heading
        // must come from that same resource. If the consent has no linked accounts, even this
        // section takes the hidden branch below.
        if(consent.getLinkedAccounts() != null &&
                context.getResources().getString(R.string.financial_institutions).equals(dataModel.getHeading())){

            // A new layout manager is created on each bind because one LayoutManager can be
            // attached to only one RecyclerView at a time.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context,
                    RecyclerView.VERTICAL,false);

            holder.banksRecyclerView.setLayoutManager(mLayoutManager);
            holder.banksRecyclerView.setVisibility(View.VISIBLE);

            // A fresh nested adapter is built for each bind over the shared account list.
            newConsentDetailsAdapter =
                    new NewConsentDetailsAdapter(allAccountsModelArrayList,context,
                            false);
            holder.banksRecyclerView.setAdapter(newConsentDetailsAdapter);
        } else {
            // Hidden explicitly because a recycled holder may have shown the nested list for the
            // financial institutions section.
            holder.banksRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // One section per details model; the nested account rows do not count toward this total.
        return list.size();
    }

}
