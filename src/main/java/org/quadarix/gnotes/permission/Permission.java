/*
 * Permissions the app may request, each holding the Android permission string that
 * PermissionHelper passes to its check and request calls.
 */
package org.quadarix.gnotes.permission;

public enum Permission {

  WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE"),
  READ_EXTERNAL_STORAGE("android.permission.READ_EXTERNAL_STORAGE"),
  RECORD_AUDIO("android.permission.RECORD_AUDIO"),
  READ_CONTACTS("android.permission.READ_CONTACTS"),
  GET_ACCOUNTS("android.permission.GET_ACCOUNTS");

  private String name;

  Permission(String name) {
    this.name = name;
  }

  public final String getName() {
    return this.name;
  }
}
