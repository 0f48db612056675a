/*
 * Posts Runnables to one main-looper Handler tagged with a token, so all tasks posted under a
 * token can be cancelled at once.
 */
package tools;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

/**
 * 主线程延迟任务，按标记取消
 */
public final class MainThreadTasks {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadTasks() {}

    public static void postDelayed(@NonNull Runnable task, @NonNull Object token, long delayMillis) {
        // The delay is added to uptimeMillis, the clock postAtTime schedules against.
        HANDLER.postAtTime(task, token, SystemClock.uptimeMillis() + delayMillis);
    }

    /** 取消用该标记发送的所有任务 */
    public static void cancel(@NonNull Object token) {
        HANDLER.removeCallbacksAndMessages(token);
    }
}
