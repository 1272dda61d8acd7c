/*
 * Binds each ConsentHistory to a consent card whose look and actions depend on its state. A
 * "PENDING" status shows approve and reject buttons on a red-bordered card; any other status shows
 * pause/resume and revoke buttons on a grey-bordered card. Those two buttons are greyed out and do
 * nothing when Onemoney.isRevoked reports the consent status as revoked. Every action button hands
 * the entry and an action word to the owning ConsentsFragmentOld through consentConfirm, while a
 * tap on the card body opens a request or details screen. Each bind resets every visual property
 * it touches, because RecyclerView reuses holders from rows in other states.
 */
package com.prilalia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.activity.ActiveConsentDetailsActivity;
import com.prilalia.app.activity.NewRequestActivity;
import com.prilalia.app.fragments.ConsentsFragmentOld;
import com.prilalia.app.model.ConsentHistory;
import com.prilalia.app.utils.Constants;

import java.util.ArrayList;

public class ConsentsRecyclerAdapter extends RecyclerView.Adapter<ConsentsRecyclerAdapter.MyViewHolder> {

    Context context;
    ArrayList<ConsentHistory> list;
    /**
     * Receives every approve, reject, pause, resume and revoke request from the rows; it must be
     * non-null before any button is tapped.
     */
    ConsentsFragmentOld mConsentsFragmentOld;

    public ConsentsRecyclerAdapter(Context context, ArrayList<ConsentHistory> list, ConsentsFragmentOld consentsFragmentOld) {
        this.context = context;
        this.list = list;
        this.mConsentsFragmentOld = consentsFragmentOld;
    }

