/*
 * Base splash screen that a game subclasses. onCreate sets the background from setBgType, can
 * block screenshots and hides the system bars. It then either calls startGame at once if the user
 * agreed earlier, or shows a PrivacyDialog whose AgreementClickHandler links to texts read from a
 * Base64 asset. Agreeing leads to checkSimulator, which collects warnings off the main thread and
 * passes them to a network check. Fetches are launched on workerScope with the main scope handed
 * to ConfigData, and onDestroy cancels both scopes.
 */
package com.cl.sdk

import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.cl.sdk.bean.AdListBean
import com.cl.sdk.bean.ConfigData
import com.google.gson.Gson
import app.dialog.AssetReader
import app.dialog.PrivacyDialog
import app.dialog.SimulatorDetector
import app.dialog.SimulatorWarningDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.Base64Decoder
import util.SpHelper

abstract class SplashActivity : AppCompatActivity() {

    /**
     * Set only when the clconfig asset parses; while null, AgreementClickHandler ignores taps on
     * the matching link.
     */
    internal var gamePrivacy: String? = null
    internal var gameUser: String? = null
    //background selection settings: 1 or 2
    open fun setBgType(): Int = 2
    //Forbid screenshots of this screen
    open fun isForbidScreenshot(): Boolean = true
    // ioDispatcher for background work
    private val ioDispatcher = Dispatchers.IO
    /**
     * SupervisorJob keeps one failed launch from cancelling the other jobs in this scope.
     */
    private val workerScope = CoroutineScope(ioDispatcher + SupervisorJob())
    // Main scope for UI operations
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_splash)
        val root = findViewById<FrameLayout>(R.id.ll_splash)
        val bgType = setBgType()
        // A value other than 1 or 2 leaves the layout's own background in place.
        when (bgType) {
            1 -> root.setBackgroundResource(R.drawable.cl_splah_bg)
            2 -> root.setBackgroundResource(R.drawable.cl_splash_bg1)
        }
        //forbid screenshot
        if (isForbidScreenshot()) {
            window.apply {
                // FLAG_SECURE blocks screenshots and screen recording of this window.
                addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
                }
            }
        }
        //Hide the status bar and navigation bar full screen
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // Lets content draw behind the system bars, which are then hidden and come back only
            // briefly after a swipe.
            window?.setDecorFitsSystemWindows(false)
            window?.insetsController?.apply {
                hide(android.view.WindowInsets.Type.statusBars() or
                        android.view.WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Older API levels use the deprecated visibility flags; IMMERSIVE_STICKY gives the
            // same swipe-to-reveal behaviour.
            window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN)
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }

        //Privacy agreement
        val spHelper = SpHelper.getInstance("cl_once_sdk")
        // onAgree writes this flag, so later launches skip the dialog. In both branches, onCreate
        // then requests the isOpenPhone config with selector "4".
        val isAgree = spHelper.getBoolean("agreed", false)

        if (isAgree) {
            startGame()
        } else {
            val dialog = PrivacyDialog(this, bgType)
            dialog.show()
            //Parse config file
            val config = AssetReader.readAssetText(this, "clconfig")
            // The asset holds Base64 text that decodes to UTF-8 JSON mapped onto AdListBean; a
            // missing or blank asset leaves both texts null.
            if (!config.isNullOrBlank()) {
                val result = com.blankj.utilcode.util.ConvertUtils.bytes2String(
                    Base64Decoder.decode(config), "UTF-8")
                val adListBean = Gson().fromJson(result, AdListBean::class.java)
                gamePrivacy = adListBean.game_privacy
                gameUser = adListBean.game_user
            }

            // The handler gets this activity so it can read gamePrivacy and gameUser and call
            // checkSimulator after agreement.
            dialog.setListener(AgreementClickHandler(sp = spHelper, activity = this))
        }
        //Request the isOpenPhone config
        showTypeDialog("isOpenPhone", "4")

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancel coroutine scopes to avoid memory leaks and ensure background work stops when activity destroyed
        scope.cancel()
        // Both scopes belong to this activity, so pending work in them is cancelled with it.
        workerScope.cancel()
    }

    fun checkSimulator() {
        // Run simulator detection and network request on background dispatcher to avoid blocking main thread
        workerScope.launch {
            // Detection runs on the IO dispatcher, and its warning list is handed to
            // SplashSimulatorCheckCallback together with this activity.
            val detector = SimulatorDetector(this@SplashActivity)
            val messages = detector.getWarnings()

            // pass to existing network helper (it already switches to UI in callback)
            ConfigData.fetchData(scope, "checkSimulator", SplashSimulatorCheckCallback(messages, this@SplashActivity))
        }
    }

    /**
     * Called directly from onCreate when agreement was already saved.
     */
    abstract fun startGame()

    /**
     * type names the config entry to fetch; url is the selector ConfigResultCallback uses to
     * choose between storing a flag, opening a link and showing a dialog.
     */
    internal fun showTypeDialog(type: String, url: String) {
        // run network call on background via workerScope
        workerScope.launch {
            ConfigData.fetchData(
                scope,
                type,
                ConfigResultCallback(activity = this@SplashActivity, url = url)
            )
        }
    }

    /**
     * Shows the simulator warning dialog
     */
    internal fun showSimulatorDialog(messages: List<String>) {
        // Ensure showing dialog on main thread
        workerScope.launch {
            // workerScope runs on the IO dispatcher, so the dialog is switched onto the main
            // thread before it is shown.
            withContext(Dispatchers.Main) {
                SimulatorWarningDialog(this@SplashActivity, messages).show()
            }
        }
    }
}
