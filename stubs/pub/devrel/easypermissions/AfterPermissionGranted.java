// Stand-in for EasyPermissions' AfterPermissionGranted (pub.devrel:easypermissions, not served here): marks the
// method to run again once the permissions asked for with this request code are all granted.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
