/*
 * Turns an alarm broadcast into a high-importance notification, reading the title, message and id
 * that SchedulerHelper.scheduleAlarm put in the intent extras.
 */
package com.syrilia.mytakvim.widget

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat

/**
 * Receiver që merr alarmat e sistemit dhe nxjerr Lajmërimin në telefon.
 */
class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val title = intent.getStringExtra("title") ?: "Takvim"
        val message = intent.getStringExtra("message") ?: ""
        // Missing extras fall back to fixed defaults, so an intent without notif_id always reuses
        // id 1001.
        val notifId = intent.getIntExtra("notif_id", 1001)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "takvim_prayer_channel"

        val channel = NotificationChannel(
            channelId,
            "Njoftimet e Namazit",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Njoftimet për kohët e namazit dhe përkujtuesit 30 min para"
            enableVibration(true)
        }
        // This runs on every alarm, and creating a channel whose id already exists does not add a
        // second channel.
        notificationManager.createNotificationChannel(channel)

        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm) // Ikona standarde e alarmit
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)

        // notif_id is the alarm's request code, so a later alarm with the same code replaces the
        // earlier notification instead of stacking.
        notificationManager.notify(notifId, notificationBuilder.build())
    }
}
