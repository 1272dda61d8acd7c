/*
 * Checks how each consent action name maps to its update status and popup header string, and the
 * exact JSON body built for a status update.
 */
package com.prilalia.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnemoneyConsentTest {

    @Test
    public void consentActionsMapToTheirUpdateStatusAndPopupHeader() {
        // Row i pairs with headers[i]: both revoke kinds give REVOKED, approve and reject come
        // back unchanged, and "details" gives "" with header -1.
        String[][] actions = {{"pause", "PAUSED"}, {"resume", "ACTIVE"}, {"active_revoke", "REVOKED"},
                {"inactive_revoke", "REVOKED"}, {"approve", "approve"}, {"reject", "reject"}, {"details", ""}};
        int[] headers = {R.string.pause_consent, R.string.resume_consent, R.string.revoke_consent, R.string.revoke_consent,
                R.string.approve_consent, R.string.reject_consent, -1};
        for (int i = 0; i < actions.length; i++) {
            assertEquals(actions[i][1], Onemoney.getStatusFromConsentActionType(actions[i][0]));
            assertEquals(headers[i], Onemoney.getConsentActionHeaderText(actions[i][0]));
        }
        // With null as the third argument the body holds only consentID and status; it is compared
        // as exact text, so key order matters.
        assertEquals("{\"consentID\":\"cns-1\",\"status\":\"PAUSED\"}", Onemoney.consentUpdateRequest("cns-1", "PAUSED", null).toString());
    }
}
