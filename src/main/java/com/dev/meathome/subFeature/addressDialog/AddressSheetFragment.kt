/*
 * Offers a bottom sheet that lists the addresses held by the products use case as tappable rows,
 * plus a button for a new address. Either choice is reported through the optional callback, and
 * then the sheet closes. Until a callback is set, a tap only closes the sheet.
 */
package com.dev.meathome.subFeature.addressDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.AddressModel
import com.dev.meathome.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AddressSheetFragment : BottomSheetDialogFragment() {
    private var callback: OnAddressSelected? = null

    fun setCallback(callback: OnAddressSelected) {
        this.callback = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_address_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.llAddresses)
        // Rows are built once, when the view is created, from the addresses the use case holds at
        // that moment, so addresses stored later appear only when the sheet is reopened.
        ProductsUseCaseImpl().loadAddress().forEach { address ->
            val row = layoutInflater.inflate(R.layout.row_address, list, false) as TextView
            row.text = address.streetName + ", " + address.cityName
            row.setOnClickListener {
                callback?.onAddressSelected(address)
                dismiss()
            }
            list.addView(row)
        }
        view.findViewById<Button>(R.id.btnCreateAddress).setOnClickListener {
            callback?.onCreateAddress()
            dismiss()
        }
    }

    interface OnAddressSelected {
        fun onAddressSelected(address: AddressModel)
        fun onCreateAddress()
    }
}
