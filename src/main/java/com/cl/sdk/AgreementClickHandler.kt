package com.cl.sdk

import app.dialog.PrivacyDialog
import util.SpHelper
import kotlin.system.exitProcess

class AgreementClickHandler(
    private val sp: SpHelper,
    private val activity: SplashActivity
) : PrivacyDialog.PrivacyListener {
    override fun onUserAgreementClick() {
        // Check that parse config file is not null
        activity.gameUser?.let { it -> activity.showTypeDialog("userAgree", it)}
    }

    override fun onPrivacyPolicyClick() {
        // Check that parse config file is not null
        activity.gamePrivacy?.let { it -> activity.showTypeDialog("privacyPolicy", it)}
    }

    /**
     * Consent is stored before the check, so the next launch skips both the dialog and the
     * simulator check.
     */
    override fun onAgree() {
        sp.put("agreed", true)
        activity.checkSimulator()
    }

    override fun onExit() {
        // close app
        activity.finish();
        // This ends the whole process right after finish(), not just the activity.
        exitProcess(0)
    }


}
