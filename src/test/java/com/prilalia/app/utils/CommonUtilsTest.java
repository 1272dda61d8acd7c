/*
 * Plain JUnit tests of static helpers in CommonUtils. They cover error-code-to-message lookup
 * (which can depend on the calling API), mobile-number validation, account-type labels,
 * pass-through of unparseable dates, and currency grouping. Most cases are table-driven, so adding
 * a row adds a case.
 */
package com.prilalia.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prilalia.app.R;

import org.junit.Test;

public class CommonUtilsTest {

    /**
     * Checks one code against each API name. The failure message names the code and the API, so a
     * failing pair is easy to identify.
     */
    private static void assertMessage(int expected, String errorCode, String... apiNames) {
        for (String apiName : apiNames) {
            assertEquals(errorCode + " from " + apiName, expected, CommonUtils.getErrorStringResFor(errorCode, apiName));
        }
    }

    @Test
    public void userAndAccountNotFoundMessagesDependOnTheCall() {
        // The USER_NOT_FOUND message depends on the call: sign-in and PIN-reset calls, OTP calls
        // during sign-up, and VUA setup each have their own message.
        assertMessage(R.string.provided_mobile_number_is_not_found_please_verify, "USER_NOT_FOUND",
                "API_LOGIN", "API_FORGOT_PASSWORD", "API_FORGOT_PASSWORD_CONFIRM");
        assertMessage(R.string.something_went_wrong_during_signup_please_try_again, "USER_NOT_FOUND",
                "API_VALIDATE_OTP", "API_RESEND_OTP");
        assertMessage(R.string.something_went_wrong_while_setting_up_vua_for_you_please_try_again, "USER_NOT_FOUND",
                "API_SET_VUA");
        assertMessage(R.string.all_accounts_are_already_linked_from_this_institution, "ACCOUNT_NOT_FOUND",
                "API_GET_DISCOVERED_ACCOUNTS");
        assertMessage(R.string.unable_to_link_one_or_more_accounts_please_try_again_later, "ACCOUNT_NOT_FOUND",
                "API_ACCOUNTS_OTP");
        assertMessage(R.string.account_delinking_failed_please_try_again_later, "ACCOUNT_NOT_FOUND",
                "API_DELINK_ACCOUNT");
        // A code paired with an API it has no entry for falls back to the retry-after-an-hour
        // message.
        assertMessage(R.string.something_went_wrong_kindly_retry_after_an_hour, "USER_NOT_FOUND", "API_GET_PROFILE");
        assertMessage(R.string.something_went_wrong_kindly_retry_after_an_hour, "ACCOUNT_NOT_FOUND", "API_LOGIN");
    }

    @Test
    public void otherCodesMapToTheirMessageFromAnyCallAndUnknownOnesToTheRetryMessage() {
        // These codes map the same way with or without an API name, so null is passed as a second
        // name.
        assertMessage(R.string.invalid_mobile_number_or_pin_please_try_again, "INVALID_LOGIN_CRED", "API_LOGIN", null);
        assertMessage(R.string.session_expired_please_login_to_continue, "UNAUTHENTICATED", "API_GET_PROFILE", null);
        // The cast makes a one-element array holding null; a bare null would make the varargs
        // array itself null.
        assertMessage(R.string.your_entered_otp_is_invalid_please_try_again, "INVALID_OTP", (String) null);
        assertMessage(R.string.your_entered_otp_was_expired_please_try_again, "OTP_EXPIRED", (String) null);
        assertMessage(R.string.resend_otp_limit_exceeded_please_try_after_an_hour, "OTP_FAILED_TOO_MANY_ATTEMPT", (String) null);
        assertMessage(R.string.the_mobile_number_already_exists_please_use_a_different_mobile_number, "ERR_USER_EXIST", (String) null);
        // Two different codes share the already-approved message.
        assertMessage(R.string.consent_already_approved, "CONSENT_NOT_IN_PENDING_STATE", (String) null);
        assertMessage(R.string.consent_already_approved, "CONSENT_ALREADY_APPROVED", (String) null);
        assertMessage(R.string.cannot_reject_an_already_approved_consent_request, "CONSENT_REJECT_ALREADY_APPROVED", (String) null);
        assertMessage(R.string.something_went_wrong_unable_to_update_consent_status, "CONSENT_CANT_UPDATE", (String) null);
        assertMessage(R.string.something_went_wrong_unable_to_update_consent_status, "CONSENT_PENDING_STATE", (String) null);
        assertMessage(R.string.account_is_already_delinked, "ACCOUNT_ALREADY_DELINK", (String) null);
        assertMessage(R.string.this_account_is_already_linked, "ACCOUNT_LINKED_ALREADY", (String) null);
        assertMessage(R.string.unable_to_link_one_or_more_accounts_please_try_again_later, "INVALID_LINK_ACCOUNT_ACTION", (String) null);
        assertMessage(R.string.something_went_wrong_while_setting_up_vua_for_you_please_try_again, "INVALID_VUA_FORMAT", (String) null);
        assertMessage(R.string.too_many_attempts_made_to_change_pin_please_retry_after_24_hours, "TOO_MANY_REQUEST_CHANGE_PASSWORD", (String) null);
        assertMessage(R.string.old_and_new_pin_cannot_not_be_the_same, "OLD_NEW_PASSWORD_SAME", (String) null);
        assertMessage(R.string.otp_already_verified, "OTP_VERIFIED_ALREADY", (String) null);
        // An empty code and a lower-case known code both fall back to the retry message, so code
        // matching is exact and case-sensitive.
        assertMessage(R.string.something_went_wrong_kindly_retry_after_an_hour, "", "API_LOGIN");
        assertMessage(R.string.something_went_wrong_kindly_retry_after_an_hour, "invalid_login_cred", "API_LOGIN");
    }

