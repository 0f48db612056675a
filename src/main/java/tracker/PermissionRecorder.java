/*
 * Holds permission names in a static set for the life of the process. StandardPermissionDelegate
 * adds them after it asks the system, and PermissionRequester reads them when judging
 * never-ask-again. Both methods lock the class.
 */
package tracker;

import androidx.annotation.NonNull;

import com.hjq.permissions.permission.base.IPermission;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 记录本次运行中向系统申请过的权限：申请过仍被拒且系统不再给出说明，才算“不再询问”
 */
public final class PermissionRecorder {

    private static final Set<String> REQUESTED = new HashSet<>();

    private PermissionRecorder() {}

    public static synchronized void record(@NonNull List<IPermission> permissions) {
        for (IPermission permission : permissions) {
            REQUESTED.add(permission.getName());
        }
    }

    public static synchronized boolean isRecorded(@NonNull IPermission permission) {
        return REQUESTED.contains(permission.getName());
    }
}
