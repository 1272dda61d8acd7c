/*
 * Sets up a screen with a toolbar, a right-side navigation drawer and a phone-number form.
 * onCreate runs its setup steps in a fixed order: the toolbar is installed before the drawer code
 * reads getSupportActionBar(), and all views are looked up before any click listener is attached.
 * This activity is the single click handler. Drawer entries are passed on to DrawerClickAction and
 * the drawer is then closed, while the Go button checks the length of the entered number. The
 * toolbar menu item opens or closes the drawer.
 */
package com.prilalia.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.prilalia.app.R;
import com.prilalia.app.component.DrawerClickAction;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;

import org.json.JSONObject;

/**
 * Registered as the one View.OnClickListener for every drawer entry and the Go button, so onClick
 * tells them apart by view id.
 */
public class AddIdentifiers extends BaseActivity implements View.OnClickListener {

    ImageView iv_menu_close;
    DrawerLayout identifiers_drawer;
    ActionBarDrawerToggle drawerToggle;
    NavigationView nv_identifiers;
    /**
     * These entries are looked up inside the NavigationView header layout, not in the activity
     * layout.
     */
    LinearLayout menu_home, menu_transaction, menu_profile, menu_language, menu_faq, menu_about, menu_logout;

    /**
     * Built when the activity object is constructed, holding this activity; onClick calls one of
     * its methods for each drawer entry.
     */
    DrawerClickAction drawerClickAction = new DrawerClickAction(this);

    ImageView iv_identifier_bankLogo;
    TextInputLayout tl_identifier_phn;
    EditText et_identifier_phn;
    Button bt_identifier_go;

    VolleyService mVolleyService;
    VolleyResult mResultCallback;

    ProgressDialog progressDialog;

    /**
     * Raw text taken from the phone field each time Go is tapped.
     */
    String strIdentifierPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_identifiers);
        // Must run before setNavigationDrawer, which calls getSupportActionBar() and would get
        // null without setSupportActionBar.
        setToolBar();
        setNavigationDrawer();
        initViewComponents();
        // Must come last because it dereferences view fields filled by the two previous steps; run
        // earlier, it would throw NullPointerException.
        registerClickListener();
    }

    private void setToolBar() {
        // Setting custom tool bar
        Toolbar identifiers_toolbar = findViewById(R.id.identifiers_toolbar);
        // Makes the toolbar the action bar, so onCreateOptionsMenu inflates into it and
        // getSupportActionBar() returns it.
        setSupportActionBar(identifiers_toolbar);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.inistitution);

    }

    private void setNavigationDrawer() {
        identifiers_drawer = findViewById(R.id.identifies_drawer);

        // The toggle listens to drawer open and close events; syncState aligns its indicator with
        // the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this,identifiers_drawer,R.string.open,R.string.close);
        identifiers_drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // The default title is blanked because tv_title carries the visible title.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // NavigationVew
        nv_identifiers = findViewById(R.id.nv_identifiers);

        // Drawer Menu Header
        View header = nv_identifiers.getHeaderView(0);

        // The close icon sits in the header too, so it is found through the header view.
        iv_menu_close = header.findViewById(R.id.iv_menu_close);

        // Menu list
        menu_home = header.findViewById(R.id.menu_home);
        menu_transaction = header.findViewById(R.id.balance_transaction);
        menu_profile = header.findViewById(R.id.profile);
        menu_language = header.findViewById(R.id.choose_language);
        menu_faq = header.findViewById(R.id.faq);
        menu_about = header.findViewById(R.id.about_us);
        menu_logout = header.findViewById(R.id.logout);

    }

    private void initViewComponents() {
        iv_identifier_bankLogo = findViewById(R.id.iv_identifier_bankLogo);
        tl_identifier_phn = findViewById(R.id.tl_identifier_phn);
        et_identifier_phn = findViewById(R.id.et_identifier_phn);
        bt_identifier_go = findViewById(R.id.bt_identifier_go);
    }

    private void registerClickListener() {
        iv_menu_close.setOnClickListener(this);
        menu_home.setOnClickListener(this);
        menu_transaction.setOnClickListener(this);
        menu_profile.setOnClickListener(this);
        menu_language.setOnClickListener(this);
        menu_faq.setOnClickListener(this);
        menu_about.setOnClickListener(this);
        menu_logout.setOnClickListener(this);
        bt_identifier_go.setOnClickListener(this);
    }

    // Close drawer if any action
    private void closeDrawer() {
        if (identifiers_drawer.isDrawerOpen(Gravity.RIGHT)){
            identifiers_drawer.closeDrawer(Gravity.RIGHT);
        } else {
            identifiers_drawer.closeDrawer(Gravity.RIGHT);
        }
    }

    private void getData() {
        progressDialog.show();
    }

    private void initializeVolleyService() {
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback,this);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the drawer_menu item to the toolbar; onOptionsItemSelected handles its R.id.menu
        // id.
        getMenuInflater().inflate(R.menu.drawer_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null){
            if (item.getItemId() == R.id.menu){
                // The drawer is anchored on the right, so it is checked and toggled by
                // Gravity.RIGHT: a tap opens it when closed and closes it when open.
                if (identifiers_drawer.isDrawerOpen(Gravity.RIGHT)){
                    identifiers_drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    identifiers_drawer.openDrawer(Gravity.RIGHT);
                }
            }
        }

        // super is still called for every item, including the drawer toggle.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The close icon only closes the drawer and starts no other action.
            case R.id.iv_menu_close: closeDrawer();
                break;
            // Each drawer entry runs its action first and then closes the drawer.
            case R.id.menu_home: drawerClickAction.Home();
                closeDrawer();
                break;
            case R.id.balance_transaction: drawerClickAction.BalanceTransactions();
                closeDrawer();
                break;
            case R.id.profile: drawerClickAction.Profile();
                closeDrawer();
                break;
            case R.id.choose_language: drawerClickAction.Language();
                closeDrawer();
                break;
            case R.id.faq: drawerClickAction.Faq();
                closeDrawer();
                break;
            case R.id.about_us: drawerClickAction.AboutUs();
                closeDrawer();
                break;
            case R.id.logout: drawerClickAction.Logout();
                closeDrawer();
                break;
            case R.id.bt_identifier_go:
                strIdentifierPhone = et_identifier_phn.getText().toString();
                // An entry shorter than 9 characters is rejected, with mobile_hint shown as helper
                // text: "12345678" (8 characters) is rejected, and "123456789" passes to the else
                // branch.
                if (et_identifier_phn.equals("") || et_identifier_phn.length() < 9) {
                    tl_identifier_phn.setHelperText(getResources().getString(R.string.mobile_hint));
                    // Colours the helper text red to mark the field as invalid.
                    tl_identifier_phn.setHelperTextColor(getResources().getColorStateList(R.color.red));
                }else {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
