package com.ralvevel.library.choosephoto.utils;

import java.util.ArrayList;

/**
 * Receives the absolute paths the image selector returned.
 */
public interface IChoosePicListener {
    void onSucceed(ArrayList<String> imagePaths);
}
