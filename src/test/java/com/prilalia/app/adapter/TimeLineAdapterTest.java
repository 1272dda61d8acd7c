/*
 * Checks the status text TimeLineAdapter shows on each timeline row of a consent. Consent events
 * show a fixed label. Data events combine an action, an outcome, the consent's data types and the
 * bank names found in the global bank list. The test puts a bank at the front of that list and
 * removes it at the end. It binds all rows into one holder, so the timeline-line visibility must
 * be reset on each bind.
 */
package com.prilalia.app.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.model.Bank;
import com.prilalia.app.model.ConsentTimelineModel;
import com.prilalia.app.model.TimeLine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TimeLineAdapterTest {

    @Test
    public void consentEventsShowTheirLabelsAndDataEventsTheirOutcomeWithDataAndBanks() throws Exception {
        Bank bank = new Bank(new JSONObject().put("fipID", "FIP-SBK").put("FIPName", "Sample Bank"));
        // The bank goes in first so that the consent's FIP-SBK provider resolves to "Sample Bank".
        Onemoney.banksList.add(0, bank);
        ConsentTimelineModel consent = new ConsentTimelineModel(new JSONObject().put("consentTypes", "PROFILE,TRANSACTIONS")
                .put("fipInfo", new JSONArray().put(new JSONObject().put("DataProviderId", "FIP-SBK"))));
        // Each row holds the event type, the status and the expected text. Consent types become
        // "Profile, Transactions" and are followed by the bank name and a trailing space; a READY
        // status and an unknown type both give empty text.
        String[][] rows = {{"CONSENT_RESUMED", "SUCCESS", "Consent resumed"},
                {"DATA_FETCH", "SUCCESS", "Fetching data successful: Profile, Transactions from Sample Bank "},
                {"DATA_REQUEST", "PENDING", "Requesting data pending: Profile, Transactions from Sample Bank "},
                {"FI_NOTIFICATION", "FAILURE", "Notifying failed: Profile, Transactions from Sample Bank "},
                {"FI_NOTIFICATION", "READY", ""}, {"SOMETHING_ELSE", "SUCCESS", ""}};
        ArrayList<TimeLine> list = new ArrayList<>();
        for (String[] row : rows) {
            TimeLine event = new TimeLine();
            event.setEventType(row[0]);
            event.setActionStatus(row[1]);
            event.setTimeStamp("15 Jan 2024  |  10:30 AM");
            list.add(event);
        }
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        TimeLineAdapter adapter = new TimeLineAdapter(context, list, consent);
        TimeLineAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        for (int i = 0; i < rows.length; i++) {
            adapter.onBindViewHolder(holder, i); // one recycled holder for every row
            assertEquals(rows[i][2], holder.tv_consentStatus.getText().toString());
            // Only the last row hides its connecting line, and rows bound after a hidden one would
            // reveal any visibility left over.
            assertEquals(i == rows.length - 1 ? View.GONE : View.VISIBLE, holder.timeline_line.getVisibility());
        }
        Onemoney.banksList.remove(bank);
    }
}
