/*
 * Checks that DateUtils.dateFormat reads server times as UTC and renders them in the default zone,
 * and that input not matching the pattern is returned unchanged. The default zone is swapped and
 * restored in a finally block, so other tests keep the device zone.
 */
package com.prilalia.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TimeZone;

public class DateUtilsTest {

    @Test
    public void serverTimesAreReadAsGmtAndShownInTheDeviceZone() {
        TimeZone device = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            // At UTC+5:30, 19:00Z becomes 00:30 on the next day, giving 16 Jan. 18:00Z becomes
            // 23:30, still 15 Jan.
            assertEquals("16 Jan 2024", DateUtils.dateFormat("2024-01-15T19:00:00.000Z", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy"));
            assertEquals("15 Jan 2024", DateUtils.dateFormat("2024-01-15T18:00:00.000Z", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy"));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void aDateNotInTheInputPatternIsReturnedAsGiven() {
        assertEquals("15-01-2024", DateUtils.dateFormat("15-01-2024", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy"));
    }
}
