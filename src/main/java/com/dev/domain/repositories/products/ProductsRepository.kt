/*
 * Declares the data operations the product, cart, account, address and order screens rely on,
 * split between remote requests and local state. Most methods return an unexecuted Retrofit Call
 * wrapping a Calling envelope, so nothing is sent until the caller executes or enqueues it, and
 * the caller handles the response. The filter, cart-counter and address-list methods return plain
 * values and work on locally stored state instead. getProducts reads the filter stored through
 * saveFilter, so saving or clearing a filter before loading products changes which products are
 * requested.
 */
package com.dev.domain.repositories.products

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
import com.dev.entities.base.Calling
import com.dev.entities.base.PaginationModel
import com.dev.entities.productDetails.ProductDetailsModel

import retrofit2.Call

interface ProductsRepository {
    suspend fun getHome(): Call<Calling<HomeModel>>
    suspend fun getCategories(currentPage: Int): Call<Calling<PaginationModel<CategoryModel>>>
    /**
     * Unlike getCategories this is not suspend, so it can be called outside a coroutine; it only
     * builds the Call, and the request runs when the caller executes it.
     */
    fun getSubCategories(
        categoryId: Int,
        currentPage: Int
    ): Call<Calling<PaginationModel<CategoryModel>>>

    /**
     * The map is mutable because the implementation adds the stored filter's attribute and price
     * keys to it before sending.
     */
    suspend fun getProducts(
        filterQueryMap: MutableMap<String, Any>
    ): Call<Calling<PaginationModel<ProductModel>>>

     suspend fun getFilter(categoryId: Int): Call<Calling<FilterModel>>
    fun saveFilter(filter: CurrentFilterModel)
    /**
     * Null means no filter is stored; getProducts then sends the caller's map without adding
     * filter keys.
     */
    fun loadFilter(): CurrentFilterModel?

    fun clearFilter()
    suspend fun getProductDetails(productId: Int): Call<Calling<ProductDetailsModel>>
    suspend fun getProductRates(productId: Int): Call<Calling<List<RatesModel>>>
    suspend fun addToCart(productTypeId: Int, count: Int)
            : Call<Calling<Any>>

    suspend fun addToCartWithOption(
        productTypeId: Int, count: Int, options: List<Int>
    ): Call<Calling<Any>>

    suspend fun changeCartCount(cartId: Int, count: Int)
            : Call<Calling<CartDetailsModel>>

    suspend fun removeFromCart(cartId: Int): Call<Calling<CartDetailsModel>>

    suspend fun toggleFavourites(productId: Int): Call<Calling<Any>>

    suspend fun getNotifications(currentPage: Int): Call<Calling<PaginationModel<NotificationModel>>>
    suspend fun getWishes(currentPage: Int): Call<Calling<PaginationModel<ProductModel>>>

    suspend fun changePassword(
        oldPass: String,
        pass: String,
        rePass: String
    ): Call<Calling<Any>>

    suspend fun editAccount(name: String, email: String)
            : Call<Calling<Any>>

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
    ): Call<Calling<Any>>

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
    ): Call<Calling<Any>>

    suspend fun getMyAddress(currentPage: Int): Call<Calling<PaginationModel<AddressModel>>>
    /**
     * The implementation sends the inverse flag: a defaultAddress of 1 is sent as 0, and any other
     * value is sent as 1.
     */
    suspend fun makeAddressPrimary(
        defaultAddress: Int,
        id: Int
    ): Call<Calling<Any>>

    suspend fun deleteAddress(id: Int): Call<Calling<Any>>
    suspend fun getCart(): Call<Calling<CartDetailsModel>>
    suspend fun isUserHasAddress(): Call<Calling<HasAddressModel>>
    /**
     * The coupon is optional here and is handed to the request as given, null included.
     */
    suspend fun getPaymentSummary(
        addressId: Int,
        coupon: String?
    ): Call<Calling<PaymentSummaryModel>>

    suspend fun checkCoupon(coupon: String): Call<Calling<CheckCouponModel>>
    suspend fun getPaymentMethods(): Call<Calling<List<PaymentMethodModel>>>
    suspend fun makeOrder(
        addressId: Int,
        paymentMethod: Int,
        coupon: String?
    ): Call<Calling<PaymentUrlModel>>

    suspend fun getMyOrders(currentPage: Int): Call<Calling<PaginationModel<OrderModel>>>
    suspend fun getOrderDetails(orderId: Int): Call<Calling<OrderDetailsModel>>
    suspend fun rateProduct(id: Int, rate: Float, comment: String)
            : Call<Calling<Any>>

    suspend fun search(query: String): Call<Calling<List<SearchResultModel>>>
    /**
     * Only the map's values reach the request, indexed in the map's iteration order; the keys
     * themselves are not sent.
     */
    suspend fun getProductOptions(
        productId: Int,
        selectedOption: HashMap<Int, Int>
    ): Call<Calling<ProductDetailsModel>>

    /**
     * These cart-counter methods forward to the preferences gateway rather than the server API;
     * changeLocalCounterCart accepts a nullable count.
     */
    fun increaseCartCount()
    fun decreaseCartCount()
    fun changeLocalCounterCart(cartsNumber: Int?)
    fun getCurrentCartCounter(): Int
    suspend fun cancelOrder(id: Int): Call<Calling<Any>>
    /**
     * A null list is ignored by the implementation and the stored list is kept.
     */
    fun saveAddressList(data: List<AddressModel>?)
    fun loadAddress(): List<AddressModel>
    suspend fun getBanks(): Call<Calling<List<BankModel>>>
    /**
     * Not suspend: the multipart body is built synchronously and only the Call is returned;
     * selectedImage is a file path, and null leaves the photo out.
     */
    fun makeOrderTransfer(
        addressId: Int,
        paymentMethod: Int,
        coupon: String?,
        bankId: Int,
        userName: String,
        bankName: String,
        selectedImage: String?,
        account: String
    ):Call<Calling<Any>>
    suspend fun getReorderInfo(id: Int): Call<Calling<ReorderModel>>

}
