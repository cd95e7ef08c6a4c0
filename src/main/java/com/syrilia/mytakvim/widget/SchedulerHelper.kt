/*
 * Registers AlarmManager alarms from today's schedule: one that refreshes the widgets at the next
 * prayer time and, for each prayer not marked isRef, a reminder 30 minutes before and an alert at
 * the time itself. The widget alarm targets WidgetUpdateReceiver, which calls scheduleEverything
 * again, so each widget alarm sets up the next round.
 */
package com.syrilia.mytakvim.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.syrilia.mytakvim.data.PrayerRepository

/**
 * Ndihmës për të planifikuar Alarmat e sistemit.
 */
object SchedulerHelper {

    fun scheduleEverything(context: Context) {
        val repo = PrayerRepository(context)
        val schedule = repo.getTodaySchedule()
        
        // 1. Planifikojmë përditësimin e widget-it për kohën e ardhshme (që numri të bjerë në 0)
        scheduleWidgetAlarm(context, schedule.nextPrayer.epochMillis)

        // 2. Planifikojmë njoftimet
        val now = System.currentTimeMillis()
        for (prayer in schedule.prayers) {
            // Entries with isRef set get neither a reminder nor an alert.
            if (prayer.isRef) continue

            // Kujtesa 30 minuta para kohës
            val notif30minMillis = prayer.epochMillis - (30 * 60 * 1000L)
            // Only future moments are scheduled: for a prayer at 12:30 checked at 12:10, the 12:00
            // reminder is skipped while the 12:30 alert is still set.
            if (notif30minMillis > now) {
                // Offsets +1 and +2 on the id's hash give the reminder and the alert different
                // PendingIntents. The same prayer id on a later run yields the same codes, so its
                // alarm is replaced rather than duplicated.
                scheduleAlarm(
                    context,
                    epoch = notif30minMillis,
                    requestCode = prayer.id.hashCode() + 1,
                    title = "Takvim • Kujtesë",
                    message = "Edhe 30 minuta deri në kohën e ${prayer.name} (${prayer.time})"
                )
            }

            // Njoftimi direkt kur hyn koha
            if (prayer.epochMillis > now) {
                scheduleAlarm(
                    context,
                    epoch = prayer.epochMillis,
                    requestCode = prayer.id.hashCode() + 2,
                    title = "Koha e ${prayer.name}",
                    message = "Ka hyrë koha e namazit të ${prayer.name} (${prayer.time})"
                )
            }
        }
    }

    private fun scheduleAlarm(
        context: Context,
        epoch: Long,
        requestCode: Int,
        title: String,
        message: String
    ) {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, NotificationReceiver::class.java).apply {
                putExtra("title", title)
                putExtra("message", message)
                putExtra("notif_id", requestCode)
            }
            val pendingIntent = PendingIntent.getBroadcast(
                context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            // From Android 12, exact alarms need the user-grantable permission checked by
            // canScheduleExactAlarms. Without it, the alarm still fires while idle, but the system
            // may deliver it later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, epoch, pendingIntent)
                } else {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, epoch, pendingIntent)
                }
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, epoch, pendingIntent)
            }
        } catch (e: Exception) {
            // Any exception from the alarm service is only logged, so one failed alarm does not
            // stop scheduleEverything from setting the rest.
            e.printStackTrace()
        }
    }

    private fun scheduleWidgetAlarm(context: Context, epoch: Long) {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, WidgetUpdateReceiver::class.java)
            // The fixed request code 9999 and an intent without extras make every call reuse one
            // PendingIntent, so each new widget alarm replaces the previous one.
            val pendingIntent = PendingIntent.getBroadcast(
                context, 9999, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, epoch, pendingIntent)
                } else {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, epoch, pendingIntent)
                }
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, epoch, pendingIntent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
