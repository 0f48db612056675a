// Stand-in for the Baidu ad SDK's com.baidu.mobads.sdk.api.PromoteInstallManager (prompt to install
// apps an ad downloaded). No ad ever downloads an app here, so there is never one to install:
// showPromoteInstallDialog() shows nothing and reports onFail on the main looper.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PromoteInstallManager {
    private final PromoteInstallListener listener;

    public PromoteInstallManager(Activity activity, PromoteInstallListener listener) {
        this.listener = listener;
    }

    public void showPromoteInstallDialog() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFail("no downloaded app to install"));
    }

    public interface PromoteInstallListener {
        void onSuccess();

        void onFail(String errorMessage);
    }
}
