package com.syrilia.mytakvim.data

import android.content.Context
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * Llogarit kohët e namazit për Prishtinën nga pozita e diellit.
 */
class PrayerRepository(context: Context) {

    /**
     * Computes today's six times (the date taken in Prishtinë's zone) from the sun's declination
     * and the equation of time, and picks the next one from the current clock.
     */
    fun getTodaySchedule(): DaySchedule {
        // The date is taken in Prishtinë's zone, but the times below are counted in minutes from
        // UTC midnight of that same date.
        val date = LocalDate.now(ZONE)
        // Fractional year in radians, for NOAA's series of the declination and equation of time
        val g = 2 * PI / 365 * (date.dayOfYear - 1)
        // The declination is in radians. It runs from about -0.41 to +0.41, which is ±23.4°.
        val declination = 0.006918 - 0.399912 * cos(g) + 0.070257 * sin(g) -
            0.006758 * cos(2 * g) + 0.000907 * sin(2 * g) - 0.002697 * cos(3 * g) + 0.00148 * sin(3 * g)
        // This is in minutes. 229.18 is the number of minutes in a radian of the day's turn (1440
        // / 2π).
        val equationOfTime = 229.18 * (0.000075 + 0.001868 * cos(g) - 0.032077 * sin(g) -
            0.014615 * cos(2 * g) - 0.040849 * sin(2 * g))
        // Mesdita diellore, në minuta pas mesnatës UTC
        val noon = 720 - 4 * LONGITUDE - equationOfTime
        val latitude = Math.toRadians(LATITUDE)

        // Minutes between solar noon and the moment the sun stands at this altitude (degrees)
        fun fromNoon(altitude: Double): Double {
            // If the sun never reached this altitude, this would leave [-1, 1]. acos would then
            // give NaN, and Math.round(NaN) is 0, which is UTC midnight.
            val cosHourAngle = (sin(Math.toRadians(altitude)) - sin(latitude) * sin(declination)) /
                (cos(latitude) * cos(declination))
            // The Earth turns 15° an hour, so each degree of hour angle is 4 minutes. For example,
            // 90° gives 360 minutes.
            return 4 * Math.toDegrees(acos(cosHourAngle))
        }

        // Ikindia: an object's shadow equals its length plus its shadow at noon
        val ikindiaAltitude = Math.toDegrees(atan(1 / (1 + tan(abs(latitude - declination)))))

        val midnightUtc = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        fun prayer(id: String, name: String, minutesUtc: Double, isRef: Boolean = false): Prayer {
            // Rounding to whole minutes keeps epochMillis a multiple of 60_000.
            val epochMillis = midnightUtc + Math.round(minutesUtc) * 60_000L
            val time = Instant.ofEpochMilli(epochMillis).atZone(ZONE).format(HH_MM)
            return Prayer(id, name, time, epochMillis, isRef)
        }

        // Keep this order, because nextPrayer and every caller take the list as the day's order.
        // -0.833° is the usual sunrise and sunset altitude, allowing for refraction and the sun's
        // radius.
        val prayers = listOf(
            prayer("SABAHU", "Sabahu", noon - fromNoon(-18.0)),
            prayer("LINDJA", "Lindja", noon - fromNoon(-0.833), isRef = true),
            prayer("DREKA", if (date.dayOfWeek == DayOfWeek.FRIDAY) "Xhuma" else "Dreka", noon),
            prayer("IKINDIA", "Ikindia", noon + fromNoon(ikindiaAltitude)),
            prayer("AKSHAMI", "Akshami", noon + fromNoon(-0.833)),
            prayer("JACIA", "Jacia", noon + fromNoon(-17.0))
        )
        val now = System.currentTimeMillis()
        // A time equal to now counts as passed. After Jacia, Sabahu is returned even though its
        // time today is already past.
        return DaySchedule(prayers, prayers.firstOrNull { it.epochMillis > now } ?: prayers.first())
    }

    private companion object {
        const val LATITUDE = 42.6629
        const val LONGITUDE = 21.1655
        /**
         * Zone rules, summer time included, come from ZoneId. Local times are formatted in this
         * zone.
         */
        val ZONE: ZoneId = ZoneId.of("Europe/Belgrade")
        val HH_MM: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
    }
}
