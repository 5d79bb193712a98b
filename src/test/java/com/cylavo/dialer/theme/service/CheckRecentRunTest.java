/*
 * Each check writes a last-run time into preferences, runs the reminder service's onHandleIntent
 * once and counts the notifications it posted. Every check also requires a next alarm to be
 * scheduled and, when a notification was posted, a content intent on it.
 */
package com.cylavo.dialer.theme.service;

import android.app.AlarmManager;
import android.app.NotificationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckRecentRunTest extends AppTestCase {

    /**
     * Runs one check and gives the notifications that it posted.
     */
    private int check(long lastRun) {
        app.getSharedPreferences("PrefFile", 0).edit().putLong("lastRun", lastRun).commit();
        CheckRecentRun service = Robolectric.buildService(CheckRecentRun.class).create().get();
        service.onHandleIntent(null);
        assertNotNull(shadowOf(service.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        NotificationManager notifications = service.getSystemService(NotificationManager.class);
        // The check short-circuits on zero notifications, so the posted notification is looked up
        // only when one exists.
        assertTrue(shadowOf(notifications).size() == 0 || shadowOf(notifications).getNotification(CheckRecentRun.NOTIFICATION_ID).contentIntent != null);
        return shadowOf(notifications).size();
    }

    @Test
    public void remindsOnlyWhenNotRunForAWhileAndSchedulesNextCheck() {
        long now = ShadowSystem.currentTimeMillis(); // the app's clock
        // One minute on either side of REMIND_AFTER_MILLIS: 60 s short of it posts nothing, and 60
        // s past it posts one notification.
        assertEquals(0, check(now - CheckRecentRun.REMIND_AFTER_MILLIS + 60000));
        assertEquals(1, check(now - CheckRecentRun.REMIND_AFTER_MILLIS - 60000));
    }
}
