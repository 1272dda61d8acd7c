/*
 * Checks the expiry text on pending consent cards. Each card's expiry is set a fixed time after
 * now, written in UTC, and the default zone is switched to Kolkata while binding. A card still
 * before expiry must read "Expires in" with a day-and-hour countdown. A card at thirty minutes
 * must read "Already expired" with its countdown hidden.
 */
package com.prilalia.app.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.prilalia.app.R;
import com.prilalia.app.model.ConsentHistory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ConsentsAdapterTest {

    @Test
    public void pendingCardsCountDownToTheirExpiryInDaysAndHoursOrSayTheyExpired() throws Exception {
        long minute = 60_000, hour = 60 * minute, day = 24 * hour;
        // Each offset carries an extra ten minutes, so the time passing during the test cannot
        // drop the remainder below a whole hour or day.
        long[] untilExpiry = {3 * day + 5 * hour + 10 * minute, 2 * day + hour + 10 * minute, 5 * hour + 10 * minute, 30 * minute};
        // Worked cases: 3 days 5 hours 10 minutes shows "3 days 5 hours", 2 days 1 hour 10 minutes
        // shows only "2 days", 5 hours 10 minutes shows "5 hours", and 30 minutes counts as
        // expired.
        String[][] shown = {{"Expires in", "3 days 5 hours"}, {"Expires in", "2 days"}, {"Expires in", "5 hours"},
                {"Already expired", null}};
        ArrayList<ConsentHistory> list = new ArrayList<>();
        // Expiry strings are formatted in GMT with a literal Z suffix, so the moment stays the
        // same whatever the default zone is.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (long offset : untilExpiry)
            list.add(new ConsentHistory(new JSONObject().put("status", "PENDING").put("fiu_name", "Sample Lending")
                    .put("consentTypes", "PROFILE").put("fetch_type", "PERIODIC").put("frequencyUnit", "MONTH")
                    .put("frequencyValue", "1").put("expireTime", iso.format(new Date(System.currentTimeMillis() + offset)))));
        TimeZone device = TimeZone.getDefault();
        // The zone is switched only after the expiry strings are built, and it is put back after
        // the loop.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ConsentsAdapter adapter = new ConsentsAdapter(context, list, null, null, "ACTIVE");
        for (int i = 0; i < shown.length; i++) {
            // A fresh holder is created for each position, so no state carries over between cards.
            ConsentsAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals(shown[i][0], holder.appendText.getText().toString());
            assertEquals(shown[i][1] == null ? View.GONE : View.VISIBLE, holder.expireText.getVisibility());
            if (shown[i][1] != null) assertEquals(shown[i][1], holder.expireText.getText().toString());
        }
        TimeZone.setDefault(device);
    }
}
