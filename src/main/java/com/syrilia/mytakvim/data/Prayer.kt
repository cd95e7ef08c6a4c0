package com.syrilia.mytakvim.data

/**
 * One entry of the day's table: [time] is "HH:mm" in Prishtinë, [epochMillis] that minute today.
 * An entry with [isRef] is a reference time (sunrise), not a prayer.
 */
data class Prayer(
    val id: String,
    val name: String,
    val time: String,
    val epochMillis: Long,
    val isRef: Boolean
)

/**
 * Today's entries in day order; [nextPrayer] is the first still ahead, or the first of the day once
 * all have passed.
 */
data class DaySchedule(val prayers: List<Prayer>, val nextPrayer: Prayer)
