/*
 * Declares the shop endpoints for catalog, cart, favourites, account, addresses, checkout and
 * orders, all answering in the Calling envelope on the shared server Retrofit. Paged lists take a
 * page query and return PaginationModel with currentPage and lastPage. Form posts send url-encoded
 * fields, addToCartWithOption sends a JSON body and makeOrderTransfer sends multipart parts.
 */
package com.dev.domain.gateways.serverGateways

import com.dev.entities.*
import com.dev.entities.base.Calling
import com.dev.entities.base.PaginationModel
import com.dev.entities.productDetails.ProductDetailsModel
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.*

val productApi: ProductApi
    get() = serverRetrofit().create(ProductApi::class.java)

interface ProductApi {
    @GET("home") fun getHome(): Call<Calling<HomeModel>>
    // page selects which slice is returned; the reply's lastPage tells how many pages exist.
    @GET("categories") fun getCategories(@Query("page") page: Int): Call<Calling<PaginationModel<CategoryModel>>>
    @GET("sub-categories") fun getSubCategories(
        @Query("category_id") categoryId: Int,
        @Query("page") page: Int
    ): Call<Calling<PaginationModel<CategoryModel>>>
    // Every map entry becomes a query parameter from its value's toString; @JvmSuppressWildcards
    // keeps the Java type as Map<String, Object>, since Retrofit rejects wildcard parameter types.
    @GET("products") fun getProducts(
        @QueryMap filterQueryMap: Map<String, @JvmSuppressWildcards Any>
    ): Call<Calling<PaginationModel<ProductModel>>>
    @GET("filter") fun getFilter(@Query("category_id") categoryId: Int): Call<Calling<FilterModel>>
    @GET("product-details") fun getProductDetails(@Query("product_id") productId: Int): Call<Calling<ProductDetailsModel>>
    @GET("product-rates") fun getProductRates(@Query("product_id") productId: Int): Call<Calling<List<RatesModel>>>
    // productTypeId is sent under the product_id field.
    @FormUrlEncoded @POST("cart/add") fun addToCart(
        @Field("product_id") productTypeId: Int,
        @Field("count") count: Int
    ): Call<Calling<Any>>
    // The map is serialized to a JSON object by the Gson converter, not form-encoded.
    @POST("cart/add-with-options") fun addToCartWithOption(@Body body: Map<String, @JvmSuppressWildcards Any>): Call<Calling<Any>>
    // Returns the whole updated cart, as removeFromCart does.
    @FormUrlEncoded @POST("cart/change-count") fun changeCartCount(
        @Field("cart_id") cartId: Int,
        @Field("count") count: Int
    ): Call<Calling<CartDetailsModel>>
    @FormUrlEncoded @POST("cart/remove") fun removeFromCart(@Field("cart_id") cartId: Int): Call<Calling<CartDetailsModel>>
    // One call flips the product's favourite state; the reply carries no typed data.
    @FormUrlEncoded @POST("favourites/toggle") fun toggleFavourites(@Field("product_id") productId: Int): Call<Calling<Any>>
    @GET("notifications") fun getNotifications(@Query("page") page: Int): Call<Calling<PaginationModel<NotificationModel>>>
    @GET("favourites") fun getWishes(@Query("page") page: Int): Call<Calling<PaginationModel<ProductModel>>>
    @FormUrlEncoded @POST("change-password") fun changePassword(
        @Field("old_password") oldPass: String,
        @Field("password") pass: String,
        @Field("password_confirmation") rePass: String
    ): Call<Calling<Any>>
    @FormUrlEncoded @POST("edit-account") fun editAccount(@Field("name") name: String, @Field("email") email: String): Call<Calling<Any>>
    // Ten form fields, in this order; editAddress sends the same plus address_id.
    @FormUrlEncoded @POST("addresses/create") fun createAddress(
        @Field("region_id") regionId: Int,
        @Field("city_id") cityId: Int,
        @Field("street_name") street: String,
        @Field("building_number") building: String,
        @Field("trade_mark") mark: String,
        @Field("country_code") countryCode: String,
        @Field("phone") phone: String,
        @Field("lat") lat: Double,
        @Field("lng") lng: Double,
        @Field("map_address") mapAddress: String
    ): Call<Calling<Any>>
    @FormUrlEncoded @POST("addresses/edit") fun editAddress(
        @Field("region_id") regionId: Int,
        @Field("city_id") cityId: Int,
        @Field("street_name") street: String,
        @Field("building_number") building: String,
        @Field("trade_mark") mark: String,
        @Field("country_code") countryCode: String,
        @Field("phone") phone: String,
        @Field("lat") lat: Double,
        @Field("lng") lng: Double,
        @Field("map_address") mapAddress: String,
        @Field("address_id") addressId: Int
    ): Call<Calling<Any>>
    @GET("addresses") fun getMyAddress(@Query("page") page: Int): Call<Calling<PaginationModel<AddressModel>>>
    // defaultAddress is sent as the default_address flag together with the target address_id.
    @FormUrlEncoded @POST("addresses/primary") fun makeAddressPrimary(
        @Field("default_address") defaultAddress: Int,
        @Field("address_id") id: Int
    ): Call<Calling<Any>>
    @FormUrlEncoded @POST("addresses/delete") fun deleteAddress(@Field("address_id") id: Int): Call<Calling<Any>>
    @GET("cart") fun getCart(): Call<Calling<CartDetailsModel>>
    @GET("addresses/has-address") fun isUserHasAddress(): Call<Calling<HasAddressModel>>
    // A null coupon is left out of the query string entirely.
    @GET("payment-summary") fun getPaymentSummary(
        @Query("address_id") addressId: Int,
        @Query("coupon") coupon: String?
    ): Call<Calling<PaymentSummaryModel>>
    @FormUrlEncoded @POST("check-coupon") fun checkCoupon(@Field("coupon") coupon: String): Call<Calling<CheckCouponModel>>
    @GET("payment-methods") fun getPaymentMethods(): Call<Calling<List<PaymentMethodModel>>>
    // A null coupon field is omitted from the form; the reply gives a payment URL model.
    @FormUrlEncoded @POST("orders/create") fun makeOrder(
        @Field("address_id") addressId: Int,
        @Field("payment_method") paymentMethod: Int,
        @Field("coupon") coupon: String?
    ): Call<Calling<PaymentUrlModel>>
    @GET("orders") fun getMyOrders(@Query("page") page: Int): Call<Calling<PaginationModel<OrderModel>>>
    @GET("orders/details") fun getOrderDetails(@Query("order_id") orderId: Int): Call<Calling<OrderDetailsModel>>
    // Sends the order id under order_id together with a float rate such as 4.5.
    @FormUrlEncoded @POST("orders/rate") fun rateProduct(
        @Field("order_id") id: Int,
        @Field("rate") rate: Float,
        @Field("comment") comment: String
    ): Call<Calling<Any>>
    // Retrofit URL-encodes query into the query string.
    @GET("search") fun search(@Query("query") query: String): Call<Calling<List<SearchResultModel>>>
    // Each option entry is posted as a form field; the reply is product details for that
    // selection.
    @FormUrlEncoded @POST("product-options") fun getProductOptions(
        @FieldMap options: Map<String, @JvmSuppressWildcards Any>
    ): Call<Calling<ProductDetailsModel>>
    @FormUrlEncoded @POST("orders/cancel") fun cancelOrder(@Field("order_id") id: Int): Call<Calling<Any>>
    @GET("banks") fun getBanks(): Call<Calling<List<BankModel>>>
    // Each map key names one part, whose RequestBody carries its own media type.
    @Multipart @POST("orders/create-transfer") fun makeOrderTransfer(
        @PartMap parts: Map<String, @JvmSuppressWildcards RequestBody>
    ): Call<Calling<Any>>
    @GET("orders/reorder") fun getReorderInfo(@Query("order_id") id: Int): Call<Calling<ReorderModel>>
}
