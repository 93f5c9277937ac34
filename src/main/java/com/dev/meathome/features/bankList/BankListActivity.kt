/*
 * Shows a list of banks and forwards the user's choice to the transfer screen. onCreate reads the
 * "address", "paymentID" and "coupon" extras, sets the toolbar and layout manager, then calls
 * launching. launching fetches the banks on the IO scope and moves back to the main scope to fill
 * a BanksAdapter. When the user taps a row, the adapter calls onBankClicked, which passes the
 * stored extras and the chosen bank id on to TransferBankActivity. The fields must be set in
 * onCreate before any tap, because onBankClicked reads them.
 */
package com.dev.meathome.features.bankList

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import com.dev.domain.core.casesHandler.Results
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.BankModel
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.controlViews
import com.dev.meathome.core.extentions.controlViewsResponse
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.features.transferBank.TransferBankActivity
import kotlinx.android.synthetic.main.activity_bank_list.*
import kotlinx.coroutines.launch

class BankListActivity : BaseActivity(), BanksAdapter.OnBankClicked {
    override fun layoutResource(): Int {
    return R.layout.activity_bank_list
    }

    var adapter: BanksAdapter? = null
    /**
     * Both ints default to -1 when the launching intent lacks the extra, and that -1 is forwarded
     * as is.
     */
    private var addressId: Int  = -1
    private var paymentMethod: Int  = -1
    private var coupon: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addressId = intent.getIntExtra("address", -1)
        paymentMethod = intent.getIntExtra("paymentID", -1)
        // This stays null when no "coupon" extra was passed.
        coupon =intent.getStringExtra("coupon")
        setToolbar(getString(R.string.banks_account))

        // init must run first so the RecyclerView has its layout manager before launching attaches
        // an adapter.
        init()
        launching()
    }

    private fun init() {
        rvBanks?.layoutManager = LinearLayoutManager(this)

    }

    private fun launching() {
        scopeIO.launch {
            // This is launched on the main scope without being awaited, so the fetch on the next
            // lines does not wait for it.
            scopeMain.launch {
                controlViews()
            }
            val banksResponse = ProductsUseCaseImpl().getBanks()

            scopeMain.launch {
                if (banksResponse is Results.Success) {
                    // The adapter is created and attached only on a Success result, so a failed
                    // fetch leaves rvBanks without an adapter.
                    adapter = BanksAdapter(mutableListOf(), this@BankListActivity)
                    rvBanks.adapter = adapter
                    adapter?.clearData()
                    adapter?.addMoreInList(banksResponse.value)
                }
                // This runs for both success and failure results, so the views are updated either
                // way.
                controlViewsResponse(banksResponse)
            }
        }
    }

    override fun onBankClicked(model: BankModel) {
        // The incoming "address", "paymentID" and "coupon" values are passed on under the same
        // keys, and the chosen bank's id is added as "BankId".
        val list = arrayOf(
            "address" to addressId,
            "paymentID" to paymentMethod,
            "coupon" to coupon,
            "BankId" to model.id
        )
        val intent = Intent(this, TransferBankActivity::class.java)

        // Copy each pair into the intent extras according to its value type
        for (prop in list) {
            Log.e("STARTAC", " " + prop.first + "  " + prop.second)
            // A null coupon matches none of the branches, so the next intent gets no "coupon"
            // extra at all.
            when (prop.second) {
                is String -> intent.putExtra(prop.first, prop.second as String)
                is Int -> intent.putExtra(prop.first, prop.second as Int)
                is Boolean -> intent.putExtra(prop.first, prop.second as Boolean)
                is Parcelable -> intent.putExtra(prop.first, prop.second as Parcelable)

            }
        }
        startActivity(intent)
    }
}
