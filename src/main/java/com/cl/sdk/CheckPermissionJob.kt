/*
 * Runs the SDK's permission check against the SDK's own activity.
 */
package com.cl.sdk

fun checkPermissionJob(sdk: ClSdk) {
    sdk.checkSDKPermission(sdk.activity)
}
