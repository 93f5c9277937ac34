/*
 * Implements ProductsRepository by delegating to three gateways: the server API for remote
 * requests, a cache for the saved filter and address list, and a preferences store for the cart
 * counter. Most methods forward their arguments unchanged and return the API's unexecuted Call. A
 * few reshape input first: getProducts merges the cached filter into the query map,
 * addToCartWithOption and getProductOptions build keyed maps, and makeOrderTransfer builds
 * multipart parts. Because getProducts reads the cache on every call, whatever saveFilter or
 * clearFilter last did decides the filter applied.
 */
package com.dev.domain.repositories.products

import com.dev.domain.core.generateRequestBody
import com.dev.domain.core.generateRequestBodyForImage
import com.dev.domain.gateways.cacheGateway.ICacheGateWay
import com.dev.domain.gateways.cacheGateway.cacheGateway
import com.dev.domain.gateways.preferencesGateways.PrefMangerImplementer
import com.dev.domain.gateways.preferencesGateways.preferencesGateway
import com.dev.domain.gateways.serverGateways.ProductApi
import com.dev.domain.gateways.serverGateways.productApi
import com.dev.entities.AddressModel
import com.dev.entities.BankModel
import com.dev.entities.CartDetailsModel
import com.dev.entities.CurrentFilterModel
import com.dev.entities.NotificationModel
import com.dev.entities.PaymentMethodModel
import com.dev.entities.ProductModel
import com.dev.entities.RatesModel
import com.dev.entities.ReorderModel
import com.dev.entities.SearchResultModel
import com.dev.entities.base.Calling
import com.dev.entities.base.PaginationModel
import com.dev.entities.productDetails.ProductDetailsModel

import java.io.File

import okhttp3.RequestBody
import retrofit2.Call

/**
 * Each gateway defaults to a shared instance, so the no-argument constructor wires the shared ones
 * while other instances can be passed in.
 */
