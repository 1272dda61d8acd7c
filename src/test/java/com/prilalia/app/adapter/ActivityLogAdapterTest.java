/*
 * Checks how ActivityLogAdapter turns events into rows. Each event kind gets a source name and a
 * description, timestamps show in the default zone, only the last row hides its separator, and a
 * null entry becomes a loading row. The test changes the global FIU list, the bank list and the
 * default time zone. Copies taken when the test object is created are put back after each test.
 */
package com.prilalia.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.model.ActivityLogModel;
import com.prilalia.app.model.Bank;
import com.prilalia.app.model.FIUDataModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ActivityLogAdapterTest {

    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Copies are kept because the test clears the shared lists, and the restore step assigns these
     * copies back in their place.
     */
    private final List<FIUDataModel> fius = new ArrayList<>(Onemoney.fiuList);
    private final List<Bank> banks = new ArrayList<>(Onemoney.banksList);

    @After
    public void restoreZoneAndLists() {
        TimeZone.setDefault(zone);
        Onemoney.fiuList = fius;
        Onemoney.banksList = banks;
    }

    private static ActivityLogModel event(String type, String fipID, String fiuID) throws Exception {
        // Every event gets the same UTC timestamp. putOpt skips null IDs, so a missing ID is an
        // absent key rather than a null value.
        return new ActivityLogModel(new JSONObject().put("eventType", type).put("timestamp", "2024-01-05T14:30:00.000Z")
                .put("eventData", new JSONObject().putOpt("fipID", fipID).putOpt("fiuID", fiuID)));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Name, description, date, time and separator visibility of the row bound at the position. */
    private static List<Object> row(RecyclerView list, int position) {
        // Creates and binds a holder directly, outside any layout pass, so any position can be
        // read without scrolling.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        View row = holder.itemView;
        return Arrays.asList(text(row, R.id.activity_log_name).trim(), text(row, R.id.activity_log_description),
                text(row, R.id.activity_log_date), text(row, R.id.activity_log_time),
                row.findViewById(R.id.activity_log_separator).getVisibility());
    }

    @Test
    public void eachEventGroupNamesItsSourceAndOnlyTheLastRowLacksASeparator() throws Exception {
        // Kolkata is five and a half hours ahead of UTC, so 14:30 UTC on 05 Jan 2024 shows as
        // 08:00 pm that same day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Onemoney.fiuList.clear();
        Onemoney.fiuList.add(new FIUDataModel(new JSONObject().put("fiuID", "FIU-1").put("name", "sample lending").put("smallUrl", "")));
        Onemoney.banksList.clear();
        Onemoney.banksList.add(new Bank(new JSONObject().put("fipID", "FIP-ICICI").put("FIPName", "ICICI Bank")));
        // The four events cover four cases: a profile change with no IDs, a consent event with a
        // known FIU, a data request with an unknown FIU, and a delink with a known bank.
        ArrayList<ActivityLogModel> logs = new ArrayList<>(Arrays.asList(event("CHANGE_LOGIN_PIN", null, null),
                event("CONSENT_REVOKED", null, "FIU-1"), event("DATA_REQUEST", null, "FIU-9"),
                event("DELINK_ACCOUNT", "FIP-ICICI", null)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ActivityLogAdapter(activity, logs));

        assertEquals(Arrays.asList("Profile", "Updated login PIN", "05 Jan 2024", "08:00 pm", View.VISIBLE), row(list, 0));
        // Names from the lists are capitalised word by word, so "sample lending" becomes "Sample
        // Lending" and "ICICI Bank" becomes "Icici Bank"; the unknown FIU-9 shows "-".
        assertEquals(Arrays.asList("Sample Lending", "Consent revoked", "05 Jan 2024", "08:00 pm", View.VISIBLE), row(list, 1));
        assertEquals(Arrays.asList("-", "Data requested", "05 Jan 2024", "08:00 pm", View.VISIBLE), row(list, 2));
        assertEquals(Arrays.asList("Icici Bank", "You delinked this account", "05 Jan 2024", "08:00 pm", View.GONE), row(list, 3));

        // Appending null adds a loading item at position 4. Row 3 is then no longer last, so it
        // shows its separator, and position 4 uses the progress layout.
        logs.add(null);
        assertEquals(View.VISIBLE, row(list, 3).get(4));
        RecyclerView.ViewHolder loading = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(4));
        assertNotNull(loading.itemView.findViewById(R.id.progressBar));
    }
}
