package com.ralvevel.library.choosephoto;

import android.app.Activity;
import android.content.Intent;

/**
 * Builder that opens {@link MultiImageSelectorActivity} for a result; the chosen paths come back
 * as an ArrayList under {@link MultiImageSelectorActivity#EXTRA_RESULT}.
 */
public class MultiImageSelector {

    private boolean mShowCamera = true;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        mShowCamera = show;
        return this;
    }

    /**
     * The picker returns one image at a tap, so count and single leave nothing more to set.
     */
    public MultiImageSelector count(int count) {
        return this;
    }

    public MultiImageSelector single() {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, mShowCamera);
        activity.startActivityForResult(intent, requestCode);
    }
}
