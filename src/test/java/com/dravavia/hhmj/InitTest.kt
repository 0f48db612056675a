package com.dravavia.hhmj

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitTest {
    @Before fun setUp() { Env.startServer() }
    @After fun tearDown() { Env.reset() }

    @Test
    fun initializeHandsTheInitDataToTheScript() {
        val main = Env.launchMain()
        val js = Env.initSdk(main)
        assertTrue(js, js.contains("ad_pop_ratio") && js.contains("device_info"))
    }
}
