/*
 * Compares the running SDK level with API 23 (Marshmallow) and API 33 (Tiramisu) for version
 * branches.
 */
package tools;

import android.os.Build;

/**
 * 系统版本判断
 */
public final class AndroidVersion {

    private AndroidVersion() {}

    /** Android 6.0 起有运行时权限 */
    public static boolean isAndroid6() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroid13() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
