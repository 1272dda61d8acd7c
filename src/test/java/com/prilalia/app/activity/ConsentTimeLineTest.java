/*
 * Runs the consent timeline screen against the test backend. A user with one account consent
 * pauses it with an OTP, then opens its timeline twice: once from the details screen and once from
 * the dashboard card. Both routes must list the same three events, newest first. The events helper
 * reads each row's message, checks the row's date format, and checks the header's bank name and
 * status. A final reply is fed straight to the screen's callback to check how a timestamp without
 * milliseconds is shown.
 */
package com.prilalia.app.activity;

import static com.prilalia.app.activity.ActiveConsentDetailsActivityTest.openFromCard;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.enterOtp;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.popup;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.BackendTest;
import com.prilalia.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView creates child views only for rows that fit on screen, so the tall screen lets
 * getChildAt reach every event row.
 */
@Config(qualifiers = "h2000dp")
public class ConsentTimeLineTest extends BackendTest {

    /**
     * Waits for three rows so it never reads a partly filled list. The date pattern accepts text
     * such as "05 Jan 2024  |  10:00 AM": a two-digit day, a three-letter month, the year, two
     * spaces on each side of the bar, then a 12-hour time.
     */
    private static List<String> events(ConsentTimeLine timeline) {
        RecyclerView rows = timeline.findViewById(R.id.consentTimelineRecycler);
        waitFor(() -> rows.getChildCount() == 3);
        List<String> events = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            events.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_time_line_message)).getText().toString());
            assertEquals(true, ((TextView) rows.getChildAt(i).findViewById(R.id.tv_timeLine_day)).getText().toString()
                    .matches("\\d\\d \\w{3} \\d{4}  \\|  \\d\\d:\\d\\d [AP]M"));
        }
        // The trailing space belongs to the shown bank name, so the comparison keeps it.
        assertEquals("Wealth Advisor ", ((TextView) timeline.findViewById(R.id.consent_bank_name)).getText().toString());
        assertEquals("Paused", ((TextView) timeline.findViewById(R.id.consent_status)).getText().toString());
        return events;
    }

    @Test
    public void theTimelineFromTheDetailsAndFromTheCardListsTheEventsNewestFirst() throws Exception {
        String mobile = newUser("Deepa Menon", "666666");
        DashBoardActivity home = homeWithOneAccountConsent(mobile, "666666", "Retirement plan");
        ActiveConsentDetailsActivity details = openFromCard(home);
        Button pause = details.findViewById(R.id.active_bt_update);
        pause.performClick();
        enterOtp(popup(details), server.lastOtp(mobile));
        // The button reading Resume shows the pause has been answered, so the pause is the newest
        // event before the timeline opens.
        waitFor(() -> pause.getText().toString().equals("Resume"));

        details.findViewById(R.id.active_bt_timeline).performClick();
        List<String> expected = List.of("Consent paused", "Consent confirmed", "Consent requested");
        assertEquals(expected, events(open(shadowOf(details).getNextStartedActivity())));
        ((RecyclerView) home.findViewById(R.id.active_consents_list)).getChildAt(0).findViewById(R.id.ll_id_timeline).performClick();
        ConsentTimeLine fromCard = open(shadowOf(home).getNextStartedActivity());
        assertEquals(expected, events(fromCard));
        // This reply never goes through the server.
        fromCard.mResultCallback.notifySuccess("API_CONSENT_TIMELINE", new JSONObject("{'consentTimeline': [{'eventType': 'CONSENT_PAUSED', "
                + "'status': 'SUCCESS', 'timeStamp': '2024-01-05T10:00:00Z', 'refConsentArtefactId': 'a-1', 'actionStatus': 'SUCCESS'}]}"), 0);
        RecyclerView rows = fromCard.findViewById(R.id.consentTimelineRecycler);
        // The row shows the raw string rather than the formatted day-and-time text used for the
        // other rows.
        waitFor(() -> shownTexts(rows).contains("2024-01-05T10:00:00Z")); // a time without milliseconds
    }
}
