/*
 * View, toast, navigation and loading helpers shared by screens. loadContent and perform drive the
 * request flow: a request runs on the activity's IO scope, then the result returns to the main
 * scope, where controlViewsResponse or controlLoadingResponse turn it into visible content, an
 * error view or a toast. Layouts supply the optional ids viewContent, viewError, tvError,
 * pbLoading and btnTryAgain; any a layout lacks are skipped.
 */
package com.dev.meathome.core.extentions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.Geocoder
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import com.dev.domain.core.casesHandler.Results
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.features.home.HomeActivity
import com.dev.meathome.features.login.LoginActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun EditText.value() = text.toString().trim()

/**
 * A null message falls back to the generic there_error text.
 */
fun Context.toasting(message: String?) =
    Toast.makeText(this, message ?: getString(R.string.there_error), Toast.LENGTH_SHORT).show()

fun Context.toasting(res: Int) = toasting(getString(res))

/**
 * The JVM name avoids a clash, since the extension compiles to the same (Context, int) signature.
 */
@JvmName("toastingIn")
fun toasting(context: Context, res: Int) = context.toasting(res)

fun AppCompatActivity.setToolbar(title: String) {
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    supportActionBar?.title = title
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
}

@JvmName("setToolbarOf")
fun setToolbar(activity: AppCompatActivity, title: String) = activity.setToolbar(title)

fun Activity.hideStatusBar() =
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

/**
 * Loading state: content and error hidden, spinner shown; controlViewsResponse undoes it.
 */
fun Activity.controlViews() {
    findViewById<View>(R.id.viewContent)?.gone()
    findViewById<View>(R.id.viewError)?.gone()
    findViewById<View>(R.id.pbLoading)?.visible()
}

fun Activity.controlViewsResponse(results: Results<*>) {
    findViewById<View>(R.id.pbLoading)?.gone()
    if (results is Results.Error) {
        findViewById<TextView>(R.id.tvError)?.text = results.message ?: getString(R.string.there_error)
        findViewById<View>(R.id.viewError)?.visible()
    } else {
        findViewById<View>(R.id.viewContent)?.visible()
    }
}

fun Context.controlLoadingResponse(results: Results<*>) {
    if (results is Results.Error) toasting(results.message)
}

fun controlLoadingResponse(activity: Activity, results: Results<*>) =
    activity.controlLoadingResponse(results)

fun View.showLoginSnackBar() =
    Snackbar.make(this, R.string.login_first, Snackbar.LENGTH_LONG)
        .setAction(R.string.login) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }.show()

/**
 * Falls back to "lat, lng" text when the geocoder fails or finds nothing, for example "24.7,
 * 46.6".
 */
fun LatLng.toAddress(context: Context): String = try {
    Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1)
        ?.firstOrNull()?.getAddressLine(0)
} catch (e: IOException) {
    null
} ?: "$latitude, $longitude"

private val imageClient by lazy { OkHttpClient() }

fun ImageView.loadServerImage(url: String?) {
    // A null or unparseable url returns early, leaving the image and tag unchanged.
    val httpUrl = url?.let { HttpUrl.parse(it) } ?: return
    // The tag records the latest url, so a reply for an older url, such as in a recycled row, is
    // not shown.
    tag = url
    imageClient.newCall(Request.Builder().url(httpUrl).build()).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {}
        override fun onResponse(call: Call, response: Response) {
            // use closes the response; a failed decode yields null and nothing is drawn.
            val bitmap = response.use { it.body()?.byteStream()?.let(BitmapFactory::decodeStream) }
            // post moves the bitmap onto the UI thread, since OkHttp calls back on a worker
            // thread.
            if (bitmap != null) post { if (tag == url) setImageBitmap(bitmap) }
        }
    })
}

/**
 * Extras come from the pairs, for example startActivity<LoginActivity>("id" to 5).
 */
inline fun <reified T : Activity> Context.startActivity(vararg pairs: Pair<String, Any?>) =
    startActivity(Intent(this, T::class.java).putExtras(bundleOf(*pairs)))

/** Opens Home as the only screen, so back cannot return to the screens before it. */
fun Context.startHomeAsNewTask() = startActivity(
    Intent(this, HomeActivity::class.java)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
)

fun <T> BaseActivity.loadContent(fetch: suspend () -> Results<T>, show: (T) -> Unit) {
    // Try again repeats the same fetch and show.
    findViewById<View>(R.id.btnTryAgain)?.setOnClickListener { loadContent(fetch, show) }
    controlViews()
    scopeIO.launch {
        val results = fetch()
        scopeMain.launch {
            // show runs only for a non-null Success value; the content view is shown even when the
            // value is null.
            if (results is Results.Success) results.value?.let(show)
            controlViewsResponse(results)
        }
    }
}

fun <T> BaseActivity.perform(call: suspend () -> Results<T>, next: (T?) -> Unit) {
    showLoadingDialog()
    scopeIO.launch {
        val results = call()
        scopeMain.launch {
            dismissLoadingDialog()
            // next gets the value even when null; errors become a toast instead.
            if (results is Results.Success) next(results.value)
            controlLoadingResponse(results)
        }
    }
}