    @Override
    public ConsentsRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_consents_row, parent, false);
        return new ConsentsRecyclerAdapter.MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Captured as final so that the click listeners created below act on this entry, even if
        // the list changes later.
        final ConsentHistory consentHistory = list.get(position);

        holder.purposeTextView.setText(consentHistory.getPurposeText());
        // Joins unit, value and suffix, so unit "MONTH" with value 2 shows "MONTH 2 time(s)".
        holder.frequencyTextview.setText(consentHistory.getFrequencyUnit() +" "+ consentHistory.getFrequencyValue() + " time(s)");

        // Concatenating with an empty string turns whatever getConsentTypes returns into text
        // through its string form.
        holder.infoTextView.setText(""+ consentHistory.getConsentTypes());
        holder.expiryTimeTextView.setText(consentHistory.getExpireTime());

        String fiuName = consentHistory.getFiuName();

        // The logo is always hidden and the name shown, so a recycled row never keeps the other
        // state.
        holder.fiuLogo.setVisibility(View.GONE);
        holder.fiuName.setVisibility(View.VISIBLE);
        holder.fiuName.setText(fiuName);
        // Requires a non-null status. Only the exact, case-sensitive "PENDING" counts as pending.
        final boolean isPendingConsent = consentHistory.getStatus().equals("PENDING");
        // Kept apart from getStatus: the pending check uses the status, while the revoked and
        // paused checks use this consent status.
        final String consentStatus = consentHistory.getConsentStatus();

        if(isPendingConsent){

            // Pending rows get the red border and only the approve and reject buttons, so the
            // later revoke and pause setup is skipped for them.
            holder.rowContainer.setBackgroundResource(R.drawable.border_background_redline);
            holder.activeConsentButtonLayout.setVisibility(View.GONE);
            holder.pendingConsentButtonsLayout.setVisibility(View.VISIBLE);

        } else {
            holder.rowContainer.setBackgroundResource(R.drawable.border_new_darkgrey);
            holder.activeConsentButtonLayout.setVisibility(View.VISIBLE);
            holder.pendingConsentButtonsLayout.setVisibility(View.GONE);

            // A revoked consent gets disabled icons and grey text. The update label is reset to
            // "pause" so that a recycled row cannot keep "resume".
            if (Onemoney.isRevoked(consentStatus)) {
                int grayColor = context.getResources().getColor(R.color.colorGrey);
                holder.iv_revoke.setImageResource(R.drawable.ic_revoke_disabled);
                holder.tv_revoke.setText(R.string.revoked);
                holder.tv_revoke.setTextColor(grayColor);

                holder.iv_update.setImageResource(R.drawable.ic_pause_disabled);
                holder.tv_update.setText(R.string.pause);
                holder.tv_update.setTextColor(grayColor);

            } else {

                // Icons and colour are reset to the enabled look first; only the update label then
                // depends on whether the consent is paused.
                int blueColor = context.getResources().getColor(R.color.colorBlue);
                holder.iv_revoke.setImageResource(R.drawable.ic_revoke);
                holder.tv_revoke.setText(R.string.revoke);
                holder.tv_revoke.setTextColor(blueColor);
                holder.iv_update.setImageResource(R.drawable.ic_pause);
                holder.tv_update.setTextColor(blueColor);

                if (Onemoney.isPaused(consentStatus)) {
                    holder.tv_update.setText(R.string.resume);
                } else {
                    holder.tv_update.setText(R.string.pause);
                }
            }
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pending rows open NewRequestActivity for a result, keyed by getId. Other rows
                // open ActiveConsentDetailsActivity, keyed by getEventID, under the same
                // "CONSENT_ID" extra.
                if (isPendingConsent) {
                    Intent intent = new Intent(context, NewRequestActivity.class);
                    intent.putExtra("CONSENT_ID",consentHistory.getId());
                    // The cast below requires the adapter's context to be an Activity, or the tap
                    // throws ClassCastException.
                    intent.putExtra("INNER_REQUEST","INNER_REQUEST");
                    ((Activity) context).startActivityForResult(intent, Constants.IntentRequestCodes.CONSENT_REQUEST_CONFIRM);
                } else {
                    Intent goToConsentDetails = new Intent(context, ActiveConsentDetailsActivity.class);
                    goToConsentDetails.putExtra("CONSENT_ID", consentHistory.getEventID());
                    context.startActivity(goToConsentDetails);
                }

            }
        });

        // The action words passed to consentConfirm are "approve", "reject", "pause", "resume" and
        // "active_revoke"; the fragment decides what each one does.
        holder.approveConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 mConsentsFragmentOld.consentConfirm(consentHistory,"approve");
            }
        });

        holder.rejectConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConsentsFragmentOld.consentConfirm(consentHistory,"reject");
            }
        });

        holder.updateConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at tap time, so a revoked consent's greyed button ignores the tap
                // and does not only look disabled.
                if (!Onemoney.isRevoked(consentStatus)) {
                    String pauseOrUnpause;
                    // Chooses the opposite of the current state: a paused consent sends "resume",
                    // and any other non-revoked one sends "pause".
                    if (Onemoney.isPaused(consentStatus)) {
                        pauseOrUnpause = "resume";
                    } else {
                        pauseOrUnpause = "pause";
                    }
                    mConsentsFragmentOld.consentConfirm(consentHistory,pauseOrUnpause);
                }
            }
        });

        holder.timeLineConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.revokeConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Onemoney.isRevoked(consentStatus)) {
                    mConsentsFragmentOld.consentConfirm(consentHistory,"active_revoke");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Each field is looked up once, when the row layout is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rowContainer;
        LinearLayout layout;
        TextView purposeTextView, frequencyTextview, infoTextView;
        LinearLayout approveConsent, rejectConsent, updateConsent, timeLineConsent, revokeConsent;
        TextView expiryTimeTextView;
        LinearLayout pendingConsentButtonsLayout, activeConsentButtonLayout;
        TextView tv_update, tv_revoke;
        ImageView iv_update, iv_revoke, fiuLogo;
        TextView fiuName;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The field is a RelativeLayout, so the view with this id must be one, or the lookup
            // fails with ClassCastException.
            this.rowContainer = itemView.findViewById(R.id.ll_id_container);
            this.layout = itemView.findViewById(R.id.layout);
            this.purposeTextView = itemView.findViewById(R.id.tv_id_purpose_text);
            this.frequencyTextview = itemView.findViewById(R.id.tv_id_frequency_text);
            this.infoTextView = itemView.findViewById(R.id.tv_id_info_text);
            this.approveConsent = itemView.findViewById(R.id.ll_id_approve_consent);
            this.rejectConsent = itemView.findViewById(R.id.ll_id_reject);
            this.updateConsent = itemView.findViewById(R.id.ll_id_pause);
            this.tv_update = itemView.findViewById(R.id.tv_update);
            this.iv_update = itemView.findViewById(R.id.iv_update);
            this.timeLineConsent = itemView.findViewById(R.id.ll_id_timeline);
            this.revokeConsent = itemView.findViewById(R.id.ll_id_revoke);
            this.tv_revoke = itemView.findViewById(R.id.tv_revoke);
            this.iv_revoke = itemView.findViewById(R.id.iv_revoke);
            this.expiryTimeTextView = itemView.findViewById(R.id.tv_id_expirytime_text);
            this.pendingConsentButtonsLayout = itemView.findViewById(R.id.ll_id_pending_consent_buttons);
            this.activeConsentButtonLayout = itemView.findViewById(R.id.ll_id_active_consent_buttons);
            this.fiuLogo = itemView.findViewById(R.id.fiu_logo);
            this.fiuName = itemView.findViewById(R.id.fiu_name);
        }
    }
}
