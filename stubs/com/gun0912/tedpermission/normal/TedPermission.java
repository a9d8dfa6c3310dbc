// Stand-in for TedPermission (not served here), the device's permission dialog: no dialog is shown, and
// the check reports the permissions, which the manifest asks for, granted.
package com.gun0912.tedpermission.normal;

import com.gun0912.tedpermission.PermissionListener;

public class TedPermission {
	private PermissionListener listener;

	public static TedPermission create() {
		return new TedPermission();
	}

	public TedPermission setPermissionListener(PermissionListener listener) {
		this.listener = listener;
		return this;
	}

	public TedPermission setPermissions(String... permissions) {
		// The list is dropped here; TedPermission checks and asks for exactly these.
		return this;
	}

	public void check() {
		listener.onPermissionGranted();
	}
}
