/*
 * Tests ProgressTicker with a Runnable that toggles a view's visibility each time it runs, so the
 * visibility shows how many ticks have run on the main looper. After two starts and an idle,
 * exactly one toggle has run; one interval later, a second; after stop, five seconds of looper
 * time bring none.
 */
package com.lorribex.jrwassouf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressTickerTest
{
    @Test
    public void blinksFromStartEvenIfStartedTwiceAndStopsOnStop()
    {
        final View time = new View(RuntimeEnvironment.getApplication());
        ProgressTicker ticker = new ProgressTicker(new Runnable() {
            public void run() { time.setVisibility(time.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE); }
        });
        ticker.start();
        // If this second start queued another run, the idle would toggle twice and leave the view
        // VISIBLE.
        ticker.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, time.getVisibility());
        // Advancing the looper by exactly one interval runs one more tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProgressTicker.INTERVAL_MS));
        assertEquals(View.VISIBLE, time.getVisibility());

        ticker.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, time.getVisibility());
    }
}
