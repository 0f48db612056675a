/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent pass the incoming intent to the SDK
 * handler, which calls onReq or onResp. onResp turns a login or business-view response into a
 * Message with a numeric code. The handler then reopens the app's MainActivity with the result as
 * an extra and closes this screen. Any request closes the screen at once.
 */
package com.dravavia.hhmj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.AppUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import util.SpHelper;

/**
 * <pre>
 * FileName: WXEntryActivity
 * Desc: 微信回调界面
 * </pre>
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    private ActivityHandler resultHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取接口实例
        wxApi = WXAPIFactory.createWXAPI(this, SpHelper.getInstance("cl_sdk").getString("wx_app_id"), false);
        // The no-argument Handler binds to the looper of the thread running onCreate, so messages
        // sent by onResp are handled in a later loop pass.
        resultHandler = new ActivityHandler(this);
        try {
            //注意，此句必写，否则收不到回调
            wxApi.handleIntent(this.getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, which is then handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * 请求回调
     */
    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    /**
     * 微信授权之后回调
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // Message.obtain starts with what set to 0 and obj set to null. A response of another type
        // keeps both values; a business-view error other than cancel keeps what at 0 but still
        // carries the transaction.
        Message message = Message.obtain();

        if (baseResp instanceof WXOpenBusinessView.Resp) {
            WXOpenBusinessView.Resp resp = (WXOpenBusinessView.Resp) baseResp;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Code 9 means a successful business-view result and code 8 a user cancel; both
                // carry the transaction.
                message.what = 9;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                message.what = 8;
            }
            message.obj = resp.transaction;
        } else if (baseResp instanceof SendAuth.Resp) {
            //如果是登录消息，则触发登录回调
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // Code 1 means a login response, whose obj is the authorization code.
            message.what = 1;
            //存储code
            message.obj = resp.code;
        }

        resultHandler.sendMessage(message);
    }

    private static class ActivityHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages wait in the queue; once
         * the reference is cleared, a message is dropped.
         */
        final private WeakReference<WXEntryActivity> activityRef;

        ActivityHandler(WXEntryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                WXEntryActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                String ret = null;
                if (msg.obj != null) {
                    ret = msg.obj.toString();
                }

                //获取宿主包类，targetClass为拉起微信之前的Activity
                Class targetClass = Class.forName(AppUtils.getAppPackageName() + ".MainActivity");
                //拉起微信回调（WXEntry）后，再拉起targetClass
                Intent intent = new Intent(activity, targetClass);
                // For code 1, a null or empty code closes the screen without reopening
                // MainActivity. Codes 8 and 9 store the transaction under wx_pay and
                // wx_pay_success. Any other code opens MainActivity with no extra.
                switch (msg.what) {
                    case 1://登录回调
                        if (ret == null || ret.isEmpty()) {
                            //登录失败
                            activity.finish();
                            return;
                        }
                        intent.putExtra("wx_code", ret);
                        break;
                    case 8:
                        intent.putExtra("wx_pay", ret);
                        break;
                    case 9:
                        intent.putExtra("wx_pay_success", ret);//支付成功
                        break;
                    default:
                        break;
                }
                //拉起
                activity.startActivity(intent);
                activity.finish();
            } catch (Exception e) {
                // If the package's MainActivity class cannot be found or started, the exception is
                // printed and this screen stays open.
                e.printStackTrace();
            }
        }
    }
}
