/*
 * Mutable holder of app and device details; every field is nullable and defaults to null.
 */
package io.agora.logger

data class AppInfo(
    var appVersionName: String? = null,
    var appVersionCode: Int? = null,
    var processName: String? = null,
    var brand: String? = null,
    var model: String? = null,
    var sdkVersionName: String? = null
)
