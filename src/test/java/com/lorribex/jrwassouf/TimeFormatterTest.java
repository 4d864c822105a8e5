/*
 * Pins `TimeFormatter.format` on milliseconds: partial seconds are dropped, times under 3600000
 * give m:ss, and from an hour on they give h:mm:ss, e.g. 3723000 gives 1:02:03.
 */
package com.lorribex.jrwassouf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest
{
    @Test
    public void minutesAndSecondsUnderAnHourHoursFromAnHourOn()
    {
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("0:59", TimeFormatter.format(59999));
        assertEquals("1:01", TimeFormatter.format(61000));
        assertEquals("59:59", TimeFormatter.format(3599999));
        assertEquals("1:00:00", TimeFormatter.format(3600000));
        assertEquals("1:02:03", TimeFormatter.format(3723000));
    }
}
