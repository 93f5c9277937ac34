/*
 * Lets the user create a new address or edit one passed in under the "address" extra. A non-null
 * addressModel prefills the form and makes submit send an edit; otherwise submit sends a create.
 * Region and city pickers store the chosen ids. The map location comes from a permission request,
 * then PickLocationActivity, then a reverse-geocoding step on the IO scope. Submit validates the
 * form, then calls ProductsUseCaseImpl on the IO scope while a loading dialog shows, and moves to
 * the next screen on success.
 */
package com.dev.meathome.features.addresses.create

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import com.dev.domain.core.casesHandler.Results
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.AddressModel
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.controlLoadingResponse
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.core.extentions.toAddress
import com.dev.meathome.core.extentions.toasting
import com.dev.meathome.core.extentions.value
import com.dev.meathome.core.utilities.ValidationLayer
import com.dev.meathome.core.process.Processing
import com.dev.meathome.features.orderSummary.OrderSummaryActivity
import com.dev.meathome.features.pickLocation.PickLocationActivity
import com.google.android.gms.maps.model.LatLng
import kotlinx.android.synthetic.main.activity_create_address.*
import kotlinx.coroutines.launch

class CreateAddressActivity : BaseActivity() {

    /**
     * Non-null means edit mode. It is read once in onCreate and decides the toolbar title, the
     * prefill and which request submit sends.
     */
    private var addressModel: AddressModel? = null
    /**
     * -1 means no region has been chosen yet, and the city field checks for it before opening the
     * city picker.
     */
    private var selectedRegionId = -1
    private var selectedCityId = -1
    /**
     * 0.0 stands for no location picked, and validate rejects a lat of exactly 0.0.
     */
    private var lat = 0.0
    private var lng = 0.0
    /**
     * Decides where a successful create leads; editAddress ignores it.
     */
    private var isFromCart= false

