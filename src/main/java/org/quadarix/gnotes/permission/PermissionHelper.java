/*
 * Checks runtime permissions and, when any are missing, asks for all of those missing ones in a
 * single request.
 */
package org.quadarix.gnotes.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class PermissionHelper {

  /**
   * @return {@code true} when all permissions had been granted.
   */
  public static boolean checkPermissions(
      Activity activity,
      Permission... permissions) {
    boolean granted = true;
    if (permissions.length == 0) {
      return true;
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }

    List<Permission> permissionList = new ArrayList<>();
    for (Permission permission : permissions) {
      int permissionGranted = activity.checkSelfPermission(permission.getName());
      if (permissionGranted != PackageManager.PERMISSION_GRANTED) {
        granted = false;
        permissionList.add(permission);
      }
    }

    if (!granted) {
      String[] permissionArray = new String[permissionList.size()];
      int i = 0;
      for (Permission permission : permissionList) {
        permissionArray[i] = permission.getName();
        i++;
      }
      // Only the missing permissions are requested, with code 10101. The user's answer arrives
      // later in the activity's onRequestPermissionsResult with that code, so false only means a
      // request was made.
      activity.requestPermissions(permissionArray, 10101);
    }

    return granted;
  }
}
