// Stand-in for the EasyPermission library (not served by any registry here): checks the permissions and asks
// the system for the missing ones through a headless fragment, then reports to the EasyPermissionResult.
package com.zyq.easypermission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class EasyPermission {
    private static final int REQUEST_CODE = 100;
    private Activity mContext;
    private String[] mPerms;
    private EasyPermissionResult mResult;

    public static EasyPermission build() {
        return new EasyPermission();
    }

    public EasyPermission mContext(Activity context) {
        mContext = context;
        return this;
    }

    public EasyPermission mPerms(String... perms) {
        mPerms = perms;
        return this;
    }

    public EasyPermission mResult(EasyPermissionResult result) {
        mResult = result;
        return this;
    }

    public void requestPermission() {
        List<String> missing = new ArrayList<>();
        for (String perm : mPerms) {
            if (ContextCompat.checkSelfPermission(mContext, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (missing.isEmpty()) {
            mResult.onPermissionsAccess(REQUEST_CODE);
            return;
        }
        RequestFragment fragment = new RequestFragment(mResult);
        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().add(fragment, "EasyPermission").commitNow();
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static class RequestFragment extends Fragment {
        private final EasyPermissionResult result;

        public RequestFragment(EasyPermissionResult result) {
            this.result = result;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            List<String> refused = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused.add(permissions[i]);
                }
            }
            if (refused.isEmpty()) {
                result.onPermissionsAccess(requestCode);
            } else {
                result.onPermissionsDismiss(requestCode, refused);
            }
        }
    }
}
