/*
 * Generic callback for one result with optional start and finish hooks. The helper's notify
 * methods do nothing and never call those hooks.
 */
package com.cl.sdk.network;

public interface NetworkCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable error);

    default void onStart() {
    }

    default void onFinish() {
    }

    /**
     * 默认空实现
     */
    final class NetworkCallbacks {
        public static <T> void notifyStart(NetworkCallback<T> callback) {
            // no-op
        }

        public static <T> void notifyFinish(NetworkCallback<T> callback) {
            // no-op
        }
    }
}
