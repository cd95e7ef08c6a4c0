/*
 * Checks that the day's schedule has the six entries in order, that every stored "HH:mm" and
 * whole-minute epoch value agree, and that the times fit the sun's course over Prishtinë. The same
 * clock zone the repository uses is read here, so the date and the Friday name match. The
 * next-prayer pick is checked against two clock readings taken around the call.
 */
package com.syrilia.mytakvim.data

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrayerRepositoryTest {

    private val zone = ZoneId.of("Europe/Belgrade")

    @Test
    fun todaysScheduleFollowsTheSunOverPrishtine() {
        val before = System.currentTimeMillis()
        // The Robolectric application stands in as the Context the repository takes.
        val schedule = PrayerRepository(RuntimeEnvironment.getApplication()).getTodaySchedule()
        val after = System.currentTimeMillis()
        val prayers = schedule.prayers
        val today = LocalDate.now(zone)

        assertEquals(listOf("SABAHU", "LINDJA", "DREKA", "IKINDIA", "AKSHAMI", "JACIA"), prayers.map { it.id })
        val noonName = if (today.dayOfWeek == DayOfWeek.FRIDAY) "Xhuma" else "Dreka"
        assertEquals(listOf("Sabahu", "Lindja", noonName, "Ikindia", "Akshami", "Jacia"), prayers.map { it.name })
        assertEquals(listOf("LINDJA"), prayers.filter { it.isRef }.map { it.id })
        for (prayer in prayers) {
            val local = Instant.ofEpochMilli(prayer.epochMillis).atZone(zone)
            // Every time, morning twilight to night, has to fall on today's date in Prishtinë.
            assertEquals(today, local.toLocalDate())
            assertEquals("%02d:%02d".format(local.hour, local.minute), prayer.time)
            // Times are whole minutes: the repository rounds the minute count and starts from UTC
            // midnight, itself a whole minute.
            assertEquals(0L, prayer.epochMillis % 60_000)
        }
        // Strictly increasing: no two entries share a minute.
        assertTrue(prayers.zipWithNext().all { (a, b) -> a.epochMillis < b.epochMillis })

        // Solar noon at 21.17 E falls at 10:35 UTC give or take the equation of time (16 minutes),
        // halfway between sunrise and sunset; the twilights last 1.5 to 2.3 hours.
        val (sabahu, lindja, dreka) = prayers.map { it.epochMillis / 60_000 }
        // drop(4) leaves AKSHAMI and JACIA, the fifth and sixth entries.
        val (akshami, jacia) = prayers.drop(4).map { it.epochMillis / 60_000 }
        // Epoch minutes modulo 1440 give the minute of the UTC day. The repository's noon is 720 −
        // 4 × 21.1655 ≈ 635.3 minutes before the equation of time, so the range leaves 20 minutes
        // either side.
        assertTrue(dreka % (24 * 60) in 615L..655L)
        // Noon, sunrise and sunset are each rounded by up to half a minute, so 2·dreka − lindja −
        // akshami can drift by 0.5 + 0.5 + 2 × 0.5 = 2 minutes.
        assertTrue(Math.abs((dreka - lindja) - (akshami - dreka)) <= 2)
        assertTrue(lindja - sabahu in 85L..140L && jacia - akshami in 85L..140L)

        // The clock may cross a prayer's minute during the call, so either answer is accepted.
        val nextBefore = prayers.firstOrNull { it.epochMillis > before } ?: prayers.first()
        val nextAfter = prayers.firstOrNull { it.epochMillis > after } ?: prayers.first()
        assertTrue(schedule.nextPrayer == nextBefore || schedule.nextPrayer == nextAfter)
    }
}
