/*
 * Declares the catalogue, cart, wishlist, account, address, notification and order operations
 * behind one interface. Every suspend function returns a Results wrapper around its model, or
 * Results<*> where no payload type is fixed, so callers must run it in a coroutine and check the
 * outcome. The non-suspend functions return plain values with no Results, covering address
 * loading, a filter that can be saved, read back and cleared, and a cart counter. Paged calls take
 * a page number and return a PaginationModel.
 */
package com.dev.domain.useCases.products

import com.dev.domain.core.casesHandler.Results
import com.dev.entities.AddressModel
import com.dev.entities.BankModel
import com.dev.entities.CartDetailsModel
import com.dev.entities.CategoryModel
import com.dev.entities.CheckCouponModel
import com.dev.entities.CurrentFilterModel
import com.dev.entities.FilterModel
import com.dev.entities.HasAddressModel
import com.dev.entities.HomeModel
import com.dev.entities.NotificationModel
import com.dev.entities.OrderDetailsModel
import com.dev.entities.OrderModel
import com.dev.entities.PaymentMethodModel
import com.dev.entities.PaymentSummaryModel
import com.dev.entities.PaymentUrlModel
import com.dev.entities.ProductModel
import com.dev.entities.RatesModel
import com.dev.entities.ReorderModel
import com.dev.entities.SearchResultModel
import com.dev.entities.base.PaginationModel
import com.dev.entities.productDetails.ProductDetailsModel

interface ProductsUseCase {
    suspend fun getHome(): Results<HomeModel>
    suspend fun search(query: String): Results<List<SearchResultModel>>
    suspend fun getCategories(currentPage: Int): Results<PaginationModel<CategoryModel>>
    suspend fun getFilter(categoryId: Int): Results<FilterModel>
    suspend fun getSubCategories(
        categoryId: Int, currentPage: Int
    ): Results<PaginationModel<CategoryModel>>

    /**
     * The filter arrives as a map from String to Any, so neither key names nor value types are
     * checked at compile time.
     */
    suspend fun getProducts(filterQueryMap: Map<String, Any>): Results<PaginationModel<ProductModel>>
    suspend fun getProductDetails(productId: Int): Results<ProductDetailsModel>
    suspend fun addToCartWithOption(
        productTypeId: Int, count: Int, options: List<Int>
    ): Results<*>

    /**
     * Selected options come as a mutable HashMap from Int to Int, and the reply is a whole
     * ProductDetailsModel.
     */
    suspend fun getProductOptions(
        productId: Int, selectedOption: HashMap<Int, Int>
    ): Results<ProductDetailsModel>

    suspend fun toggleFavourites(productId: Int): Results<*>
    suspend fun getWishes(currentPage: Int): Results<PaginationModel<ProductModel>>
    suspend fun changePassword(oldPass: String, pass: String, rePass: String): Results<*>
    suspend fun editAccount(name: String, email: String): Results<*>
    suspend fun getMyAddress(currentPage: Int): Results<PaginationModel<AddressModel>>
    suspend fun createAddress(
        selectedRegionId: Int,
        selectedCityId: Int,
        street: String,
        building: String,
        mark: String,
        countryCode: String,
        phone: String,
        lat: Double,
        lng: Double,
        mapAddress: String
    ): Results<*>

    /**
     * Unlike getMyAddress, this is neither suspend nor wrapped in Results, so the caller gets a
     * list directly and no failure is reported through it.
     */
    fun loadAddress(): List<AddressModel>
    fun saveFilter(filter: CurrentFilterModel)
    /**
     * The nullable return means a caller must handle the case of no filter before using it.
     */
    fun loadFilter(): CurrentFilterModel?
    fun clearFilter()
    suspend fun getCart(): Results<CartDetailsModel>
    suspend fun getProductRates(productId: Int): Results<List<RatesModel>>
    fun getCurrentCartCounter(): Int
    /**
     * Takes a nullable count, while increaseCartCount and decreaseCartCount take no value;
     * getCurrentCartCounter reads the counter back as a non-null Int.
     */
    fun changeLocalCounterCart(cartsNumber: Int?)
    suspend fun getNotifications(currentPage: Int): Results<PaginationModel<NotificationModel>>
    /**
     * This and removeFromCart both return the whole CartDetailsModel, so the cart can be redrawn
     * from the reply without another getCart call.
     */
    suspend fun changeCartCount(cartId: Int, count: Int): Results<CartDetailsModel>
    fun increaseCartCount()
    fun decreaseCartCount()
    suspend fun removeFromCart(cartId: Int): Results<CartDetailsModel>
    suspend fun getMyOrders(currentPage: Int): Results<PaginationModel<OrderModel>>
    suspend fun getOrderDetails(orderId: Int): Results<OrderDetailsModel>
    suspend fun rateProduct(id: Int, rate: Float, comment: String):Results<*>
    suspend fun deleteAddress(id: Int): Results<*>
    suspend fun editAddress(
        selectedRegionId: Int,
        selectedCityId: Int,
        street: String,
        building: String,
        mark: String,
        countryCode: String,
        phone: String,
        lat: Double,
        lng: Double,
        mapAddress: String,
        addressId: Int
    ): Results<*>
    suspend fun makeAddressPrimary(defaultAddress: Int, id: Int): Results<*>
    /**
     * A null coupon is allowed here and in makeOrder, while checkCoupon requires a non-null
     * string.
     */
    suspend fun getPaymentSummary(addressId: Int, coupon: String?): Results<PaymentSummaryModel>
    suspend fun checkCoupon(coupon:String):Results<CheckCouponModel>
    suspend fun isUserHasAddress():Results<HasAddressModel>
    suspend fun getBanks():Results<List<BankModel>>
    suspend fun getPaymentMethods():Results<List<PaymentMethodModel>>
    /**
     * Returns a PaymentUrlModel, whereas makeOrderTransfer returns an untyped Results.
     */
    suspend fun makeOrder(addressId: Int, paymentMethod: Int,coupon:String?):Results<PaymentUrlModel>
    /**
     * The image is passed as the path of a local file; a null coupon or image sends no such part.
     */
    suspend fun makeOrderTransfer(
        addressId: Int,
        paymentMethod: Int,
        coupon:String?,
        bankId: Int,
        userName: String,
        bankName: String,
        selectedImage: String?,
        account: String
    ):Results<*>

    suspend fun cancelOrder(id: Int): Results<*>
    suspend fun getReorderInfo(id: Int): Results<ReorderModel>


}
