/*
 * Fills a home-screen widget with today's six named times and a self-ticking countdown to
 * schedule.nextPrayer, and tapping it opens MainActivity. One schedule read feeds every widget id,
 * so all instances show the same values, and the displayed target only changes when onUpdate runs
 * again.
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
 * Widget Homescreen.
 * Tregon të gjitha kohët e ditës së sotme + 1 cronometër për kohën e ardhshme.
 */
class HomescreenWidget : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val repo = PrayerRepository(context)
        val schedule = repo.getTodaySchedule()
        val nextPrayer = schedule.nextPrayer

        val intentLaunch = Intent(context, MainActivity::class.java)
        // Request code 2 keeps this PendingIntent apart from the ones that LockscreenWidget (1)
        // and BannerWidget (0) build around the same MainActivity intent.
        val pendingIntent = PendingIntent.getActivity(
            context, 2, intentLaunch, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_homescreen)
            views.setOnClickPendingIntent(R.id.widget_home_root, pendingIntent)

            // Shkruajmë emrin dhe base datën e cronometrit
            views.setTextViewText(R.id.txtHomeNextName, "${nextPrayer.name.uppercase()}: ")
            
            // The chronometer counts against SystemClock.elapsedRealtime, not wall-clock time, so
            // the wall-clock gap is added to it: a prayer 5 minutes away gives a base 300000 ms
            // ahead, shown as 05:00 counting down.
            val difference = nextPrayer.epochMillis - System.currentTimeMillis()
            views.setChronometerCountDown(R.id.chronoHomeCount, true)
            views.setChronometer(R.id.chronoHomeCount, SystemClock.elapsedRealtime() + difference, null, true)

            // Fillojmë plotësimin e secilës kohë në tabelë
            val lookup = schedule.prayers.associateBy { it.id }
            // Times are matched by id rather than by position. An id absent from the schedule
            // shows --:--, and if two prayers share an id, associateBy keeps the last one.
            views.setTextViewText(R.id.timeSabahu, lookup["SABAHU"]?.time ?: "--:--")
            views.setTextViewText(R.id.timeLindja, lookup["LINDJA"]?.time ?: "--:--")
            views.setTextViewText(R.id.timeDreka, lookup["DREKA"]?.time ?: "--:--")
            views.setTextViewText(R.id.timeIkindia, lookup["IKINDIA"]?.time ?: "--:--")
            views.setTextViewText(R.id.timeAkshami, lookup["AKSHAMI"]?.time ?: "--:--")
            views.setTextViewText(R.id.timeJacia, lookup["JACIA"]?.time ?: "--:--")

            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
