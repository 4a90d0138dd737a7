/*
 * Runs DevotionalService against the local backend and waits until the service stops itself. It
 * then reads DevotionalDb to check that a devotional with a title was stored for each of the next
 * seven days.
 */
package com.lorlara.Service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.lorlara.Await;
import com.lorlara.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import app.database.DevotionalDb;

@RunWith(RobolectricTestRunner.class)
public class DevotionalServiceTest {

    @Test
    public void downloadsTheComingWeeksDevotionalsThenStops() throws Exception {
        BackendStub.ensureRunning();
        DevotionalService service = Robolectric.buildService(DevotionalService.class).create().startCommand(0, 1).get();
        // The service stops itself when its work is done, so waiting for that replaces a fixed
        // delay before the database is read.
        Await.until(() -> shadowOf(service).isStoppedBySelf());
        DevotionalDb db = new DevotionalDb(service);
        // Days 1 to 7 count from tomorrow; today's entry is not checked.
        for (int days = 1; days <= 7; days++) {
            try (Cursor c = db.getDevotional(LocalDate.now().plusDays(days).toString())) {
                // Both an empty cursor and an empty title fail the same assertion.
                assertTrue(c.moveToFirst() && !c.getString(c.getColumnIndex("title")).isEmpty());
            }
        }
    }
}
