/*
 * Game host activity that passes SDK setup and its intent, result and back events to the
 * AppInteractive instance obtained with this activity.
 */
package com.dravavia.hhmj

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cocos.game.AppInteractive

/**
 * 游戏主界面：创建 SDK 并把界面事件转给 AppInteractive
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppInteractive.getInstance(this).initCLSDK()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        AppInteractive.getInstance(this).onNewIntent(intent)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppInteractive.getInstance(this).onActivityResult(requestCode, resultCode, data)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super.onBackPressed is not called, so back never closes the activity by itself;
        // AppInteractive decides what back does.
        AppInteractive.getInstance(this).onBackPressed()
    }
}
