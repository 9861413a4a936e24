/*
 * Route name constants; userprofile maps to the camel-cased "userProfile".
 */
package com.renrotro.petalsapp.ui

object Routes {
    const val welcome = "welcome"
    const val dashboard = "dashboard"
    const val spaceConfig = "spaceConfig"
    const val userprofile = "userProfile"
    const val recovery = "recovery"
}
