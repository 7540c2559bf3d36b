/*
 * Checks for the READ_PHONE_STATE runtime permission, asks for it when it is missing, and passes
 * the system's answer to a listener the caller supplies. A check call stores that listener in a
 * static field and, if the permission is not held, starts an asynchronous request under code 99.
 * The hosting activity must forward its onRequestPermissionsResult here; that method matches the
 * code and calls the stored listener. Because the field is shared, only the listener from the most
 * recent check is notified.
 */
package com.jb.dont.grill.me;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class PermissionHelper {

    /**
     * Request code that links the request made in checkPhoneStatePermission to the matching case
     * in onRequestPermissionsResult; results under any other code are ignored.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONESTATE = 99;
    private static PermissionListener permissionListener = null;

    public static boolean checkPhoneStatePermission(Activity activity) {
        return checkPhoneStatePermission(activity, null);
    }

    /**
     * Returns true only when the permission is already held. False means either a null activity,
     * in which case no listener is stored, or a request that has just been started, whose outcome
     * arrives later through the listener. The listener is stored even when true is returned, and
     * it replaces any earlier one.
     */
    public static boolean checkPhoneStatePermission(Activity activity, PermissionListener listener) {
        if (activity == null) {
            return false;
        }

        permissionListener = listener;

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_PHONE_STATE)) {

                // The rationale case is only logged; the request below is made in both cases.
                Log.d("PermissionHelper", "Should show explanation for phone state permission!");
            }
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_PHONESTATE);
            return false;
        }
        return true;

    }

    public static boolean isPhoneStatePermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void onRequestPermissionsResult(int requestCode,
                                                  String permissions[], int[] grantResults, Activity activity) {
        switch (requestCode) {
            // Only the first result is read because exactly one permission is requested; an empty
            // array goes to the denied branch.
            case MY_PERMISSIONS_REQUEST_PHONESTATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A null listener, as passed by the one-argument overload, means the result is
                    // dropped without any callback.
                    if (permissionListener != null)
                        permissionListener.onPermissionGranted();

                } else {

                    // permission denied
                    if (permissionListener != null)
                        permissionListener.onPermissionDenied();
                }
                break;
            }
        }
    }

    /**
     * Callback for the asynchronous outcome of a request; for each matching result exactly one of
     * the two methods is called.
     */
    public interface PermissionListener {

        public void onPermissionGranted();

        public void onPermissionDenied();
    }

}
