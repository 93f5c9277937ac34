/*
 * Answers whether a user is stored; no saved user means the app runs as a visitor.
 */
package com.dev.domain.useCases.authorize

import com.dev.domain.gateways.preferencesGateways.PrefMangerImplementer
import com.dev.domain.gateways.preferencesGateways.preferencesGateway

class AuthorizeUseCaseImpl(private val prefManger: PrefMangerImplementer = preferencesGateway) {
    fun isVisitor() = prefManger.getUserData() == null
    fun getUserData() = prefManger.getUserData()
}
