/*
 * Binds a list of consent records to cards in a RecyclerView and routes each card's actions to a
 * fragment or to a detail activity. The statusFlag given at construction decides the layout. The
 * active list shows pending consents and data requests with approve/reject or view-more controls,
 * and granted consents with pause and revoke. Any other flag renders paused, revoked or expired
 * consents with resume and revoke buttons, or with those buttons hidden. Every bind rewires the
 * click listeners to the bound record, and a per-card popup menu built in showPopup shares the
 * scale and listPopupWindow fields with createListPopupWindow and closePopup.
 */
package com.prilalia.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.activity.ActiveConsentDetailsActivity;
import com.prilalia.app.activity.ConsentTimeLine;
import com.prilalia.app.activity.NewConsentDetailsActivity;
import com.prilalia.app.activity.NewRequestActivity;
import com.prilalia.app.fragments.ActiveConsentsFragment;
import com.prilalia.app.fragments.InactiveConsentsFragment;
import com.prilalia.app.model.ConsentHistory;
import com.prilalia.app.model.PopupDataModel;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.utils.Constants;
import com.prilalia.app.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The adapter holds the caller's list by reference, so changes the caller makes to it show up in
 * getItemCount and onBindViewHolder once the caller notifies the adapter.
 */
public class ConsentsAdapter extends RecyclerView.Adapter<ConsentsAdapter.MyViewHolder> {
    /**
     * Used to inflate views, read resources, drive Glide and start activities. It must be an
     * Activity, because the card, view-more and popup details clicks cast it to start an activity
     * for a result.
     */
    Context context;
    ArrayList<ConsentHistory> list;
    /**
     * Compared with ACTIVE to choose the active-list layout and handlers; any other value gets the
     * inactive-list layout.
     */
    String statusFlag;
    /**
     * Receives approve, reject, pause and active-list revoke actions; it stays null when a null
     * active fragment is passed.
     */
    ActiveConsentsFragment activeConsentsFragment;
    /**
     * Assigned only when the active fragment argument is null; it receives resume and
     * inactive-list revoke actions.
     */
    InactiveConsentsFragment inactiveConsentsFragment;
    /**
     * Status values below are matched with equals, so case matters, except where EXPIRED is
     * compared with equalsIgnoreCase in the inactive button logic.
     */
    public static final String PENDING = "PENDING";
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String ACTIVE = "ACTIVE";
    public static final String PAUSED = "PAUSED";
    public static final String REVOKED = "REVOKED";
    /**
     * This and the following keys are Intent extra names that the started activities must read
     * under the same strings.
     */
    public static final String CONSENT_ID = "CONSENT_ID";
    public static final String FLAG = "FLAG";
    /**
     * Used both as an extra key and as its value, so the receiver only needs to see that the extra
     * is present with this text.
     */
    public static final String INNER_REQUEST = "INNER_REQUEST";
    public static final String ARTEFACT_ID = "ARTFEATID";
    public static final String EXPIRED = "EXPIRED";
    public static final String UPDATED_AT = "UPDATED_AT";
    /**
     * Held by this adapter instance, so it lives no longer than the adapter and its activity. It
     * holds the last popup shown and stays null until showPopup first runs.
     */
    ListPopupWindow listPopupWindow;
    /**
     * Screen density, refreshed by showPopup before createListPopupWindow reads it for its
     * dp-to-pixel offsets; it stays zero until the first popup.
     */
    float scale;
    /**
     * Compared case-insensitively with the frequency unit to show the infinity text instead of a
     * count.
     */
    public static final String INF = "INF";

    /**
     * Dismisses the popup this instance showed last. Call it only after showPopup has created one.
     */
    public void closePopup() {
        listPopupWindow.dismiss();
    }

    /**
     * Only one fragment is kept: the active one when it is non-null, otherwise the inactive one.
     * The handlers below choose a fragment by status or flag, so the adapter must be built with
     * the fragment that its list's paths call.
     */
    public ConsentsAdapter(Context context, ArrayList<ConsentHistory> list
            , ActiveConsentsFragment activeConsentsFragment, InactiveConsentsFragment inactiveConsentsFragment
            , String statusFlag) {
        this.context = context;
        this.list = list;
        this.statusFlag = statusFlag;
        if (activeConsentsFragment != null) {
            this.activeConsentsFragment = activeConsentsFragment;
        } else {
            this.inactiveConsentsFragment = inactiveConsentsFragment;
        }
    }

