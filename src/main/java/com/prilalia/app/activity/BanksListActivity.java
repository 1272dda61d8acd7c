package com.prilalia.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.adapter.BanksRecyclerAdapter;
import com.prilalia.app.component.CustomComparator;
import com.prilalia.app.component.FinancialInstructionsHeader;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.interfaces.BankSelection;
import com.prilalia.app.model.Bank;
import com.prilalia.app.model.OMError;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.utils.Constants;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account linking starts here: pick the institutions (FIPs), then discover and link their
 * accounts in AccountVerificationActivity.
 */
public class BanksListActivity extends SuperActivity implements BankSelection, View.OnClickListener {

    RecyclerView banksRecycler;
    Button proceedButton;
    ArrayList<Bank> bankList = new ArrayList<>();
    ProgressDialog progressDialog;
    VolleyService mVolleyService;
    VolleyResult mResultCallback;
    String sessionId;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banks_list);
        context = this;
        setToolBar(R.string.inistitution);
        sessionId = new SharedPrefs(this).getSessionToken();
        initViews();
        initializeVolleyService();
        getBanks();
    }

    private void initViews() {
        FinancialInstructionsHeader financialHeader = findViewById(R.id.financial_header);
        financialHeader.setPageNumberAndMessage(getString(R.string._01), getString(R.string.select_institutions));
        banksRecycler = findViewById(R.id.banks_list);
        banksRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        proceedButton = findViewById(R.id.proceed);
        proceedButton.setEnabled(false);
        proceedButton.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
    }

    private void getBanks() {
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        mVolleyService.getDataVolleyWithSession("API_GET_BANKS", Constants.API_GET_BANKS, sessionId, 0);
    }

    /**
     * Sorted by name, without the removed banks. A new adapter clears every selection.
     */
    private void setBanks() {
        bankList.clear();
        for (Bank bank : Onemoney.banksList) {
            if (!isBankRemoved(bank.getBankName())) {
                bankList.add(bank);
            }
        }
        Collections.sort(bankList, new CustomComparator());
        banksRecycler.setAdapter(new BanksRecyclerAdapter(bankList, this, this));
        proceedButton.setEnabled(false);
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
                try {
                    Bank.loadBanksList(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setBanks();
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int requestCode) {
                progressDialog.dismiss();
                OMError omError = new OMError(error);
                successFailureToaster = new SuccessFailureToaster(context, "failure");
                successFailureToaster.showDialog(CommonUtils.getErrorStringResFor(omError.getErrorCode(), requestType));
            }
        };
    }

    @Override
    public void onBankSelected(int position) {
        proceedButton.setEnabled(BanksRecyclerAdapter.isItemSelected.contains(true));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.proceed) {
            Onemoney.selectedBanksList.clear();
            for (int i = 0; i < bankList.size(); i++) {
                if (BanksRecyclerAdapter.isItemSelected.get(i)) {
                    Onemoney.selectedBanksList.add(bankList.get(i));
                }
            }
            startActivityForResult(new Intent(this, AccountVerificationActivity.class), Constants.IntentRequestCodes.ACCOUNT_LINKING);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.IntentRequestCodes.ACCOUNT_LINKING && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
