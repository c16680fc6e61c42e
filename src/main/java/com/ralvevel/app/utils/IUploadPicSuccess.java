package com.ralvevel.app.utils;

/**
 * Result of BaseActivity.uploadPic: the public URL of the uploaded picture, or a failure.
 */
public interface IUploadPicSuccess {
    void onSucceedUriStr(String uri);

    void onFailure();
}
