// The app's start under Robolectric, its host here: not a test, it asserts nothing.
// Run it beside the stub server: python3 stubs/shop_server.py & mvn -B -q test -Dtest=StartApp; kill $!
package com.dev.meathome

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dev.meathome.features.splash.SplashActivity
import com.google.android.material.textfield.TextInputLayout
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Walks the app from its splash screen through each screen it opens under Robolectric, printing
 * every screen's visible texts. start builds the splash activity, answers its location request,
 * then builds each activity the app starts from the intent that started it. The loop ends once no
 * new screen is started within one full runUntil wait. All waiting goes through runUntil, which
 * advances the main looper and also sleeps in real time so work off the main thread can finish.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(splash)
        allowLocation(splash)
        var next = nextScreen()
        while (next != null) {
            // The component is never null here, since nextScreen only returns intents that name
            // one; passing the intent hands the screen its extras.
            val screen = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            show(Robolectric.buildActivity(screen, next).setup().get())
            next = nextScreen()
        }
    }

    /** Answers the location request as a user tapping "Allow" would. */
    private fun allowLocation(activity: Activity) {
        // With no request within the wait, nothing is granted.
        val asked = runUntil { shadowOf(activity).lastRequestedPermission } ?: return
        // Granted before the callback, so a permission check made inside it already succeeds.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
    }

    /** The next of the app's own screens; system screens, such as the permission request, are passed by. */
    private fun nextScreen(): Intent? = runUntil {
        // Drains started intents in order; those without a component before the match are consumed
        // and lost.
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component != null }
    }

    /** Runs the main looper for up to [tries] times 70 ms, until [found] gives something. */
    private fun <T> runUntil(tries: Int = 70, found: () -> T?): T? {
        repeat(tries) {
            // Each try is 50 ms of looper time plus 20 ms of real sleep, so the default 70 tries
            // wait about 4.9 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            found()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun show(activity: Activity) {
        // found never returns a value, so all 15 tries run and the screen settles for about 1 s.
        runUntil(15) { null }
        println("== ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden or gone views drop their whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        // Checked before the ViewGroup case, so a field prints once as "hint: text" and its inner
        // EditText is not visited.
        view is TextInputLayout -> listOf("${view.hint}: ${view.editText?.text}")
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
