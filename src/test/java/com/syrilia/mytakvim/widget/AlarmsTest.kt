/*
 * Runs SchedulerHelper.scheduleEverything and compares the alarms set with a list built from
 * PrayerRepository. That list has one widget refresh at the next prayer, plus a reminder 30
 * minutes before and an alarm at each real prayer, counting only times still ahead. A second test
 * fires one notification alarm and checks the posted notification, then checks the defaults used
 * for an empty Intent.
 */
package com.syrilia.mytakvim.widget

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.syrilia.mytakvim.data.PrayerRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class AlarmsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))

    /**
     * Finds which receiver an alarm targets from the class in its PendingIntent's saved Intent.
     */
    private fun receiverOf(alarm: ShadowAlarmManager.ScheduledAlarm) =
        shadowOf(alarm.operation).savedIntent.component?.className

    @Test
    fun refreshRemindersAndPrayerAlarmsAreExactOnlyWhenAllowed() {
        // The first pass's alarms are not cleared. The second pass still matches only if each
        // alarm set again replaces the earlier one, as the shadow does for an equal PendingIntent.
        for ((exactAllowed, window) in listOf(true to ShadowAlarmManager.WINDOW_EXACT, false to ShadowAlarmManager.WINDOW_HEURISTIC)) {
            ShadowAlarmManager.setCanScheduleExactAlarms(exactAllowed)
            val now = System.currentTimeMillis()
            SchedulerHelper.scheduleEverything(context)
            val schedule = PrayerRepository(context).getTodaySchedule()

            // The refresh is at nextPrayer even when that is the day's first time, already past.
            val expected = mutableListOf(schedule.nextPrayer.epochMillis to WidgetUpdateReceiver::class.java.name)
            for (prayer in schedule.prayers.filter { !it.isRef }) {
                // 30 × 60 × 1000 = 1,800,000 ms. For a prayer at 12:00 the reminder is at 11:30;
                // at 11:45 only the 12:00 alarm is expected.
                val reminder = prayer.epochMillis - 30 * 60 * 1000L
                if (reminder > now) expected += reminder to NotificationReceiver::class.java.name
                if (prayer.epochMillis > now) expected += prayer.epochMillis to NotificationReceiver::class.java.name
            }
            val set = alarms.scheduledAlarms
            // Sorting both sides by trigger time makes the check ignore the order the alarms were
            // set in.
            assertEquals(expected.sortedBy { it.first }, set.map { it.triggerAtMs to receiverOf(it) }.sortedBy { it.first })
            // The shadow records WINDOW_EXACT for exact calls and WINDOW_HEURISTIC for inexact
            // ones. Every alarm must carry the one window that matches the permission.
            assertEquals(List(set.size) { window }, set.map { it.windowLengthMs })
        }
    }

    @Test
    fun firedAlarmPostsItsNotificationOnThePrayerChannel() {
        SchedulerHelper.scheduleEverything(context)
        // After the day's last prayer no reminder is left to fire; the defaults still apply.
        val alarm = alarms.scheduledAlarms.lastOrNull { receiverOf(it) == NotificationReceiver::class.java.name }
        if (alarm != null) {
            // The Intent is read before firing, so its extras can be compared with what is posted.
            val sent = shadowOf(alarm.operation).savedIntent
            alarms.fireAlarm(alarm)
            shadowOf(Looper.getMainLooper()).idle()
            // With no "notif_id" extra the lookup falls back to id 0.
            val notification = notifications.getNotification(sent.getIntExtra("notif_id", 0))
            assertEquals("takvim_prayer_channel", notification.channelId)
            assertEquals(sent.getStringExtra("title"), notification.extras.getString(Notification.EXTRA_TITLE))
            assertEquals(sent.getStringExtra("message"), notification.extras.getString(Notification.EXTRA_TEXT))
        }

        // An empty Intent carries no extras, so the posted notification shows the defaults: id
        // 1001 and the title "Takvim".
        NotificationReceiver().onReceive(context, Intent())
        val fallback = notifications.getNotification(1001)
        assertEquals("Takvim", fallback.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("takvim_prayer_channel", fallback.channelId)
    }
}
