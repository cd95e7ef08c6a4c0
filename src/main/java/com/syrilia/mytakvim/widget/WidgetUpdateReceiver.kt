/*
 * Refreshes all three widget types when the widget alarm fires, by sending each provider its own
 * update broadcast with its current widget ids, then rebuilds every alarm from the schedule the
 * repository returns at that moment.
 */
package com.syrilia.mytakvim.widget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

class WidgetUpdateReceiver : BroadcastReceiver() {
    /**
     * Together with SchedulerHelper this forms a loop, since the scheduleEverything call at the
     * end sets the widget alarm that brings this receiver back at the next prayer time.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // 1. Përditëso Lockscreen Widget
        val lockIntent = Intent(context, LockscreenWidget::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds(context, LockscreenWidget::class.java))
        }
        // sendBroadcast only queues the update, so the providers' onUpdate runs after this method
        // returns rather than between these steps.
        context.sendBroadcast(lockIntent)

        // 2. Përditëso Homescreen Widget
        val homeIntent = Intent(context, HomescreenWidget::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds(context, HomescreenWidget::class.java))
        }
        context.sendBroadcast(homeIntent)

        // 3. Përditëso Banner Widget
        val bannerIntent = Intent(context, BannerWidget::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds(context, BannerWidget::class.java))
        }
        context.sendBroadcast(bannerIntent)

        // Rifresko alarmat e njoftimeve dhe widget-it
        SchedulerHelper.scheduleEverything(context)
    }

    // AppWidgetProvider thërret onUpdate vetëm kur broadcast-i mban ID-të e widget-eve
    private fun widgetIds(context: Context, provider: Class<*>): IntArray =
        AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, provider))
}
