/*
 * Screen listing a user's active consents in a RecyclerView, with a toolbar and a right-side
 * navigation drawer. onCreate sets up the toolbar, then the drawer, then finds views, attaches
 * listeners, fills the list and creates the network service, in an order each step relies on. One
 * OnClickListener, the activity itself, handles every tap by view id. Drawer entries pass the
 * action to DrawerClickAction and then close the drawer. The network callbacks only dismiss the
 * progress dialog.
 */
package com.prilalia.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prilalia.app.R;
import com.prilalia.app.adapter.ActiveConsentAdapter;
import com.prilalia.app.component.DrawerClickAction;
import com.prilalia.app.model.ConsentBanks;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the shared click listener for its own views and for the drawer header items.
 */
public class ActiveConsent extends BaseActivity implements View.OnClickListener{

    TextView tv_ac_savings, tv_ac_credit, tv_ac_transactional, tv_ac_profile, tv_ac_balance, tv_ac_view_more;
    Button bt_revoke_all;
    ImageView iv_goto_back, iv_menu_close;
    RecyclerView activeConsentRecycler;

    LinearLayout menu_home, menu_transaction, menu_profile, menu_language, menu_faq, menu_about, menu_logout;

    DrawerLayout active_consent_drawer;

    VolleyResult mResultCallback;
    VolleyService mVolleyService;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Built in a field initializer with this activity; its methods are called only from onClick.
     */
    DrawerClickAction drawerClickAction = new DrawerClickAction(this);
    ProgressDialog progressDialog;
    /**
     * Backing list handed to ActiveConsentAdapter; filled once in recyclerAdapter.
     */
    ArrayList<ConsentBanks> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_consent);

        // Must run before setNavigationDrawer, which calls getSupportActionBar and needs the
        // toolbar set as the action bar.
        setToolBar();
        setNavigationDrawer();
        initViewComponents();
        // Runs after setNavigationDrawer and initViewComponents because it sets listeners on the
        // views they look up.
        registerClickListener();
        recyclerAdapter();
        initializeVolleyService();
    }

    private void setToolBar() {
        Toolbar acToolbar = findViewById(R.id.active_consent_toolbar);
        setSupportActionBar(acToolbar);
        TextView titleText = findViewById(R.id.tv_title);
        titleText.setText(R.string.active_consents);
    }

    private void setNavigationDrawer() {
        active_consent_drawer = findViewById(R.id.active_consent_drawer);
        // Built without the toolbar, so the toggle only tracks drawer state; the drawer opens from
        // the menu item instead.
        drawerToggle = new ActionBarDrawerToggle(
                ActiveConsent.this, active_consent_drawer, R.string.open, R.string.close);

        active_consent_drawer.addDrawerListener(drawerToggle);
        // Brings the toggle's indicator in line with the drawer's current open or closed state.
        drawerToggle.syncState();

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        NavigationView nv_active_consent = findViewById(R.id.nv_active_consent);
        // The drawer's entries live in header view 0 as plain layouts, not as NavigationView menu
        // items, so each one needs its own click listener.
        View view = nv_active_consent.getHeaderView(0);
        iv_menu_close = view.findViewById(R.id.iv_menu_close);
        menu_home = view.findViewById(R.id.menu_home);
        menu_transaction = view.findViewById(R.id.balance_transaction);
        menu_profile = view.findViewById(R.id.profile);
        menu_language = view.findViewById(R.id.choose_language);
        menu_faq = view.findViewById(R.id.faq);
        menu_about = view.findViewById(R.id.about_us);
        menu_logout = view.findViewById(R.id.logout);
    }

    private void initViewComponents() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        activeConsentRecycler = findViewById(R.id.activeConsentRecycler);
        tv_ac_view_more = findViewById(R.id.tv_ac_view_more);
        bt_revoke_all = findViewById(R.id.bt_revoke_all);
        iv_goto_back = findViewById(R.id.iv_goto_back);
        tv_ac_savings = findViewById(R.id.tv_ac_savings);
        tv_ac_credit = findViewById(R.id.tv_ac_credit);
        tv_ac_transactional = findViewById(R.id.tv_ac_transactional);
        tv_ac_balance = findViewById(R.id.tv_ac_balance);
        tv_ac_profile = findViewById(R.id.tv_ac_profile);

    }

    private void recyclerAdapter(){
        // Vertical list that is not reversed.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        activeConsentRecycler.setLayoutManager(layoutManager);
        // Adds exactly one row, built from string resources for the type and number.
        for(int i = 0; i<1; i++){
            ConsentBanks consentBanks = new ConsentBanks();
            consentBanks.setBankType(getResources().getString(R.string.savings_account));
            consentBanks.setAccountNumber(getResources().getString(R.string.account_num));
            list.add(consentBanks);
        }
        ActiveConsentAdapter activeConsentAdapter = new ActiveConsentAdapter(this, list);
        activeConsentRecycler.setAdapter(activeConsentAdapter);
    }

    private void registerClickListener(){

        tv_ac_view_more.setOnClickListener(this);
        bt_revoke_all.setOnClickListener(this);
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

    private void initializeVolleyService() {
        // Creates the callback first, since VolleyService takes mResultCallback when it is built.
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, this);
    }

    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int requestCode) {
                progressDialog.dismiss();
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int requestCode) {
                progressDialog.dismiss();
            }
        };
    }

    private void closeDrawer(){
        // Both branches close the right-side drawer.
        if(active_consent_drawer.isDrawerOpen(Gravity.RIGHT)){
            active_consent_drawer.closeDrawer(Gravity.RIGHT);
        }else {
            active_consent_drawer.closeDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drawer_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The menu item toggles the drawer anchored at the right edge.
        if(item.getItemId() == R.id.menu){
            if(active_consent_drawer.isDrawerOpen(Gravity.RIGHT)){
                active_consent_drawer.closeDrawer(Gravity.RIGHT);
            }else {
                active_consent_drawer.openDrawer(Gravity.RIGHT);
            }
        }
        if(item.getItemId() == R.id.notification){
            Toast.makeText(this, R.string.currently_there_are_no_notifications, Toast.LENGTH_LONG).show();
        }
        // Handled items still fall through to super, so the activity's default handling also runs.
        return super.onOptionsItemSelected(item);
    }

    /**
     * R.id values may not be compile-time constants in library modules, so lint flags the switch;
     * the annotation silences that check.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_ac_view_more:
                Toast.makeText(this, R.string.clicked, Toast.LENGTH_SHORT).show();
                break;
            case R.id.bt_revoke_all:
                Toast.makeText(this, R.string.clicked, Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_goto_back:
                onBackPressed();
                break;
            case R.id.tv_ac_timeline:
                Intent intentTimeline = new Intent(this, ConsentTimeLine.class);
                startActivity(intentTimeline);
                break;
            // Each drawer entry runs its DrawerClickAction method first and then closes the
            // drawer.
            case R.id.menu_home:
                drawerClickAction.Home();
                closeDrawer();
                break;
            case R.id.balance_transaction:
                drawerClickAction.BalanceTransactions();
                closeDrawer();
                break;
            case R.id.profile:
                drawerClickAction.Profile();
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
            case R.id.iv_menu_close:
                closeDrawer();
                break;
        }
    }
}
