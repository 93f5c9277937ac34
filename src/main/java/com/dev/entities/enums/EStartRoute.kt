/*
 * First screen choice made by getStartRoute from the stored user.
 */
package com.dev.entities.enums

enum class EStartRoute {
    LOGIN_ROUTE, HOME_ROUTE
}
