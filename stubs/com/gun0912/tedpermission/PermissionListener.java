// Stand-in for TedPermission (not served here), the device's permission dialog.
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
	void onPermissionGranted();

	void onPermissionDenied(List<String> deniedPermissions);
}
