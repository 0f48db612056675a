/*
 * A headless android.app.Fragment that plays the PermissionHost role. attach adds it to the
 * FragmentManager, each onResume asks its delegate to start the request, and the system's
 * permission and activity results pass straight to that delegate. Destroying it interrupts the
 * delegate. setDelegate has to come before attach, because a fragment resumed without a delegate
 * removes itself.
 */
package fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.permissions.core.PermissionDelegate;

/**
 * 无界面的权限申请宿主：页面可见时发起申请，并把系统回调转交给权限申请代理
 */
@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment implements PermissionHost<Activity, FragmentManager> {

    /** 权限申请代理 */
    @Nullable
    private PermissionDelegate delegate;

    public void setDelegate(@NonNull PermissionDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void attach(@NonNull FragmentManager manager) {
        // The instance's toString() serves as the tag; commitAllowingStateLoss lets the add go
        // through even after the activity has saved its state.
        manager.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    @Override
    public void removeSelf() {
        // getFragmentManager returns null once the fragment is detached, and then there is nothing
        // to remove.
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 页面被系统重建后没有代理，这次申请已无人接收结果
        if (delegate == null) {
            removeSelf();
            return;
        }
        delegate.startRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.interrupt();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (delegate != null) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }
}
