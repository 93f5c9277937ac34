package com.dev.meathome

import com.dev.domain.core.casesHandler.Results
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.AttributeModel
import com.dev.entities.CurrentFilterModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductsUseCaseTest : AppTest() {
    private val useCase get() = ProductsUseCaseImpl()

    private fun attribute(id: Int, selected: Boolean = false, attributes: List<AttributeModel> = emptyList()) =
        AttributeModel(id, "", "", "", isSelected = selected, attributes = attributes)

    @Test
    fun theSavedFilterBecomesGaplessAttributeKeysAndAPriceRange() = runBlocking {
        answer("products", """{"data":[]}""")
        useCase.getProducts(mapOf("page" to 2))
        assertEquals("/api/products?page=2", request("products").path)
        useCase.saveFilter(CurrentFilterModel(listOf(
            attribute(1, attributes = listOf(attribute(10, true), attribute(11), attribute(12, true))),
            attribute(2, attributes = listOf(attribute(20), attribute(21, true)))), listOf(50f, 90f)))
        useCase.getProducts(mapOf("page" to 1))
        val url = request("products").requestUrl
        assertEquals(listOf("10", "12", "21", null, "50.0", "90.0"), listOf("attributes_filter[0]",
            "attributes_filter[1]", "attributes_filter[2]", "attributes_filter[3]", "filter_prices[from]",
            "filter_prices[to]").map { url.queryParameter(it) })
        useCase.clearFilter()
        useCase.getProducts(mapOf("page" to 1))
        assertEquals("/api/products?page=1", request("products").path)
    }

    @Test
    fun optionsPrimaryFlagAndTransferPartsAreBuiltFromTheirInputs() = runBlocking {
        answer("product-options", "{}")
        answer("addresses/primary", "null")
        answer("orders/create-transfer", "null")
        useCase.getProductOptions(5, hashMapOf(3 to 10))
        assertEquals("attribute_id%5B0%5D=10&product_id=5", request("product-options").body.readUtf8())
        useCase.makeAddressPrimary(0, 4)
        assertEquals("default_address=1&address_id=4", request("addresses/primary").body.readUtf8())
        useCase.makeOrderTransfer(4, 1, null, 9, "Sam", "NBE", null, "0012")
        val body = request("orders/create-transfer").body.readUtf8()
        assertTrue(body.contains("name=\"bank_id\""))
        assertFalse(body.contains("coupon") || body.contains("photo_transfer"))
    }

    @Test
    fun resultsCarryTheDataTheServersMessageOrTheNetworkError() = runBlocking {
        answer("cart", """{"all_total":12.5,"carts":[]}""")
        assertEquals(12.5f, (useCase.getCart() as Results.Success).value?.allTotal)
        answer("check-coupon", "null", status = false, code = 422)
        assertEquals(Results.Error("said check-coupon"), useCase.checkCoupon("NOPE"))
        answer("banks", "null", status = false)
        assertEquals(Results.Error("said banks"), useCase.getBanks())
        server.shutdown()
        assertTrue((useCase.getBanks() as Results.Error).message!!.contains("Failed to connect"))
    }

    @Test
    fun storedAddressesStayWhenAPageHasNoneAndTheCartCounterStaysAtLeastZero() = runBlocking {
        answer("addresses", """{"data":[$ADDRESS]}""")
        useCase.getMyAddress(1)
        answer("addresses", """{"data":null}""")
        useCase.getMyAddress(2)
        assertEquals(listOf(4), useCase.loadAddress().map { it.id })
        useCase.changeLocalCounterCart(1)
        useCase.increaseCartCount()
        assertEquals(2, useCase.getCurrentCartCounter())
        repeat(3) { useCase.decreaseCartCount() }
        assertEquals(0, useCase.getCurrentCartCounter())
    }
}
