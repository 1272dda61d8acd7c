/*
 * Shows one consent's detail card and its event timeline. onCreate reads the session token and the
 * artefact id from the launching intent, sets up the views and the request callback, then requests
 * the timeline for that id if the device is online; otherwise it shows an offline alert. On
 * success, setContentTimeline builds a ConsentTimelineModel from "consentInfo" for the header card
 * and TimeLine rows from "consentTimeline" for the recycler. On error, a no-data infographic and a
 * failure dialog are shown, with the message chosen from the error code.
 */
package com.prilalia.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.adapter.TimeLineAdapter;
import com.prilalia.app.component.NoDataLayout;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.model.ConsentTimelineModel;
import com.prilalia.app.model.OMError;
import com.prilalia.app.model.TimeLine;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.utils.InternetStatus;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentTimeLine extends SuperActivity implements View.OnClickListener {

    /**
     * The three stems are matched as substrings after upper-casing, to colour the status; the -ED
     * forms are exact values that pick the status label.
     */
    public static final String EXPIRE = "EXPIRE";
    public static final String REVOKE = "REVOKE";
    public static final String PAUSE = "PAUSE";
    public static final String PAUSED = "PAUSED";
    public static final String REVOKED = "REVOKED";
    public static final String EXPIRED = "EXPIRED";

    public static final String YYYY_MM_DD_T_HH_MM_SS_SSS_Z = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String TIMESTAMP = "TIMESTAMP";
    /**
     * Intent extra keys read in createBundle; the launching screen must put its extras under these
     * exact strings.
     */
    public static final String ARTEFACT_ID = "ARTFEATID";
    public static final String CONSENT_INFO = "consentInfo";
    public static final String CONSENT_TIMELINE = "consentTimeline";
    public static final String EVENT_TYPE = "eventType";
    public static final String STATUS = "status";
    public static final String TIME_STAMP = "timeStamp";
    public static final String REF_CONSENT_ARTEFACT_ID = "refConsentArtefactId";
    public static final String ACTION_STATUS = "actionStatus";
    public static final String GMT = "GMT";

    RecyclerView consentTimelineRecycler;
    String consentArtefactId,timeStamp;
    VolleyService mVolleyService;
    VolleyResult mResultCallback;
    ArrayList<TimeLine> timelineList = new ArrayList<>();
    ProgressDialog progressDialog;
    String sessionId;
    ConsentTimelineModel consent;
    SharedPrefs sharedPrefs;

    View consentInfoCard, separator;
    Context context;
    TextView noDataText;
    NoDataLayout noDataLayout;
    SuccessFailureToaster successFailureToaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_time_line);
        context = this;
        setToolBar(R.string.consent_timeline);

        sharedPrefsGetToken();
        // This must run before getTimeLine, which appends consentArtefactId to the URL. Without
        // extras the id stays null, and the path ends in the text "null".
        createBundle();
        initViewComponents();
        recyclerAdapter();
        registerClickListener();
        initializeVolleyService();
        // When offline, no request is made and no dialog is shown, so the list stays empty.
        if(InternetStatus.isInternetOn(this)) {
            getTimeLine();
        }else{
            InternetStatus.offlineAlert(this);
        }

    }

    private void sharedPrefsGetToken() {
        sharedPrefs = new SharedPrefs(this);
        sessionId = sharedPrefs.getSessionToken();
    }

    private void createBundle() {
        Bundle getBundle = getIntent().getExtras();
        // With no extras, both fields stay null.
        if(getBundle != null) {
            consentArtefactId = getBundle.getString(ARTEFACT_ID);
            timeStamp = getBundle.getString(TIMESTAMP);
        }
    }

    private void initViewComponents() {
        consentTimelineRecycler = findViewById(R.id.consentTimelineRecycler);
        progressDialog = new ProgressDialog(this);
        consentInfoCard = findViewById(R.id.consent_info);
        noDataText= findViewById(R.id.no_data_text);
        separator = findViewById(R.id.separator);
        noDataLayout = findViewById(R.id.consent_timeline_no_data_layout);
    }

    private void recyclerAdapter() {
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        consentTimelineRecycler.setLayoutManager(layoutManager);
    }

    private void registerClickListener() {
    }

    private void initializeVolleyService() {
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, this);
    }

    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int requestCode) {
                progressDialog.dismiss();
                // Only the tag that getTimeLine sends is handled; any other tag just dismisses the
                // dialog.
                if (requestType.equals("API_CONSENT_TIMELINE")){
                    // Hides the no-data layout in case an earlier error had shown it.
                    noDataLayout.setVisibility(View.GONE);
                    setContentTimeline(response);
                }
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int requestCode) {
                progressDialog.dismiss();
                setNoConsentsView(R.drawable.ic_no_active_consents_infographic,R.string.unable_to_load_data);
                // The error JSON is wrapped in OMError, and CommonUtils maps its code and the
                // request tag to the string resource shown in the "failure" dialog.
                OMError omError = new OMError(error);
                successFailureToaster= new SuccessFailureToaster(context,"failure");
                successFailureToaster.showDialog(getString(CommonUtils.getErrorStringResFor(omError.getErrorCode(),requestType)));
            }
        };
    }

    private void setNoConsentsView(int img,int txt) {
        noDataLayout.setVisibility(View.VISIBLE);
        noDataLayout.setInfographicAndMessage(img,txt);
    }


    private void setContentTimeline(JSONObject response) {
        // Each section is optional: a missing key skips it, and a JSON error inside it is only
        // logged, leaving the rest of the response to be processed.
        if (response.has(CONSENT_INFO)){
            try {
                consent = new ConsentTimelineModel(response.getJSONObject(CONSENT_INFO));
                setConsentCardData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (response.has(CONSENT_TIMELINE)){
            try {
                JSONArray consentTimelineObject = response.getJSONArray(CONSENT_TIMELINE);
                for (int i = 0; i < consentTimelineObject.length(); i++) {
                    JSONObject objectAtIndex = consentTimelineObject.getJSONObject(i);
                    TimeLine modelTimeLine = new TimeLine();
                    modelTimeLine.setEventType(objectAtIndex.getString(EVENT_TYPE));
                    modelTimeLine.setStatus(objectAtIndex.getString(STATUS));
                    // Reformats to a pattern such as day, short month name, year, a pipe between
                    // two double spaces, then 12-hour time with an AM/PM marker.
                    modelTimeLine.setTimeStamp(dateFormat(objectAtIndex.getString(TIME_STAMP),
                            "dd MMM yyyy  '|'  hh:mm a"));
                    modelTimeLine.setConsentAccountID(objectAtIndex.getString(REF_CONSENT_ARTEFACT_ID));
                    modelTimeLine.setActionStatus(objectAtIndex.getString(ACTION_STATUS));
                    timelineList.add(modelTimeLine);
                }

                // An empty timeline sets no adapter and shows noDataText instead.
                if (timelineList.size() > 0) {
                    TimeLineAdapter timeLineAdapter = new TimeLineAdapter(this, timelineList,consent);
                    consentTimelineRecycler.setAdapter(timeLineAdapter);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getTimeLine() {
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The artefact id is appended straight to the endpoint path, so it must be set by
        // createBundle before this runs.
        mVolleyService.getDataVolleyWithSession("API_CONSENT_TIMELINE", Constants.API_CONSENT_TIMELINE + consentArtefactId, sessionId, 0);
    }

    private String dateFormat(String statusTime,String format) {

        // The same parse rules as the dashboard screen apply: the Z is a literal read as GMT. An
        // unparseable value is returned as the server sent it.
        SimpleDateFormat server_format = new SimpleDateFormat(YYYY_MM_DD_T_HH_MM_SS_SSS_Z);
        SimpleDateFormat client_format = new SimpleDateFormat(format);
        // The Z in the pattern is a literal, so GMT is set to read the time as UTC; the output
        // formatter uses the device's default zone.
        server_format.setTimeZone(TimeZone.getTimeZone(GMT));
        Date date = null;

        try {
            date = server_format.parse(statusTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // A value that does not match the pattern is returned unchanged for display.
            return statusTime;
        }
        return client_format.format(date);
    }

    @Override
    public void onClick(View view) {
    }

    private void  setConsentCardData(){
        TextView consentBankName = consentInfoCard.findViewById(R.id.consent_bank_name);
        // A null or empty FIU name shows "-"; otherwise the name goes through Onemoney.getFiuName
        // and CommonUtils.getCapsFirstLetterOfWord before display.
        if (consent.getFIUName() != null && !consent.getFIUName().isEmpty()){
            consentBankName.setText(CommonUtils.getCapsFirstLetterOfWord(Onemoney.getFiuName(consent.getFIUName())));
        }else {
            consentBankName.setText("-");
        }

        TextView consentStatus = consentInfoCard.findViewById(R.id.consent_status);
        String status = "";
        if (consent.getConsentStatus() != null) {
            // The switch is case-sensitive and shows the active label for any unmatched value; for
            // example "PAUSED" gets the paused label, while "paused" falls to the default.
            switch (consent.getConsentStatus()) {
                case EXPIRED:
                    status = getString(R.string.expired);
                    break;
                case REVOKED:
                    status = getString(R.string.revoked);
                    break;
                case PAUSED:
                    status = getString(R.string.paused);
                    break;
                default:
                    status = getString(R.string.active);
                    break;
            }
            consentStatus.setText(status);
            // The colour check upper-cases first and looks for the stems, so "REVOKED" contains
            // REVOKE and turns red; other statuses keep the default colour.
            if (consent.getConsentStatus().toUpperCase().contains(PAUSE) || consent.getConsentStatus().toUpperCase().contains(REVOKE) || consent.getConsentStatus().toUpperCase().contains(EXPIRE)) {
                consentStatus.setTextColor(context.getResources().getColor(R.color.colorRed));
            }
        }

        ImageView fiu_logo = consentInfoCard.findViewById(R.id.fiu_logo);
        // Glide shows ic_empty_state while the logo for the consent's FIU id loads.
        Glide.with(this)
                .load(Onemoney.getFiuLogoUrl(consent.getFiuID()))
                .placeholder(R.drawable.ic_empty_state)
                .into(fiu_logo);

        // The separator becomes visible only once the card has been filled from consentInfo.
        separator.setVisibility(View.VISIBLE);
    }
}