    @Test
    public void aMobileNumberIsExactlyTenDigitsStartingWithSixToNine() {
        // Ten digits with a first digit from 6 to 9.
        for (String valid : new String[] {"9876543210", "6000000000", "7123456789", "8999999999"}) {
            assertTrue(valid, CommonUtils.isValidMobileNumber(valid));
        }
        // Rejected cases: empty, a leading 5 or 0, nine and eleven digits, a leading zero or plus
        // prefix, an embedded space, and a letter o.
        for (String invalid : new String[] {"", "5876543210", "0987654321", "987654321", "98765432101",
                "09876543210", "+919876543210", "98765 4321", "98765o4321"}) {
            assertFalse(invalid, CommonUtils.isValidMobileNumber(invalid));
        }
    }

    @Test
    public void accountTypesMapToTheirLabelInAnyCaseAndTheRestToOther() {
        // Parallel arrays of 22 entries each: types[i] must map to labels[i].
        String[] types = {"DEPOSIT", "TERM-DEPOSIT", "RECURRING_DEPOSIT", "SIP", "CP", "GOVT_SECURITIES", "EQUITIES",
                "BONDS", "DEBENTURES", "MUTUAL_FUNDS", "ETF", "IDR", "CIS", "AIF", "INSURANCE_POLICIES", "NPS", "INVIT",
                "REIT", "SAVINGS", "CURRENT", "NRE", "NRO"};
        int[] labels = {R.string.deposit, R.string.term_deposit, R.string.recurring_deposit, R.string.sip, R.string.cp,
                R.string.govt_securities, R.string.equities, R.string.bonds, R.string.debentures, R.string.mutual_funds,
                R.string.etf, R.string.idr, R.string.cis, R.string.aif, R.string.insurance_policies, R.string.nps,
                R.string.invit, R.string.reit, R.string.savings, R.string.current, R.string.nre, R.string.nro};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], labels[i], CommonUtils.getFiAccTypeStringResource(types[i]));
            // Lower-case input maps to the same label, so type matching ignores case.
            assertEquals(types[i], labels[i], CommonUtils.getFiAccTypeStringResource(types[i].toLowerCase()));
        }
        // Swapped separators, a singular form and the empty string all fall back to the "other"
        // label, so separators must match exactly.
        for (String other : new String[] {"OTHER", "TERM_DEPOSIT", "RECURRING-DEPOSIT", "SAVING", ""}) {
            assertEquals(other, R.string.other, CommonUtils.getFiAccTypeStringResource(other));
        }
    }

    @Test
    public void datesNotInTheExpectedPatternAreReturnedAsGiven() {
        // An ISO time without milliseconds does not fit the expected pattern, so it is returned
        // unchanged.
        assertEquals("2024-01-15T19:00:00Z", CommonUtils.getFormattedDate("2024-01-15T19:00:00Z"));
        assertEquals("15-01-2024", CommonUtils.convertDate("15-01-2024", "dd MMM yyyy"));
    }

    @Test
    public void wholeAmountsAreGroupedToo() {
        // Decimals are kept as given, and whole amounts are grouped with no decimals added.
        assertEquals("1,234.50", CommonUtils.currencyFormat("1234.50"));
        assertEquals("45,000", CommonUtils.currencyFormat("45000"));
    }
}
