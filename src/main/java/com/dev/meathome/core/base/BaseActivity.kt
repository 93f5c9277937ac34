/*
 * Base screen that inflates the subclass layout and owns two coroutine scopes, IO for requests and
 * Main for UI updates, plus an optional blocking loading dialog; both scopes are cancelled when
 * the screen is destroyed.
 */
package com.dev.meathome.core.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class BaseActivity : AppCompatActivity() {
    abstract fun layoutResource(): Int

    /**
     * SupervisorJob keeps one failed job from cancelling the other jobs in the scope.
     */
    val scopeIO = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val scopeMain = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var loadingDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResource())
    }

    /**
     * Must be called before showLoadingDialog, otherwise show and dismiss do nothing.
     */
    fun attachContextToLoadingDialog(context: Context) {
        loadingDialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
        }
    }

    fun showLoadingDialog() = loadingDialog?.show()

    fun dismissLoadingDialog() = loadingDialog?.dismiss()

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onDestroy() {
        dismissLoadingDialog()
        scopeIO.cancel()
        scopeMain.cancel()
        super.onDestroy()
    }
}