    @NonNull
    @Override
    public ConsentsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Inflating against the parent with attachToRoot false resolves the card's layout params
        // without adding it, because RecyclerView attaches the view itself.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_consent_card, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Maps a consent status to its label resource id, or returns -1 for any other value so callers
     * can skip setting the label. Switching on a null String throws NullPointerException, so the
     * status must be non-null.
     */
    private int getConsentStatusText(String currentStatus) {
        switch (currentStatus) {
            case ACTIVE:
                return R.string.active;
            case PAUSED:
                return R.string.paused;
            case REVOKED:
                return R.string.revoked;
            case EXPIRED:
                return R.string.expired;
            default:
                return -1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ConsentsAdapter.MyViewHolder holder, int i) {
        // Every view below is set on each bind because holders are recycled and would otherwise
        // keep state from an earlier record.
        ConsentHistory consent = list.get(i);
        // The status must be non-null here. The result is captured by the click lambdas below, so
        // clicks act on this bind's record.
        boolean pendingConsent = consent.getStatus().equals(PENDING);
        // consentStatus is a separate field from status; status drives the pending check and
        // consentStatus drives labels and buttons.
        String consentStatus = consent.getConsentStatus();
        String fiuName = consent.getFiuName();
        holder.fiuName.setText(Onemoney.capitalizeFirstLetter(fiuName));
        // Both layouts are reset to GONE first; only the request-card branch turns them back on.
        holder.viewMoreLayout.setVisibility(View.GONE);
        holder.expireLayout.setVisibility(View.GONE);
        // The placeholder drawable is shown while the logo loads and stays if loading fails.
        Glide.with(context).load(Onemoney.getFiuLogoUrl(consent.getFiuID())).placeholder(R.drawable.ic_empty_state).into(holder.fiuLogo);
        holder.purposeText.setText(consent.getPurposeText());
        holder.accessingItemValue.setText(getRequestedData(consent));

        // Active list: pending consents and data requests get the request card; everything else
        // gets the granted-consent card.
        if (statusFlag.equals(ACTIVE)) {
            holder.expiryLayout.setVisibility(View.VISIBLE);
            if (pendingConsent || consent.getIsRequest()) {
                holder.requestingDataText.setVisibility(View.GONE);
                if (consent.getExpireTime() != null) {
                    holder.expireLayout.setVisibility(View.VISIBLE);
                    // The trailing Z is a quoted literal, not a zone pattern, so the GMT zone must
                    // be set explicitly or the parse would use the device's zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date date = null;
                    try {
                        date = simpleDateFormat.parse(consent.getExpireTime());
                    } catch (ParseException e) {
                        // On a parse failure the expiry falls back to the current time, so the
                        // difference is taken between now and now.
                        e.printStackTrace();
                        date = new Date();
                    }
                    // Builds a sentence for the span from now to the expiry date; the branch below
                    // depends only on whether that sentence contains the localized already_expired
                    // text.
                    String sentencedStringBase = DateUtils.getTimeDifferenceSentencedString(new Date(), date, context);
                    if (!sentencedStringBase.contains(context.getString(R.string.already_expired))) {
                        //Consent has not expired yet
                        holder.appendText.setText(R.string.expires_in);
                        holder.expireText.setVisibility(View.VISIBLE);
                        holder.expireText.setText(sentencedStringBase);
                    } else {
                        //Consent is already expired
                        holder.appendText.setText(sentencedStringBase);
                        holder.expireText.setVisibility(View.GONE);
                    }
                }
                // Data requests get their own label and colour, while other request cards get the
                // New label.
                if (consent.getIsRequest()) {
                    holder.consentStatus.setVisibility(View.VISIBLE);
                    holder.consentStatus.setText(context.getResources().getText(R.string.data_request));
                    holder.consentStatus.setTextColor(context.getResources().getColor(R.color.color_f47e33));
                } else {
                    holder.consentStatus.setText(context.getResources().getString(R.string.new_text));
                    // Restores the label's inflated colour, which a previous bind of this holder
                    // may have changed.
                    holder.consentStatus.setTextColor(holder.statusTextColors);
                }
                holder.activeButtonsLayout.setVisibility(View.GONE);

                // A pending record shows only view-more, while a non-pending data request shows
                // the accept and reject buttons along with the frequency row.
                if (consent.getStatus().equals(PENDING)) {
                    holder.pendingButtonsLayout.setVisibility(View.GONE);
                    holder.viewMoreLayout.setVisibility(View.VISIBLE);
                    holder.linkedAccountLayout.setVisibility(View.GONE);
                } else {
                    holder.pendingButtonsLayout.setVisibility(View.VISIBLE);
                    holder.viewMoreLayout.setVisibility(View.GONE);
                    holder.linkedAccountLayout.setVisibility(View.VISIBLE);
                }
                holder.accessingItemKey.setText(R.string.to_get_text);
                holder.linkedAccountsKey.setText(R.string.frequency_label);
                holder.linkedAccountsValue.setText(getFrequencyText(consent));
                // The expiry row ends hidden on this card even though it was shown above; the
                // expiry appears through expireLayout and expiryTimeValue instead.
                holder.expiryLayout.setVisibility(View.GONE);
                holder.expiryTimeKey.setText(R.string.valid_till);
                if (consent.getExpireTime() != null) {
                    holder.expiryTimeValue.setText(DateUtils.dateFormat(consent.getExpireTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy"));
                } else {
                    holder.expiryTimeValue.setText(context.getResources().getString(R.string.na_text));
                }
                holder.lastAccessedLayout.setVisibility(View.GONE);
            } else {
                // Granted consent on the active list: it shows its status label, pause and revoke
                // buttons, linked-account count and valid-till date.
                holder.requestingDataText.setVisibility(View.GONE);
                holder.consentStatus.setVisibility(View.VISIBLE);
                // Null or unknown statuses leave the label as it was from the holder's previous
                // bind.
                if (consentStatus != null && getConsentStatusText(consentStatus) != -1) {
                    holder.consentStatus.setText(context.getResources().getString(getConsentStatusText(consent.getConsentStatus())));
                    holder.consentStatus.setTextColor(context.getResources().getColor(R.color.colorVerifying));
                }
                holder.activeButtonsLayout.setVisibility(View.VISIBLE);
                holder.pendingButtonsLayout.setVisibility(View.GONE);
                int activeButtonsTextColor = context.getResources().getColor(R.color.colorBlue);
                holder.iv_revoke.setImageResource(R.drawable.ic_revoke);
                holder.tv_revoke.setText(R.string.revoke);
                holder.tv_revoke.setTextColor(activeButtonsTextColor);
                holder.iv_update.setImageResource(R.drawable.ic_pause);
                holder.tv_update.setTextColor(activeButtonsTextColor);
                holder.tv_update.setText(R.string.pause);
                holder.accessingItemKey.setText(R.string.accessing);
                holder.linkedAccountLayout.setVisibility(View.VISIBLE);
                holder.linkedAccountsKey.setText(R.string.linked);
                // The linked-account count is formatted into the number_of_accounts string.
                holder.linkedAccountsValue.setText(String.format(context.getString(R.string.number_of_accounts), consent.getLinkedAccounts()));
                holder.lastAccessedLayout.setVisibility(View.VISIBLE);
                holder.lastAccessedItemKey.setText(R.string.valid_till);
                if (consent.getExpireTime() != null) {
                    // Converts the ISO expiry string to day, short month and year; a null expiry
                    // shows the NA text instead.
                    holder.lastAccessedItemValue.setText(DateUtils.dateFormat(consent.getExpireTime(),"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd MMM yyyy"));
                } else {
                    holder.lastAccessedItemValue.setText(context.getResources().getString(R.string.na_text));
                }
                holder.expiryLayout.setVisibility(View.GONE);
            }
        } else {
            // Inactive list: consentStatus must be non-null here, since both the switch and the
            // equals calls below dereference it.
            if (getConsentStatusText(consentStatus) != -1) {
                holder.consentStatus.setText(context.getResources().getString(getConsentStatusText(consentStatus)));
                holder.consentStatus.setTextColor(context.getResources().getColor(R.color.colorRed));
            }
            holder.requestingDataText.setVisibility(View.GONE);
            holder.accessingItemKey.setText(R.string.accessing);
            if (consentStatus.equals(PAUSED)) {
                holder.linkedAccountLayout.setVisibility(View.VISIBLE);
                holder.linkedAccountsKey.setText(R.string.linked);
                holder.linkedAccountsValue.setText(String.format(context.getString(R.string.number_of_accounts), consent.getLinkedAccounts()));
                holder.lastAccessedItemKey.setText(R.string.paused_on);
                if (consent.getLastAccessedDate() != null) {
                    // Uses the day-month-year-hour-minute input format, unlike the ISO format used
                    // for expiry times.
                    holder.lastAccessedItemValue.setText(DateUtils.dateFormat(consent.getLastAccessedDate(), "dd-MM-yyyy HH:mm", "dd MMM yyyy"));
                } else {
                    holder.lastAccessedItemValue.setText(context.getResources().getString(R.string.na_text));
                }
                holder.expiryLayout.setVisibility(View.GONE);
            } else if (consentStatus.equals(REVOKED) || consentStatus.equals(EXPIRED)) {
                holder.linkedAccountLayout.setVisibility(View.VISIBLE);
                holder.linkedAccountsKey.setText(R.string.linked);
                holder.linkedAccountsValue.setText(String.format(context.getString(R.string.number_of_accounts), consent.getLinkedAccounts()));
                if (consentStatus.equals(REVOKED)) {
                    holder.lastAccessedItemKey.setText(R.string.revoked_on);
                } else {
                    holder.lastAccessedItemKey.setText(R.string.expired_on);
                }
                if (consent.getLastAccessedDate() != null) {
                    holder.lastAccessedItemValue.setText(DateUtils.dateFormat(consent.getLastAccessedDate(), "dd-MM-yyyy HH:mm", "dd MMM yyyy"));
                } else {
                    holder.lastAccessedItemValue.setText(context.getResources().getString(R.string.na_text));
                }
                holder.expiryLayout.setVisibility(View.GONE);
            }
            // The buttons row is always shown on the inactive list; the branch below decides
            // whether its buttons are visible.
            holder.activeButtonsLayout.setVisibility(View.VISIBLE);
            holder.pendingButtonsLayout.setVisibility(View.GONE);
            // For revoked or expired records the buttons turn INVISIBLE rather than GONE, so they
            // keep their space and the row height stays the same.
            if (Onemoney.isRevoked(consentStatus) || consentStatus.equalsIgnoreCase(EXPIRED)) {
                int disabledButtonsTextColor = context.getResources().getColor(R.color.colorGrey);
                holder.iv_revoke.setImageResource(R.drawable.ic_revoke_disabled);
                holder.tv_revoke.setText(R.string.revoked);
                holder.tv_revoke.setTextColor(disabledButtonsTextColor);
                holder.iv_revoke.setVisibility(View.INVISIBLE);
                holder.tv_revoke.setVisibility(View.INVISIBLE);
                holder.iv_update.setImageResource(R.drawable.ic_pause_disabled);
                holder.tv_update.setText(R.string.pause);
                holder.tv_update.setTextColor(disabledButtonsTextColor);
                holder.iv_update.setVisibility(View.INVISIBLE);
                holder.tv_update.setVisibility(View.INVISIBLE);
                holder.pauseSeparator.setVisibility(View.INVISIBLE);
                holder.revokeSeparator.setVisibility(View.INVISIBLE);
            } else {
                // Any other inactive status, such as PAUSED, gets enabled resume and revoke
                // buttons with their separators visible.
                int activeButtonsTextColor = context.getResources().getColor(R.color.colorBlue);
                holder.iv_revoke.setImageResource(R.drawable.ic_revoke);
                holder.tv_revoke.setText(R.string.revoke);
                holder.tv_revoke.setTextColor(activeButtonsTextColor);
                holder.iv_update.setImageResource(R.drawable.ic_resume);
                holder.tv_update.setTextColor(activeButtonsTextColor);
                holder.tv_update.setText(R.string.resume);
                holder.iv_revoke.setVisibility(View.VISIBLE);
                holder.tv_revoke.setVisibility(View.VISIBLE);
                holder.iv_update.setVisibility(View.VISIBLE);
                holder.tv_update.setVisibility(View.VISIBLE);
                holder.pauseSeparator.setVisibility(View.VISIBLE);
                holder.revokeSeparator.setVisibility(View.VISIBLE);
            }
        }
        //Layout click listener
        holder.layout.setOnClickListener(v -> {
            // Pending records open the new-consent screen for a result under
            // CONSENT_REQUEST_CONFIRM; other records open the details screen with the list flag
            // and last-accessed date.
            if (pendingConsent) {
                Intent intent = new Intent(context, NewConsentDetailsActivity.class);
                intent.putExtra(CONSENT_ID, consent.getEventID());
                intent.putExtra(INNER_REQUEST, INNER_REQUEST);
                ((Activity) context).startActivityForResult(intent, Constants.IntentRequestCodes.CONSENT_REQUEST_CONFIRM);
            } else {
                Intent goToConsentDetails = new Intent(context, ActiveConsentDetailsActivity.class);
                goToConsentDetails.putExtra(CONSENT_ID, consent.getEventID());
                goToConsentDetails.putExtra(FLAG, statusFlag);
                goToConsentDetails.putExtra(UPDATED_AT, consent.getLastAccessedDate());
                context.startActivity(goToConsentDetails);
            }
        });
        // Opens the same screen as a pending card click; this view is visible only on pending
        // request cards.
        holder.viewMoreText.setOnClickListener(v -> {
            Intent intent = new Intent(context, NewConsentDetailsActivity.class);
            intent.putExtra(CONSENT_ID, consent.getEventID());
            intent.putExtra(INNER_REQUEST, INNER_REQUEST);
            ((Activity) context).startActivityForResult(intent, Constants.IntentRequestCodes.CONSENT_REQUEST_CONFIRM);
        });
        holder.moreIcon.setVisibility(View.GONE);
        // The popup stays reachable only while moreIcon is visible, and it is hidden on every bind
        // just above.
        holder.moreIcon.setOnClickListener(v -> showPopup(v, consentStatus, statusFlag, pendingConsent, consent));
        holder.acceptLayout.setOnClickListener(v -> {
            if (consent.getIsRequest()) {
                // Each call passes an action key and an event name; data requests and consents use
                // different pairs.
                activeConsentsFragment.consentConfirm(consent, "data_request_approve", "DATA_REQUEST_APPROVAL");
            } else {
                activeConsentsFragment.consentConfirm(consent, "approve", "CONSENT_CONFIRMED");
            }
        });
        holder.rejectLayout.setOnClickListener(v -> {
                    if (consent.getIsRequest()) {
                        // Rejecting a data request goes through handlePopupClick, while a consent
                        // rejection goes through consentConfirm like the other actions.
                        activeConsentsFragment.handlePopupClick(consent, "data_request_reject");
                    } else {
                        activeConsentsFragment.consentConfirm(consent, "reject", "CONSENT_REJECT");
                    }
                }
        );
        holder.updateConsent.setOnClickListener(v -> {
            // Revoked records ignore the click. Paused ones resume through the inactive fragment,
            // and all others pause through the active fragment.
            if (!Onemoney.isRevoked(consentStatus)) {
                if (Onemoney.isPaused(consentStatus)) {
                    inactiveConsentsFragment.consentConfirm(consent, "resume", "CONSENT_RESUMED");
                } else {
                    activeConsentsFragment.consentConfirm(consent, "pause", "CONSENT_PAUSED");
                }
            }
        });
        holder.timeLineConsent.setOnClickListener(v -> {
            Intent goToConsentTimeline = new Intent(context, ConsentTimeLine.class);
            // Passes the artefact id and timestamp that the timeline screen reads under these
            // keys.
            goToConsentTimeline.putExtra(ARTEFACT_ID, consent.getConsentArtefactId());
            goToConsentTimeline.putExtra(TIMESTAMP, consent.getTimeStamp());
            context.startActivity(goToConsentTimeline);
        });
        holder.revokeConsent.setOnClickListener(v -> {
            // Revoked records ignore the click; otherwise the list flag picks which fragment
            // handles the revoke.
            if (!Onemoney.isRevoked(consentStatus)) {
                if (statusFlag.equals(ACTIVE)) {
                    activeConsentsFragment.consentConfirm(consent, "active_revoke", "CONSENT_REVOKED");
                } else {
                    inactiveConsentsFragment.consentConfirm(consent, "inactive_revoke", "CONSENT_REVOKED");
                }
            }
        });
    }

    /**
     * Builds the frequency row text: periodic consents with both unit and value give a count and
     * unit, an INF unit gives infinity, a missing unit or value gives an empty string, and any
     * non-periodic fetch type gives the one-time text.
     */
    private String getFrequencyText(ConsentHistory consent) {
        // fetchType must be non-null, and it is compared with the localized periodic string, not a
        // fixed constant.
        if (consent.getFetchType().equalsIgnoreCase(context.getResources().getString(R.string.periodic))) {
            if (consent.getFrequencyUnit() != null && consent.getFrequencyValue() != null) {
                if (consent.getFrequencyUnit().equalsIgnoreCase(INF)) {
                    return context.getString(R.string.infinity);
                }
                // The unit is lower-cased before capitalizeFirstLetter, so a unit of WEEK reaches
                // it as week, and the value and unit fill the placeholders of times_once_a__.
                return String.format(context.getString(R.string.times_once_a__), consent.getFrequencyValue(),
                        Onemoney.capitalizeFirstLetter(consent.getFrequencyUnit().toLowerCase()));
            } else {
                return "";
            }
        } else {
            return context.getString(R.string.one_time_text);
        }
    }

    /**
     * Turns the comma-separated consent types into their localized purpose labels, joined with a
     * comma and space.
     */
    private String getRequestedData(ConsentHistory consent) {
        List<String> list = new ArrayList<>();
        // split does not trim, so for input "A, B" the second token is " B" with its leading space
        // and is passed to the resource lookup as it is.
        List<String> data = Arrays.asList(consent.getConsentTypes().split(","));
        for (int i = 0; i < data.size(); i++) {
            list.add(context.getString(CommonUtils.getPurposeStringResource(data.get(i))));
        }
        // TextUtils.join returns an empty string for an empty list; here the list always has at
        // least one entry, because split yields at least one token.
        return TextUtils.join(", ", list);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up every child view once per inflated card so binds reuse the references instead of
     * searching the tree each time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView accessingItemKey, accessingItemValue, lastAccessedItemKey, lastAccessedItemValue, linkedAccountsKey,
                linkedAccountsValue, expiryTimeKey, expiryTimeValue, fiuName, consentStatus, purposeText, requestingDataText,
                tv_update, tv_revoke, viewMoreText, expireText, appendText;
        ImageView fiuLogo, moreIcon, iv_revoke, iv_update;
        /**
         * Captured in the constructor before any bind recolours the label, so it always holds the
         * colour from the inflated layout.
         */
        ColorStateList statusTextColors;
        RelativeLayout layout;
        LinearLayout acceptLayout, rejectLayout, lastAccessedLayout, expiryLayout, linkedAccountLayout, activeButtonsLayout,
                pendingButtonsLayout, timeLineConsent, updateConsent, revokeConsent, viewMoreLayout, expireLayout, pauseSeparator,
                revokeSeparator;

        @SuppressLint("CutPasteId")
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            accessingItemKey = itemView.findViewById(R.id.accessing_item_key);
            accessingItemValue = itemView.findViewById(R.id.accessing_item_value);
            lastAccessedItemKey = itemView.findViewById(R.id.last_accessed_item_key);
            lastAccessedItemValue = itemView.findViewById(R.id.last_accessed_item_value);
            linkedAccountsKey = itemView.findViewById(R.id.linked_accounts_num_item_key);
            linkedAccountsValue = itemView.findViewById(R.id.linked_accounts_num_item_value);
            expiryTimeKey = itemView.findViewById(R.id.expiry_item_key);
            expiryTimeValue = itemView.findViewById(R.id.expiry_item_value);
            fiuLogo = itemView.findViewById(R.id.linked_consent_fiu_logo);
            fiuName = itemView.findViewById(R.id.consent_fiu_name);
            consentStatus = itemView.findViewById(R.id.consent_status);
            // The layout's own colour of the status label, which the "New" label keeps.
            statusTextColors = consentStatus.getTextColors();
            moreIcon = itemView.findViewById(R.id.linked_consents_more_icon);
            purposeText = itemView.findViewById(R.id.consent_request_type);
            requestingDataText = itemView.findViewById(R.id.requesting_data_text);
            lastAccessedLayout = itemView.findViewById(R.id.last_accessed_layout);
            expiryLayout = itemView.findViewById(R.id.expiry_layout);
            linkedAccountLayout = itemView.findViewById(R.id.linked_accounts_num_layout);
            acceptLayout = itemView.findViewById(R.id.ll_id_approve_consent);
            rejectLayout = itemView.findViewById(R.id.ll_id_reject);
            layout = itemView.findViewById(R.id.consent_card_layout);
            activeButtonsLayout = itemView.findViewById(R.id.ll_id_active_consent_buttons);
            pendingButtonsLayout = itemView.findViewById(R.id.ll_id_pending_consent_buttons);
            tv_update = itemView.findViewById(R.id.tv_update);
            iv_update = itemView.findViewById(R.id.iv_update);
            tv_revoke = itemView.findViewById(R.id.tv_revoke);
            iv_revoke = itemView.findViewById(R.id.iv_revoke);
            updateConsent = itemView.findViewById(R.id.ll_id_pause);
            timeLineConsent = itemView.findViewById(R.id.ll_id_timeline);
            revokeConsent = itemView.findViewById(R.id.ll_id_revoke);
            viewMoreText = itemView.findViewById(R.id.view_more_text);
            viewMoreLayout = itemView.findViewById(R.id.view_more);
            expireText = itemView.findViewById(R.id.expires_text);
            expireLayout = itemView.findViewById(R.id.expire_layout);
            appendText = itemView.findViewById(R.id.append_text);
            pauseSeparator = itemView.findViewById(R.id.pause_separator);
            revokeSeparator = itemView.findViewById(R.id.revoke_separator);
        }

    }

    /**
     * Builds the menu entries from the list flag and the record's state, sizes and shows a new
     * popup, and stores it in listPopupWindow so closePopup can dismiss it.
     */
    private void showPopup(View v, String status, String flag, boolean status_pending, ConsentHistory consent) {
        List<PopupDataModel> mData = new ArrayList<>();
        mData.clear();

        if (flag.equals(ACTIVE)) {
            // Pending consents and data requests offer only details; granted active consents offer
            // pause, timeline and revoke.
            if (status_pending || consent.getIsRequest()) {
                mData.add(new PopupDataModel(context.getResources().getString(R.string.details), R.drawable.ic_details_disabled));
            } else {
                mData.add(new PopupDataModel(context.getResources().getString(R.string.pause), R.drawable.ic_pause_icon));
                mData.add(new PopupDataModel(context.getResources().getString(R.string.timeline), R.drawable.ic_timeline_disabled));
                mData.add(new PopupDataModel(context.getResources().getString(R.string.revoke), R.drawable.ic_revoke_icon));
            }
        } else {
            // Paused inactive records offer resume, timeline and revoke; revoked and expired ones
            // offer only timeline.
            if (status.equals(PAUSED)) {
                mData.add(new PopupDataModel(context.getResources().getString(R.string.resume), R.drawable.ic_resume));
                mData.add(new PopupDataModel(context.getResources().getString(R.string.timeline), R.drawable.ic_timeline_disabled));
                mData.add(new PopupDataModel(context.getResources().getString(R.string.revoke), R.drawable.ic_revoke_icon));
            } else {
                mData.add(new PopupDataModel(context.getResources().getString(R.string.timeline), R.drawable.ic_timeline_disabled));
            }
        }

        // scale must be set before createListPopupWindow runs, because that method reads the field
        // for its offsets.
        scale = context.getResources().getDisplayMetrics().density;
        // Converts 150 dp to pixels, rounding by adding 0.5 before truncating: at density 2.0 this
        // gives 300.5, which becomes 300 px.
        int width = (int) (150 * scale + 0.5f);

        listPopupWindow = createListPopupWindow(v, width, mData);
        listPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
            // The popup is dismissed before the action runs, so it is already gone when a confirm
            // dialog or new screen opens.
            listPopupWindow.dismiss();
            // The click is matched by lower-casing the localized label, so an entry acts only when
            // its label lowers to one of these keys; any other label just dismisses the popup.
            String action = mData.get(position).getActionText().toLowerCase();
            switch (action) {
                case "pause":
                    activeConsentsFragment.consentConfirm(consent, "pause", "CONSENT_PAUSED");
                    break;
                case "resume":
                    inactiveConsentsFragment.consentConfirm(consent, "resume", "CONSENT_RESUMED");
                    break;
                // This path passes only the timestamp extra, while the card's timeline button also
                // passes the artefact id.
                case "timeline":
                    Intent goToConsentTimeline = new Intent(context, ConsentTimeLine.class);
                    goToConsentTimeline.putExtra(TIMESTAMP, consent.getTimeStamp());
                    context.startActivity(goToConsentTimeline);
                    break;
                case "revoke":
                    if (flag.equals(ACTIVE)) {
                        activeConsentsFragment.consentConfirm(consent, "active_revoke", "CONSENT_REVOKED");
                    } else {
                        inactiveConsentsFragment.consentConfirm(consent, "inactive_revoke", "CONSENT_REVOKED");
                    }
                    break;
                case "details":
                    if (status_pending) {
                        // Pending records open the request screen keyed by getId, while the
                        // details branch and card clicks key by getEventID.
                        Intent intent = new Intent(context, NewRequestActivity.class);
                        intent.putExtra(CONSENT_ID, consent.getId());
                        intent.putExtra(INNER_REQUEST, INNER_REQUEST);
                        ((Activity) context).startActivityForResult(intent, Constants.IntentRequestCodes.CONSENT_REQUEST_CONFIRM);
                    } else {
                        Intent goToConsentDetails = new Intent(context, ActiveConsentDetailsActivity.class);
                        goToConsentDetails.putExtra(CONSENT_ID, consent.getEventID());
                        goToConsentDetails.putExtra(FLAG, flag);
                        context.startActivity(goToConsentDetails);
                    }
                    break;
            }
        });
        // Showing a new popup replaces the reference in listPopupWindow, so closePopup then
        // reaches only the latest one.
        listPopupWindow.show();
    }

    /*
     * Create and return a ListPopupWindow with an anchor and a width
     */
    private ListPopupWindow createListPopupWindow(View anchor, int width, List<PopupDataModel> mData) {
        // Builds a popup anchored to the clicked icon, shifted left and up by fixed dp offsets and
        // filled by PopupWindowAdapter.
        final ListPopupWindow popup = new ListPopupWindow(context);
        PopupWindowAdapter adapter = new PopupWindowAdapter(context, mData);

        float dp = -123;
        // Uses the scale set in showPopup: at density 2.0, -123 dp gives -245.5, which the int
        // cast truncates toward zero to -245 px.
        int px = (int) (dp * scale + 0.5f);

        float verticalDp = -33;
        // At density 2.0 this gives -65.5, which truncates to -65 px; at density 1.0 it gives
        // -32.5, which truncates to -32 px.
        int verticalPx = (int) (verticalDp * scale + 0.5f);

        popup.setHorizontalOffset(px);
        popup.setVerticalOffset(verticalPx);
        // The offsets are applied relative to this anchor when show is called.
        popup.setAnchorView(anchor);
        popup.setWidth(width);
        popup.setAdapter(adapter);
        return popup;
    }
}
