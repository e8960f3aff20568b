package com.brasazo.impasse

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.WindowManagerGlobal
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

    companion object {
        /** The screen on top, which a test leaves open. */
        private var leftOpen: ActivityController<out Activity>? = null

        /** Closes the screen a test left open; call it after each test, while its compose rule still runs. */
        fun closeApp() {
            leftOpen?.let(::close)
            leftOpen = null
            // Compose's work posted on the way out runs now, before Robolectric clears the main looper.
            shadowOf(Looper.getMainLooper()).idle()
        }

        /** Destroys a screen and, as Android does, the windows it left open (an open menu or dialog). */
        private fun close(screen: ActivityController<out Activity>) {
            screen.pause().stop().destroy()
            val windows = WindowManagerGlobal.getInstance()
            for (view in windows.windowViews.toList()) {
                var context = view.context
                while (context is ContextWrapper && context !== screen.get()) context = context.baseContext
                if (context === screen.get() || view === screen.get().window.decorView) windows.removeView(view, true)
            }
        }
    }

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
        // Robolectric hands the started activities back newest first; older ones (a picker) are dropped.
        val next = shadowOf(activity).nextStartedActivity
            ?: error("${activity.javaClass.simpleName} started no activity")
        while (shadowOf(activity).nextStartedActivity != null) continue
        val previous = controller
        open(next)
        close(previous)
        idle()
        return activity
    }

    fun startedNothing(): Boolean = shadowOf(activity).peekNextStartedActivity() == null

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent) {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        controller = Robolectric.buildActivity(type, intent).setup()
        leftOpen = controller
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
