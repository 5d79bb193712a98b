/*
 * Each run reads lastRun from the PrefFile preferences and compares it with the clock. It then
 * ends by setting a one-shot RTC alarm that starts this service again a day later, so the checks
 * continue only as long as that chain of alarms does.
 */
package com.cylavo.dialer.theme.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.cylavo.dialer.theme.spheresorange.R;
import com.cylavo.dialer.theme.ui.activity.SplashActivity;

/**
 * Reminds the user with a notification when the app has not been run for a while, reading the
 * lastRun time that MainDrawerActivity stores, then schedules its next check.
 */
public class CheckRecentRun extends IntentService {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    static final long REMIND_AFTER_MILLIS = 3 * DAY_MILLIS;
    static final long CHECK_EVERY_MILLIS = DAY_MILLIS;
    /**
     * A fixed id means a new reminder replaces one that is still shown.
     */
    static final int NOTIFICATION_ID = 1;

    public CheckRecentRun() {
        super("CheckRecentRun");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long now = System.currentTimeMillis();
        // With no stored lastRun the default is now, so the gap is 0 and no reminder is posted.
        // Example: a lastRun four days ago exceeds the three-day limit, so remind() runs.
        long lastRun = getSharedPreferences("PrefFile", MODE_PRIVATE).getLong("lastRun", now);
        if (now - lastRun > REMIND_AFTER_MILLIS) {
            remind();
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each run replaces
        // the pending alarm instead of adding another.
        PendingIntent nextCheck = PendingIntent.getService(this, 0,
                new Intent(this, CheckRecentRun.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, now + CHECK_EVERY_MILLIS, nextCheck);
    }

    private void remind() {
        PendingIntent openApp = PendingIntent.getActivity(this, 0,
                new Intent(this, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.reminder_text))
                .setContentIntent(openApp)
                .setAutoCancel(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }
}
