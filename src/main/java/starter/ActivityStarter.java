/*
 * Follows a chain of settings Intents linked by EXTRA_NEXT_PAGE and starts them through a
 * StartHost under one request code. When none of them can be started, it falls back to the app
 * details page.
 */
package starter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tools.AndroidVersion;
import tools.PermissionUtils;

/**
 * 打开授权设置页并等待返回结果
 */
public final class ActivityStarter {

    /** 页面 Intent 里的下一个页面（多个设置页串成一条） */
    public static final String EXTRA_NEXT_PAGE = "next_page";

    private ActivityStarter() {}

    /**
     * 依次展示 intent 串起的页面（第一个在最上面），系统没有的页面跳过；一个都打不开时改开应用详情页
     *
     * @param onExtraPage 第一个之外每多打开一个页面调用一次，这些页面各会多返回一次结果
     */
    public static void startActivityForResult(@NonNull Activity activity, @NonNull StartHost host, @NonNull Intent intent,
                                              int requestCode, @NonNull Runnable onExtraPage) {
        List<Intent> pages = new ArrayList<>();
        // The chain ends at the first page without a next_page extra.
        for (Intent page = intent; page != null; page = nextPage(page)) {
            pages.add(page);
        }
        // started marks that some page has already opened. Example: chain A→B→C is started C, B,
        // A; if all exist, onExtraPage runs twice, for B and A, and three results come back.
        boolean started = false;
        // 倒序打开，返回时按顺序逐个出现
        for (int i = pages.size() - 1; i >= 0; i--) {
            try {
                host.startActivityForResult(pages.get(i), requestCode);
            } catch (ActivityNotFoundException e) {
                // A page missing on this device is skipped without counting.
                continue;
            }
            if (started) {
                onExtraPage.run();
            }
            started = true;
        }
        if (!started) {
            host.startActivityForResult(PermissionUtils.getRequestIntent(activity, Collections.emptyList(), true), requestCode);
        }
    }

    @Nullable
    private static Intent nextPage(@NonNull Intent page) {
        if (AndroidVersion.isAndroid13()) {
            // Android 13 uses the typed getParcelableExtra; earlier releases only have the
            // untyped, now deprecated form.
            return page.getParcelableExtra(EXTRA_NEXT_PAGE, Intent.class);
        }
        return page.getParcelableExtra(EXTRA_NEXT_PAGE);
    }
}
