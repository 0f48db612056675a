/*
 * Shows a simulator warning dialog on the SDK's activity with the given list.
 */
package com.cl.sdk

import app.dialog.SimulatorWarningDialog

fun simulatorDialogJob(sdk: ClSdk, list: MutableList<String>) {
    SimulatorWarningDialog(sdk.activity,list).show()
}
