// Stand-in for the EasyPermission library's result callback (the library is not served by any registry here).
package com.zyq.easypermission;

import java.util.List;

public class EasyPermissionResult {

    /** All requested permissions are granted. */
    public void onPermissionsAccess(int requestCode) {
    }

    /** At least one permission was refused; permission lists the refused ones. */
    public void onPermissionsDismiss(int requestCode, List<String> permission) {
    }
}
