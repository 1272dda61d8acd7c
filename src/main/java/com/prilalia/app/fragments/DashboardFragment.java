/*
 * Shows a dashboard with counts of linked accounts and active consents, a list of pending consent
 * requests and a paged log of recent activity. On every resume, getData clears the shared lists
 * and sends two session-authenticated requests through one VolleyService. That service's single
 * callback routes each response by its request tag. Dashboard responses fill the counters and the
 * pending-request list. Activity-log responses are stored whole in logsList, and only a first page
 * of up to ten goes into activityLogs, which the log adapter renders; scrolling to the last row
 * then appends five more at a time after a delay, with isLoading allowing one page load at a time.
 */
package com.prilalia.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.R;
import com.prilalia.app.adapter.ActivityLogAdapter;
import com.prilalia.app.adapter.DashboardNewRequestsAdapter;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.model.ActivityLogModel;
import com.prilalia.app.model.ConsentHistory;
import com.prilalia.app.model.OMError;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.volleyservices.VolleyStringResult;
import com.prilalia.app.utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {
    /**
     * Keys read from or written to the JSON bodies of the dashboard and activity-log requests.
     */
    public static final String ACTIVE = "active";
    public static final String PENDING = "pending";
    public static final String CONSENTS = "consents";
    public static final String EVENT_STATUS = "eventStatus";
    public static final String FILTERS = "filters";
    public static final String ACTIVITY_LOGS = "activityLogs";
    public static final String BANK_ACCOUNTS = "bankAccounts";
    Context context;
    /**
     * Built in initVolleyCallBack and handed to the VolleyService constructor, so it must exist
     * before mVolleyService is created.
     */
    VolleyResult mResultCallback = null;
    VolleyStringResult mRequestResultCallback = null;
    VolleyService mVolleyService;
    RecyclerView newRequestsRecyclerView, activityLogRecyclerView;
    /**
     * consentsList and activityLogs are the list objects passed to the two adapters, so they are
     * cleared and refilled in place rather than reassigned.
     */
    ArrayList<ConsentHistory> consentsList = new ArrayList<>();
    ArrayList<ActivityLogModel> activityLogs = new ArrayList<>();
    String sessionId;
    ProgressDialog progressDialog;
    ActivityLogAdapter activityLogAdapter;
    LinearLayout consentLogRecyclerHeader;
    TextView activeConsentsCount, linkedAccountsCount;
    DashboardNewRequestsAdapter dashboardNewRequestsAdapter;
    /**
     * Holds every log entry from the last activity-log response; activityLogs holds the prefix of
     * it that is currently shown.
     */
    ArrayList<ActivityLogModel> logsList = new ArrayList<>();
    /**
     * True while a page is being fetched or appended; the scroll listener only starts loadMore
     * when it is false.
     */
    boolean isLoading = false;
    SharedPrefs sharedPrefs;
    VolleyService mRequestVolleyService;
    TextView noDataText;
    SuccessFailureToaster successFailureToaster;

    public DashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // context must be set before initViews, which builds the ProgressDialog and both adapters
        // from it; the adapters and mVolleyService created here are also needed by getData, which
        // runs later in onResume.
        context = getActivity();
        sharedPrefs = new SharedPrefs(getActivity());
        sessionId = sharedPrefs.getSessionToken();
        initViews(view);
        setLayoutManager(newRequestsRecyclerView);
        setLayoutManager(activityLogRecyclerView);
        initializeVolleyService();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is fetched again on every resume, so getData clears the lists first to keep entries
        // from being added twice, and blocks paging until the first page is shown again.
        getData();
    }

    private void initViews(View view) {
        progressDialog = new ProgressDialog(context);
        newRequestsRecyclerView = view.findViewById(R.id.new_requests_recycler_view);
        activityLogRecyclerView = view.findViewById(R.id.activity_log_recycler_view);
        consentLogRecyclerHeader = view.findViewById(R.id.consent_log_recycler_heading);
        activeConsentsCount = view.findViewById(R.id.active_consents_count);
        linkedAccountsCount = view.findViewById(R.id.linked_accounts_count);
        noDataText = view.findViewById(R.id.no_data_text);
        setNewRequestAdapter();
        setActivityLogAdapter();
        setRecyclerHeader();
    }

    private void setActivityLogAdapter() {
        activityLogAdapter = new ActivityLogAdapter(context, activityLogs);
        activityLogRecyclerView.setAdapter(activityLogAdapter);
    }

    private void setRecyclerHeader() {
        // The title and divider are looked up inside the header LinearLayout rather than in the
        // fragment's root view.
        TextView heading = consentLogRecyclerHeader.findViewById(R.id.tv_id_header);
        View line = consentLogRecyclerHeader.findViewById(R.id.header_view_layout);
        heading.setText(context.getResources().getString(R.string.recent_activities_log));
        line.setBackground(context.getResources().getDrawable(R.color.black));

    }

    public void setLayoutManager(RecyclerView recyclerView) {
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setHasFixedSize(true);
    }

    private void initializeVolleyService() {
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, context);
    }

    private void showLoader() {

        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        // Not cancelable, so the user cannot dismiss it; it closes only when a success or error
        // callback calls dismiss.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void getData() {
        consentsList.clear();
        logsList.clear();
        activityLogs.clear();
        isLoading = true;
        // The adapters are told about the cleared lists before the reload, so they do not keep
        // showing old entries while the requests run or after they fail.
        activityLogAdapter.notifyDataSetChanged();
        dashboardNewRequestsAdapter.notifyDataSetChanged();
        showLoader();
        // Both requests share mVolleyService and its callback, so these string tags must match the
        // ones checked in notifySuccess and notifyError.
        mVolleyService.getDataVolleyWithSession("API_DASHBOARD", Constants.API_DASHBOARD, sessionId, 0);
        mVolleyService.postDataVolleyWithSession("API_ACTIVITY_LOG", Constants.API_ACTIVITY_LOG, getActivityLogObject(), sessionId, 0);

    }

    /**
     * Builds the request body {"filters":{"eventStatus":[true]}}; a JSONException is printed and
     * the partly built object is still returned.
     */
    private JSONObject getActivityLogObject() {
        JSONObject jsonObject = new JSONObject();
        JSONArray object = new JSONArray();
        JSONObject eventObj = new JSONObject();
        try {
            object.put(true);
            eventObj.put(EVENT_STATUS, object);
            jsonObject.put(FILTERS, eventObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void setNewRequestAdapter() {
        dashboardNewRequestsAdapter = new DashboardNewRequestsAdapter(context, consentsList);
        newRequestsRecyclerView.setAdapter(dashboardNewRequestsAdapter);
    }

    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int responseCode) {
                progressDialog.dismiss();
                // The callback receives responses to both requests, so the tag decides whether the
                // body holds dashboard data or activity logs.
                if (requestType.equals("API_DASHBOARD")) {
                    setConsentData(response);
                }
                if (requestType.equals("API_ACTIVITY_LOG")) {
                    if (response.has(ACTIVITY_LOGS)) {
                        try {
                            JSONArray activities = response.getJSONArray(ACTIVITY_LOGS);
                            for (int i = 0; i < activities.length(); i++) {
                                JSONObject object = activities.getJSONObject(i);
                                ActivityLogModel activityLogModel = new ActivityLogModel(object);
                                logsList.add(activityLogModel);
                            }
                            // Only when there is at least one entry is the first page copied in,
                            // the scroll listener attached and paging enabled by clearing
                            // isLoading; otherwise the no-data text explains the empty log.
                            if (logsList.size() > 0) {
                                noDataText.setVisibility(View.GONE);
                                populateData();
                                initScrollListener();
                                isLoading = false;
                                activityLogAdapter.notifyDataSetChanged();
                            } else {
                                setErrorMessageForLog(R.string.no_logs_to_show);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setErrorMessageForLog(R.string.unable_to_load_data);
                        }
                    }
                    // A body carrying errMessage shows the load-failure text, even when it also
                    // had an activityLogs array.
                    if (response.has("errMessage")) {
                        setErrorMessageForLog(R.string.unable_to_load_data);
                    }
                }
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int responseCode) {
                progressDialog.dismiss();
                // Only activity-log failures change the inline text; every failure also gets a
                // toast whose message is chosen from the error code and the request tag. Any
                // exception while parsing the error or showing the toast is printed and dropped.
                if (requestType.equals("API_ACTIVITY_LOG")) {
                    setErrorMessageForLog(R.string.unable_to_load_data);
                }
                try {
                    OMError err = new OMError(error);
                    successFailureToaster = new SuccessFailureToaster(getContext(), "failure");
                    successFailureToaster.showDialog(CommonUtils.getErrorStringResFor(err.getErrorCode(), requestType));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void setErrorMessageForLog(int message) {
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setText(message);
    }

    /**
     * A missing bankAccounts or consents key leaves that part of the screen unchanged. When
     * consents is present, its active array is required: without it, getJSONArray throws and the
     * catch skips both the pending list and the adapter refresh.
     */
    public void setConsentData(JSONObject response) {
        try {
            if (response.has(BANK_ACCOUNTS)) {
                JSONArray linkedAccounts = response.getJSONArray(BANK_ACCOUNTS);
                setItemCountText(linkedAccountsCount, linkedAccounts);
            }
            if (response.has(CONSENTS)) {
                JSONObject objectResponse = response.getJSONObject(CONSENTS);
                JSONArray activeConsents = objectResponse.getJSONArray(ACTIVE);
                setItemCountText(activeConsentsCount, activeConsents);

                // Pending consents are appended, which relies on getData having cleared
                // consentsList before the request.
                if (objectResponse.has(PENDING)) {
                    JSONArray consents = objectResponse.getJSONArray(PENDING);
                    for (int i = 0; i < consents.length(); i++) {
                        JSONObject jsonObject = consents.getJSONObject(i);
                        ConsentHistory consentHistory = new ConsentHistory(jsonObject);
                        consentsList.add(consentHistory);
                    }
                }
                dashboardNewRequestsAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Pads counts below ten with a leading zero: 3 items show "03", 12 show "12" and an empty
     * array shows "00".
     */
    private void setItemCountText(TextView textView, JSONArray jsonArray) {
        if (jsonArray.length() > 0) {
            String count;
            if (jsonArray.length() < 10) {
                count = "0" + jsonArray.length();
            } else {
                count = String.valueOf(jsonArray.length());
            }
            textView.setText(count);
        } else textView.setText("00");
    }

    @Override
    public void onAttach(Context con) {
        super.onAttach(con);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void populateData() {
        // Copies at most the first ten logs into the shown list: with 23 logs, indexes 0 to 9 are
        // shown.
        if (logsList.size() > 10) {
            for (int i = 0; i < 10; i++) {
                activityLogs.add(logsList.get(i));
            }
        } else {
            for (int i = 0; i < logsList.size(); i++) {
                activityLogs.add(logsList.get(i));
            }
        }
    }

    private void initScrollListener() {
        activityLogRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = null;
                linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires when the last fully visible row is the last shown log; setting isLoading
                // right after keeps later scroll events from starting another page before this one
                // lands.
                if (!isLoading) {
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == activityLogs.size() - 1) {
                        //bottom of list!
                        loadMore();
                        isLoading = true;
                    }
                }
            }
        });
    }

    public void loadMore() {
        // A null item is appended as a placeholder row at the bottom and is removed again when the
        // delayed task runs.
        activityLogs.add(null);
        activityLogAdapter.notifyItemInserted(activityLogs.size() - 1);

        Handler handler = new Handler();
        // Runs after 2000 ms on the looper of the thread that created this Handler, which is the
        // thread that called loadMore.
        handler.postDelayed(() -> {
            // Nothing to do when getData cleared the list meanwhile, so the placeholder is no
            // longer its last item.
            if (activityLogs.isEmpty() || activityLogs.get(activityLogs.size() - 1) != null) return;
            activityLogs.remove(activityLogs.size() - 1);
            int scrollPosition = activityLogs.size();
            activityLogAdapter.notifyItemRemoved(scrollPosition);
            int currentSize = scrollPosition;
            // Once every log is shown, isLoading is left true, so the list stops loading more
            // until getData reloads it.
            if (currentSize < logsList.size()) {
                // Appends up to five more logs: with 10 shown and 23 in total, indexes 10 to 14
                // are added; with 20 shown, nextLimit 25 exceeds 23, so only indexes 20 to 22 are
                // added.
                int nextLimit = currentSize + 5;
                if (nextLimit <= logsList.size()) {
                    for (int i = currentSize; i < nextLimit; i++) {
                        activityLogs.add(logsList.get(i));
                    }
                    activityLogAdapter.notifyDataSetChanged();
                } else {
                    for (int i = currentSize; i < logsList.size(); i++) {
                        activityLogs.add(logsList.get(i));
                    }
                    activityLogAdapter.notifyDataSetChanged();
                }
                isLoading = false;
            }
        }, 2000);
    }
}
