/*
 * Checks each permission, asks the system only for those not yet granted, and parks the listener
 * under the request code. The activity must forward its onRequestPermissionsResult here, which
 * removes that listener and calls it once. Success needs every returned result to be granted;
 * anything else is failure.
 */
package com.ralvevel.library.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: asks only for the missing ones and reports to the listener kept under
 * the request code until the activity forwards the result.
 */
public class LPermissionUtils {

    private static final LPermissionUtils INSTANCE = new LPermissionUtils();

    private final SparseArray<IPermissionListener> listeners = new SparseArray<>();

    private LPermissionUtils() {
    }

    public static LPermissionUtils getInstance() {
        return INSTANCE;
    }

    public void requestPermissions(Activity activity, int requestCode, String[] permissions, IPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED)
                missing.add(p);
        }
        // With nothing missing, success is reported right away and no listener is stored.
        if (missing.isEmpty()) {
            listener.onSucceed(requestCode);
            return;
        }
        // Any pending listener under the same request code is replaced.
        listeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        IPermissionListener listener = listeners.get(requestCode);
        // Unknown request codes, and codes already handled, are ignored.
        if (listener == null)
            return;
        listeners.remove(requestCode);
        // An empty result array, as on a cancelled request, counts as failure.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted)
            listener.onSucceed(requestCode);
        else
            listener.onFailed(requestCode);
    }
}
