package app.dialog

import android.app.Activity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import util.SpHelper

/**
 * 微信 OpenSDK 持有者：创建并注册 IWXAPI，发起微信授权登录
 */
class WechatLogin private constructor(private val api: IWXAPI) {

    fun getApi(): IWXAPI = api

    companion object {
        private var wxApi: IWXAPI? = null

        /**
         * 创建 IWXAPI 并注册 appId；appId 存入 "cl_sdk" 的 "wx_app_id"，
         * WXEntryActivity 与 WxPaymentCoroutine 从那里读回
         */
        @JvmStatic
        fun init(activity: Activity, appId: String): WechatLogin {
            val api = WXAPIFactory.createWXAPI(activity.applicationContext, appId, false)
            api.registerApp(appId)
            SpHelper.getInstance("cl_sdk").put("wx_app_id", appId)
            wxApi = api
            return WechatLogin(api)
        }

        /** 最近一次 init 创建的 IWXAPI，未初始化时为 null */
        @JvmStatic
        fun getWxApi(): IWXAPI? = wxApi

        /**
         * 发起微信授权（snsapi_userinfo），结果经 WXEntryActivity 以 "wx_code" 回到 MainActivity。
         * 未初始化时用已存的 appId 初始化；未安装微信或请求发不出时抛异常，由调用方上报。
         */
        @JvmStatic
        fun sendLoginRequest(activity: Activity) {
            val api = wxApi ?: init(activity, SpHelper.getInstance("cl_sdk").getString("wx_app_id")).getApi()
            check(api.isWXAppInstalled) { "未安装微信" }
            val req = SendAuth.Req().apply {
                scope = "snsapi_userinfo"
                state = "cl_sdk_login_${System.currentTimeMillis()}"
            }
            check(api.sendReq(req)) { "微信授权请求发送失败" }
        }
    }
}
