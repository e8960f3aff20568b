package com.brasazo.impasse

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Drives the app as a user would: starts MainActivity from the launcher, and follows each activity the
 * current screen starts, so only the screen on top is alive.
 */
class AppDriver(private val compose: ComposeTestRule) {
    lateinit var controller: ActivityController<out Activity>
    val activity: Activity get() = controller.get()

    fun idle() {
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            compose.waitForIdle()
        }
    }

    /** Launches the app and follows it to the login screen. */
    fun launch(): AppDriver {
        open(Intent(Intent.ACTION_MAIN).setClassName("com.brasazo.impasse", MainActivity::class.java.name))
        follow()
        return this
    }

    /** Moves to the activity the current screen started last; fails when it started none. */
    fun follow(): Activity {
        idle()
        var next: Intent? = shadowOf(activity).nextStartedActivity
            ?: error("${activity.javaClass.simpleName} started no activity")
        while (true) {
            val later = shadowOf(activity).nextStartedActivity ?: break
            next = later
        }
        val previous = controller
        open(next!!)
        previous.pause().stop().destroy()
        idle()
        return activity
    }

    fun startedNothing(): Boolean = shadowOf(activity).peekNextStartedActivity() == null

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent) {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        controller = Robolectric.buildActivity(type, intent).setup()
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
