package compat;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class Permissions {
    // PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED
    public static int checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission);
    }
}