class ProductsRepositoryImpl(
    private val cache: ICacheGateWay = cacheGateway,
    private val prefManger: PrefMangerImplementer = preferencesGateway,
    private val server: ProductApi = productApi
) : ProductsRepository {
    override suspend fun getHome() = server.getHome()
    override suspend fun getCategories(currentPage: Int) =
        server.getCategories(currentPage)

    override fun getSubCategories(
        categoryId: Int,
        currentPage: Int
    ) =
        server.getSubCategories(categoryId, currentPage)

    override suspend fun getProducts(
        filterQueryMap: MutableMap<String, Any>
    ): Call<Calling<PaginationModel<ProductModel>>> {
        // Selected filter attributes and the price range become query parameters
        cache.loadFilter()?.let { currentFilterModel ->
            var counter = 0
            // counter is shared across all groups, so indices run without gaps over the whole
            // filter and unselected attributes use no index: group A with selected ids 5 and 7
            // plus group B with selected 9 give attributes_filter[0]=5, [1]=7, [2]=9.
            currentFilterModel.list.forEach { group ->
                group.attributes.forEach { attributeModel ->
                    if (attributeModel.isSelected) {
                        // Keys are written straight into the caller's map, so the caller's map
                        // still holds them after this returns.
                        filterQueryMap["attributes_filter[${counter++}]"] =
                            attributeModel.id
                    }
                }
            }

            // A null or empty range adds no price keys; otherwise only the first two elements are
            // read, so a range of [10, 500] sends filter_prices[from]=10 and
            // filter_prices[to]=500.
            currentFilterModel.range?.takeIf { it.isNotEmpty() }?.let { range ->
                filterQueryMap["filter_prices[from]"] = range[0]
                filterQueryMap["filter_prices[to]"] = range[1]
            }
        }

        // With no filter cached, the caller's map goes out exactly as it was passed in.
        return server.getProducts(filterQueryMap)
    }


    override suspend fun getFilter(categoryId: Int) =
        server.getFilter(categoryId)

    override fun saveFilter(filter: CurrentFilterModel) =
        cache.saveFilter(filter)

    override fun loadFilter(): CurrentFilterModel? =
        cache.loadFilter()

    override fun clearFilter() =
        cache.clearFilter()

    override suspend fun getProductDetails(productId: Int) =
        server.getProductDetails(productId)

    override suspend fun getProductRates(productId: Int): Call<Calling<List<RatesModel>>> =
        server.getProductRates(productId)

    override suspend fun addToCart(
        productTypeId: Int,
        count: Int
    ): Call<Calling<Any>> = server.addToCart(productTypeId, count)

    override suspend fun addToCartWithOption(
        productTypeId: Int,
        count: Int,
        options: List<Int>
    ): Call<Calling<Any>> {
        // productTypeId is sent under the product_id key, and the option ids go as one list value
        // under all_attributes.
        val baseHashMap =
            hashMapOf<String, Any>(
                "product_id" to productTypeId,
                "count" to count,
                "all_attributes" to options
            )
        return server.addToCartWithOption(baseHashMap)
    }

    override suspend fun changeCartCount(
        cartId: Int,
        count: Int
    ): Call<Calling<CartDetailsModel>> {
        return server.changeCartCount(cartId, count)
    }

    override suspend fun removeFromCart(cartId: Int): Call<Calling<CartDetailsModel>> {
        return server.removeFromCart(cartId)
    }

    override suspend fun toggleFavourites(productId: Int): Call<Calling<Any>> {
        return server.toggleFavourites(productId)
    }

    override suspend fun getNotifications(currentPage: Int): Call<Calling<PaginationModel<NotificationModel>>> {
        return server.getNotifications(currentPage)
    }

    override suspend fun getWishes(currentPage: Int) = server.getWishes(currentPage)

    override suspend fun changePassword(
        oldPass: String,
        pass: String,
        rePass: String
    ) = server.changePassword(oldPass, pass, rePass)

    override suspend fun editAccount(name: String, email: String) =
        server.editAccount(name, email)

    override suspend fun createAddress(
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
    ) = server.createAddress(
        selectedRegionId,
        selectedCityId,
        street,
        building,
        mark,
        countryCode,
        phone,
        lat,
        lng,
        mapAddress
    )

    override suspend fun editAddress(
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
    ) = server.editAddress(
        selectedRegionId,
        selectedCityId,
        street,
        building,
        mark,
        countryCode,
        phone,
        lat,
        lng,
        mapAddress,
        addressId
    )

    override suspend fun getMyAddress(currentPage: Int) =
        server.getMyAddress(currentPage)

    /**
     * The flag is inverted before sending: defaultAddress 1 becomes 0, and any other value, such
     * as 0 or 2, becomes 1.
     */
    override suspend fun makeAddressPrimary(
        defaultAddress: Int,
        id: Int
    ) = server.makeAddressPrimary(
        if (defaultAddress == 1)
            0
        else 1,
        id
    )

    override suspend fun deleteAddress(id: Int) = server.deleteAddress(id)

    override suspend fun getCart(): Call<Calling<CartDetailsModel>> =
        server.getCart()

    override suspend fun isUserHasAddress() =
        server.isUserHasAddress()

    override suspend fun getPaymentSummary(
        addressId: Int,
        coupon: String?
    ) = server.getPaymentSummary(addressId, coupon)

    override suspend fun checkCoupon(coupon: String) =
        server.checkCoupon(coupon)

    override suspend fun getPaymentMethods(): Call<Calling<List<PaymentMethodModel>>> =
        server.getPaymentMethods()

    override suspend fun makeOrder(
        addressId: Int,
        paymentMethod: Int,
        coupon: String?
    ) = server.makeOrder(addressId, paymentMethod, coupon)

    override suspend fun getMyOrders(currentPage: Int) =
        server.getMyOrders(currentPage)

    override suspend fun getOrderDetails(orderId: Int) =
        server.getOrderDetails(orderId)

    override suspend fun rateProduct(
        id: Int,
        rate: Float,
        comment: String
    ): Call<Calling<Any>> = server.rateProduct(id, rate, comment)

    override suspend fun search(query: String): Call<Calling<List<SearchResultModel>>> =
        server.search(query)

    override suspend fun getProductOptions(productId: Int, selectedOption: HashMap<Int, Int>)
            : Call<Calling<ProductDetailsModel>> {
        val baseHashMap =
            hashMapOf<String, Any>("product_id" to productId)
        // Only values are sent, and the index is the entry's position in HashMap iteration, not
        // insertion order or the key: for {3 to 12, 8 to 40} the request gets attribute_id[0] and
        // attribute_id[1] holding 12 and 40 in whatever order the map iterates.
        selectedOption.onEachIndexed { index, entry ->
            baseHashMap["attribute_id[$index]"] = entry.value
        }
        return server.getProductOptions(baseHashMap)
    }

    /**
     * The cart counter lives in the preferences gateway; nothing in these counter methods contacts
     * the server.
     */
    override fun increaseCartCount() = prefManger.increaseCartCount()
    override fun decreaseCartCount() = prefManger.decreaseCartCount()
    override fun changeLocalCounterCart(cartsNumber: Int?) =
        prefManger.changeLocalCounterCart(cartsNumber)

    override fun getCurrentCartCounter() = prefManger.getCurrentCartCounter()
    override suspend fun cancelOrder(id: Int): Call<Calling<Any>> = server.cancelOrder(id)
    override fun saveAddressList(data: List<AddressModel>?) {
        // A null list is skipped, leaving the previously cached addresses in place; an empty list
        // is still saved.
        data?.let { cache.saveAddress(it) }
    }

    override fun loadAddress() = cache.loadAddress()
    override suspend fun getBanks(): Call<Calling<List<BankModel>>> = server.getBanks()
    override fun makeOrderTransfer(
        addressId: Int,
        paymentMethod: Int,
        coupon: String?,
        bankId: Int,
        userName: String,
        bankName: String,
        selectedImage: String?,
        account: String
    ): Call<Calling<Any>> {
        // Every field becomes a RequestBody via generateRequestBody, with numbers converted to
        // their decimal strings first, so an addressId of 42 is sent as "42".
        val hashMap = mutableMapOf<String, RequestBody>()
        hashMap["address_id"] = addressId.toString().generateRequestBody()
        hashMap["payment_method"] = paymentMethod.toString().generateRequestBody()
        // A null coupon leaves the coupon part out entirely instead of sending an empty one.
        coupon?.let { hashMap["coupon"] = it.generateRequestBody() }
        hashMap["bank_id"] = bankId.toString().generateRequestBody()
        hashMap["username"] = userName.generateRequestBody()
        hashMap["bank_name"] = bankName.generateRequestBody()
        hashMap["account_number"] = account.generateRequestBody()
        // selectedImage is treated as a file path; null sends no photo part.
        selectedImage?.let {
            // The key carries a filename clause after the field name, so when it is placed inside
            // a multipart name="..." header the part reads as field photo_transfer with filename
            // photo_1.jpg, whatever the selected file is called.
            hashMap["photo_transfer\"; filename=\"photo_1.jpg\" "] = File(it)
                .generateRequestBodyForImage()
        }
        // The method is not suspend; it only assembles the map and returns the unexecuted Call.
        return server.makeOrderTransfer(hashMap)
    }

    override suspend fun getReorderInfo(id: Int): Call<Calling<ReorderModel>> =
        server.getReorderInfo(id)


}
