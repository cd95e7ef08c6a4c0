/*
 * Shows the next prayer's name and a live countdown to it on a lock-screen widget that opens
 * MainActivity when tapped. The schedule is read once per onUpdate, and the same values go to
 * every widget id.
 */
package com.syrilia.mytakvim.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.widget.RemoteViews
import com.syrilia.mytakvim.R
import com.syrilia.mytakvim.data.PrayerRepository
import com.syrilia.mytakvim.ui.MainActivity

/**
 * Widget i Ekranit të Kyçjes (Lockscreen).
 * Shfaq emrin e namazit dhe një cronometër interaktiv sekondash live.
 */
class LockscreenWidget : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val repo = PrayerRepository(context)
        val schedule = repo.getTodaySchedule()
        val nextPrayer = schedule.nextPrayer

        // PendingIntent për hapjen e aplikacionit
        val intentLaunch = Intent(context, MainActivity::class.java)
        // Request code 1 separates this from the home-screen (2) and banner (0) launch
        // PendingIntents, which wrap an identical intent.
        val pendingIntent = PendingIntent.getActivity(
            context, 1, intentLaunch, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_lockscreen)
            views.setOnClickPendingIntent(R.id.widget_lock_root, pendingIntent)

            views.setTextViewText(R.id.txtLockPrayerName, nextPrayer.name.uppercase())

            // Llogaritja e setBase për Chronometer-in
            val difference = nextPrayer.epochMillis - System.currentTimeMillis()
            views.setChronometerCountDown(R.id.chronoLockCount, true)
            // The base is the target moment on the elapsedRealtime clock. With countdown enabled
            // and started set to true, the widget ticks down without further updates from the app.
            views.setChronometer(R.id.chronoLockCount, SystemClock.elapsedRealtime() + difference, null, true)

            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
