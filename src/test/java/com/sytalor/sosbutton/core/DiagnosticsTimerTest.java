/*
 * Signs in, backdates the last diagnostic report by a day, records one event, then moves the main
 * looper five minutes of fake time ahead and waits until the stub server holds an uploaded report
 * containing that event and the account status line.
 */
package com.sytalor.sosbutton.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sytalor.sosbutton.lifecycle.PresenterTest;

import java.time.Duration;

import org.junit.Test;

/** The status refresh five minutes after sign-in uploads the event log when a report is due. */
public class DiagnosticsTimerTest extends PresenterTest {

    private static final String PHONE = "+380501234567";

    @Test
    public void fiveMinutesAfterSignInTheDueEventLogIsUploaded() throws Exception {
        login(PHONE);
        // Seconds, not milliseconds: the clock divided by 1000, minus 86400 seconds, which is one
        // day.
        repository().setLastDiagnosticTime(System.currentTimeMillis() / 1000 - 86400); // the last report went yesterday
        repository().saveEvent("before the refresh");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> server.snapshot(PHONE).getAsJsonArray("diagnostics").size() > 0);
        String report = server.snapshot(PHONE).getAsJsonArray("diagnostics").get(0).getAsString();
        assertTrue(report, report.contains(" | before the refresh") && report.contains("acc_sta     = new"));
        repository().dispose();
    }
}
