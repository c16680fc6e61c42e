/*
 * Receives the request code on either outcome of a permission request.
 */
package com.ralvevel.library.permission;

public interface IPermissionListener {

    void onSucceed(int requestCode);

    void onFailed(int requestCode);
}
