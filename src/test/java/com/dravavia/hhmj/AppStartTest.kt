/*
 * Checks app start-up in two steps. The ClApplication that Robolectric creates must have
 * SDKPluginManager load the TakuAd plug-in under its class name. Launching LaunchActivity must
 * then show the PrivacyDialog.
 */
package com.dravavia.hhmj

import org.robolectric.RuntimeEnvironment
import com.cl.plugin.taku.TakuAd
import com.cl.sdk.plugin.SDKPluginManager
import com.cocos.game.ClApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before fun setUp() { Env.startServer() }
    @After fun tearDown() { Env.reset() }

    @Test
    fun applicationLoadsThePlugInAndTheLauncherShowsThePrivacyDialog() {
        val app = RuntimeEnvironment.getApplication() as ClApplication
        val plugins = SDKPluginManager.getInstance(app).loadedPluginMap
        assertTrue(plugins["com.cl.plugin.taku.TakuAd"] is TakuAd)

        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        Env.waitFor("privacy dialog") { Env.dialog()?.isShowing == true }
        assertEquals("app.dialog.PrivacyDialog", Env.dialog()!!.javaClass.name)
    }
}
