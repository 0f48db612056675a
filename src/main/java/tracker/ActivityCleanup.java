/*
 * Keeps a weakly keyed set of the activities it locked, so cleanUp undoes only its own locks and a
 * destroyed activity is not held.
 */
package tracker;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 申请期间锁定屏幕方向（旋转会重建页面、中断申请），申请结束或中断后恢复
 */
public final class ActivityCleanup {

    /** 被锁定了方向的页面 */
    private static final Set<Activity> LOCKED = Collections.newSetFromMap(new WeakHashMap<>());

    private ActivityCleanup() {}

    /** 锁定当前方向；页面自己已固定方向时不动 */
    public static void lockOrientation(@NonNull Activity activity) {
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        LOCKED.add(activity);
    }

    /** 恢复申请前的方向 */
    public static void cleanUp(@NonNull Activity activity) {
        // remove returns false for an activity never locked or already cleaned, so a second call
        // changes nothing.
        if (LOCKED.remove(activity)) {
            // Resetting to unspecified restores the prior state, since only unspecified activities
            // are ever locked.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
