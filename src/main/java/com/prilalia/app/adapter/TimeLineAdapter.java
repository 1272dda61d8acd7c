/*
 * Renders a consent's event timeline, one row per TimeLine entry, and shares a single
 * ConsentTimelineModel across all rows. DATA_FETCH, DATA_REQUEST and FI_NOTIFICATION events get a
 * composed sentence: the action name, the requested data types from the consent, and the bank
 * names from its FIU entries, worded by the event's status. Every other event type maps straight
 * to a fixed string through getConsentActionText, or shows nothing if unknown. The last row hides
 * its connector line, so the timeline ends at the final event.
 */
package com.prilalia.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.model.ConsentTimelineFiuModel;
import com.prilalia.app.model.ConsentTimelineModel;
import com.prilalia.app.model.TimeLine;
import com.prilalia.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.MyViewHolder> {

    public static final String SUCCESS = "SUCCESS";
    public static final String FAILURE = "FAILURE";
    public static final String PENDING = "PENDING";

    /**
     * Event types that take the composed sentence. All three also appear in getConsentActionText,
     * so they always map to a resource id there.
     */
    String dataRequestsStatus[] = {"DATA_FETCH", "DATA_REQUEST", "FI_NOTIFICATION"};

    Context context;
    ArrayList<TimeLine> list;
    ConsentTimelineModel consent;

    public TimeLineAdapter(Context context, ArrayList<TimeLine> list, ConsentTimelineModel consent) {
        this.context = context;
        this.list = list;
        this.consent = consent;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );

        View view = inflater.inflate(R.layout.consent_timeline_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The event type must not be null: it is unmatched here and then reaches a String switch
        // in getConsentActionText, which throws.
        holder.tv_timeLineDay.setText(list.get(position).getTimeStamp());
        // Cleared first, as holders are recycled: a row that sets no text below shows none.
        holder.tv_consentStatus.setText("");

        if (Arrays.asList(dataRequestsStatus).contains(list.get(position).getEventType())) {
            // With no status or no FIU entries the status text stays empty for this row.
            if (list.get(position).getActionStatus() == null || consent.getConsentTimelineFiuModels().size() <= 0) {
                //Do nothing
            } else {
                String text = getDataRequestText(list.get(position).getActionStatus(), list.get(position).getEventType(),
                        consent.getConsentTypes(), consent.getConsentTimelineFiuModels());
                if (text != null) {
                    holder.tv_consentStatus.setText(text);
                }
            }
        } else {
            int consentAction = getConsentActionText(list.get(position).getEventType());

            if (consentAction != -1) {
                holder.tv_consentStatus.setText(context.getResources().getString(consentAction));
            }
        }

        // Every other row shows the connector again, which undoes a hidden line left on a recycled
        // holder.
        if (position == (list.size() - 1)) {
            holder.timeline_line.setVisibility(View.GONE);
        } else {
            holder.timeline_line.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Collects a display name for each FIU entry with a non-empty provider id, mapped through
     * Onemoney and capitalised, then joins them with ", ". Entries without an id are skipped. If
     * every entry is skipped, the bank part of the sentence is an empty string.
     */
    private String getDataRequestText(String status, String eventType, String consentTypes, ArrayList<ConsentTimelineFiuModel> consentTimelineFiuModels) {

        List<String> banks = new ArrayList<>();

        for (int i = 0; i < consentTimelineFiuModels.size(); i++) {
            if (consentTimelineFiuModels.get(i).getDataProviderId() != null && !consentTimelineFiuModels.get(i).getDataProviderId().isEmpty()) {
                banks.add(Onemoney.capitalizeFirstLetter(Onemoney.getBankName(consentTimelineFiuModels.get(i).getDataProviderId())));
            }

        }

        int eventTypeId = getConsentActionText(eventType);

        if (eventTypeId != -1) {
            // The caller already ruled out a null status, since a String switch throws on null. A
            // status other than these three returns null, and the row text stays empty.
            switch (status) {
                case SUCCESS:
                    // The format string is filled in order with the action name, the joined
                    // requested-data list and the joined bank list.
                    return String.format(context.getString(R.string.successful_in_action_access_of_bank), context.getString(eventTypeId), getRequestedData(consentTypes), TextUtils.join(", ", banks));
                case PENDING:
                    return String.format(context.getString(R.string.pending_action_access_of_bank), context.getString(eventTypeId), getRequestedData(consentTypes), TextUtils.join(", ", banks));
                case FAILURE:
                    return String.format(context.getString(R.string.failed_in_action_access_of_bank), context.getString(eventTypeId), getRequestedData(consentTypes), TextUtils.join(", ", banks));
            }
        }

        return null;
    }

    /**
     * Splits the comma-separated consent types and maps each type to its purpose string resource.
     * "A,B" yields two labels joined by ", ". Parts are not trimmed, so "A, B" passes " B". An
     * empty input still yields one empty part, and a null input throws.
     */
    private String getRequestedData(String consentTypes) {

        List<String> requestedData = new ArrayList<>();
        List<String> consentTypesList = Arrays.asList(consentTypes.split(","));
        for (int i = 0; i < consentTypesList.size(); i++) {
            requestedData.add(context.getString(CommonUtils.getPurposeStringResource(consentTypesList.get(i))));
        }
        return TextUtils.join(", ", requestedData);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the message text, the timestamp text and the connector view for one timeline row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_consentStatus, tv_timeLineDay;
        View timeline_line;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_consentStatus = itemView.findViewById(R.id.tv_time_line_message);
            tv_timeLineDay = itemView.findViewById(R.id.tv_timeLine_day);
            timeline_line = itemView.findViewById(R.id.timeline_line);
        }
    }

    /**
     * Get string resource id based on consent action
     */
    private int getConsentActionText(String msg) {
        // A String switch, so a null argument throws NullPointerException. Unmatched values fall
        // through to -1, which both callers check before using the result as a resource id.
        switch (msg) {
            case "CONSENT_REQUEST":
                return R.string.consent_requested;
            case "CONSENT_CONFIRMED":
                return R.string.consent_confirmed;
            case "CONSENT_REVOKED":
                return R.string.consent_revoked;
            case "CONSENT_REJECT":
                return R.string.consent_rejected;
            case "CONSENT_EXPIRED":
                return R.string.consent_expired;
            case "CONSENT_PAUSED":
                return R.string.consent_paused;
            case "CONSENT_RESUMED":
                return R.string.consent_resumed;
            case "FI_NOTIFICATION":
                return R.string.notifying;
            case "DATA_REQUEST":
                return R.string.requesting_data;
            case "DATA_FETCH":
                return R.string.fetching_data;
        }

        return -1;
    }
}
