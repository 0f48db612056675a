/*
 * Application class that only runs the SDK base application's startup.
 */
package com.cocos.game;

import com.cl.sdk.SDKApplication;

public class ClApplication extends SDKApplication {
    @Override
    public void onCreate() {
        super.onCreate();

    }

}
