/*
 * Knows which permissions are granted on a dedicated settings page instead of the app details
 * page. From that it gives the wait before checking a result, and it builds the chain of settings
 * Intents that ActivityStarter walks.
 */
package tools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import starter.ActivityStarter;

/**
 * 权限结果等待时长与授权设置页
 */
public final class PermissionUtils {

    /** 在系统设置页授予的权限 → 设置页；其余权限在应用详情页授予 */
    private static final Map<String, String> SETTINGS_PAGES = Collections.singletonMap(
            Manifest.permission.REQUEST_INSTALL_PACKAGES, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);

    /** 设置页里改的开关稍后才生效，等这么久再查结果 */
    private static final long SETTINGS_RESULT_DELAY_MILLIS = 300;

    private PermissionUtils() {}

    /**
     * 收到系统结果后，等多久再判断权限是否已授予：运行时权限立即，设置页权限稍等
     */
    public static long getResultDelayMillis(@NonNull Activity activity, @Nullable List<IPermission> permissions) {
        // A null list, an empty one or one without a settings-page permission gives 0; a single
        // such permission is enough for the 300 ms wait.
        if (permissions != null) {
            for (IPermission permission : permissions) {
                if (SETTINGS_PAGES.containsKey(permission.getName())) {
                    return SETTINGS_RESULT_DELAY_MILLIS;
                }
            }
        }
        return 0;
    }

    /**
     * 授予这些权限的设置页，多个页面用 {@link ActivityStarter#EXTRA_NEXT_PAGE} 串起来
     *
     * @param appDetails 为 true 时只打开本应用的详情页
     */
    @NonNull
    public static Intent getRequestIntent(@NonNull Activity activity, @NonNull List<IPermission> permissions, boolean appDetails) {
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        if (appDetails) {
            return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        }
        // A LinkedHashSet keeps first-seen order and drops repeats, so several app-details
        // permissions lead to one details page.
        Set<String> actions = new LinkedHashSet<>();
        for (IPermission permission : permissions) {
            String action = SETTINGS_PAGES.get(permission.getName());
            actions.add(action != null ? action : Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        }
        List<String> list = new ArrayList<>(actions);
        // This start value is returned as is only when the permission list is empty.
        Intent next = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        // The chain is built back to front so each page carries the one after it. Example:
        // REQUEST_INSTALL_PACKAGES plus CAMERA give the unknown-sources page, then the details
        // page; the details page, being last, gets no extra.
        for (int i = list.size() - 1; i >= 0; i--) {
            Intent page = new Intent(list.get(i), uri);
            if (i < list.size() - 1) {
                page.putExtra(ActivityStarter.EXTRA_NEXT_PAGE, next);
            }
            next = page;
        }
        return next;
    }
}
