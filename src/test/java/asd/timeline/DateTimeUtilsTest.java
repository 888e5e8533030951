/*
 * Checks DateTimeUtils' two string helpers under Robolectric. parseDateTime rewrites a date from
 * one pattern into another, and getRelativeTimeSpan describes a past timestamp against the current
 * clock. Both are expected to give an empty string for text their pattern cannot read.
 */
package asd.timeline;

import asd.timeline.utils.DateTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    @Test
    public void reformatsADate() {
        // Under the hh and aa fields, 14:30 in 24-hour form comes out as 02:30 PM.
        assertEquals("05 Mar 2024, 02:30 PM", DateTimeUtils.parseDateTime("2024-03-05 14:30", "yyyy-MM-dd HH:mm", "dd MMM yyyy, hh:mm aa"));
        assertEquals("Saturday 14 March", DateTimeUtils.parseDateTime("Sat, 14 Mar 2026", "EEE, dd MMM yyyy", "EEEE d MMMM"));
        // Text that does not fit the input pattern yields "" rather than an exception.
        assertEquals("", DateTimeUtils.parseDateTime("5th of March", "yyyy-MM-dd HH:mm", "dd MMM yyyy"));
    }

    /**
     * DateUtils measures from Robolectric's clock.
     */
    @Test
    public void givesTheSpanFromNow() {
        // The yyyy-MM-dd HH:mm:ss text drops milliseconds, which can move the parsed instant up to
        // 999 ms later. The extra 1000 ms keeps the gap at five whole minutes or more.
        String fiveMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ShadowSystem.currentTimeMillis() - 5 * 60000L - 1000L));
        assertEquals("5 minutes ago", DateTimeUtils.getRelativeTimeSpan(fiveMinutesAgo, "yyyy-MM-dd HH:mm:ss"));
        assertEquals("", DateTimeUtils.getRelativeTimeSpan("yesterday", "yyyy-MM-dd HH:mm:ss"));
    }
}