    /**
     * The picker opens only when the permission is granted; a denial does nothing.
     */
    private val requestPermissionLocationLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()){
        if (it) {
                    val intent= Intent(this, PickLocationActivity::class.java)
                    resultLauncher.launch(intent)
        }
    }

    // Receives the picked coordinates and resolves them to a readable address
    private var resultLauncher= registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        // A cancelled result or missing data leaves lat, lng and the location field unchanged.
        if (it.resultCode== RESULT_OK){
            val data= it.data
            if (data!=null) {
                // Reverse geocoding runs on the IO scope, and the text is set through the main
                // scope because views must be touched on the main thread.
                scopeIO.launch {
                    // Missing extras default to 0.0, which validate then treats as no location.
                    lat =data.getDoubleExtra("EXTRA_LAT", 0.0)
                    lng =data.getDoubleExtra("EXTRA_LNG", 0.0)
                    val address =LatLng(lat, lng).toAddress(this@CreateAddressActivity)
                    scopeMain.launch {
                        tieLocation.setText(address)
                    }
                }
            }
        }
    }

    override fun layoutResource(): Int {
        return R.layout.activity_create_address
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addressModel= intent.getParcelableExtra("address")
        isFromCart= intent.getBooleanExtra("isFromCart", false)
        Log.e("isFromCart", " "+isFromCart)
        attachContextToLoadingDialog(this)
        if (addressModel!=null) setToolbar(this, getString(R.string.edit_address))
        else setToolbar(this, getString(R.string.create_address))
        init()
        clickers()
    }

    private fun init() {
        // The ids are copied along with the names, so submitting an untouched edit form keeps the
        // same region and city.
        if (addressModel!=null) {
            val address= addressModel!!
            selectedRegionId= address.regionId
            tieArea.setText(address.regionName)

            selectedCityId= address.cityId
            tieCity.setText(address.cityName)

            tieStreet.setText(address.streetName)
            tieBuilding.setText(address.buildingNumber)
            // A null tradeMark leaves the mark field empty.
            if (address.tradeMark!=null) tieMarkAddress.setText(address.tradeMark)

            tieCountryCode.setText(address.countryCode)
            tiePhone.setText(address.phone)

            // Copying the saved coordinates lets an edited address pass the lat check without
            // picking a location again.
            lat = address.lat.toDouble()
            lng = address.lng.toDouble()
            tieLocation.setText(address.mapAddress)
        }
    }

    private fun clickers() {
        tieLocation.setOnClickListener {
            requestPermissionLocationLauncher.launch(   Manifest.permission.ACCESS_FINE_LOCATION)
        }
        tieCountryCode.setOnClickListener {
            Processing.selectingCountry(this){
                tieCountryCode.setText(it.countryCode)
            }
        }

        btnOKing.setOnClickListener {
            // Validation runs first, and addressModel alone picks create or edit.
            if ( validate() )
                if (addressModel==null) createAddress()
                else editAddress()
        }
        tieArea.setOnClickListener {
            Processing.selectingRegions(this){
                selectedRegionId= it.id
                tieArea.setText(it.name)
            }
        }
        tieCity.setOnClickListener {
            // The city picker needs the region id to list cities, so it stays closed until a
            // region is chosen.
            if (selectedRegionId!=-1) Processing.selectingCity(this, selectedRegionId){
                selectedCityId= it.id
                tieCity.setText(it.name)
            }
            else toasting(this, R.string.select_region)
        }
    }

    private fun createAddress(){
        scopeIO.launch {
            // The dialog is shown through the main scope because this block runs on the IO scope.
            scopeMain.launch { showLoadingDialog() }
            val response =  ProductsUseCaseImpl().createAddress(
                selectedRegionId, selectedCityId, tieStreet.value(), tieBuilding.value(), tieMarkAddress.value(), tieCountryCode.value(), tiePhone.value(), lat, lng, tieLocation.value()
            )
            scopeMain.launch {
                dismissLoadingDialog()
                if (response is Results.Success) {
                    // Coming from the cart, the flow opens the order summary and finishes this
                    // screen so Back does not return to the form.
                    if (isFromCart){
                        startActivity(Intent(this@CreateAddressActivity, OrderSummaryActivity::class.java))
                        finish()
                    }
                    else {
                        toasting(this@CreateAddressActivity, R.string.success)
                        onBackPressed()
                    }
                }
                // This runs for every response, successful or not, after any navigation above.
                controlLoadingResponse(this@CreateAddressActivity, response)
            }
        }
    }

    private fun editAddress(){
        scopeIO.launch {
            scopeMain.launch { showLoadingDialog() }
            val response =  ProductsUseCaseImpl().editAddress(
                selectedRegionId, selectedCityId, tieStreet.value(), tieBuilding.value(), tieMarkAddress.value(), tieCountryCode.value(), tiePhone.value(), lat, lng, tieLocation.value(), addressModel!!.id
            )
            scopeMain.launch {
                dismissLoadingDialog()
                if (response is Results.Success) {
                    toasting(this@CreateAddressActivity, R.string.success)
                    onBackPressed()
                }
                controlLoadingResponse(this@CreateAddressActivity, response)
            }
        }
    }

    private fun validate(): Boolean {
        // Every check runs without stopping early, so all field errors show at once. Focus ends on
        // the last failing field, because each requestFocus replaces the one before it. For
        // example, with area and phone both empty, focus lands on phone.
        var isOk = true
        if (lat==0.0) {
            toasting(this, R.string.select_geo_location)
            isOk= false
        }
        if (!ValidationLayer.validateEmpty(tilArea, tieArea)) { isOk = false; tieArea.requestFocus() }
        if (!ValidationLayer.validateEmpty(tilCity, tieCity)) { isOk = false; tieCity.requestFocus() }
        if (!ValidationLayer.validateEmpty(tilStreet, tieStreet)) { isOk = false; tieStreet.requestFocus() }
        if (!ValidationLayer.validateEmpty(tilBuilding, tieBuilding)) { isOk = false; tieBuilding.requestFocus() }
        if (!ValidationLayer.validateEmpty(tilCountryCode, tieCountryCode)) { isOk = false; tieCountryCode.requestFocus() }
        // Phone uses validatePhone instead of the empty check, and the mark field is never
        // validated.
        if (!ValidationLayer.validatePhone(tilPhone, tiePhone)) { isOk = false; tiePhone.requestFocus() }
        return isOk
    }
}
