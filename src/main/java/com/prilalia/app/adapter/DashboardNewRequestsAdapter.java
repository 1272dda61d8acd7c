/*
 * Lists consent and data requests waiting for the user, with one card per ConsentHistory. Each
 * card shows a description string chosen by getIsRequest and filled in with the purpose text, plus
 * the FIU logo that Glide loads from the URL Onemoney builds for the FIU id. Tapping a card opens
 * NewConsentDetailsActivity for a result, so the hosting Activity's onActivityResult receives
 * CONSENT_REQUEST_CONFIRM when that screen finishes.
 */
package com.prilalia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.prilalia.app.activity.NewConsentDetailsActivity;
import com.prilalia.app.model.ConsentHistory;
import com.prilalia.app.utils.Constants;

import java.util.ArrayList;

/**
 * Adapter class that holds the new requests and consents pending for user's approval
 */
public class DashboardNewRequestsAdapter extends RecyclerView.Adapter<DashboardNewRequestsAdapter.MyViewHolder> {

    Context context;

    /**
     * Held by reference; the caller must notify the adapter after changing it.
     */
    ArrayList<ConsentHistory> list;

    public DashboardNewRequestsAdapter(Context context, ArrayList<ConsentHistory> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_consent_request_notification, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * @param holder    Instance of RecyclerView.ViewHolder being inherited
     * @param position  Represents the position of the row being inflated
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final ConsentHistory newRequest = list.get(position);

        String requestDescription;
        if (newRequest.getIsRequest()) {
            // The string resource must hold a format placeholder for the purpose text; with a "%s"
            // slot, the purpose "Loan" replaces it in the shown text.
            requestDescription = String.format(context.getResources().getString(R.string.new_data_request_for), newRequest.getPurposeText());
        } else {
            requestDescription = String.format(context.getResources().getString(R.string.new_consent_request_for), newRequest.getPurposeText());
        }

        holder.requestDescription.setText(requestDescription);

        // Glide shows the placeholder drawable until the image loads. Because each bind issues a
        // new load into the same ImageView, a recycled row's earlier request is replaced.
        String fiuLogoUrl = Onemoney.getFiuLogoUrl(newRequest.getFiuID());
        Glide.with(context).load(fiuLogoUrl).placeholder(R.drawable.ic_empty_state).into(holder.fiuLogo);

        // Open NewConsentDetailsActivity for this request
        holder.newRequestCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewConsentDetailsActivity.class);
                // The event id, not getId, is passed under "CONSENT_ID". The "INNER_REQUEST" extra
                // marks the launch as coming from inside the app.
                intent.putExtra("CONSENT_ID", newRequest.getEventID());
                intent.putExtra("INNER_REQUEST","INNER_REQUEST");
                ((Activity) context).startActivityForResult(intent, Constants.IntentRequestCodes.CONSENT_REQUEST_CONFIRM);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Custom View Holder Class for DashboardNewRequestsAdapter class
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        ImageView fiuLogo;
        TextView requestDescription;
        RelativeLayout newRequestCardLayout;

        /**
         * All three views are looked up once, when the row is created, and reused on every bind.
         */
        public MyViewHolder(@NonNull View itemView) {

            super(itemView);
            this.fiuLogo = itemView.findViewById(R.id.new_request_notification_logo);
            this.requestDescription = itemView.findViewById(R.id.new_request_description);
            this.newRequestCardLayout = itemView.findViewById(R.id.new_request_card_layout);
        }
    }

    public static String response;
}
