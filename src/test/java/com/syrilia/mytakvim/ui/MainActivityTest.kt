/*
 * Launches MainActivity on a 400×800 dp screen with real drawing, reads every text from the
 * Compose semantics tree, and checks it against a schedule computed on its own by
 * PrayerRepository. It then lets a second pass and expects the countdown text to change, or to
 * rest at zero once the day's prayers are over. A second test pins down getGrammarSuffix, which
 * builds the caption's prayer name.
 */
package com.syrilia.mytakvim.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.syrilia.mytakvim.data.PrayerRepository
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class MainActivityTest {

    /**
     * Matches a countdown of two-digit hours, minutes and seconds, such as "01:07:45".
     */
    private val countdown = Regex("\\d{2}:\\d{2}:\\d{2}")

    @Test
    fun launchShowsCityCountdownCaptionAndRowsAndTicks() {
        // setup() takes the activity through create, start, resume and visible. Idling the main
        // looper then runs the work that was posted, so the first frame is composed before it is
        // read.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val schedule = PrayerRepository(activity).getTodaySchedule()

        val shown = texts(activity.window.decorView)
        assertTrue("PRISHTINË" in shown)
        assertTrue("Deri ne kohen e ${getGrammarSuffix(schedule.nextPrayer.name)}" in shown)
        for (prayer in schedule.prayers) {
            // Each name and time must appear somewhere on the screen. Being next to each other in
            // a row is not checked.
            assertTrue(prayer.name in shown && prayer.time in shown)
        }
        // single() fails if no text, or more than one text, looks like a countdown.
        val before = shown.single { it.matches(countdown) }
        save(activity.window.decorView)

        // Waits over a second of real time and then runs a second of main-looper work, so a tick
        // has a new second to show.
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val after = texts(activity.window.decorView).single { it.matches(countdown) }
        // After the day's last prayer the next one is already past, and the countdown stays at zero.
        if (schedule.nextPrayer.epochMillis > System.currentTimeMillis()) {
            assertNotEquals(before, after)
        } else {
            assertEquals("00:00:00", after)
        }
    }

    @Test
    fun grammarSuffixIgnoresCaseAndFallsBackToLowercase() {
        // Upper-case input still gets the lower-case form, with its own ending.
        assertEquals("xhumasë", getGrammarSuffix("XHUMA"))
        // A name of several words is mapped as a whole.
        assertEquals("lindjes së diellit", getGrammarSuffix("Lindja e Diellit"))
        // A name with no mapping comes back lower-cased.
        assertEquals("tjetër", getGrammarSuffix("Tjetër"))
    }

    /**
     * Walks the views down to the Compose root, then reads its unmerged semantics tree so each
     * text node's strings come out separately. Text holds a list, hence the forEach.
     */
    private fun texts(view: View): List<String> {
        if (view is ViewRootForTest) {
            val out = mutableListOf<String>()
            fun walk(node: SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
                node.children.forEach(::walk)
            }
            walk(view.semanticsOwner.unmergedRootSemanticsNode)
            return out
        }
        // Plain views add nothing, so a TextView outside Compose is not collected.
        return if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }

    // What the screen shows, for a person to look at: the README's start command.
    private fun save(view: View) {
        // createBitmap throws on a zero width or height, so this needs the laid-out decor view
        // from setup().
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and its folder has to exist. PNG is
        // lossless, so the quality of 100 has no effect. use closes the stream.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
