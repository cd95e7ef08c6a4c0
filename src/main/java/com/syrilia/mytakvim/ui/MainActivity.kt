/*
 * Shows a countdown to the next prayer and today's prayer-time list, and sets up reminders before
 * any UI appears. On creation the activity schedules alarms through SchedulerHelper, asks for
 * notification permission where needed, then starts a Compose tree. A coroutine updates a `now`
 * state every second; each resulting recomposition reads today's DaySchedule from PrayerRepository
 * and hands it with `now` to GlassTakvimScreen. That screen derives an hours:minutes:seconds
 * countdown to nextPrayer and renders one PrayerItem per prayer. getGrammarSuffix supplies the
 * inflected prayer name used in the countdown caption.
 */
package com.syrilia.mytakvim.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrilia.mytakvim.data.DaySchedule
import com.syrilia.mytakvim.data.Prayer
import com.syrilia.mytakvim.data.PrayerRepository
import com.syrilia.mytakvim.widget.SchedulerHelper
import java.util.Date
import kotlinx.coroutines.delay
import kotlin.math.max

/**
 * Ekrani kryesor: starton alarmet dhe tregon kohët e sotme me numëruesin që rifreskohet çdo sekondë.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the permission check, so alarms are scheduled whether or not notifications
        // are later granted.
        SchedulerHelper.scheduleEverything(this)

        // From Android 13 the reminders can only be shown once the user allows notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 1 is passed, but the result is not read anywhere in this class.
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }

        // Created once per onCreate and captured by the setContent lambda, so every tick reuses
        // the same repository.
        val repo = PrayerRepository(this)
        setContent {
            // remember keeps the Date across recompositions; assigning a new Date to it is what
            // triggers the next recomposition.
            var now by remember { mutableStateOf(Date()) }
            // The Unit key starts this loop once per composition, and Compose cancels it when the
            // composition is disposed, so the endless loop stops with the screen.
            LaunchedEffect(Unit) {
                while (true) {
                    delay(1000)
                    now = Date()
                }
            }
            // The schedule is read again on every tick, so the next prayer moves on when its time comes.
            GlassTakvimScreen(repo.getTodaySchedule(), now)
        }
    }
}

/**
 * Maps a prayer name, case-insensitively, to the inflected form that follows "kohen e" in the
 * caption; for example "Dreka" becomes "drekës". Both "lindja" and "lindja e diellit" map to the
 * same phrase. Unknown names fall back to the lowercased name itself.
 */
fun getGrammarSuffix(name: String): String {
    return when (name.lowercase()) {
        "dreka" -> "drekës"
        "lindja" -> "lindjes së diellit"
        "lindja e diellit" -> "lindjes së diellit"
        "xhuma" -> "xhumasë"
        "jacia" -> "jacisë"
        "ikindia" -> "ikindisë"
        "akshami" -> "akshamit"
        "sabahu" -> "sabahut"
        else -> name.lowercase()
    }
}

@Composable
fun GlassTakvimScreen(schedule: DaySchedule, currentTime: Date) {
    val bgGradient = Brush.verticalGradient(listOf(Color(0xFFE4EDF0), Color(0xFFEDF4F6), Color(0xFFDCE7EA)))
    val colorDarkText = Color(0xFF1D3D47)
    val colorSubText = Color(0xFF5A7F8A)

    // Worked example: a diff of 3,725,400 ms gives 3725 seconds, then hours 1, minutes 125 / 60 =
    // 2, seconds 5, shown as "01:02:05". A negative diff, once nextPrayer has passed, is clamped
    // to 0 and shows "00:00:00".
    val diffMillis = schedule.nextPrayer.epochMillis - currentTime.time
    val totalSeconds = max(0L, diffMillis / 1000)
    // Hours are not wrapped at 24, and %02d only pads, so 100 hours or more would print three
    // digits.
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bgGradient)
            .padding(horizontal = 20.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Surface(
            color = Color.White.copy(alpha = 0.50f),
            shape = RoundedCornerShape(18.dp),
            border = BorderStroke(1.dp, Color.White.copy(alpha = 0.80f))
        ) {
            Text(
                text = "PRISHTINË",
                color = colorSubText,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 3.sp,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)
            )
        }

        Spacer(modifier = Modifier.height(18.dp))

        Text(
            text = "%02d:%02d:%02d".format(hours, minutes, seconds),
            color = colorDarkText,
            fontSize = 58.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-1).sp
        )

        Text(
            text = "Deri ne kohen e ${getGrammarSuffix(schedule.nextPrayer.name)}",
            color = colorDarkText,
            fontSize = 17.sp,
            fontWeight = FontWeight.Medium
        )

        Spacer(modifier = Modifier.height(26.dp))

        // Renderimi i listës së kohëve të faljes
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // No key is given, so rows are tracked by their position in schedule.prayers.
            items(schedule.prayers) { prayer ->
                PrayerItem(
                    prayer = prayer,
                    schedule = schedule,
                    colorDarkText = colorDarkText,
                    colorSubText = colorSubText
                )
            }
        }
    }
}

/**
 * One row of the table; the row of schedule.nextPrayer stands out with a dark fill and light text.
 */
@Composable
fun PrayerItem(prayer: Prayer, schedule: DaySchedule, colorDarkText: Color, colorSubText: Color) {
    // Uses Prayer's equals, so the highlighted row is whichever list entry equals
    // schedule.nextPrayer; with no equal entry, no row is highlighted.
    val isNext = prayer == schedule.nextPrayer
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = if (isNext) colorDarkText else Color.White.copy(alpha = 0.55f),
        shape = RoundedCornerShape(16.dp)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = prayer.name,
                color = if (isNext) Color.White else colorDarkText,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = prayer.time,
                color = if (isNext) Color.White else colorSubText,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
