/*
 * Connects the Cocos game script to the native SDK. Static methods called from script pass login,
 * ads, agreement dialogs, activities and payment on to the shared SDK object. SDK callbacks send
 * results back by evaluating NativeAPI script calls on the game thread. getInstance must run
 * first, because it stores the activity that the static methods read. initialize or initCLSDK must
 * run before the other SDK calls, because they set the SDK object those calls use. Text sent to
 * script is escaped so it stays inside a single-quoted argument.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cl.sdk.ClSdk;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import callback.ActiveCallback;
import callback.BalanceListener;
import callback.InitCallback;
import callback.LoginCallback;
import callback.LogoutCallback;

import core.AdType;
import app.dialog.ResourceLookup;

public class AppInteractive {
    private static final String TAG = "AppInteractive";
    /**
     * Only the constructor assigns this, so it keeps the activity from the first getInstance call,
     * and every static method uses that activity.
     */
    private static Activity mActivity;
    private static AppInteractive instance;
    /**
     * initCLSDK and initialize assign this. The three lifecycle forwarders check it for null; the
     * other methods use it directly.
     */
    private static ClSdk clSdk;

    private AppInteractive(Activity activity) {
        mActivity = activity;
    }

    /**
     * Double-checked locking creates a single instance. The activity argument is used only on the
     * first call; later calls return the existing object and ignore the argument.
     */
    public static AppInteractive getInstance(Activity activity) {
        if (instance == null) {
            synchronized (AppInteractive.class) {
                if (instance == null) {
                    instance = new AppInteractive(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Gets the SDK object before registering the balance listener, because updateBalance reads it.
     */
    public void initCLSDK() {
        clSdk = ClSdk.Companion.getInstance(mActivity);
        //监听红包余额更新
        updateBalance();
    }

    /**
     * This forwarder and the two below do nothing until initCLSDK or initialize has set the SDK
     * object.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (clSdk != null) {
            clSdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (clSdk != null) {
            clSdk.onNewIntent(intent);
        }
    }

    public void onBackPressed() {
        if (clSdk != null) {
            clSdk.onBackPressed();
        }
    }

    public static String getAdCofing() {
        return "aaaa";
    }

    /**
     * Sets the SDK object and starts SDK init. On success the returned configuration goes to
     * NativeAPI.sendAdConfig; on logoff, NativeAPI.logoff runs; on failure, a long toast shows the
     * error. The index argument is not read.
     */
    public static void initialize(int index) {
        clSdk = ClSdk.Companion.getInstance(mActivity);
        clSdk.init(true, new InitCallback() {
            @Override
            public void onSuccess(@NonNull String mPluginEmpowerData) {
                // Backslashes are doubled first, so the backslashes added by the later
                // replacements are not doubled again. For example, a'b becomes a\'b, and a line
                // break becomes a backslash followed by n, which keeps the script literal on one
                // line.
                String escapedConfig = mPluginEmpowerData
                        .replace("\\", "\\\\")     // 反斜杠替换
                        .replace("'", "\\'")
                        .replace("\"", "\\\"")     // 双引号替换
                        .replace("\n", "\\n")      // 换行符替换
                        .replace("\r", "\\r")      // 回车符替换
                        .replace("\t", "\\t");     // 制表符替换
                // The script call is posted to the game thread, as in every callback in this
                // class, rather than evaluated on the calling thread.
                CocosHelper.runOnGameThread(() -> sendConfig(escapedConfig));
            }

            @Override
            public void onFailure(@NonNull String error) {
                Toast.makeText(mActivity, "初始化失败:" + error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLogoff() {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("NativeAPI.logoff()");
                    }
                });
            }

            private static void sendConfig(String escapedConfig) {
                CocosJavascriptJavaBridge.evalString(String.format("NativeAPI.sendAdConfig('%s')", escapedConfig));
            }

        });
    }

    public static void login(int index) {
        // A login failure shows a short toast on the UI thread, a success passes the info text to
        // NativeAPI.sendLoginInfo, and a cancel does nothing.
        clSdk.login(new LoginCallback() {
            @Override
            public void onFailure(@NonNull String error) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(@NonNull String info) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Backslashes, then single quotes are escaped so the text stays inside the
                        // quoted script argument.
                        CocosJavascriptJavaBridge.evalString(String.format("NativeAPI.sendLoginInfo('%s')", info.replace("\\", "\\\\").replace("'", "\\'")));
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public static void logout(int index) {
        // Only a successful logoff tells the script; a failure is ignored.
        clSdk.logoff(new LogoutCallback() {
            @Override
            public void onSuccess() {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("NativeAPI.logoff()");
                    }
                });
            }

            @Override
            public void onFailure(@NonNull String error) {
            }
        });

    }

    /**
     * These four overloads pass to the SDK's rewarded showAd variants, optionally with a text and
     * a delay value. The two interstitial methods below do the same without text.
     */
    public static void showVideoAds(String index) {
        clSdk.showAd(AdType.REWARD, index);
    }

    public static void showVideoAds(String index, String text) {
        clSdk.showAd(AdType.REWARD, index, text);
    }

    public static void showVideoAds(String index, String text, int delayMillis) {
        clSdk.showAd(AdType.REWARD, index, text, delayMillis);
    }

    public static void showVideoAds(String index, int delayMillis) {
        clSdk.showAd(AdType.REWARD, index, delayMillis);
    }

    public static void showInterstitialAds(String index, int delayMillis) {
        clSdk.showAd(AdType.INTERSTITIAL, index, delayMillis);
    }

    public static void showInterstitialAds(String index) {
        clSdk.showAd(AdType.INTERSTITIAL, index);
    }

    /**
     * This method and the next open the SDK's agreement or privacy dialog; the int argument is not
     * read.
     */
    public static void openUserAgreement(int index) {
        clSdk.showPrivacyDialog(ClSdk.PrivacyDialogType.USER_AGREE);
    }

    public static void openPrivacyPolicy(int index) {
        clSdk.showPrivacyDialog(ClSdk.PrivacyDialogType.PRIVACY_POLICY);
    }

    /**
     * A null or empty url shows a contact-support toast on the UI thread instead of calling the
     * SDK.
     */
    public static void openQQUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            clSdk.joinQQGroup(url);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "请联系客服", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void sendsClosePanel(int index) {
        clSdk.showBackAd();
    }

    public static void sendsVideoAds(int index) {
        clSdk.showAdsWeighting();
    }

    /**
     * The float argument is not read. On the game thread, this logs a fixed message to the script
     * console, then asks the SDK to vibrate with fixed arguments.
     */
    public static void vibration(float index) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("cc.log(\"Javascript Java bridge!\")");
                clSdk.vibrateDevice(100L, 1);
            }
        });
    }

    /**
     * 注册红包余额更新回调
     *
     */
    private static void updateBalance() {
        // The listener stays registered, and each update is forwarded to script with backslashes
        // and single quotes escaped.
        clSdk.updateBalance(new BalanceListener() {
            @Override
            public void onBalanceUpdate(@NonNull String mBalanceVal) {
                // Each balance update is sent on the game thread to NativeAPI.sendUpdateRedPacket.
                CocosHelper.runOnGameThread(() -> sendBalance(mBalanceVal));
            }

            private static void sendBalance(String balance) {
                CocosJavascriptJavaBridge.evalString(String.format("NativeAPI.sendUpdateRedPacket('%s')",balance.replace("\\", "\\\\").replace("'","\\'")));
            }
        });

    }

    public static void confirmPayment(String index) {
        clSdk.confirmPayment(index);
    }

    /**
     * 在app包名的files目录下,生成这个文件，最终返回file的路径方便cocos进行读取
     */
    public static String getAssetFilePath(String realPath) {
        // Copies the asset into the app's files directory under the same relative name, replacing
        // any earlier copy, so script can read it by absolute path.
        try {
            InputStream inputStream = mActivity.getAssets().open(realPath);
            File outputFile = new File(mActivity.getFilesDir(), realPath);
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the stream.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();

            // After a write without exceptions the file exists; if it does not, the text
            // file_not_found is returned instead of a path.
            if (!outputFile.exists()) {
                return "file_not_found";
            }
            return outputFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any IOException, including a missing asset, which the open call reports as
        // FileNotFoundException, ends here with an empty string.
        return "";
    }

    /**
     * Logs the id and passes it to the SDK. A success result goes to NativeAPI.activityCallback,
     * and a failure does nothing.
     */
    public static void clickActive(String cfgId) {
        Log.d(TAG, "clickActive：" + cfgId);
        // A null result is formatted into the script call as the text null; backslashes and single
        // quotes are escaped.
        clSdk.activeType(cfgId, new ActiveCallback() {
            @Override
            public void onSuccess(@Nullable String result) {
                Log.d(TAG, "任务完成领取奖励 cfgId:" + result);
                CocosHelper.runOnGameThread(() -> notifyActivity(result));
            }

            private static void notifyActivity(String result) {
                CocosJavascriptJavaBridge.evalString(String.format("NativeAPI.activityCallback('%s')", String.valueOf(result).replace("\\", "\\\\").replace("'", "\\'")));
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 返回包含应用名和备案号的 JSON
     */
    public static String getConfigInfo() {
        // The record number is a string resource found by name at runtime.
        String recordNum = mActivity.getResources().getString(
                ResourceLookup.INSTANCE.getResourceId(mActivity, "cl_record_num")
        );
        // The values go in as they are. With app name Game and record number A1, the result is
        // {"appName":"Game","recordNum":"A1"}.
        return String.format(
                "{\"appName\":\"%s\",\"recordNum\":\"%s\"}",
                com.blankj.utilcode.util.AppUtils.getAppName(), recordNum);
    }
}
