/*
 * Renders activity-log entries in a RecyclerView, where a null entry in the list stands for a
 * loading row that shows a progress indicator. getItemViewType picks the row kind from nullness,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only real entries
 * through populateItemRows. populateItemRows sorts the event type into profile, consent or account
 * actions to choose the row's title and logo. It then looks up a description string for the event
 * and splits the timestamp into a date and a time text.
 */
package com.prilalia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.model.ActivityLogModel;
import com.prilalia.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<ActivityLogModel> list;

    public static String response;

    /**
     * These values come back from getItemViewType and are passed into onCreateViewHolder; any type
     * other than VIEW_TYPE_ITEM gets the loader layout.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Event-type codes matched in populateItemRows to choose title and logo. A code found in none
     * of the three arrays leaves the holder's title and logo untouched.
     */
    private String[] profileActions = {"RESET_LOGIN_PIN", "CHANGE_LOGIN_PIN", "CHANGE_NAME", "CHANGE_MOBILE_NUMBER"};
    private String[] consentActions = {"CONSENT_REQUEST", "CONSENT_APPROVED", "CONSENT_REJECT", "CONSENT_PAUSED", "CONSENT_RESUMED", "CONSENT_REVOKED", "CONSENT_CONFIRMED", "CONSENT_EXPIRED", "DATA_REQUEST", "DATA_REQUEST_APPROVAL"};
    private String[] accountActions = {"LINK_ACCOUNT", "DISCOVER_ACCOUNT", "DELINK_ACCOUNT"};


    public ActivityLogAdapter(Context context, ArrayList<ActivityLogModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Holds the views of one activity card, looked up once when the holder is created so binding
     * does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView status;
        TextView name, description, date, time;
        View separatorLine;

        public MyViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.activity_log_logo);
            name = itemView.findViewById(R.id.activity_log_name);
            description = itemView.findViewById(R.id.activity_log_description);
            date = itemView.findViewById(R.id.activity_log_date);
            time = itemView.findViewById(R.id.activity_log_time);
            separatorLine = itemView.findViewById(R.id.activity_log_separator);
        }
    }

    /**
     * Holder for the loading row; nothing is bound into it after creation.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {


        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_dashboard_activity_log_card, viewGroup, false);
            viewHolder = new MyViewHolder(v);

        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_loader, viewGroup, false);

            viewHolder = new LoadingViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Loading rows are null entries with no data, so only item holders go on to
        // populateItemRows.
        if (viewHolder instanceof MyViewHolder) {
            populateItemRows((MyViewHolder) viewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list [a, b, null] yields item, item, loading, so the loader shows as the
        // last row.
        return list.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    private void populateItemRows(MyViewHolder viewHolder, int position) {
        ActivityLogModel model = list.get(position);

        // Profile events all share one fixed icon and title and need no lookup by id.
        if (Arrays.asList(profileActions).contains(model.getEventType())) {
            viewHolder.logo.setImageResource(R.drawable.ic_profile_icon_log);
            viewHolder.name.setText(R.string.profile_text);
        } else if (Arrays.asList(consentActions).contains(model.getEventType())) {
            // Consent events name the FIU by its id. With a null id, neither title nor logo is set
            // here.
            if (model.getFiuID() != null) {
                String bankName = Onemoney.getFiuName(model.getFiuID());
                String bankLogo = Onemoney.getFiuLogoUrl(model.getFiuID());
                // A missing or empty FIU name is shown as "-" rather than as a blank title.
                if (bankName != null && !bankName.isEmpty()) {
                    bankName = Onemoney.capitalizeFirstLetter(bankName);
                    viewHolder.name.setText(bankName);
                } else {
                    viewHolder.name.setText("-");
                }
                // The placeholder shows in the logo view while Glide loads the URL.
                Glide.with(context).load(bankLogo).placeholder(R.drawable.ic_empty_state).into(viewHolder.logo);
            }
        } else if (Arrays.asList(accountActions).contains(model.getEventType())) {
            // Account events are looked up by FIP id through the bank-name and bank-logo helpers
            // instead of the FIU ones.
            String bankName = Onemoney.getBankName(model.getFipID());
            String bankLogo = Onemoney.getBankLogoUrlById(model.getFipID());
            if (bankName != null && !bankName.isEmpty()) {
                bankName = Onemoney.capitalizeFirstLetter(bankName);
                viewHolder.name.setText(bankName);
            } else {
                viewHolder.name.setText("-");
            }
            Glide.with(context).load(bankLogo).placeholder(R.drawable.ic_empty_state).into(viewHolder.logo);
        }

        // A result of -1 means the code has no mapped description, and the description view is
        // then left as it was.
        if (getActivityDescription(model.getEventType()) != -1) {
            viewHolder.description.setText(context.getResources().getString(getActivityDescription(model.getEventType())));
        }

        // The timestamp is parsed as ISO-8601 with a literal 'Z' and reformatted twice, once as a
        // day-month-year date and once as a 12-hour time.
        viewHolder.date.setText(CommonUtils.getFormattedDate(model.getTimeStamp(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy"));
        // The time is lowercased, so a formatted "03:45 PM" is shown as "03:45 pm".
        viewHolder.time.setText(CommonUtils.getFormattedDate(model.getTimeStamp(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aaa").toLowerCase());

        // Visibility is set in both branches because holders are recycled. The last row hides its
        // separator, and every other row must show it again.
        if (position == (getItemCount() - 1))
            viewHolder.separatorLine.setVisibility(View.GONE);
        else
            viewHolder.separatorLine.setVisibility(View.VISIBLE);

    }

    /**
     * Maps an event code to a string resource id, or to -1 for any code not listed.
     * RESET_LOGIN_PIN and CHANGE_LOGIN_PIN share the same text.
     */
    private int getActivityDescription(String eventCode) {
        int result = -1;

        switch (eventCode) {
            case "DISCOVER_ACCOUNT":
                result = R.string.successfully_discovered_this_account;
                break;
            case "LINK_ACCOUNT":
                result = R.string.you_linked_this_account;
                break;
            case "DELINK_ACCOUNT":
                result = R.string.you_delinked_this_account;
                break;
            case "CONSENT_REQUEST":
                result = R.string.consent_requested;
                break;
            case "CONSENT_APPROVED":
                result = R.string.consent_approved;
                break;
            case "CONSENT_REJECT":
                result = R.string.consent_rejected;
                break;
            case "CONSENT_PAUSED":
                result = R.string.consent_paused;
                break;
            case "CONSENT_RESUMED":
                result = R.string.consent_resumed;
                break;
            case "CONSENT_REVOKED":
                result = R.string.consent_revoked;
                break;
            case "CONSENT_CONFIRMED":
                result = R.string.consent_confirmed;
                break;
            case "CONSENT_EXPIRED":
                result = R.string.consent_expired;
                break;
            case "DATA_REQUEST":
                result = R.string.data_requested;
                break;
            case "DATA_REQUEST_APPROVAL":
                result = R.string.data_request_approved;
                break;
            case "RESET_LOGIN_PIN":
                result = R.string.updated_login_pin;
                break;
            case "CHANGE_LOGIN_PIN":
                result = R.string.updated_login_pin;
                break;
            case "CHANGE_NAME":
                result = R.string.updated_name;
                break;
            case "CHANGE_MOBILE_NUMBER":
                result = R.string.updated_mobile_number;
                break;
        }
        return result;
    }
}
