/*
 * Checks the static text helpers of Onemoney: identifier labels, account-number masking and the
 * fallback of date conversion.
 */
package com.prilalia.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnemoneyTest {

    @Test
    public void identifierLabels() {
        // The label keeps the case shown: "MOBILE" gives "Mobile number", while "PAN" stays upper
        // case.
        assertEquals("Mobile number", Onemoney.getFormattedIdentifier("MOBILE"));
        assertEquals("Account number", Onemoney.getFormattedIdentifier("ACCNO"));
        assertEquals("Date Of Birth", Onemoney.getFormattedIdentifier("DATE_OF_BIRTH"));
        assertEquals("PAN", Onemoney.getFormattedIdentifier("PAN"));
        assertEquals("", Onemoney.getFormattedIdentifier(""));
    }

    @Test
    public void maskedAccountNumbersKeepTheLastFourDigits() {
        // The result need not match the input length: 12 characters in, ten lowercase x plus the
        // last four digits out, 14 characters.
        assertEquals("xxxxxxxxxx4521", Onemoney.getMaskedAccountNumber("XXXXXXXX4521"));
        assertEquals("", Onemoney.getMaskedAccountNumber(""));
        // Null input gives "" rather than throwing.
        assertEquals("", Onemoney.getMaskedAccountNumber(null));
    }

    @Test
    public void aDateNotInTheServerPatternIsReturnedAsGiven() {
        // An ISO-style string outside the server pattern comes back unchanged instead of failing.
        assertEquals("2024-01-15T19:00:00Z", Onemoney.convertDate("2024-01-15T19:00:00Z"));
    }
}
