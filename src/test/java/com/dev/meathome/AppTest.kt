package com.dev.meathome

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dev.domain.gateways.preferencesGateways.PrefMangerImplementer
import com.dev.domain.gateways.preferencesGateways.preferencesGateway
import com.dev.entities.UserModel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the app against a MockWebServer that answers each path with the JSON a test gives it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server = MockWebServer()
    private val answers = ConcurrentHashMap<String, MockResponse>()

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                answers[request.path.substringBefore('?').removePrefix("/api/")]
                    ?: MockResponse().setResponseCode(404)
        }
        server.start()
        app.getSharedPreferences("preferences", 0).edit()
            .putString(PrefMangerImplementer.SERVER_URL, server.url("/api/").toString()).commit()
    }

    @After
    fun stopServer() = server.shutdown()

    fun answer(path: String, data: String, status: Boolean = true, code: Int = 200) {
        answers[path] = MockResponse().setResponseCode(code)
            .setBody("""{"status":$status,"message":"said $path","data":$data}""")
    }

    fun signIn() = preferencesGateway.saveUserData(UserModel("Sam", "+20", "100200300"))

    /** The next request the server got for this path, skipping others, while the app runs. */
    fun request(path: String): RecordedRequest {
        var found: RecordedRequest? = null
        waitFor {
            while (found == null) found = (server.takeRequest(0, TimeUnit.MILLISECONDS) ?: break)
                .takeIf { it.path.substringBefore('?') == "/api/$path" }
            found != null
        }
        return found!!
    }

    val app get() = RuntimeEnvironment.getApplication()

    inline fun <reified T : Activity> open(vararg extras: Pair<String, Any>): T {
        val intent = Intent(app, T::class.java)
        for ((key, value) in extras) when (value) {
            is Int -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
        }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** The next screen the app started, waiting for it. */
    fun started(): Intent {
        var intent: Intent? = null
        waitFor { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    /** The row at this position, the list laid out tall enough to hold it. */
    fun RecyclerView.row(position: Int): View {
        measure(1000, 3000)
        layout(0, 0, 1000, 3000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Runs the main thread's work, its clock moving on, until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met")
    }
}
