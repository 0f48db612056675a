/*
 * Opens MainActivity from the SDK splash screen's startGame hook and then finishes itself, so back
 * does not return here.
 */
package com.dravavia.hhmj

import android.content.Intent
import com.cl.sdk.SplashActivity

/**
 * 启动页：同意隐私协议后进入游戏
 */
class LaunchActivity : SplashActivity() {

    override fun startGame() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
