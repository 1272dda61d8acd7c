/*
 * Shows the signed-in user's active and pending consents in two vertical lists, under a toolbar
 * with a right-side navigation drawer. onCreate finds the views, sets listeners and builds the
 * request service in a fixed order, then fetches the dashboard data; onResume fetches it again.
 * The success callback clears both lists and rebuilds them from the "active" and "pending" arrays
 * of the "consents" object. It then toggles the empty-state texts and installs fresh adapters.
 * Server timestamps are turned into day-month-year text by dateFormat, which falls back to the raw
 * string.
 */
package com.prilalia.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prilalia.app.R;
import com.prilalia.app.adapter.ConsentHistoryAdapter;
import com.prilalia.app.adapter.PendingConsentHistoryAdapter;
import com.prilalia.app.component.DrawerClickAction;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.model.ConsentHistory;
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

public class ConsentHistoryActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView consentHistoryRecycler,pendingConsentHistoryRecycler;
    DrawerLayout consent_history_drawer;
    ActionBarDrawerToggle toggle;
    Toolbar consent_history_tollbar;
    /**
     * Built with this activity when the object is constructed; onClick calls its handlers for the
     * drawer entries.
     */
    DrawerClickAction drawerClickAction = new DrawerClickAction(this);

    TextView bt_filters, noActiveConsentsTextView, noPendingConsentsTextView;

    ImageView iv_menu_close, iv_goto_back;

    LinearLayout menu_home, menu_transaction, menu_profile, menu_language, menu_faq;
    LinearLayout menu_about, menu_logout;

    /**
     * Filled only by the success callback, which clears it first, so each fetch replaces the
     * entries instead of appending; this same instance is handed to the adapter.
     */
    ArrayList<ConsentHistory> historyArrayList = new ArrayList<>();
    ArrayList<ConsentHistory> pendingConsentsList = new ArrayList<>();

    int linkedAccountsCount = 0;


    VolleyService mVolleyService;
    VolleyResult mResultCallback;

    /**
     * Created in initViewComponents; getData shows it as non-cancellable, and both callbacks
     * dismiss it.
     */
    ProgressDialog progressDialog;
    String sessionId;
    SharedPrefs sharedPrefs;




    /**
     * Sets up the screen and loads the consents.
     *
     * @param savedInstanceState saved state of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_history);
        // Must run before setNavigationView, which calls getSupportActionBar(); that returns null
        // until setSupportActionBar has installed the toolbar here.
        setToolbar();

        sharedPrefsGetToken();
        setNavigationView();
        initViewComponents();
        recyclerAdapter();
        // Uses the views found by setNavigationView and initViewComponents, so it has to follow
        // both; a view not yet looked up would be null and throw.
        registerSetClickListener();
        // getData uses mVolleyService, so the service and its callback must exist before the first
        // fetch.
        initializeVolleyService();
        getData();

    }

    /**
     * Method return activity to get session
     */
    private void sharedPrefsGetToken() {
        sharedPrefs = new SharedPrefs(this);
        // Read once in onCreate and reused for every fetch, including the ones made from onResume.
        sessionId = sharedPrefs.getSessionToken();

        linkedAccountsCount = sharedPrefs.getLinkedAccountsCount();

    }

    /**
     * Method return activity to add title and toolbar
     */
    private void setToolbar() {
        consent_history_tollbar = findViewById(R.id.consent_history_tollbar);
        setSupportActionBar(consent_history_tollbar);
        TextView tv_head_title = findViewById(R.id.tv_title);
        tv_head_title.setText(R.string.consent_history);
    }

    /**
     * Method return activity to add navigation drawer
     */
    private void setNavigationView() {
        consent_history_drawer = findViewById(R.id.consent_history_drawer);
        toggle = new ActionBarDrawerToggle(this, consent_history_drawer, R.string.open, R.string.close);
        consent_history_drawer.addDrawerListener(toggle);
        // Aligns the toggle's indicator with the drawer's current open or closed state.
        toggle.syncState();
        // Clears the action bar's own title, because the visible title is the tv_title text set in
        // setToolbar; the up arrow is off since iv_goto_back handles going back.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        NavigationView nv_consent_history = findViewById(R.id.nv_consent_history);
        // The drawer entries are views inside the NavigationView's first header, not menu items,
        // so they are looked up on that header; getHeaderView(0) needs the layout to declare one.
        View headerView = nv_consent_history.getHeaderView(0);
        iv_menu_close = headerView.findViewById(R.id.iv_menu_close);
        menu_home = headerView.findViewById(R.id.menu_home);
        menu_transaction = headerView.findViewById(R.id.balance_transaction);
        menu_profile =  headerView.findViewById(R.id.profile);
        menu_language =  headerView.findViewById(R.id.choose_language);
        menu_faq = headerView.findViewById(R.id.faq);
        menu_about =  headerView.findViewById(R.id.about_us);
        menu_logout =  headerView.findViewById(R.id.logout);
    }

    /**
     * Method return activity to add component view
     */
    private void initViewComponents() {
        iv_goto_back = findViewById(R.id.iv_goto_back);
        bt_filters = findViewById(R.id.tv_filters);
        consentHistoryRecycler = findViewById(R.id.consentHistoryRecycler);
        pendingConsentHistoryRecycler = findViewById(R.id.pending_consent_history_recycler);
        progressDialog = new ProgressDialog(this);

        noPendingConsentsTextView = findViewById(R.id.tv_id_no_pending_consents);
        noActiveConsentsTextView = findViewById(R.id.tv_id_no_active_consents);

        // Both empty-state texts start hidden, and only the success callback can show them; after
        // an error or a JSON failure they stay hidden.
        noActiveConsentsTextView.setVisibility(View.GONE);
        noPendingConsentsTextView.setVisibility(View.GONE);


    }

    /**
     * Method return activity to set recycle view adapter
     */
    private void recyclerAdapter() {
        // Each RecyclerView needs its own LayoutManager instance, because one manager cannot be
        // attached to two recyclers.
        RecyclerView.LayoutManager consentLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        RecyclerView.LayoutManager pendingConsentLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        consentHistoryRecycler.setLayoutManager(consentLayoutManager);
        pendingConsentHistoryRecycler.setLayoutManager(pendingConsentLayoutManager);
    }

    /**
     * Method return activity to set on click listener
     */
    private void registerSetClickListener() {
        bt_filters.setOnClickListener(this);
        iv_goto_back.setOnClickListener(this);
        iv_menu_close.setOnClickListener(this);
        menu_home.setOnClickListener(this);
        menu_transaction.setOnClickListener(this);
        menu_profile.setOnClickListener(this);
        menu_language.setOnClickListener(this);
        menu_faq.setOnClickListener(this);
        menu_about.setOnClickListener(this);
        menu_logout.setOnClickListener(this);
    }

    /**
     * Method return activity to close the drawer
     */
    private void closeDrawer() {
        if (consent_history_drawer.isDrawerOpen(Gravity.RIGHT)) {
            consent_history_drawer.closeDrawer(Gravity.RIGHT);
        } else {
            consent_history_drawer.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Method return activity to add slide menu
     *
     * @param menu is define toolbar menu
     * @return data set to view
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // open menu
        getMenuInflater().inflate(R.menu.drawer_menu, menu);
        // drawer_menu supplies the R.id.menu and R.id.notification items that
        // onOptionsItemSelected handles.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Method return activity to set itemId
     *
     * @param item the selected toolbar menu item
     * @return result of the default handling
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item toggles the right-side drawer according to its current state; the
        // notification item only shows a toast. Both then fall through to the superclass handler.
        if (item.getItemId() == R.id.menu) {
            if (consent_history_drawer.isDrawerOpen(Gravity.RIGHT)) {
                consent_history_drawer.closeDrawer(Gravity.RIGHT);
            } else {
                consent_history_drawer.openDrawer(Gravity.RIGHT);
            }
        }
        if (item.getItemId() == R.id.notification) {
            Toast.makeText(this, R.string.currently_there_are_no_notifications, Toast.LENGTH_LONG).show();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method return activity to set onClick listener
     *
     * @param consentHistory view all the function in consent history
     */
    @Override
    public void onClick(View consentHistory) {

        // The ids come from both the activity layout and the drawer header. Drawer actions call
        // closeDrawer after running; the profile entry only closes the drawer.
        switch (consentHistory.getId()) {


            case R.id.iv_menu_close:
                closeDrawer();
                break;

            case R.id.iv_goto_back:
                onBackPressed();
                break;

            case R.id.menu_home:
                drawerClickAction.Home();
                closeDrawer();
                break;

            case R.id.balance_transaction:
                drawerClickAction.BalanceTransactions();
                closeDrawer();
                break;

            case R.id.profile:
                closeDrawer();
                break;

            case R.id.choose_language:
                drawerClickAction.Language();
                closeDrawer();
                break;

            case R.id.faq:
                drawerClickAction.Faq();
                closeDrawer();
                break;

            case R.id.about_us:
                drawerClickAction.AboutUs();
                closeDrawer();
                break;

            case R.id.logout:
                drawerClickAction.Logout();
                closeDrawer();
                break;

        }
    }

    /**
     * Method return activity to get data from server via volley service
     */
    private void getData() {

        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        // Non-cancellable, so the user cannot dismiss it by touch; it stays up until notifySuccess
        // or notifyError dismisses it.
        progressDialog.show();

        // Passes the tag "GETCALL" and request code 0 with the session token; the success handler
        // reads neither value.
        mVolleyService.getDataVolleyWithSession("GETCALL", Constants.API_DASHBOARD, sessionId, 0);

    }

    /**
     * Method  return activity to initialize the volley service
     */
    private void initializeVolleyService() {

        initVolleyCallBack();
        // The callback is built first because the service is constructed with mResultCallback;
        // swapping the two lines would hand the service a null callback.
        mVolleyService = new VolleyService(mResultCallback, this);
    }

    /**
     * Method return activity to set volley CallBack
     */
    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {

            @Override
            public void notifySuccess(String requestType, JSONObject response, int requestCode) {
                // if response equal to success

                progressDialog.dismiss();
                // Both lists are emptied before parsing, so a repeated fetch from onResume does
                // not duplicate rows.
                historyArrayList.clear();
                pendingConsentsList.clear();

                try {
                    // Any missing key or wrong type throws JSONException. The catch below only
                    // logs it, so the remaining steps, including the adapters and empty-state
                    // texts, are skipped for that response.
                    JSONObject consentsObject = response.getJSONObject("consents");
                    JSONArray activeArray = consentsObject.getJSONArray("active");
                        for (int i = 0; i < activeArray.length(); i++) {
                            JSONObject activeConsentObject = activeArray.getJSONObject(i);
                            ConsentHistory history = new ConsentHistory();
                            history.setId(activeConsentObject.getString("eventID"));
                            history.setNumOfAccounts(activeConsentObject.getString("noOfConsents"));
                            history.setLoanPurpose(activeConsentObject.getString("purpose"));
                            // Active entries carry two dates: expireTime goes to the loan time and
                            // timeStamp to the decline field, both reformatted by dateFormat.
                            history.setLoanTime(dateFormat(activeConsentObject.getString("expireTime")));
                            history.setLoanDecline(dateFormat(activeConsentObject.getString("timeStamp")));
                            historyArrayList.add(history);
                        }

                        // The no-active text appears only when the array was empty; otherwise it
                        // is hidden again in case an earlier response showed it.
                        if (historyArrayList.size() == 0) {
                            noActiveConsentsTextView.setVisibility(View.VISIBLE);
                        } else {
                            noActiveConsentsTextView.setVisibility(View.GONE);
                        }

                    // A new adapter is set on each success instead of notifying the old one of the
                    // changes.
                    ConsentHistoryAdapter historyAdapter = new ConsentHistoryAdapter(ConsentHistoryActivity.this, historyArrayList);
                    consentHistoryRecycler.setAdapter(historyAdapter);

                    JSONArray pendingArray = consentsObject.getJSONArray("pending");
                        for (int i = 0; i < pendingArray.length(); i++) {
                            JSONObject pendingConsentObject = pendingArray.getJSONObject(i);
                            ConsentHistory pendingConsentHistory = new ConsentHistory();
                            pendingConsentHistory.setId(pendingConsentObject.getString("eventID"));
                            // The pending payload has no account count or expiry here, so the
                            // count is fixed to "0" and no loan time is set.
                            pendingConsentHistory.setNumOfAccounts("0");
                            pendingConsentHistory.setLoanPurpose(pendingConsentObject.getString("purpose"));
                            pendingConsentHistory.setLoanDecline(dateFormat(pendingConsentObject.getString("timeStamp")));
                            pendingConsentsList.add(pendingConsentHistory);
                        }
                        if (pendingConsentsList.size() == 0) {
                            noPendingConsentsTextView.setVisibility(View.VISIBLE);
                        } else {
                            noPendingConsentsTextView.setVisibility(View.GONE);
                        }
                    PendingConsentHistoryAdapter pendingConsentAdapter = new PendingConsentHistoryAdapter(ConsentHistoryActivity.this, pendingConsentsList);
                    pendingConsentHistoryRecycler.setAdapter(pendingConsentAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, JSONObject error, int requestCode) {
                // On error only the dialog is closed; the lists, adapters and empty-state texts
                // keep whatever they showed before.
                progressDialog.dismiss();
            }
        };
    }

    /**
     * Method return activity to date convert yyyy - mm - dd actual convert DD - mm - yyyy

     * @param timeFormate is date format server in date format set
     * @return in start date
     */
    private String dateFormat(String timeFormate) {
        // The input must match yyyy-MM-dd'T'HH:mm:ss.SSS'Z' exactly, including milliseconds.
        // Anything else is returned as the server sent it.
        SimpleDateFormat server_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The trailing Z is matched as a literal, so GMT is set here to read the time as UTC;
        // without it the device zone would be assumed.
        server_format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Uses the device's default zone and locale, so near midnight the shown day can differ
        // from the server's calendar day.
        SimpleDateFormat client_format = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;

        try {
            date = server_format.parse(timeFormate);
        } catch (ParseException e) {
            e.printStackTrace();
            // A value that does not match the server pattern is shown unchanged instead of
            // breaking the row.
            return timeFormate;
        }
        return client_format.format(date);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs right after onCreate on first launch and again each time the screen returns to the
        // foreground, each time with a new request and dialog.
        getData();
    }
}
