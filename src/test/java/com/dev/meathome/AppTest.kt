/*
 * Gives Robolectric screen tests a mock HTTP server and helpers to drive and inspect screens.
 * Before each test the server starts and the app's stored server URL is pointed at its /api/ root.
 * Replies are registered by path with answer(), and the requests the app sent are then checked in
 * order with request(), body() and query(). Most helpers poll through waitFor, which advances the
 * main looper, so asynchronous loads settle before assertions run.
 */
package com.dev.meathome

import android.app.Activity
import android.app.TaskStackBuilder
import android.content.Intent
import android.os.Bundle
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.UserHandle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.dev.domain.gateways.preferencesGateways.PrefMangerImplementer
import com.dev.domain.gateways.preferencesGateways.preferencesGateway
import com.dev.entities.UserModel
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server = MockWebServer()
    /**
     * Replies are keyed by path without the /api/ prefix or the query. A later answer for the same
     * path replaces the earlier one. The map is concurrent because the server dispatches on its
     * own threads.
     */
    private val answers = ConcurrentHashMap<String, MockResponse>()
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            // A request to /api/cities?region_id=2 looks up the key cities, and any path with no
            // answer gets a 404.
            override fun dispatch(request: RecordedRequest) =
                answers[request.path.substringBefore('?').removePrefix("/api/")]
                    ?: MockResponse().setResponseCode(404)
        }
        server.start()
        // commit writes synchronously, so the URL is stored before any screen the test opens reads
        // it.
        app.getSharedPreferences("preferences", 0).edit()
            .putString(PrefMangerImplementer.SERVER_URL, server.url("/api/").toString()).commit()
    }

    @After
    fun stopServer() = server.shutdown()

    fun answer(path: String, data: String, status: Boolean = true, code: Int = 200) {
        // Wraps data in the envelope the app parses. The message echoes the path, so an answer for
        // check-coupon with status false surfaces as the text said check-coupon.
        answers[path] = MockResponse().setResponseCode(code)
            .setBody("""{"status":$status,"message":"said $path","data":$data}""")
    }

    fun signIn() = preferencesGateway.saveUserData(UserModel("Sam", "+20", "100200300"))

    fun request(path: String): RecordedRequest {
        var found: RecordedRequest? = null
        // Recorded requests are taken in arrival order, and those for other paths are dropped. A
        // test must therefore ask for requests in the order the app sends them, and each matching
        // request is consumed once.
        waitFor {
            while (found == null) found = (server.takeRequest(0, TimeUnit.MILLISECONDS) ?: break)
                .takeIf { it.path.substringBefore('?') == "/api/$path" }
            found != null
        }
        return found!!
    }

    fun body(path: String) = request(path).body.readUtf8()
    fun query(path: String, key: String) = request(path).requestUrl.queryParameter(key)
    fun locate() = shadowOf(app.getSystemService(LocationManager::class.java))
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.5; longitude = 31.25 })

    fun Activity.forResult(): Intent {
        var asked: IntentForResult? = null
        waitFor { asked = shadowOf(this).nextStartedActivityForResult; asked != null }
        return asked!!.intent
    }

    fun toast() = ShadowToast.getTextOfLatestToast()
    fun str(res: Int) = app.getString(res)
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    fun Activity.list(id: Int = R.id.rvList) = findViewById<RecyclerView>(id)

    /** Picks the first entry of the single-choice dialog that the click opens. */
    fun Activity.pick(id: Int) {
        click(id)
        // The dialog appears asynchronously, so the click on entry 0 waits until the dialog is
        // showing.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
    }

    inline fun <reified T : Activity> open(vararg extras: Pair<String, Any>): T = Robolectric
        .buildActivity(T::class.java, Intent(app, T::class.java).putExtras(bundleOf(*extras))).setup().get()

    /**
     * Each call removes one intent from the application's started queue, so consecutive calls see
     * launches in order.
     */
    fun nextStarted(): Intent {
        var intent: Intent? = null
        waitFor { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    inline fun <reified T : Activity> started(): Intent =
        nextStarted().also { assertEquals(T::class.java.name, it.component?.className) }

    /** The insertions, as (start, count), that the adapter reports while [add] runs. */
    fun RecyclerView.Adapter<*>.insertedBy(add: () -> Unit) = ArrayList<Pair<Int, Int>>().also { seen ->
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                seen.add(positionStart to itemCount)
            }
        })
        add()
    }

    fun RecyclerView.row(position: Int): View {
        // Lays the list out on a 1000 by 3000 area so that rows get bound. A position outside the
        // laid-out rows has no holder and fails on the null check.
        measure(1000, 3000)
        layout(0, 0, 1000, 3000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun waitFor(condition: () -> Boolean) {
        // Runs up to 250 rounds, each advancing the main looper by 50 ms and sleeping 20 ms of
        // real time, so a condition gets at least 5 seconds before the AssertionError.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met")
    }
}

/** Robolectric does not record what a TaskStackBuilder starts: this starts its last screen. */
@Implements(TaskStackBuilder::class)
class RecordingTaskStackBuilder {
    /**
     * The real builder whose collected intents are read; an empty stack would make last() throw.
     */
    @RealObject
    lateinit var real: TaskStackBuilder

    @Implementation
    fun startActivities(options: Bundle?, user: UserHandle) =
        RuntimeEnvironment.getApplication().startActivity(real.intents.last())
}
