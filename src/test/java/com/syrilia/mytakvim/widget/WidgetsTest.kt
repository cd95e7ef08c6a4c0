/*
 * Places widgets of the three providers through ShadowAppWidgetManager and reads the TextViews of
 * each widget's inflated view. It checks them against the schedule from PrayerRepository, and
 * checks that tapping the widget's root starts MainActivity. The last test sends an empty Intent
 * to WidgetUpdateReceiver. It expects one update broadcast per provider carrying that provider's
 * own widget ids, fresh views once the broadcasts are delivered, and new alarms set.
 */
package com.syrilia.mytakvim.widget

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.syrilia.mytakvim.R
import com.syrilia.mytakvim.data.PrayerRepository
import com.syrilia.mytakvim.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))

    /**
     * The !! fails the test if the layout has no view with this id.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)!!.text.toString()

    private fun assertTapOpensApp(view: View, rootId: Int) {
        // A click on the root sends its click PendingIntent. nextStartedActivity takes that start
        // off the queue, so each call uses one started activity.
        view.findViewById<View>(rootId)!!.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(context).nextStartedActivity.component?.className)
    }

    @Test
    fun bannerShowsNextPrayerAndTheTwoAfterIt() {
        val prayers = PrayerRepository(context).getTodaySchedule().prayers
        // After the day's last prayer the banner starts again from the first, as tomorrow's.
        val next = prayers.indexOfFirst { it.epochMillis > System.currentTimeMillis() + 1000L }.coerceAtLeast(0)
        val view = widgets.getViewFor(widgets.createWidget(BannerWidget::class.java, R.layout.widget_banner_4x1))

        assertEquals(prayers[next].name.uppercase(), text(view, R.id.txtBannerPrayerName))
        // The index wraps around the day. With next = 5 (Jacia), p1 is Sabahu at 0 and p2 is
        // Lindja at 1; the reference entry is not skipped.
        val (p1, p2) = listOf(1, 2).map { prayers[(next + it) % prayers.size] }
        assertEquals(listOf(p1.name.uppercase(), p1.time, p2.name.uppercase(), p2.time),
            listOf(R.id.txtNext1Name, R.id.txtNext1Time, R.id.txtNext2Name, R.id.txtNext2Time).map { text(view, it) })
        assertTapOpensApp(view, R.id.widget_root)
    }

    @Test
    fun homescreenShowsNextPrayerAndAllSixTimes() {
        val schedule = PrayerRepository(context).getTodaySchedule()
        val view = widgets.getViewFor(widgets.createWidget(HomescreenWidget::class.java, R.layout.widget_homescreen))

        // The name is upper-cased and followed by ": ".
        assertEquals("${schedule.nextPrayer.name.uppercase()}: ", text(view, R.id.txtHomeNextName))
        // Six time views in day order, Lindja included, one for each schedule entry.
        assertEquals(schedule.prayers.map { it.time },
            listOf(R.id.timeSabahu, R.id.timeLindja, R.id.timeDreka, R.id.timeIkindia, R.id.timeAkshami, R.id.timeJacia)
                .map { text(view, it) })
        assertTapOpensApp(view, R.id.widget_home_root)
    }

    @Test
    fun lockscreenShowsNextPrayer() {
        val schedule = PrayerRepository(context).getTodaySchedule()
        val view = widgets.getViewFor(widgets.createWidget(LockscreenWidget::class.java, R.layout.widget_lockscreen))

        assertEquals(schedule.nextPrayer.name.uppercase(), text(view, R.id.txtLockPrayerName))
        assertTapOpensApp(view, R.id.widget_lock_root)
    }

    @Test
    fun updateReceiverRedrawsEachProvidersOwnWidgets() {
        val placed = mapOf(
            BannerWidget::class.java to widgets.createWidgets(BannerWidget::class.java, R.layout.widget_banner_4x1, 2),
            HomescreenWidget::class.java to widgets.createWidgets(HomescreenWidget::class.java, R.layout.widget_homescreen, 1),
            LockscreenWidget::class.java to widgets.createWidgets(LockscreenWidget::class.java, R.layout.widget_lockscreen, 1)
        )
        // Without this the shadow reapplies updates to the same view object, and the assertNotSame
        // check could not see a redraw.
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
        // The view shown for each widget id before the update, to compare against afterwards.
        val shownBefore = placed.values.flatMap { it.toList() }.associateWith { widgets.getViewFor(it) }

        WidgetUpdateReceiver().onReceive(context, Intent())
        // Sent broadcasts are recorded here before the looper delivers them.
        val sent = shadowOf(context).broadcastIntents.filter { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
        // Compared as a set of provider and id-list pairs. Broadcast order does not matter, but
        // the order of ids inside each list does.
        assertEquals(placed.map { (provider, ids) -> provider.name to ids.toList() }.toSet(),
            sent.map { it.component?.className to it.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)?.toList() }.toSet())

        // Delivered as the system delivers them, each broadcast draws its provider's widgets anew.
        shadowOf(Looper.getMainLooper()).idle()
        // Every placed widget, both banners included, must now show a different view object.
        for (id in placed.values.flatMap { it.toList() }) assertNotSame(shownBefore.getValue(id), widgets.getViewFor(id))
        // ...and the next round of alarms is set.
        assertTrue(shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.isNotEmpty())
    }
}
