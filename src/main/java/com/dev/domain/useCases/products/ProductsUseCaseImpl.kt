/*
 * Forwards each product, cart, address and order operation to ProductsRepository, turning every
 * returned Retrofit call into Results with toResults. Local state such as the saved filter, cached
 * addresses and cart counter passes straight through without wrapping. The suspend functions do no
 * thread switching: toResults executes synchronously, so callers run them on a background scope
 * such as BaseActivity.scopeIO.
 */
package com.dev.domain.useCases.products

import com.dev.domain.core.casesHandler.Results
import com.dev.domain.core.casesHandler.toResults
import com.dev.domain.repositories.products.ProductsRepository
import com.dev.domain.repositories.products.ProductsRepositoryImpl
import com.dev.entities.CurrentFilterModel

/**
 * Any ProductsRepository may be passed; otherwise a new ProductsRepositoryImpl is built for each
 * instance.
 */
class ProductsUseCaseImpl(
    private val repository: ProductsRepository = ProductsRepositoryImpl()
) : ProductsUseCase {
    /**
     * Like every suspend method here, the request runs on the caller's thread inside toResults.
     */
    override suspend fun getHome() = repository.getHome().toResults()
    override suspend fun search(query: String) = repository.search(query).toResults()
    /**
     * currentPage is forwarded unchanged as the requested page.
     */
    override suspend fun getCategories(currentPage: Int) =
        repository.getCategories(currentPage).toResults()

    override suspend fun getFilter(categoryId: Int) = repository.getFilter(categoryId).toResults()
    override suspend fun getSubCategories(categoryId: Int, currentPage: Int) =
        repository.getSubCategories(categoryId, currentPage).toResults()

    /**
     * Passes a new mutable copy of the map, so changes made while building the query never touch
     * the caller's map.
     */
    override suspend fun getProducts(filterQueryMap: Map<String, Any>) =
        repository.getProducts(filterQueryMap.toMutableMap()).toResults()

    override suspend fun getProductDetails(productId: Int) =
        repository.getProductDetails(productId).toResults()

    /**
     * Forwards the product type, quantity and option list unchanged; the repository decides how
     * they are sent.
     */
    override suspend fun addToCartWithOption(productTypeId: Int, count: Int, options: List<Int>) =
        repository.addToCartWithOption(productTypeId, count, options).toResults()

    /**
     * selectedOption is passed as the same HashMap instance, not a copy.
     */
    override suspend fun getProductOptions(productId: Int, selectedOption: HashMap<Int, Int>) =
        repository.getProductOptions(productId, selectedOption).toResults()

    override suspend fun toggleFavourites(productId: Int) =
        repository.toggleFavourites(productId).toResults()

    override suspend fun getWishes(currentPage: Int) = repository.getWishes(currentPage).toResults()
    override suspend fun changePassword(oldPass: String, pass: String, rePass: String) =
        repository.changePassword(oldPass, pass, rePass).toResults()

    override suspend fun editAccount(name: String, email: String) =
        repository.editAccount(name, email).toResults()

    /** A successful page also replaces the stored addresses. */
    override suspend fun getMyAddress(currentPage: Int) =
        repository.getMyAddress(currentPage).toResults().also {
            // Only a Success triggers the save; an Error leaves the cache as it was, and a Success
            // with null data passes null.
            if (it is Results.Success) repository.saveAddressList(it.value?.data)
        }

    override suspend fun createAddress(
        selectedRegionId: Int, selectedCityId: Int, street: String, building: String,
        mark: String, countryCode: String, phone: String, lat: Double, lng: Double,
        mapAddress: String
    ) = repository.createAddress(
        selectedRegionId, selectedCityId, street, building, mark, countryCode, phone, lat, lng,
        mapAddress
    ).toResults()

    /**
     * Returned as is, without toResults, like the other non-suspend methods.
     */
    override fun loadAddress() = repository.loadAddress()
    override fun saveFilter(filter: CurrentFilterModel) = repository.saveFilter(filter)
    override fun loadFilter() = repository.loadFilter()
    override fun clearFilter() = repository.clearFilter()
    override suspend fun getCart() = repository.getCart().toResults()
    override suspend fun getProductRates(productId: Int) =
        repository.getProductRates(productId).toResults()

    /**
     * Cart counter calls return immediately and never wrap their values in Results.
     */
    override fun getCurrentCartCounter() = repository.getCurrentCartCounter()
    override fun changeLocalCounterCart(cartsNumber: Int?) =
        repository.changeLocalCounterCart(cartsNumber)

    override suspend fun getNotifications(currentPage: Int) =
        repository.getNotifications(currentPage).toResults()

    /**
     * The reply carries the updated cart, as does removeFromCart.
     */
    override suspend fun changeCartCount(cartId: Int, count: Int) =
        repository.changeCartCount(cartId, count).toResults()

    override fun increaseCartCount() = repository.increaseCartCount()
    override fun decreaseCartCount() = repository.decreaseCartCount()
    /**
     * Removes one cart line by cart id and returns the updated cart.
     */
    override suspend fun removeFromCart(cartId: Int) = repository.removeFromCart(cartId).toResults()
    override suspend fun getMyOrders(currentPage: Int) =
        repository.getMyOrders(currentPage).toResults()

    override suspend fun getOrderDetails(orderId: Int) =
        repository.getOrderDetails(orderId).toResults()

    /**
     * rate is a float such as 4.5; id is forwarded as given.
     */
    override suspend fun rateProduct(id: Int, rate: Float, comment: String) =
        repository.rateProduct(id, rate, comment).toResults()

    override suspend fun deleteAddress(id: Int) = repository.deleteAddress(id).toResults()
    /**
     * Same fields as createAddress plus the id of the address being edited, forwarded in the same
     * order.
     */
    override suspend fun editAddress(
        selectedRegionId: Int, selectedCityId: Int, street: String, building: String,
        mark: String, countryCode: String, phone: String, lat: Double, lng: Double,
        mapAddress: String, addressId: Int
    ) = repository.editAddress(
        selectedRegionId, selectedCityId, street, building, mark, countryCode, phone, lat, lng,
        mapAddress, addressId
    ).toResults()

    override suspend fun makeAddressPrimary(defaultAddress: Int, id: Int) =
        repository.makeAddressPrimary(defaultAddress, id).toResults()

    /**
     * coupon may be null when none is applied; it is forwarded as is.
     */
    override suspend fun getPaymentSummary(addressId: Int, coupon: String?) =
        repository.getPaymentSummary(addressId, coupon).toResults()

    override suspend fun checkCoupon(coupon: String) = repository.checkCoupon(coupon).toResults()
    override suspend fun isUserHasAddress() = repository.isUserHasAddress().toResults()
    override suspend fun getBanks() = repository.getBanks().toResults()
    override suspend fun getPaymentMethods() = repository.getPaymentMethods().toResults()
    /**
     * A null coupon is forwarded unchanged.
     */
    override suspend fun makeOrder(addressId: Int, paymentMethod: Int, coupon: String?) =
        repository.makeOrder(addressId, paymentMethod, coupon).toResults()

    /**
     * selectedImage may be null; all eight values are forwarded unchanged for the repository to
     * send.
     */
    override suspend fun makeOrderTransfer(
        addressId: Int, paymentMethod: Int, coupon: String?, bankId: Int, userName: String,
        bankName: String, selectedImage: String?, account: String
    ) = repository.makeOrderTransfer(
        addressId, paymentMethod, coupon, bankId, userName, bankName, selectedImage, account
    ).toResults()

    /**
     * Cancellation and reorder lookups take the order id.
     */
    override suspend fun cancelOrder(id: Int) = repository.cancelOrder(id).toResults()
    override suspend fun getReorderInfo(id: Int) = repository.getReorderInfo(id).toResults()
}
