/*
 * Shows the transactions of one bank account. onCreate reads the account number, masked number,
 * bank name and type from intent extras, fills the header and logo, and posts the account number
 * with the stored session token to a data endpoint chosen by bank. The callback turns the
 * response's "data" array into ModelTransactionDetails rows shown in a vertical RecyclerView. Call
 * order matters: getIntentData and initializeVolleyService must both run before getData, which
 * reads bankName, accountNumber and mVolleyService.
 */
package com.prilalia.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.R;
import com.prilalia.app.adapter.AllAccountsAdapter;
import com.prilalia.app.adapter.TransactionDetailsAdapter;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.model.ModelTransactionDetails;
import com.prilalia.app.utils.InternetStatus;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetails extends SuperActivity implements View.OnClickListener {
    ImageView iv_bankLogo;
    RecyclerView transactionDetailsRecycler;
    TextView tv_accountNumber,tv_bankType;
    Button buttonViewMore;
    SharedPrefs sharedPrefs;
    ProgressDialog progressDialog;
    /**
     * Rows are appended and never cleared, so a second response would add to the rows already
     * shown.
     */
    ArrayList<ModelTransactionDetails> list=new ArrayList<>();
    String sessionId;
    VolleyResult mResultCallback;
    VolleyService mVolleyService;
    String accountNumber, maskedAccountNumber, bankName, accountType;
    /**
     * Copied from the static AllAccountsAdapter.response, not from the extras.
     */
    public String jsonResponseString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        sharedPrefs=new SharedPrefs(this);
        // Sent as the session for the data request in getData.
        sessionId=sharedPrefs.getSessionToken();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        setToolBar(R.string.transactions);
        initViewComponents();
        recyclerAdapter();
        registrationClickListener();
        getIntentData();
        initializeVolleyService();
        // When offline, no request is sent and the progress dialog is never shown.
        if (InternetStatus.isInternetOn(this)){
            getData();
        }
        else{
            InternetStatus.offlineAlert(this);
        }
    }

    private void initViewComponents() {
        iv_bankLogo=findViewById(R.id.iv_bankLogo);
        transactionDetailsRecycler=findViewById(R.id.transactionDetailsRecycler);
        tv_accountNumber = findViewById(R.id.tv_accountNum);
        tv_bankType = findViewById(R.id.tv_bankType);
        buttonViewMore=findViewById(R.id.buttonViewMore);
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jsonResponseString = AllAccountsAdapter.response;
            accountNumber = bundle.getString("ACCOUNT_NUMBER");
            maskedAccountNumber = bundle.getString("MASKED_ACCOUNT_NUMBER");
            bankName = bundle.getString("BANK_NAME");
            accountType = bundle.getString("ACCOUNT_TYPE");
            tv_bankType.setText(accountType);
        }

        // Requires the MASKED_ACCOUNT_NUMBER extra to be present with at least four characters.
        // For example, "XXXXXX1234" keeps "1234" and shows "xxxxxxxxxx1234".
        String last4Digits = maskedAccountNumber.substring(maskedAccountNumber.length() - 4);
        String selectedAccMask = "xxxxxxxxxx" + last4Digits;
        tv_accountNumber.setText(selectedAccMask);
        // bankName must be non-null here. Banks other than these two keep whatever image the
        // layout sets.
        if (bankName.equals("Kotak Bank")) {
            iv_bankLogo.setImageResource(R.drawable.kotak_bank);
        } else if (bankName.equals("ICICI Bank")) {
            iv_bankLogo.setImageResource(R.drawable.icicibank1);
        }
    }

    private void recyclerAdapter() {
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        transactionDetailsRecycler.setLayoutManager(layoutManager);
    }
    private void registrationClickListener() {
        buttonViewMore.setOnClickListener(this);
    }

    private void parseJson(JSONObject response) {
        try {
            // Any missing key throws and ends the loop. Rows parsed before the failure stay in the
            // list, but no adapter is set.
            JSONArray jsonArray = response.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ModelTransactionDetails modelTransactionDetails = new ModelTransactionDetails();
                String transactionAmount = object.getString("amount");
                // The raw timestamp is reshaped by dateFormat into "year month day" text.
                modelTransactionDetails.setTransactionDate(dateFormat(object.getString("transactionTimestamp")));
                modelTransactionDetails.setTransactionId(object.getString("txnId"));
                modelTransactionDetails.setTransactionPerticulars(object.getString("narration"));
                modelTransactionDetails.setTransactionType(object.getString("mode"));
                modelTransactionDetails.setDebitCreditIndicator(object.getString("type"));
                modelTransactionDetails.setTransactionValueDate(object.getString("valueDate"));
                // The amount's surrounding whitespace is removed before display.
                modelTransactionDetails.setTransactionAmount(transactionAmount.trim());
                modelTransactionDetails.setBalanceAtTheEndOfTheTransaction(object.getString("currentBalance"));
                list.add(modelTransactionDetails);
            }
            // A new adapter is built over the shared list for each response.
            TransactionDetailsAdapter adapter = new TransactionDetailsAdapter(this, list);
            transactionDetailsRecycler.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void getData() {
        progressDialog.show();
        JSONObject transactionObject = new JSONObject();
        JSONObject accountObject = new JSONObject();
        try {
            accountObject.put("accNumber", accountNumber);
            // The body has the shape {"Account":{"accNumber":...}}.
            transactionObject.put("Account", accountObject);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        String url = Constants.FIP_DATA_URL_8602 + "datarequest";
        // Kotak accounts are served on a separate port
        if (bankName.equals("Kotak Bank")) {
            url = Constants.FIP_DATA_URL_8603 + "datarequest";
        }

        // The callback ignores the "POSTCALL" type, since this screen sends only this one request.
        mVolleyService.postDataVolleyWithSession("POSTCALL",url,transactionObject, sessionId, 0);
    }
    private void initializeVolleyService() {
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback,this);
    }
    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int requestCode) {
                // Both paths close the dialog. On error, nothing else is shown and the list stays
                // empty.
                progressDialog.dismiss();
                parseJson(response);
            }
            @Override
            public void notifyError(String requestType, JSONObject error, int requestCode) {
                progressDialog.dismiss();
            }
        };
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.buttonViewMore){
            // The button only shows a short toast.
            Toast.makeText(TransactionDetails.this, R.string.clicked, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splits the string by position: characters 0–3 become the year and 4–5 pick a month name from
     * "01" to "12". Everything from position 6 on is kept as the day, so month digits "04" give
     * "Apr". A pair outside that range leaves the month empty, which produces two spaces in the
     * result.
     */
    private String dateFormat(String date) {
        String month = "";
        String year = date.substring(0, 4);
        String dayMonth = date.substring(4);
        String monthInherit = dayMonth.substring(0, 2);
        if(monthInherit.equals("01")){
            month="Jan";
        }
        else if(monthInherit.equals("02")){
            month="Feb";
        }
        else if(monthInherit.equals("03")){
            month="Mar";
        }
        else if(monthInherit.equals("04")){
            month="Apr";
        }
        else if(monthInherit.equals("05")){
            month="May";
        }
        else if(monthInherit.equals("06")){
            month="Jun";
        }
        else if(monthInherit.equals("07")){
            month="Jul";
        }
        else if(monthInherit.equals("08")){
            month="Aug";
        }
        else if(monthInherit.equals("09")){
            month="Sep";
        }
        else if(monthInherit.equals("10")){
            month="Oct";
        }
        else if(monthInherit.equals("11")){
            month="Nov";
        }
        else if(monthInherit.equals("12")){
            month="Dec";
        }
        // Takes everything after the month digits, so any time part in the timestamp is carried
        // into the displayed day.
        String day = dayMonth.substring(2);
        return year+" "+month+" "+day;
    }
}
