/*
 * Opens WeChat's merchant transfer page using the stored wx_app_id: it shows a toast if WeChat is
 * missing or too old, and otherwise sends a WXOpenBusinessView request carrying the given query
 * and transaction.
 */
package com.cl.sdk

import android.widget.Toast
import app.dialog.WechatLogin
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import util.SpHelper

class WxPaymentCoroutine(
    private val sdk: ClSdk,
    private val query: String,
    private val transaction: String
) {
    fun run() {
        val wxAppId = SpHelper.getInstance("cl_sdk").getString("wx_app_id")
        val wechatLogin = WechatLogin.init(sdk.activity, wxAppId)
        val api = wechatLogin.getApi()
        if (!api.isWXAppInstalled) {
            Toast.makeText(sdk.activity, "未安装微信", Toast.LENGTH_SHORT).show()
        } else {
            // The installed WeChat's supported API level must be at least
            // Build.OPEN_BUSINESS_VIEW_SDK_INT to accept the business-view request.
            if (api.wxAppSupportAPI >= Build.OPEN_BUSINESS_VIEW_SDK_INT) {
                val req = WXOpenBusinessView.Req()
                req.businessType = "requestMerchantTransfer"
                req.query = query
                req.transaction = transaction
                api.sendReq(req)
            } else {
                Toast.makeText(sdk.activity, "请升级微信版本", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
