package com.syrilia.mytakvim.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.widget.RemoteViews
import com.syrilia.mytakvim.R
import com.syrilia.mytakvim.data.Prayer
import com.syrilia.mytakvim.data.PrayerRepository
import com.syrilia.mytakvim.ui.MainActivity

/**
 * Widget i Gjerë Horizontal (4x1).
 * Përmban Cronometrin dinamik dhe tabelën e orëve të ardhshme.
 */
class BannerWidget : AppWidgetProvider() {

    /**
     * Rebuilds every placed banner instance from today's schedule; runs on each system update and
     * on the broadcast sent by WidgetUpdateReceiver.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val repo = PrayerRepository(context)
        val schedule = repo.getTodaySchedule()
        val now = System.currentTimeMillis()

        // Gjejmë ose kohën e ardhshme ose kohën e parë të nesërme
        var nextIndex = schedule.prayers.indexOfFirst { it.epochMillis > now + 1000L }
        val nextPrayer: Prayer
        var isTomorrow = false

        // No prayer remains later today (each is at most one second ahead), so the first prayer of
        // the list is shown as tomorrow's.
        if (nextIndex != -1) {
            nextPrayer = schedule.prayers[nextIndex]
        } else {
            nextPrayer = schedule.prayers.first()
            nextIndex = 0
            isTomorrow = true
        }

        // Marrim dy kohërat tjera për radhë
        val p1 = schedule.prayers[(nextIndex + 1) % schedule.prayers.size]
        // Indices wrap modulo the list size, so after the last prayer the table continues from the
        // first; with fewer than three prayers an entry repeats.
        val p2 = schedule.prayers[(nextIndex + 2) % schedule.prayers.size]

        // Llogarisim diferencën për Cronometrin e Android (Set Base Date)
        val triggerTime = if (isTomorrow) {
            // Tomorrow's time is taken as today's first prayer plus exactly 24 hours, e.g. 04:30
            // today becomes 04:30 tomorrow.
            nextPrayer.epochMillis + (24 * 60 * 60 * 1000L)
        } else {
            nextPrayer.epochMillis
        }
        
        // Cronometer planifikon sekondat që kanë mbetur
        val difference = maxOf(1000L, triggerTime - now)

        // Request code 0 keeps this launch intent apart from the other widgets' codes 1 and 2.
        val intentLaunch = Intent(context, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intentLaunch, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_banner_4x1)
            views.setOnClickPendingIntent(R.id.widget_root, pendingIntent)

            // Vendosim Emrin e Namazit të Ardhshëm
            views.setTextViewText(R.id.txtBannerPrayerName, nextPrayer.name.uppercase())
            
            // Cronometer që numëron mbrapsht deri te koha e ardhshme
            views.setChronometerCountDown(R.id.chronoBannerCount, true)
            // The chronometer base uses elapsedRealtime, so the wall-clock gap is added to it; at
            // least 1000 ms keeps the countdown from starting at or below zero.
            views.setChronometer(R.id.chronoBannerCount, SystemClock.elapsedRealtime() + difference, null, true)
            
            // Orët e 2 kohëve të tjera për radhë
            views.setTextViewText(R.id.txtNext1Name, p1.name.uppercase())
            views.setTextViewText(R.id.txtNext1Time, p1.time)
            
            views.setTextViewText(R.id.txtNext2Name, p2.name.uppercase())
            views.setTextViewText(R.id.txtNext2Time, p2.time)

            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
